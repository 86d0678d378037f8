package io.dallalin.bioreg.mining

import android.app.Activity
import android.content.DialogInterface
import android.os.Build
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.navigation.findNavController
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * The start command's launcher (README): starts the server stand-in (unless -Dbioreg.server=off) and adds
 * the persons of -Dbioreg.seed (a JSON array of PUT person bodies), then MainActivity as a device would,
 * walks the steps given in -Dbioreg.steps ("click ID; type ID TEXT; menu ID; icon ID; pick ID N; nav ID;
 * person ID; finger IMAGE; date YYYY/MM/DD; dialog yes|no; drawer; open ACTIVITY; back; wait MS; shot NAME",
 * separated by ';'), and after each step prints the texts shown and leaves target/NAME.png. Not part of the
 * test run: it is started by name.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        AppHost.device()
        if (System.getProperty("bioreg.server") != "off") AppHost.server()
        System.getProperty("bioreg.seed")?.let { org.json.JSONArray(File(it).readText()).run { for (i in 0 until length()) AppHost.server().persons().add(getJSONObject(i)) } }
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
                "click" -> tappable(activity.findViewById(id(words[1])), words[1])?.performClick() ?: continue
                "type" -> activity.findViewById<EditText>(id(words[1])).setText(words.getOrElse(2) { "" })
                "finger" -> { // a touch: on the sensor for about one capture, the app not run meanwhile, then lifted
                    System.setProperty("bioreg.fingerprint", words[1]); Thread.sleep(1000); System.setProperty("bioreg.fingerprint", "") }
                "nav" -> activity.findNavController(R.id.nav_host_fragment).navigate(id(words[1]))
                "menu" -> activity.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar).menu.performIdentifierAction(id(words[1]), 0)
                "dialog" -> (ShadowDialog.getLatestDialog() as AlertDialog).getButton(
                        if (words[1] == "yes") DialogInterface.BUTTON_POSITIVE else DialogInterface.BUTTON_NEGATIVE).performClick()
                "person" -> AppHost.person(activity, words[1])
                "icon" -> tappable(activity.findViewById<android.view.View>(id(words[1])).findViewById(com.google.android.material.R.id.text_input_end_icon), words[1])?.performClick() ?: continue
                "pick" -> when (val v = activity.findViewById<android.view.View>(id(words[1]))) {
                    is androidx.recyclerview.widget.RecyclerView -> tappable(v.findViewHolderForAdapterPosition(words[2].toInt())?.itemView?.findViewById(R.id.btn_lstp_action), words[1])?.performClick() ?: continue
                    is android.widget.AutoCompleteTextView -> { tappable(v, words[1]) ?: continue; v.showDropDown(); AppHost.settle(300)
                        (shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).latestPopupWindow.contentView as android.widget.ListView)
                                .run { words[2].toInt().let { performItemClick(getChildAt(it), it, 0) } } }
                }
                "drawer" -> activity.findViewById<androidx.drawerlayout.widget.DrawerLayout>(R.id.drawer_layout).openDrawer(android.view.Gravity.START)
                "open" -> activity = Robolectric.buildActivity(Class.forName("io.dallalin.bioreg.mining." + words[1]) as Class<Activity>).setup().get()
                "back" -> activity.onBackPressed()
                "wait" -> AppHost.settle(words[1].toLong())
                "shot" -> shot = words[1]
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

    /** v if a user can tap it (shown and enabled), else null, saying so. */
    private fun tappable(v: android.view.View?, name: String) = v?.takeIf { it.isShown && it.isEnabled }.also { if (it == null) println("== $name can't be tapped") }

    private fun show(activity: Activity, shot: String?) {
        AppHost.texts(activity.window.decorView).forEach { println("  $it") }
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { println("  [dialog] " + AppHost.texts(it.window!!.decorView)) }
        ShadowToast.getTextOfLatestToast()?.let { println("  [toast] $it") }
        if (shot != null) AppHost.screenshot(activity, File("target/$shot.png"))
    }
}
