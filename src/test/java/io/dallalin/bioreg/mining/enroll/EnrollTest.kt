package io.dallalin.bioreg.mining.enroll

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.graphics.Bitmap
import android.view.View
import android.view.inputmethod.CompletionInfo
import android.widget.AutoCompleteTextView
import android.widget.EditText
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.findNavController
import com.google.android.material.textfield.TextInputLayout
import io.dallalin.bioreg.mining.AppHost
import io.dallalin.bioreg.mining.MainActivity
import io.dallalin.bioreg.mining.MainViewModel
import io.dallalin.bioreg.mining.R
import io.dallalin.bioreg.mining.data.model.db.PersonFingersViewModel
import io.dallalin.bioreg.mining.data.model.db.PersonPhotoViewModel
import io.dallalin.bioreg.mining.data.model.db.PersonViewModel
import io.dallalin.bioreg.mining.main.FPScanner
import io.dallalin.bioreg.mining.ui.enroll.EnrollPhotoViewModel
import io.dallalin.bioreg.mining.ui.enroll.EnrollSummaryViewModel
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.server.BackendServer
import java.io.File
import java.util.Calendar

/** Enrolment as a user goes through it: pay, biodata, photo, fingerprints, summary and submit. */
@RunWith(RobolectricTestRunner::class)
class EnrollTest {

    /**
     * A test person. dob holds year, month counted from 1, and day. region and locality are row
     * indexes in the dropdowns, not ids. missing is the id of a switch clicked before scanning.
     */
    private class Person(val first: String, val last: String, val phone: String, val operator: Int, val owner: Boolean,
                         val female: Boolean, val dob: IntArray, val region: Int, val locality: Int, val missing: Int? = null)

    /**
     * Region row 3 and locality row 0 resolve to Mbeya (4) and Chunya (401), as asserted below.
     * Baraka's rows 1 and 2 resolve to ids 1 and 103. Baraka also has a missing-hand switch, so
     * enrol scans only 5 fingers for him.
     */
    private val asha = Person("Asha", "Juma", "255711000001", R.id.rdb_enroll_pay_airtel, false, true, intArrayOf(1990, 5, 14), 3, 0)
    private val baraka = Person("Baraka", "Mushi", "255744000002", R.id.rdb_enroll_pay_vodacom, true, false, intArrayOf(1985, 11, 2), 1, 2,
            missing = R.id.swc_enroll_fp_left)

    /**
     * Set by start, so every test must reach start, directly or through toPhoto, before using any
     * helper.
     */
    private lateinit var activity: MainActivity

    @After
    fun freshServer() = AppHost.stopServer()

    /**
     * The pay form is checked in this order: phone, then operator, then occupation. Each missing
     * value shows its own dialog.
     */
    @Test
    fun payAsksForPhoneOperatorOccupationAndShowsTheServersAnswer() {
        start()
        click(R.id.btn_home_enroll)
        type(R.id.et_enroll_pay_phone, "")
        click(R.id.btn_enroll_pay)
        assertTrue(dialogTexts().contains("Please enter a valid phone number to continue"))
        type(R.id.et_enroll_pay_phone, "255711000001")
        click(R.id.btn_enroll_pay)
        assertTrue(dialogTexts().contains("Please select a valid operator to continue"))
        click(R.id.rdb_enroll_pay_vodacom)
        click(R.id.btn_enroll_pay)
        assertTrue(dialogTexts().contains("Please select a valid occupation to continue"))
        click(R.id.rdb_enroll_pay_miner)
        click(R.id.btn_enroll_pay, 2000)
        assertTrue(dialogTexts().joinToString().contains("Payment not received"))
        assertEquals(activity.getString(R.string.lbl_vodacom), summary().paymentRequest.value!!.provider)
        assertFalse(shown(R.id.btn_enroll_next))

        // With /payment rerouted, paying again on the same screen returns a receipt, and Next
        // appears.
        answerPaid()
        click(R.id.btn_enroll_pay, 2000)
        assertTrue(dialogTexts().joinToString().contains("Receipt Number: RC-255711000001"))
        assertTrue(shown(R.id.btn_enroll_next))
        click(R.id.btn_enroll_next)
        assertEquals(R.id.nav_enroll_biodata, nav().currentDestination!!.id)
    }

