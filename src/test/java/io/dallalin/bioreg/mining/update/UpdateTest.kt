/*
 * Tests the member update flow end to end against the backend server from AppHost, with Room as
 * the store when that server is stopped. Tests seed persons on the server through add and bring up
 * MainActivity through start or openBiodata. They then drive the screens with the private helpers,
 * each of which performs a UI action and then settles. Search results, dropdown rows and the
 * navigation destination are read from the views. The submitted record is read from the server's
 * person store, or from the Room database when the server is stopped. A fresh surname per test
 * keeps searches from matching persons left behind by other tests.
 */
package io.dallalin.bioreg.mining.update

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import io.dallalin.bioreg.mining.AppHost
import io.dallalin.bioreg.mining.MainActivity
import io.dallalin.bioreg.mining.R
import io.dallalin.bioreg.mining.data.MainDB
import io.dallalin.bioreg.mining.data.entity.PERSON_ENTITY
import io.dallalin.bioreg.mining.data.model.Fingerprint
import io.dallalin.bioreg.mining.data.model.async.FPScannerViewModel
import io.dallalin.bioreg.mining.ui.update.UpdatePhotoViewModel
import io.dallalin.bioreg.mining.ui.update.UpdateSummaryViewModel
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.server.BackendServer
import standin.server.BackendServer.json
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.Base64
import java.util.Calendar
import java.util.UUID
import javax.imageio.ImageIO

/** Update (J10, J8): search, biodata, photo, fingerprints and submit, from Home as a user goes. */
@RunWith(RobolectricTestRunner::class)
class UpdateTest {

    /**
     * Set by start and read by every helper, so start or openBiodata must run before any of them.
     */
    private lateinit var activity: MainActivity

    @Test
    fun searchAsksForAValueSaysWhenNoneMatchesAndShowsThePickedPerson() {
        // Both persons share one fresh surname, so a search for it matches exactly these two.
        val surname = unique()
        add("Amina", surname, "0711000001")
        add("Baraka", surname, "0711000002")
        start()
        click(R.id.btn_home_update)
        search("")
        assertEquals("Please enter a search value to continue", ShadowToast.getTextOfLatestToast())
        search("Nobody$surname")
        assertEquals("Member not enrolled", ShadowToast.getTextOfLatestToast())
        search(surname)
        // Result order is not fixed, so the names are compared as a set.
        assertEquals(setOf("AMINA $surname", "BARAKA $surname").map { it.uppercase() }.toSet(), names().toSet())
        // The name in row 1 is read before that row is picked, so the phone check below can follow
        // whichever person it turns out to be.
        val picked = names()[1]
        pickRow(1)
        assertEquals(picked, text(R.id.txt_update_name))
        assertEquals(if (picked.startsWith("AMINA")) "0711000001" else "0711000002", text(R.id.txt_update_phone))
        // Width 8 comes from the 8×8 JPEG that add stores as the person's photo.
        assertEquals(8, (activity.findViewById<ImageView>(R.id.img_update).drawable as BitmapDrawable).bitmap.width)
    }

    @Test
    fun searchListsOnlyEnrolledPersons() {
        start()
        click(R.id.btn_home_update)
        fun hit(name: String, enrolled: Boolean) = json("id", name, "firstname", name, "middlename", "", "surname", "Juma",
                "sex", "Female", "occupation", "Miner", "enrolled", enrolled)
        // The /person route is replaced with one enrolled hit and one not-enrolled hit, so only
        // AMINA JUMA may be listed.
        AppHost.server().route("/person") { BackendServer.send(it, 200, JSONArray().put(hit("Amina", true)).put(hit("Baraka", false))) }
        try {
            search("Juma")
            assertEquals(listOf("AMINA JUMA"), names())
        } finally {
            AppHost.stopServer()
            AppHost.server()
        }
    }

