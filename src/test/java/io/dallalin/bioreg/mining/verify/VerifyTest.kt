/*
 * Drives the Verify screen end to end under Robolectric, as a user would: it seeds one enrolled
 * person on the host's server, searches for them, picks the result, scans a finger and returns the
 * toast text. The two tests share this path and differ only in the finger scanned and whether the
 * user leaves and re-enters Verify afterwards. The seeding is guarded by id, so the person is
 * added once per server list however many tests run.
 */
package io.dallalin.bioreg.mining.verify

import android.graphics.Bitmap
import android.util.Base64
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import io.dallalin.bioreg.mining.AppHost
import io.dallalin.bioreg.mining.Common
import io.dallalin.bioreg.mining.MainActivity
import io.dallalin.bioreg.mining.R
import io.dallalin.bioreg.stub.FingerImages
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream

@RunWith(RobolectricTestRunner::class)
class VerifyTest {

    @Test
    fun theSameFingerVerifies() {
        // Stripe 3 is what the seeded template was built from, so the scan should match.
        assertEquals("Verification successful", verifyWith(3))
    }

    @Test
    fun anotherFingerIsRefusedAndNotReplayedOnReturn() {
        // Stripe 5 differs from the enrolled 3, so verification is refused.
        assertEquals("Fingerprint does not match", verifyWith(5, returnAfter = true))
    }

    /** Seeds a person enrolled with stripes of 3, finds and picks them on Verify as a user would, scans `stripe`: the toast shown. */
    private fun verifyWith(stripe: Int, returnAfter: Boolean = false): String {
        AppHost.device()
        val persons = AppHost.server().persons()
        // Without this check a second test would add a duplicate verify-1, and the search could
        // list two results.
        if (!persons.contains("verify-1")) {
            // This must run before FingerImages.load, because the stored ISO template is taken
            // from the image loaded right after it.
            AppHost.finger(3)
            val image = FingerImages.load()
            val iso = Common.bytesToString(FingerImages.template(image.pixels, image.width, image.height))
            // An 8x8 PNG is enough to give img_verify a drawable for the assertion further down.
            val photo = ByteArrayOutputStream().also { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
            persons.add(JSONObject().put("bio", JSONObject("{id:'verify-1', firstname:'Zawadi', surname:'Kilimo', sex:'Female', dob:'1991/02/03'}"))
                    .put("fingers", JSONObject().put("ri", JSONObject().put("fpiso", iso)))
                    .put("photo", JSONObject().put("data", Base64.encodeToString(photo.toByteArray(), Base64.NO_WRAP))))
        }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        AppHost.plugReader(activity)
        AppHost.settle(1000)
        activity.findViewById<View>(R.id.btn_home_verify).performClick()
        AppHost.settle(200)
        // The search field is still empty here, so this click should only raise the empty-search
        // toast.
        activity.findViewById<View>(com.google.android.material.R.id.text_input_end_icon).performClick()
        AppHost.settle(200)
        assertEquals("Please enter a search value to continue", ShadowToast.getTextOfLatestToast())
        activity.findViewById<EditText>(R.id.et_verify_search).setText("zawadi")
        activity.findViewById<View>(com.google.android.material.R.id.text_input_end_icon).performClick()
        AppHost.settle(1000)
        activity.findViewById<View>(R.id.btn_lstp_action).performClick()
        AppHost.settle(1000)
        assertEquals("ZAWADI KILIMO", activity.findViewById<TextView>(R.id.txt_verify_name).text.toString())
        assertNotNull(activity.findViewById<ImageView>(R.id.img_verify).drawable)
        AppHost.finger(stripe)
        activity.findViewById<View>(R.id.btn_verify).performClick()
        AppHost.settle(1500)
        val shown = ShadowToast.getTextOfLatestToast()
        if (returnAfter) { // back to Home and into Verify again: the refused capture must not come back
            activity.onBackPressed()
            AppHost.settle(300)
            activity.findViewById<View>(R.id.btn_home_verify).performClick()
            AppHost.settle(500)
            // Re-entering Verify must leave the scan's toast as the latest one.
            assertEquals(shown, ShadowToast.getTextOfLatestToast())
        }
        return shown
    }
}