    @Test
    fun biodataGivesThePersonWithPickedPlaceAndBirthDate() {
        start()
        answerPaid()
        pay(asha)
        // The field hints must be the labels of the language that MainViewModel holds.
        val language = ViewModelProvider(activity).get(MainViewModel::class.java).language.value!!
        assertEquals(activity.getString(language.LBL_NATIONALITY()), v<TextInputLayout>(R.id.etl_nationality).hint)
        assertEquals(activity.getString(language.LBL_LOCALITY()), v<TextInputLayout>(R.id.etl_district).hint)
        // Birth dates offered: 18 to 100 years back from today, also after a date was picked.
        val latest = Calendar.getInstance().apply { add(Calendar.YEAR, -18) }
        // Opened twice to show that picking a date does not move the maximum. The picker's months
        // count from 0, so updateDate(1990, 4, 14) is shown as 1990/05/14.
        for (time in 1..2) {
            click(R.id.et_dob)
            val max = Calendar.getInstance().apply { timeInMillis = (ShadowDialog.getLatestDialog() as DatePickerDialog).datePicker.maxDate }
            assertEquals(listOf(latest.get(Calendar.YEAR), latest.get(Calendar.MONTH), latest.get(Calendar.DAY_OF_MONTH)),
                    listOf(max.get(Calendar.YEAR), max.get(Calendar.MONTH), max.get(Calendar.DAY_OF_MONTH)))
            (ShadowDialog.getLatestDialog() as DatePickerDialog).run { updateDate(1990, 4, 14); getButton(DialogInterface.BUTTON_POSITIVE).performClick() }
            AppHost.settle(100)
        }
        // A birth date alone does not reveal Next; it appears only once biodata has filled the
        // rest of the form.
        assertFalse(shown(R.id.btn_next_bioForm))
        biodata(asha)
        assertTrue(shown(R.id.btn_next_bioForm))
        pick(R.id.et_miningRegion, 0) // another region: the district picked under the first no longer applies
        assertEquals(listOf("", false), listOf(v<EditText>(R.id.et_district).text.toString(), shown(R.id.btn_next_bioForm)))
        pick(R.id.et_miningRegion, asha.region)
        pick(R.id.et_district, asha.locality)
        // Nationality row 4 reads "Tanzanian", and the region and district rows give Mbeya and
        // Chunya.
        assertEquals(listOf("Tanzanian", "Mbeya", "Chunya", "1990/05/14"),
                listOf(R.id.et_nationality, R.id.et_miningRegion, R.id.et_district, R.id.et_dob).map { v<EditText>(it).text.toString() })
        val person = summary().person.value!!
        // Names, sex and place of birth are stored upper-cased, and the phone is the one typed
        // into et_mobileNo, not the payment phone.
        assertEquals(listOf("ASHA", "JUMA", "FEMALE", "1990/05/14", "GEITA", "ID-Asha", "TIN-Asha", "255700000001", 4, 401),
                listOf(person.firstName, person.surName, person.sex, io.dallalin.bioreg.mining.Common.dateToString(person.dateOfBirth),
                        person.placeOfBirth, person.idPassport, person.taxID, person.phone, person.regionId, person.localityId))
        assertEquals(listOf(4, "Mbeya", 401, "Chunya"), summary().area.value!!.let { listOf(it.regid, it.region, it.locid, it.locality) })
        click(R.id.btn_next_bioForm)
        assertEquals(R.id.nav_enroll_photo, nav().currentDestination!!.id)
    }

    @Test
    fun photoIsTheCurrentPersons() {
        toPhoto()
        photo()
        // The stored photo must belong to the person being enrolled.
        assertEquals(summary().person.value!!.personId, summary().photo.value!!.personId)
        click(R.id.btn_enroll_photo_next)
        assertEquals(R.id.nav_enroll_fingerprints, nav().currentDestination!!.id)
    }