    @Test
    fun biodataDateLimitsCountFromTodayAndNextKeepsTheAreaWhenNoneIsPicked() {
        openBiodata(add("Amina", unique(), "0711000001"))
        val today = Calendar.getInstance()
        // The picker is opened twice to check that the maximum date is worked out from today each
        // time, not from the date picked before.
        repeat(2) {
            click(R.id.imbtn_update_bio_dob)
            val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
            val max = Calendar.getInstance().apply { timeInMillis = picker.datePicker.maxDate }
            // The maximum is today minus 18 years, with the same month and day.
            assertEquals(listOf(today[Calendar.YEAR] - 18, today[Calendar.MONTH], today[Calendar.DAY_OF_MONTH]),
                    listOf(max[Calendar.YEAR], max[Calendar.MONTH], max[Calendar.DAY_OF_MONTH]))
            // DatePicker months count from 0, so month 5 is June and the field shows 1990/06/06.
            picker.updateDate(1990, 5, 6)
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            AppHost.settle(300)
        }
        assertEquals("1990/06/06", text(R.id.txt_update_bio_dob))
        // Typing MINE O filters the dropdown so that MINE OWNER is among its rows.
        activity.findViewById<AutoCompleteTextView>(R.id.act_update_bio_occupation).setText("MINE O")
        pickItem(R.id.act_update_bio_occupation, "MINE OWNER")
        // The seeded license N/A is expected to show as an empty field once MINE OWNER is picked.
        assertEquals("", text(R.id.et_update_bio_license))
        activity.findViewById<EditText>(R.id.et_update_bio_license).setText("LIC-77")
        click(R.id.btn_update_bio_next)
        assertEquals(R.id.nav_update_photo, destination())
        val summary = ViewModelProvider(activity).get(UpdateSummaryViewModel::class.java)
        // No area was picked, so the summary must keep the seeded region 1 and locality 101
        // together with their names.
        assertEquals(listOf(1, 101, "Geita", "Geita", "MINE OWNER"), listOf(summary.person.value!!.regionId,
                summary.person.value!!.localityId, summary.area.value!!.region, summary.area.value!!.locality, summary.person.value!!.occupation))
    }

    @Test
    fun submitSendsTheNewPhoneAreaPhotoAndFingersOfThePerson() {
        val id = add("Amina", unique(), "0711000001")
        openBiodata(id)
        activity.findViewById<EditText>(R.id.et_update_bio_phone).setText("0755123456")
        pickItem(R.id.act_update_bio_region, "Geita")
        pickItem(R.id.act_update_bio_locality, "Geita")
        // Changing the region after a locality was chosen must clear the locality and disable Next
        // until a new locality is picked.
        pickItem(R.id.act_update_bio_region, "Mara")
        assertEquals(listOf("", false), listOf(text(R.id.act_update_bio_locality), activity.findViewById<View>(R.id.btn_update_bio_next).isEnabled))
        pickItem(R.id.act_update_bio_locality, "Musoma")
        click(R.id.btn_update_bio_next)
        val photo = takePhoto()
        val scanner = ViewModelProvider(activity).get(FPScannerViewModel::class.java)
        scanner.setPowerOn(true)
        click(R.id.btn_update_fp_start)
        scanner.setFingerPrint(Fingerprint().apply { fpiso = "ISO-0"; fpwsq = "WSQ-0"; fpquality = 80; fpisosize = 5; fpwsqsize = 5 })
        AppHost.settle(200)
        click(R.id.btn_update_fp_back)
        activity.onBackPressed() // and back again: the capture made before is not taken up for the next finger
        AppHost.settle(500)
        assertNotEquals(ResourcesCompat.getColor(activity.resources, R.color.colourSuccess, null),
                activity.findViewById<TextView>(R.id.lbl_update_fp_rm).currentTextColor)
        scanner.setPowerOn(false)
        AppHost.settle(200)
        click(R.id.btn_update_fp_start) // the reader off: nothing starts, nothing is locked
        assertEquals(listOf(true, true), listOf(activity.findViewById<View>(R.id.btn_update_fp_start).isShown,
                activity.findViewById<View>(R.id.swc_update_fp_right).isEnabled))
        scanTenFingers()
        assertEquals(listOf("0755123456", "Mara", "Musoma"),
                listOf(R.id.txt_update_summary_phone, R.id.txt_update_summary_region, R.id.txt_update_summary_district).map { text(it) })
        click(R.id.btn_update_summary_submit)
        AppHost.settle(3000)
        // details returns an array whose first object is the person as the server now holds it.
        val held = (AppHost.server().persons().details(id).content as JSONArray).getJSONObject(0)
        // Mara and Musoma are expected to be stored as region 2 and locality 202.
        assertEquals(listOf("0755123456", 2, 202), listOf(held.getString("phone"), held.getInt("regionid"), held.getInt("localityid")))
        // The server must hold the exact JPEG bytes that takePhoto wrote, Base64-encoded.
        assertEquals(Base64.getEncoder().encodeToString(photo), held.getJSONObject("photo").getString("data"))
        // ISO-2 is the second of the ten posted captures. The server matching it to finger rm
        // shows which finger the second capture was stored as.
        val verified = AppHost.server().persons().verify(json("type", "id", "value", id, "fpiso", "ISO-2")).content
        assertEquals("rm", (verified as org.json.JSONObject).getString("finger"))
        assertEquals(R.id.nav_home, destination())
    }

