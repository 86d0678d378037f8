/*
 * Holds the app's shared constants and static helpers: fixed pick lists, device and app
 * identifiers, scanner defaults, and converters between dates, Base64 text, bitmaps and files. The
 * JSON builders copy data objects into org.json JSONObjects under fixed keys. addPersonObject
 * combines personObject, personFingersObject, personPhotoObject and userObject into one payload
 * under the keys bio, fingers, photo and user. Dates go out through dateToString and come back
 * through stringToDate with the same yyyy/MM/dd pattern, so text written by one is read back by
 * the other. Every field is a val, and no method depends on another having been called first.
 */
package io.dallalin.bioreg.mining

import android.Manifest
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.util.Base64
import android.util.Log

import io.dallalin.bioreg.mining.data.entity.Person
import io.dallalin.bioreg.mining.data.entity.PersonFingers
import io.dallalin.bioreg.mining.data.entity.PersonPhoto
import io.dallalin.bioreg.mining.data.entity.User
import io.dallalin.bioreg.mining.data.model.Fingerprint
import io.dallalin.bioreg.mining.data.model.remote.IdentifyRequest
import io.dallalin.bioreg.mining.data.model.remote.PaymentRequest
import io.dallalin.bioreg.mining.data.model.remote.SearchPersonRequest
import io.dallalin.bioreg.mining.data.model.remote.VerifyRequest

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import org.json.JSONException
import org.json.JSONObject

/**
 * Every member lives in the companion object, so callers use Common.name without creating an
 * instance.
 */