    /**
     * Nine fingers keep Next hidden, and the tenth is scanned without pressing start again. Each
     * template sent carries the finger type id of its own finger, from lt to rp.
     */
    @Test
    fun fingerprintsAreScannedEachUnderItsOwnFingerAndNextWaitsForTheTenth() {
        toPhoto()
        photo()
        click(R.id.btn_enroll_photo_next)
        fingers(asha, 9)
        assertFalse(shown(R.id.btn_enroll_fp_next))
        fingers(asha, 1, start = false)
        assertTrue(shown(R.id.btn_enroll_fp_next))
        val prints = summary().fingers.value!!
        val sent = listOf(prints.lt, prints.li, prints.lm, prints.lr, prints.lp, prints.rt, prints.ri, prints.rm, prints.rr, prints.rp)
        val ids = ViewModelProvider(activity).get(MainViewModel::class.java).fingerTypes.value!!
        for ((i, shortname) in listOf("lt", "li", "lm", "lr", "lp", "rt", "ri", "rm", "rr", "rp").withIndex()) {
            // The shortname is the assertion message, so a failure names the finger.
            assertEquals(shortname, ids.first { it.shortname == shortname }.id, JSONObject(sent[i]).getInt("fingerid"))
        }
        click(R.id.btn_enroll_fp_next)
        assertEquals(R.id.nav_enroll_summary, nav().currentDestination!!.id)
    }

    @Test
    fun twoEnrolmentsReachTheServerWithTheirFields() {
        start()
        answerPaid()
        // One app session: the second pay screen opens with no receipt (see pay), so each person pays.
        val ids = listOf(asha, baraka).associateWith { p ->
            enrol(p)
            // Submitting waits three seconds for the upload and the return to home.
            click(R.id.btn_enroll_summary_submit, 3000)
            assertEquals(R.id.nav_home, nav().currentDestination!!.id)
            summary().person.value!!.personId
        }
        val persons = AppHost.server().persons()
        for ((p, id) in ids) {
            val found = persons.search(BackendServer.json("value", "${p.first} ${p.last}", "type", "name")).content as JSONArray
            assertTrue((0 until found.length()).any { found.getJSONObject(it).getString("id") == id })
            val held = (persons.details(id).content as JSONArray).getJSONObject(0)
            // A non-owner's licence is stored as "N/A", and dates are zero-padded. For example,
            // Baraka's intArrayOf(1985, 11, 2) is expected as "1985/11/02".
            assertEquals(listOf(p.first.uppercase(), p.last.uppercase(), if (p.female) "FEMALE" else "MALE", "%d/%02d/%02d".format(p.dob[0], p.dob[1], p.dob[2]),
                    "ID-${p.first}", "TIN-${p.first}", if (p.owner) "LIC-${p.first}" else "N/A", "RC-${p.phone}", p.phone,
                    activity.getString(if (p.operator == R.id.rdb_enroll_pay_airtel) R.string.lbl_airtel else R.string.lbl_vodacom), "Tanzanian"),
                    listOf("firstname", "surname", "sex", "dateofbirth", "idpassport", "taxidno", "license", "receipt", "account", "operator", "nationality")
                            .map { held.getString(it) })
            // These are the ids behind the region and locality rows picked for each person.
            assertEquals(if (p === asha) listOf(4, 401) else listOf(1, 103), listOf(held.getInt("regionid"), held.getInt("localityid")))
            assertTrue(held.getJSONObject("photo").getString("data").isNotEmpty())
        }
    }

    /**
     * The server is stopped only after the whole enrolment, so only the submission finds it down.
     */
    @Test
    fun submitWithTheServerStoppedKeepsTheEnrolmentForTheOfflineList() {
        start()
        answerPaid()
        enrol(baraka)
        val id = summary().person.value!!.personId
        AppHost.stopServer()
        click(R.id.btn_enroll_summary_submit, 3000)
        // Waits up to about ten more seconds, one second at a time, until a toast appears.
        repeat(10) { if (ShadowToast.getTextOfLatestToast() == null) AppHost.settle(1000) }
        assertEquals("Member details added successfully", ShadowToast.getTextOfLatestToast())
        assertEquals(R.id.nav_home, nav().currentDestination!!.id)
        val model = ViewModelProvider(activity)
        // held makes each Room query active and waits for its result, so the person, fingers and
        // photo are read back from the local database.
        assertEquals("BARAKA", held(model.get(PersonViewModel::class.java).searchByID(id)).firstName)
        assertEquals(id, held(model.get(PersonFingersViewModel::class.java).searchByPersonID(id)).personId)
        // Exactly one stored photo must belong to the id.
        assertEquals(1, held(model.get(PersonPhotoViewModel::class.java).getAll()).count { it.personId == id })
    }

