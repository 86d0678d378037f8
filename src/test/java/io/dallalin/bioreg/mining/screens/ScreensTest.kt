/*
 * Tests screens reached through the main activity's navigation graph, plus the licence activity.
 * The first test saves two persons through PersonViewModel and checks the rows of the offline
 * list. It then opens four screens in turn, taps each one's back button and expects nav_home. The
 * second test checks that the licence screen starts with its controls hidden and that taps on the
 * content toggle them.
 */
package io.dallalin.bioreg.mining.screens

import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import io.dallalin.bioreg.mining.AppHost
import io.dallalin.bioreg.mining.LicenseActivity
import io.dallalin.bioreg.mining.MainActivity
import io.dallalin.bioreg.mining.R
import io.dallalin.bioreg.mining.data.entity.Person
import io.dallalin.bioreg.mining.data.model.db.PersonViewModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class ScreensTest {

    /**
     * Builds a Person positionally, deriving the other values from id, so distinct ids give
     * distinct records.
     */
    private fun person(id: String, first: String, middle: String, last: String, occupation: String, sex: String) =
            Person(id, "T$id", "R$id", "255700000$id", "Tigo", first, middle, last, sex, Date(0), "Geita",
                    occupation, "Kin", "255711111111", "L$id", "TIN$id", "255700000$id", "", "", "30100", 1, 101,
                    "Tanzanian", "ID$id")

    @Test
    fun offlineListsSavedPersonsAndEachScreenGoesBackHome() {
        AppHost.device()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val people = ViewModelProvider(activity).get(PersonViewModel::class.java)
        people.add(person("1", "Amina", "Halima", "Juma", "Miner", "Female"))
        people.add(person("2", "Baraka", "", "Mushi", "Driller", "Male"))
        val nav = activity.findNavController(R.id.nav_host_fragment)
        nav.navigate(R.id.nav_offline)
        AppHost.settle(1500)
        val list = activity.findViewById<RecyclerView>(R.id.rcv_offline_people)
        // Only laid-out child rows are read. They are sorted by name because the order of the list
        // is not part of what is checked.
        val rows = (0 until list.childCount).map { i ->
            val row = list.getChildAt(i)
            listOf(R.id.txt_lstp_name, R.id.txt_lstp_occupation, R.id.txt_lstp_sex).map { row.findViewById<TextView>(it).text.toString() }
        }.sortedBy { it[0] }
        // Names are upper-cased, and an empty middle name leaves a single space, as in the second
        // row.
        assertEquals(listOf(listOf("AMINA HALIMA JUMA", "Miner", "Female"), listOf("BARAKA MUSHI", "Driller", "Male")), rows)

        // mapOf keeps insertion order, so the screens are visited in the order they are written.
        for ((screen, back) in mapOf(R.id.nav_offline to R.id.btn_offline_back, R.id.nav_metrics to R.id.btn_metrics_back,
                R.id.nav_notifications to R.id.btn_notification_back, R.id.nav_settings to R.id.btn_settings_back)) {
            nav.navigate(screen)
            AppHost.settle(100)
            activity.findViewById<View>(back).performClick()
            AppHost.settle(100)
            assertEquals(R.id.nav_home, nav.currentDestination!!.id)
        }
    }

    @Test
    fun licenceScreenHidesItsControlsThenATapTogglesThem() {
        val activity = Robolectric.buildActivity(LicenseActivity::class.java).setup().get()
        val controls = activity.findViewById<View>(R.id.fullscreen_content_controls)
        AppHost.settle(200)
        assertEquals(View.GONE, controls.visibility)
        activity.findViewById<View>(R.id.fullscreen_content).performClick()
        AppHost.settle(500)
        assertEquals(View.VISIBLE, controls.visibility)
        activity.findViewById<View>(R.id.fullscreen_content).performClick()
        AppHost.settle(500)
        assertEquals(View.GONE, controls.visibility)
    }
}