    @Test
    fun submitWithTheServerStoppedSavesThePersonToRoom() {
        val id = add("Amina", unique(), "0711000001")
        openBiodata(id)
        activity.findViewById<EditText>(R.id.et_update_bio_phone).setText("0755999888")
        click(R.id.btn_update_bio_next)
        takePhoto()
        scanTenFingers()
        // With the server stopped, submit is expected to save the person in Room instead.
        AppHost.stopServer()
        try {
            click(R.id.btn_update_summary_submit)
            // The person is read straight from the Room database's tables by personId.
            val db = MainDB.getDatabase(activity).openHelper.readableDatabase
            fun savedPhone() = db.query("SELECT phone FROM $PERSON_ENTITY WHERE personId = ?", arrayOf(id))
                    .use { if (it.moveToFirst()) it.getString(0) else null }
            // Polls up to 80 times with 100 ms settles, about 8 seconds at most, and waits only
            // while the phone is not yet saved. The extra 500 ms gives the toast and the
            // navigation time to follow.
            for (wait in 1..80) if (savedPhone() == null) AppHost.settle(100)
            AppHost.settle(500)
            assertEquals("0755999888", savedPhone())
            assertEquals("Member details added successfully", ShadowToast.getTextOfLatestToast())
            assertEquals(R.id.nav_home, destination())
        } finally {
            // finally runs even when an assert fails, so AppHost.server is requested again after
            // the stop.
            AppHost.server()
        }
    }

    /**
     * Juma followed by the first 8 characters of a random UUID, such as Juma followed by eight hex
     * characters.
     */
    private fun unique() = "Juma" + UUID.randomUUID().toString().take(8)

    /** Adds an enrolled person to the stand-in (region Geita 1, locality Geita 101); returns the id. */
    private fun add(first: String, surname: String, phone: String): String {
        // A random UUID is used as the person id, so seeded persons do not share ids.
        val id = UUID.randomUUID().toString()
        val bio = json("id", id, "firstname", first, "middlename", "", "surname", surname, "sex", "Female", "dob", "1985/04/12",
                "country", "Tanzanian", "idpass", "ID-$phone", "occupation", "Miner", "license", "N/A", "tin", "TIN-$phone",
                "phone", phone, "regionid", 1, "localityid", 101)
        // The person gets one finger, ri, whose template is tied to the id, and an 8×8 JPEG photo
        // encoded as Base64.
        AppHost.server().persons().add(json("bio", bio, "fingers", json("ri", json("fpiso", "SEED-$id")),
                "photo", json("mime", "image/jpeg", "data", Base64.getEncoder().encodeToString(jpeg(8)))))
        return id
    }

    private fun start() {
        AppHost.device()
        AppHost.server()
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // settle with no argument uses AppHost's default wait.
        AppHost.settle()
    }

