/*
 * Tests the photo step on the enrolment and update screens, using a picture supplied through the
 * bioreg.photo system property. The face helper draws a PNG for that property. The first test goes
 * through both screens for the same person and expects capture to be offered, a photo saved and
 * shown, and Next revealed. The second test leaves the property unset and expects no capture
 * button. The @After hook clears the property so it cannot carry into the next test.
 */
package io.dallalin.bioreg.mining.photo

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.findNavController
import io.dallalin.bioreg.mining.AppHost
import io.dallalin.bioreg.mining.MainActivity
import io.dallalin.bioreg.mining.R
import io.dallalin.bioreg.mining.ui.enroll.EnrollSummaryViewModel
import io.dallalin.bioreg.mining.ui.update.UpdateSummaryViewModel
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PhotoTest {

    @After
    fun noPicture() {
        System.clearProperty("bioreg.photo")
    }

    /** A face (dark oval on white) low in the frame, where the guide wants its centre on this small screen. */
    private fun face(): File {
        val picture = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888)
        // The oval spans x 160 to 320 and y 432 to 592. Its centre is therefore (240, 512),
        // halfway across the 480 px width and at 80% of the 640 px height, and it is a third of
        // the frame wide.
        Canvas(picture).apply { drawColor(Color.WHITE); drawOval(160f, 432f, 320f, 592f, Paint().apply { color = Color.DKGRAY }) }
        // The path is relative to the working directory, and the file is rewritten on each call.
        val file = File("target/photo-test-face.png")
        file.outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }

    @Test
    fun faceInGuideShowsCaptureWhichSavesShowsPhotoAndNextOnEnrolAndUpdate() {
        // The property is set before the activity is built, so the photo screens can see the
        // picture from their first frame.
        System.setProperty("bioreg.photo", face().absolutePath)
        AppHost.device()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        AppHost.settle(500)
        AppHost.person(activity, "P-7")
        val models = ViewModelProvider(activity)
        val steps = listOf(
                listOf(R.id.nav_enroll_photo, R.id.btn_enroll_photo_capture, R.id.img_enroll_photo, R.id.btn_enroll_photo_next),
                listOf(R.id.nav_update_photo, R.id.btn_update_photo_capture, R.id.img_update_photo, R.id.btn_update_photo_next))
        // Each inner list is destructured through List's component1 to component4 into the screen,
        // capture button, image view and Next button ids.
        for ((screen, capture, image, next) in steps) {
            activity.findNavController(R.id.nav_host_fragment).navigate(screen)
            AppHost.settle(1000)
            assertEquals(View.VISIBLE, activity.findViewById<View>(capture).visibility)
            // Before capture, Next must be INVISIBLE, which keeps its layout space while hiding
            // it.
            assertEquals(View.INVISIBLE, activity.findViewById<View>(next).visibility)
            activity.findViewById<View>(capture).performClick()
            AppHost.settle(500)
            // Enrolment and update keep the photo in different summary view models, so the screen
            // id chooses which one to read.
            val photo = if (screen == R.id.nav_enroll_photo) models.get(EnrollSummaryViewModel::class.java).photo.value
                        else models.get(UpdateSummaryViewModel::class.java).photo.value
            // P-7 is the person set by AppHost.person before the loop, so both screens must attach
            // the photo to that id.
            assertEquals("P-7", photo!!.personId)
            // The saved file is read back and its first two bytes are compared, so the path held
            // by the view model must point at a written file.
            assertArrayEquals(byteArrayOf(0xFF.toByte(), 0xD8.toByte()), File(photo.photo).readBytes().copyOf(2))
            assertNotNull((activity.findViewById<ImageView>(image).drawable as BitmapDrawable).bitmap)
            assertEquals(View.VISIBLE, activity.findViewById<View>(next).visibility)
        }
        controller.pause().stop().destroy()
    }

    @Test
    fun noPictureNoFaceCaptureStaysHidden() {
        AppHost.device()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        AppHost.settle(500)
        activity.findNavController(R.id.nav_host_fragment).navigate(R.id.nav_enroll_photo)
        AppHost.settle(1000)
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.btn_enroll_photo_capture).visibility)
        controller.pause().stop().destroy()
    }
}
