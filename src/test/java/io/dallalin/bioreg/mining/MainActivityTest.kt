/*
 * Robolectric tests of MainActivity's start. The first test checks that it opens on home with a
 * Kiswahili drawer and reaches each screen from the home buttons, the drawer and the toolbar. The
 * other two check that the activity finishes without a USB host and after the permission request
 * is answered. Each test calls AppHost.device before building the activity, so features,
 * permissions and the reset statics are in place when MainActivity is created.
 */
package io.dallalin.bioreg.mining

import androidx.appcompat.widget.Toolbar
import androidx.navigation.findNavController
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun startsToHomeWithKiswahiliDrawerAndOpensEachScreen() {
        AppHost.device()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Lets work the activity posted during setup run before the navigation state is read.
        AppHost.settle(500)
        val nav = activity.findNavController(R.id.nav_host_fragment)
        assertEquals(R.id.nav_home, nav.currentDestination!!.id)
        val menu = activity.findViewById<NavigationView>(R.id.nav_view).menu
        // The drawer item's title must be the sw_menu_enroll string, which ties the menu to the
        // Kiswahili texts.
        assertEquals(activity.getString(R.string.sw_menu_enroll), menu.findItem(R.id.nav_enroll).title.toString())

        val buttons = mapOf(R.id.btn_home_enroll to R.id.nav_enroll, R.id.btn_home_verify to R.id.nav_verify,
                R.id.btn_home_update to R.id.nav_update, R.id.btn_home_offline to R.id.nav_offline,
                R.id.btn_home_metrics to R.id.nav_metrics)
        // After each button, the test pops back to home without removing home itself, so the next
        // button is still on screen.
        for ((button, screen) in buttons) {
            activity.findViewById<android.view.View>(button).performClick()
            AppHost.settle(100)
            assertEquals(screen, nav.currentDestination!!.id)
            nav.popBackStack(R.id.nav_home, false)
            AppHost.settle(100)
        }
        // Drawer items are opened one after another without popping. nav_home comes last, so the
        // test ends back on the home screen.
        for (item in listOf(R.id.nav_enroll, R.id.nav_update, R.id.nav_verify, R.id.nav_offline, R.id.nav_metrics, R.id.nav_home)) {
            menu.performIdentifierAction(item, 0)
            AppHost.settle(100)
            assertEquals(item, nav.currentDestination!!.id)
        }
        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
        // Settings and notifications are reached through the toolbar's action menu rather than the
        // drawer.
        for ((action, screen) in mapOf(R.id.action_settings to R.id.nav_settings, R.id.action_notifications to R.id.nav_notifications)) {
            toolbar.menu.performIdentifierAction(action, 0)
            AppHost.settle(100)
            assertEquals(screen, nav.currentDestination!!.id)
        }
    }

    @Test
    fun endsWithoutUsbHost() {
        // Without the USB host feature, the activity is already finishing once setup returns.
        AppHost.device(usbHost = false)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun asksForPermissionsAndEndsWhenOneIsDenied() {
        AppHost.device(granted = false)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The request the activity made is read back, and it is answered with the same code and
        // permission list.
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(13, request.requestCode)
        activity.onRequestPermissionsResult(13, request.requestedPermissions, IntArray(request.requestedPermissions.size))
        assertTrue(activity.isFinishing)
    }
}