    private fun openBiodata(id: String) {
        start()
        click(R.id.btn_home_update)
        // The surname is read back from the server. It is unique, so the search leaves one row and
        // row 0 is that person.
        search(AppHost.server().persons().details(id).content.let { (it as JSONArray).getJSONObject(0).getString("surname") })
        pickRow(0)
        click(R.id.btn_update)
    }

    private fun click(id: Int) {
        activity.findViewById<View>(id).performClick()
        AppHost.settle(500)
    }

    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()

    private fun destination() = activity.findNavController(R.id.nav_host_fragment).currentDestination!!.id

    private fun search(value: String) {
        activity.findViewById<EditText>(R.id.et_update_search).setText(value)
        // The search is triggered by the end icon inside the TextInputLayout, found through
        // Material's text_input_end_icon id, and not by a keyboard action.
        activity.findViewById<View>(R.id.etl_update_search)
                .findViewById<View>(com.google.android.material.R.id.text_input_end_icon).performClick()
        AppHost.settle(1000)
    }

    /**
     * findViewHolderForAdapterPosition returns null for a row that is not laid out, and the !!
     * then throws.
     */
    private fun row(n: Int) = activity.findViewById<RecyclerView>(R.id.rcv_update_people).findViewHolderForAdapterPosition(n)!!.itemView

    /**
     * Rows are counted from the adapter, so a row that is not laid out makes row throw instead of
     * being skipped.
     */
    private fun names() = (0 until activity.findViewById<RecyclerView>(R.id.rcv_update_people).adapter!!.itemCount)
            .map { row(it).findViewById<TextView>(R.id.txt_lstp_name).text.toString() }

    private fun pickRow(n: Int) {
        row(n).findViewById<View>(R.id.btn_lstp_action).performClick()
        AppHost.settle(1000)
    }

    /** Opens the dropdown and taps the row showing label. */
    private fun pickItem(id: Int, label: String) {
        activity.findViewById<AutoCompleteTextView>(id).showDropDown()
        AppHost.settle(300)
        // The dropdown's list is taken from the latest popup window that Robolectric tracked for
        // the application.
        val list = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView as ListView
        // first throws if no visible row contains label, which fails the test at this point.
        val n = (0 until list.childCount).first { label in AppHost.texts(list.getChildAt(it)) }
        list.performItemClick(list.getChildAt(n), n, list.adapter.getItemId(n))
        AppHost.settle(500)
    }

    /**
     * Writes a black size×size RGB image as JPEG through ImageIO and returns the bytes.
     */
    private fun jpeg(size: Int) = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "jpg", it) }.toByteArray()

    /** The photo step's result, set as the camera preview's takePic does; Next. Returns the JPEG. */
    private fun takePhoto(): ByteArray {
        val file = File(activity.filesDir, "update-photo.jpg")
        val jpeg = jpeg(16).also { file.writeBytes(it) }
        // The photo view model is scoped to the fragment on screen, so it is looked up through the
        // nav host's primary navigation fragment.
        val screen = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.primaryNavigationFragment!!
        ViewModelProvider(screen).get(UpdatePhotoViewModel::class.java).setFile(file.absolutePath)
        AppHost.settle(300)
        click(R.id.btn_update_photo_next)
        return jpeg
    }

    /** Start, then ten results posted as the scanner backends post them (ISO-1 … ISO-10 in capture order); Next. */
    private fun scanTenFingers() {
        val scanner = ViewModelProvider(activity).get(FPScannerViewModel::class.java)
        // With power off, start does nothing, as the submit test checks, so power is set on first.
        scanner.setPowerOn(true)
        AppHost.settle(200)
        click(R.id.btn_update_fp_start)
        for (n in 1..11) { // one more than the ten: it comes after capture has ended, and is dropped
            scanner.setFingerPrint(Fingerprint().apply { fpiso = "ISO-$n"; fpwsq = "WSQ-$n"; fpquality = 80; fpisosize = 5; fpwsqsize = 5 })
            scanner.setSuccess(true)
            AppHost.settle(200)
        }
        click(R.id.btn_update_fp_next)
    }
}
