package io.dallalin.bioreg.mining

import android.app.Activity
import android.content.DialogInterface
import android.os.Build
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.navigation.findNavController
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * The start command's launcher (README): starts the server stand-in (unless -Dbioreg.server=off), then
 * MainActivity as a device would, walks the steps given in -Dbioreg.steps ("click ID; type ID TEXT;
 * menu ID; nav ID; person ID; finger IMAGE; pick ID N (Nth row of a dropdown); date YYYY/MM/DD (picked in the date
 * dialog shown); dialog yes|no; drawer; open ACTIVITY; back; wait MS; shot NAME", separated by ';'), and after each
 * step prints the texts shown and leaves target/NAME.png. Not part of the test run: it is started by name.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        AppHost.device()
        if (System.getProperty("bioreg.server") != "off") AppHost.server()
        System.getProperty("bioreg.seed")?.let { println("  [seed] " + AppHost.server().persons().add(JSONObject(File(it).readText())).content) }
        var activity: Activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(activity).lastRequestedPermission?.let {
            println("== permissions asked; the user denies them")
            activity.onRequestPermissionsResult(it.requestCode, it.requestedPermissions, IntArray(it.requestedPermissions.size) { -1 })
        }
        if (activity.isFinishing) println("== the app ended")
        else if (Build.BRAND.equals(activity.getString(R.string.man_qcom), true)) AppHost.plugReader(activity)
        AppHost.settle(3000)
        show(activity, "start")
        for (step in System.getProperty("bioreg.steps", "").split(';').map { it.trim() }.filter { it.isNotEmpty() }) {
            val words = step.split(' ', limit = 3)
            var shot: String? = null
            fun id(name: String) = activity.resources.getIdentifier(name, "id", activity.packageName)
            when (words[0]) {
                "click" -> activity.findViewById<android.view.View>(id(words[1])).performClick()
                "type" -> activity.findViewById<EditText>(id(words[1])).setText(words.getOrElse(2) { "" })
                "finger" -> System.setProperty("bioreg.fingerprint", words[1])
                "nav" -> activity.findNavController(R.id.nav_host_fragment).navigate(id(words[1]))
                "menu" -> activity.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar).menu.performIdentifierAction(id(words[1]), 0)
                "dialog" -> (ShadowDialog.getLatestDialog() as AlertDialog).getButton(
                        if (words[1] == "yes") DialogInterface.BUTTON_POSITIVE else DialogInterface.BUTTON_NEGATIVE).performClick()
                "person" -> AppHost.person(activity, words[1])
                "drawer" -> activity.findViewById<androidx.drawerlayout.widget.DrawerLayout>(R.id.drawer_layout).openDrawer(android.view.Gravity.START)
                "open" -> activity = Robolectric.buildActivity(Class.forName("io.dallalin.bioreg.mining." + words[1]) as Class<Activity>).setup().get()
                "back" -> activity.onBackPressed()
                "wait" -> AppHost.settle(words[1].toLong())
                "shot" -> shot = words[1]
                "pick" -> activity.findViewById<android.widget.AutoCompleteTextView>(id(words[1])).run { showDropDown(); AppHost.settle(100); onCommitCompletion(android.view.inputmethod.CompletionInfo(0, words[2].toInt(), null)) }
                "date" -> words[1].split('/').map { it.toInt() }.let { (y, m, d) -> (ShadowDialog.getLatestDialog() as android.app.DatePickerDialog).run {
                    updateDate(y, m - 1, d); getButton(DialogInterface.BUTTON_POSITIVE).performClick() } }
            }
            AppHost.settle()
            shadowOf(activity).nextStartedActivity?.let {
                activity = Robolectric.buildActivity(Class.forName(it.component!!.className) as Class<Activity>, it).setup().get()
                AppHost.settle()
            }
            println("== $step")
            show(activity, shot)
        }
    }

    private fun show(activity: Activity, shot: String?) {
        AppHost.texts(activity.window.decorView).forEach { println("  $it") }
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { println("  [dialog] " + AppHost.texts(it.window!!.decorView)) }
        ShadowToast.getTextOfLatestToast()?.let { println("  [toast] $it") }
        if (shot != null) AppHost.screenshot(activity, File("target/$shot.png"))
    }
}