class Common {
    companion object {
        const val APP_INSTALL_TYPE: String = "application/vnd.android.package-archive"
        val SUP_DEF_TIMEOUT : Long = 0
        /**
         * Request code for permission requests; Android passes the same code back to the
         * permission result callback.
         */
        const val REQUEST_CODE_PERMISSIONS: Int = 13

        /**
         * Fixed pick lists. Arrays are mutable, so code that writes into an element changes it for
         * every other reader.
         */
        val providers: Array<String> = arrayOf("Tigo","Vodacom","Airtel")
        val regions: Array<String> = arrayOf("Region A","Region B","Region C")
        val localities: Array<String> = arrayOf("District A","District B","District C")
        val nations: Array<String> = arrayOf("Country A","Country B","Country C")

        val APP_ID:String = "YOUR_APP_ID"
        /**
         * Fixed absolute directories on shared storage, given as plain path strings rather than
         * obtained from a Context.
         */
        val PHOTO_BASE : String = "/sdcard/bioreg/mines/pictures"
        val BIN_BASE : String = "/sdcard/bioreg/mines/bin"
        val DB_BASE : String = "/sdcard/bioreg/mines/db"

        /**
         * Permissions kept in one array so they can be checked or requested together. INTERNET,
         * ACCESS_WIFI_STATE, ACCESS_NETWORK_STATE and CHANGE_NETWORK_STATE are normal install-time
         * permissions, so only the others can raise a runtime prompt.
         */
        val REQUIRED_PERMISSIONS: Array<String> = arrayOf(
                Manifest.permission.CAMERA,
                Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CHANGE_NETWORK_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.GET_ACCOUNTS
            )
        val ENG = "English"
        val SWA = "Kiswahili"

        val MINER = "MINER"
        val MINE_OWNER = "MINE OWNER"
        /**
         * Built from MINER and MINE_OWNER, so the list entries always match those two constants.
         */
        val occupation = arrayOf(MINER, MINE_OWNER)
        val NA = "N/A"
        val MALE = "MALE"
        val FEMALE = "FEMALE"

        /**
         * Action and step names are compared as plain strings, so their spelling must match
         * exactly wherever they are checked.
         */
        val ENROLL_ACTION = "enroll"
        val VERIFY_ACTION = "verify"
        val UPDATE_ACTION = "update"
        val OFFLINE_ACTION = "offline"
        val IDENTIFY_ACTION = "identify"

        val ENROLL_ACTION_START = "start"
        val ENROLL_ACTION_CONTINUE = "continue"
        val ENROLL_ACTION_RETRY = "retry"
        val ENROLL_ACTION_FINISH = "finish"

        val SCAN_ACTION = "scan"
        val SUCCESS = "success"
        val FAIL = "fail"
        val SKIP = "skip"
        val INIT = "init"

        /**
         * Read from android.os.Build once, when the companion object is first initialised.
         */
        val dev = Build.DEVICE
        val devModel = Build.MODEL
        val devName = Build.BRAND
        val devManufacturer = Build.MANUFACTURER
        val devProduct = Build.PRODUCT
        val devID = Build.ID
        val devSerial = Build.SERIAL

        val appVersionCode: Int = 1
        val appVersionName: String = "1.0"

        val SYSTAG: String = "BIOMINES"

        /**
         * Default scanner settings, all stored as Long values.
         */
        val SUP_DEF_SENSITIVITY: Long = 7
        val SUP_DEF_SECURITY_LEVEL: Long = 5
        val SUP_DEF_AUTOSLEEP: Long = 1
        val SUP_DEF_SCANMODE: Long = 1
        val SUP_DEF_BIOSTAR: Long = 1
        val SUP_DEF_EXTRIGGER: Long = 1
        val SUP_DEF_DETECT_FAKE: Long = 3
        val SUP_DEF_FAST_MODE: Long = 1
        val SUP_DEF_TEMPLATE_TYPE: Long = 2002

        /**
         * Appends each part that is present, uppercased with Locale.ROOT so the result does not
         * depend on the device locale. A part is skipped when it is null, empty or the literal
         * text null in any letter case; for example ("jo", "", "NULL", "lee") gives "JO LEE".
         * Parts made only of whitespace are not skipped.
         */
        fun getDisplayName(fname: String?, mname: String? ,lname: String?, oname: String?): String {
            var retVal: String = ""
            if(fname != null && !"".equals(fname, ignoreCase = true) && !"null".equals(fname, ignoreCase = true)) retVal += fname.uppercase(Locale.ROOT)
            if(mname != null && !"".equals(mname, ignoreCase = true) && !"null".equals(mname, ignoreCase = true)) retVal += " " + mname.uppercase(Locale.ROOT)
            if(lname != null && !"".equals(lname, ignoreCase = true) && !"null".equals(lname, ignoreCase = true)) retVal += " " + lname.uppercase(Locale.ROOT)
            if(oname != null && !"".equals(oname, ignoreCase = true) && !"null".equals(oname, ignoreCase = true)) retVal += " " + oname.uppercase(Locale.ROOT)
            return retVal
        }

        /**
         * Together with dateToTimestamp, converts both ways between Date and epoch milliseconds;
         * null maps to null in each direction.
         */
        fun fromTimestamp(value: Long?): Date? {
            var retVal: Date? = null
            value?.let { retVal = Date(it) }
            return retVal
        }

        fun dateToTimestamp(date: Date?): Long? {
            return date?.time
        }

        /**
         * Formats with Locale.ROOT so the digits are not localised, using the device's default
         * time zone; null gives an empty string, not null. A new SimpleDateFormat is made on each
         * call because that class is not thread-safe.
         */
        fun dateToString(input: Date?): String {

            var retVal = ""
            if(input != null) {
                val sdf = SimpleDateFormat("yyyy/MM/dd", Locale.ROOT)
                retVal = sdf.format(input)
            }

            return retVal
        }

        /**
         * Tries yyyy/MM/dd first and falls back to yyyy-MM-dd only when that throws
         * ParseException. Null, empty or blank input gives null, and text that matches neither
         * pattern is logged and gives null. SimpleDateFormat is lenient by default and parse reads
         * only a leading match, so any trailing text is ignored.
         */
        fun stringToDate(input: String?): Date? {
            var retVal: Date? = null;
            if(input != null) {
                if (input.trim() != "") {
                    val sdf = SimpleDateFormat("yyyy/MM/dd", Locale.ROOT)

                    // The trim only serves the blank check above; parsing receives the input
                    // unchanged.
                    try {
                        retVal = sdf.parse(input)
                    } catch (e : ParseException) {
                        // Fall back to dash-separated dates
                        try {
                            val sdfu = SimpleDateFormat("yyyy-MM-dd", Locale.ROOT)
                            retVal = sdfu.parse(input)
                        } catch (e1 : ParseException) {
                            e.printStackTrace()
                            Log.e(Common.SYSTAG, e.localizedMessage!!)
                        }
                    }
                }
            }
            return retVal;
        }

        /**
         * Decodes Base64 into bytes and then into a Bitmap; null or blank input gives null.
         * Malformed Base64 throws IllegalArgumentException, which is logged and gives null. Valid
         * Base64 that is not an image makes decodeByteArray return null.
         */
        fun stringToBitmap(input: String?): Bitmap? {
            var retVal: Bitmap? = null
            if (input != null) {
                if (input.trim() != "") {

                    try {
                        val imgBytes: ByteArray = Base64.decode(input, Base64.NO_WRAP)
                        retVal = BitmapFactory.decodeByteArray(imgBytes, 0, imgBytes.size)
                    } catch (ex: IllegalArgumentException) {
                        Log.e(SYSTAG, "String-Bitmap Converter: \t" + ex.getLocalizedMessage())
                        return null
                    }

                }
            }
            return retVal
        }

        /**
         * Compresses to PNG, which is lossless, so the quality of 100 has no effect. Returns
         * Base64 without line breaks, the form stringToBitmap reads back. A null bitmap gives
         * null.
         */
        fun bitmapToString(input: Bitmap?): String? {
            var retVal: String? = null
            if (input != null) {
                try {
                    val baos = ByteArrayOutputStream()
                    input.compress(Bitmap.CompressFormat.PNG, 100, baos)

                    val bytes: ByteArray = baos.toByteArray()
                    retVal = Base64.encodeToString(bytes, Base64.NO_WRAP)
                } catch (ex: IllegalArgumentException) {
                    Log.e(SYSTAG, "Bitmap-String  Converter: \t" + ex.getLocalizedMessage())
                    return null
                }
            }
            return retVal
        }

        /**
         * Returns null when the file is missing or is not a decodable image.
         */
        fun fileToBitmap(input: File): Bitmap? {
            return BitmapFactory.decodeFile(input.absolutePath)
        }

        /**
         * Sizes the buffer from File.length() converted to Int, fills it with a single read and
         * encodes it as Base64 without line breaks. use closes the stream even if the read throws.
         * An IOException from opening or reading reaches the caller.
         */
        @Throws(IOException::class)
        fun fileToString(input: File): String {
            val bytes = ByteArray(input.length().toInt())
            FileInputStream(input).use { fis -> fis.read(bytes) }

            return Base64.encodeToString(bytes, Base64.NO_WRAP)
        }

        /**
         * Encodes with NO_WRAP like the other encoders here; null gives null.
         */
        fun bytesToString(input: ByteArray?): String? {
            var retVal: String? = null
            if(input != null) {
                retVal = Base64.encodeToString(input, Base64.NO_WRAP)
            }
            return retVal
        }

        /**
         * Null or blank input gives null. Malformed Base64 throws IllegalArgumentException to the
         * caller, whereas stringToBitmap catches it and returns null.
         */
        fun stringToBytes(input: String?): ByteArray? {
            var retVal: ByteArray? = null;
            if(input != null) {
                if(input.trim() != "") retVal = Base64.decode(input, Base64.DEFAULT);
            }
            return retVal;
        }

        /**
         * JSONObject.put with a null value removes the key, so any nullable field that is null is
         * left out of the payload rather than sent as JSON null.
         */
        fun searchRequestObject(input: SearchPersonRequest): JSONObject {
            val jreq = JSONObject();
            jreq.put("value", input.value)
            jreq.put("type", input.type)
            return jreq
        }

        /**
         * transactionId goes out under the key id.
         */
        @Throws(JSONException::class)
        fun paymentRequestObject(input: PaymentRequest): JSONObject {
            val jreq = JSONObject();
            jreq.put("provider", input.provider)
            jreq.put("occupation", input.occupation)
            jreq.put("id", input.transactionId)
            jreq.put("account", input.account)
            return jreq
        }

        /**
         * Carries the lookup type and value together with both fingerprint forms, fpiso and fpwsq.
         */
        fun verifyRequestObject(input: VerifyRequest): JSONObject {
            val jreq = JSONObject();
            jreq.put("type", input.type)
            jreq.put("value", input.value)
            jreq.put("fpiso", input.fpiso)
            jreq.put("fpwsq", input.fpwsq)
            return jreq
        }

        /**
         * Uses the same fingerprint keys as verifyRequestObject but has no type or value.
         */
        @Throws(JSONException::class)
        fun identifyObject(input: IdentifyRequest): JSONObject {
            val jreq = JSONObject();
            jreq.put("fpiso", input.fpiso)
            jreq.put("fpwsq", input.fpwsq)
            return jreq
        }

        /**
         * A null fingerprint gives null rather than an empty object. Each key is the same as the
         * field name it copies.
         */
        fun fingerprintObject(fp: Fingerprint?): JSONObject? {
            if(fp == null) return null
            val jfp = JSONObject()
            jfp.put("templateid", fp.templateid)
            jfp.put("fingerid", fp.fingerid)
            jfp.put("fpiso", fp.fpiso)
            jfp.put("fpwsq", fp.fpwsq)
            jfp.put("fpquality", fp.fpquality)
            jfp.put("fpisosize", fp.fpisosize)
            jfp.put("fpwsqsize", fp.fpwsqsize)
            jfp.put("skip", fp.skip)
            jfp.put("skipreason", fp.skipreason)

            return jfp;
        }

        @Throws(JSONException::class)
        fun personObject(person: Person?): JSONObject? {
            if(person == null) return null
            val jperson = JSONObject()
            // The person's own id, which the photo upload names too.
            jperson.put("id", person.personId )
            jperson.put("firstname", person.firstName)
            jperson.put("middlename", person.middleName)
            jperson.put("surname", person.surName)
            jperson.put("receiptno", person.receipt )
            jperson.put("accountno", person.account )
            jperson.put("transactionid", person.transid )
            jperson.put("operator", person.operator )
            jperson.put("sex", person.sex )
            jperson.put("dob", Common.dateToString(person.dateOfBirth))
            jperson.put("pob", person.placeOfBirth )
            jperson.put("country", person.nationality )
            jperson.put("idpass", person.idPassport )
            jperson.put("occupation", person.occupation )
            jperson.put("license", person.licenseNo )
            jperson.put("tin", person.taxID )
            jperson.put("kinname", person.kinName )
            jperson.put("kinphone", person.kinPhone )
            jperson.put("phone", person.phone )
            jperson.put("email", person.email )
            jperson.put("address", person.address )
            jperson.put("postcode", person.postCode )
            jperson.put("regionid", person.regionId )
            jperson.put("localityid", person.localityId )

            return jperson;
        }

        @Throws(JSONException::class)
        fun personFingersObject(fingers: PersonFingers?): JSONObject? {
            if(fingers == null) return null
            val jfingers = JSONObject()
            jfingers.put("lt", fingers.lt)
            jfingers.put("li", fingers.li)
            jfingers.put("lm", fingers.lm)
            jfingers.put("lr", fingers.lr)
            jfingers.put("lp", fingers.lp)
            jfingers.put("rt", fingers.rt)
            jfingers.put("ri", fingers.ri)
            jfingers.put("rm", fingers.rm)
            jfingers.put("rr", fingers.rr)
            jfingers.put("rp", fingers.rp)

            return jfingers;
        }

        @Throws(JSONException::class)
        fun personPhotoObject(photo: PersonPhoto?): JSONObject? {
            if(photo == null) return null
            val jphoto = JSONObject()
            jphoto.put("mime", "image/jpeg")
            jphoto.put("data", photo.photo)

            return jphoto;
        }

        @Throws(JSONException::class)
        fun userObject(user: User?): JSONObject{
            val juser = JSONObject()
            if(user == null) {
                juser.put("uname", "Test")
                juser.put("location", "Test Location")
            } else {
                juser.put("uname", user.uname)
                juser.put("location", user.location)
            }
            juser.put("date", Common.dateToString(Date()))
            return juser
        }

        /**
         * Returns null when person, fingers or photo is null, so callers get either the whole
         * payload or nothing. Only user may be null, and then userObject supplies the test values.
         */
        fun addPersonObject(user: User?, person: Person?, fingers: PersonFingers?, photo: PersonPhoto?): JSONObject? {
            if(person == null) return null
            if(fingers == null) return null
            if(photo == null) return null
            val jreq = JSONObject();
            jreq.put("bio", personObject(person))
            jreq.put("fingers", personFingersObject(fingers))
            jreq.put("photo", personPhotoObject(photo))
            jreq.put("user", userObject(user))
            return jreq;
        }

        /**
         * Finger slot keys, five with the prefix l and five with the prefix r, matching the keys
         * that personFingersObject writes.
         */
        val LT = "lt"
        val LI = "li"
        val LM = "lm"
        val LR = "lr"
        val LP = "lp"

        val RT = "rt"
        val RI = "ri"
        val RM = "rm"
        val RR = "rr"
        val RP = "rp"

    }
}
