package io.dallalin.bioreg.mining.data

import androidx.lifecycle.ViewModelProvider
import io.dallalin.bioreg.mining.AppHost
import io.dallalin.bioreg.mining.MainActivity
import io.dallalin.bioreg.mining.MainViewModel
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import standin.server.BackendServer
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class ReferenceDataTest {

    @Before
    fun device() = AppHost.device()

    @After
    fun restartServerNextTime() = AppHost.stopServer()

    /**
     * Each call builds a new activity and waits three seconds, so the loading threads can post
     * their results back before the view model is read.
     */
    private fun start(): MainViewModel {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        AppHost.settle(3000)
        return ViewModelProvider(activity).get(MainViewModel::class.java)
    }

    /**
     * Counts rows with a raw query through Room's open helper rather than through the DAOs.
     */
    private fun rows(db: MainDB, table: String) =
            db.openHelper.readableDatabase.query("SELECT COUNT(*) FROM $table").use { it.moveToFirst(); it.getInt(0) }

    @Test
    fun fetchesTheListsIntoRoomOnceAndPushesFingersAndTemplates() {
        val server = AppHost.server()
        val first = start()
        val db = first.mainDb.value!!
        assertEquals(mapOf("FingerType" to 10, "TemplateType" to 3, "Country" to 6, "Region" to 5, "Locality" to 9),
                listOf("FingerType", "TemplateType", "Country", "Region", "Locality").associateWith { rows(db, it) })
        assertEquals(10, first.fingerTypes.value!!.size)
        assertEquals(3, first.templates.value!!.size)

        var fetches = 0
        // /settings is rerouted to count requests and fail. A second start with zero requests
        // therefore got its lists, such as the six countries, without asking the server.
        server.route("/settings") { fetches++; BackendServer.error(it, 500, "not expected") }
        val second = start()
        assertEquals(0, fetches)
        assertEquals(6, second.countries.value!!.size)
    }

    @Test
    fun logsTheIoErrorWhenTheServerIsDown() {
        AppHost.stopServer()
        val main = start()
        assertTrue(main.logError.value is IOException)
        // The controller is still set after the failed load.
        assertFalse(main.mainController.value == null)
    }
}