    // ---------------------------------------------------------------- steps

    private fun start() {
        // The device is set up before the activity, and the server is started first so the
        // reference lists can load during the three-second settle.
        AppHost.device()
        AppHost.server()
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        AppHost.settle(3000)
    }

    /** Test only: the billing stand-in answers paid, with the receipt named after the account. */
    private fun answerPaid() = AppHost.server().route("/payment") { ex ->
        val body = JSONObject(String(ex.requestBody.readBytes()))
        // The answer echoes the request: the receipt is "RC-" plus the account, id becomes
        // transactionid and provider becomes operator. The route stays until @After stops the
        // server.
        BackendServer.send(ex, 200, BackendServer.json("receipt", "RC-" + body.getString("account"), "account", body.getString("account"),
                "transactionid", body.getString("id"), "operator", body.getString("provider")))
    }

    /** A paid start and Asha's biodata, up to the photo step. */
    private fun toPhoto() {
        start()
        answerPaid()
        pay(asha)
        biodata(asha)
        click(R.id.btn_next_bioForm)
    }

    /**
     * A person with a missing switch scans 5 fingers instead of 10.
     */
    private fun enrol(p: Person) {
        pay(p)
        biodata(p)
        click(R.id.btn_next_bioForm)
        photo()
        click(R.id.btn_enroll_photo_next)
        fingers(p, if (p.missing == null) 10 else 5)
        click(R.id.btn_enroll_fp_next)
    }

    /** The pay screen shows no receipt and keeps Next hidden until this person has paid. */
    private fun pay(p: Person) {
        // The latest dialog is captured before the form is filled, and assertSame below checks
        // that filling it opens no new dialog.
        val dialog = ShadowDialog.getLatestDialog()
        click(R.id.btn_home_enroll)
        type(R.id.et_enroll_pay_phone, p.phone)
        click(p.operator)
        click(if (p.owner) R.id.rdb_enroll_pay_mine_owner else R.id.rdb_enroll_pay_miner)
        assertSame(dialog, ShadowDialog.getLatestDialog())
        assertFalse(shown(R.id.btn_enroll_next))
        click(R.id.btn_enroll_pay, 2000)
        assertTrue(dialogTexts().joinToString().contains("Receipt Number: RC-${p.phone}"))
        click(R.id.btn_enroll_next)
    }

    private fun biodata(p: Person) {
        type(R.id.et_fname, p.first)
        type(R.id.et_sname, p.last)
        click(if (p.female) R.id.rdb_enroll_bio_female else R.id.rdb_enroll_bio_male)
        // The picker's months count from 0, hence dob[1] - 1 in the next line.
        click(R.id.et_dob)
        (ShadowDialog.getLatestDialog() as DatePickerDialog).run { updateDate(p.dob[0], p.dob[1] - 1, p.dob[2]); getButton(DialogInterface.BUTTON_POSITIVE).performClick() }
        type(R.id.et_pob, "Geita")
        pick(R.id.et_nationality, 4) // Tanzania, in the alphabetical list of the stand-in's countries
        pick(R.id.et_miningRegion, p.region)
        pick(R.id.et_district, p.locality)
        type(R.id.et_idPass, "ID-${p.first}")
        if (p.owner) type(R.id.et_licence, "LIC-${p.first}")
        type(R.id.et_tin, "TIN-${p.first}")
        // Gives 255700000001 for a woman and 255700000002 for a man, matching the phone asserted
        // in the biodata test.
        type(R.id.et_mobileNo, "25570000000" + (if (p.female) 1 else 2))
        type(R.id.et_nokname, "Kin ${p.last}")
    }

    /** The photo as the camera preview hands it over: a JPEG file named through the photo view model. */
    private fun photo() {
        // A small 64x48 JPEG is enough to stand for the camera's capture.
        val file = File.createTempFile("photo", ".jpg")
        file.outputStream().use { Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // The screen on show is the first child fragment of the nav host, and its own
        // fragment-scoped EnrollPhotoViewModel receives the path.
        val screen = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.fragments[0]
        ViewModelProvider(screen).get(EnrollPhotoViewModel::class.java).setFile(file.absolutePath)
        AppHost.settle(300)
    }

    /**
     * Through the app's own FPScanner with the Pelnofen reader and its host stand-in: a finger is an image
     * (bioreg.fingerprint), put on the sensor for one scan and lifted before the next, each finger its own image.
     */
    private fun fingers(p: Person, count: Int, start: Boolean = true) {
        // The scanner is built with the man_pelnofen string, resumed and handed to MainViewModel.
        // The helper then waits up to 25 × 200 ms for templates and finger types before pressing
        // start.
        if (start) {
            val scanner = FPScanner(activity.getString(R.string.man_pelnofen), activity)
            scanner.resume()
            val main = ViewModelProvider(activity).get(MainViewModel::class.java)
            main.setScanner(scanner)
            AppHost.settle(1000)
            repeat(25) { if (main.templates.value == null || main.fingerTypes.value == null) AppHost.settle(200) } // from the server
            p.missing?.let { click(it) }
            click(R.id.btn_enroll_fp_start)
        }
        // While a finger is down, Thread.sleep keeps the main looper from running. The property is
        // cleared before settling, so the app handles the capture after the finger is lifted.
        repeat(count) {
            System.setProperty("bioreg.fingerprint", fingerImage().absolutePath)
            Thread.sleep(1000)
            System.setProperty("bioreg.fingerprint", "")
            AppHost.settle(300)
        }
    }

    /**
     * Counts the images made, so the next image gets a different random seed.
     */
    private var images = 0

    /**
     * Draws diagonal stripes with jittered edges. For example, pixel i = 5 with a jitter of 0
     * gives (5 + 0 + 0) / 4 = 1, which is odd, so the pixel is 230 (light). Pixel 0 gives 0, which
     * is even, so it is 20 (dark).
     */
    private fun fingerImage(): File {
        val random = java.util.Random((++images).toLong() + System.nanoTime())
        val pixels = ByteArray(64 * 64) { i -> if ((i % 64 + i / 64 + random.nextInt(3)) / 4 % 2 == 0) 20 else 230.toByte() }
        return File.createTempFile("finger", ".pgm").apply { writeBytes("P5\n64 64\n255\n".toByteArray() + pixels) }
    }

    // ---------------------------------------------------------------- looking and touching

    private fun nav() = activity.findNavController(R.id.nav_host_fragment)
    /**
     * Activity-scoped, so the same summary model is seen across all enrolment screens.
     */
    private fun summary() = ViewModelProvider(activity).get(EnrollSummaryViewModel::class.java)
    private fun <T : View> v(id: Int): T = activity.findViewById(id)
    /**
     * Checks only the view's own visibility, not its parents'.
     */
    private fun shown(id: Int) = v<View>(id).visibility == View.VISIBLE
    /**
     * By default, each click allows 300 ms for the app to react.
     */
    private fun click(id: Int, ms: Long = 300) { v<View>(id).performClick(); AppHost.settle(ms) }
    private fun type(id: Int, text: String) { v<EditText>(id).setText(text); AppHost.settle(50) }
    private fun dialogTexts() = AppHost.texts(ShadowDialog.getLatestDialog().window!!.decorView)

    /** Picks a dropdown row the way an input method commits a completion. */
    private fun pick(id: Int, row: Int) {
        // If the adapter still has too few rows after 25 × 200 ms, the helper goes on anyway. The
        // dropdown is shown first, and then the row is committed with its index as both the id and
        // the position.
        v<AutoCompleteTextView>(id).run {
            repeat(25) { if ((adapter?.count ?: 0) <= row) AppHost.settle(200) } // lists come from Room
            showDropDown(); AppHost.settle(100); onCommitCompletion(CompletionInfo(row.toLong(), row, null))
        }
        AppHost.settle(500)
    }

    /**
     * observeForever with an empty observer makes the LiveData active, so the Room query runs. The
     * settle then gives it time to deliver a non-null value.
     */
    private fun <T> held(data: LiveData<T>): T {
        data.observeForever { }
        AppHost.settle(500)
        assertNotNull(data.value)
        return data.value!!
    }
}
