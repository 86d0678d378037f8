/*
 * Tests two fingerprint reader backends through the FPScannerViewModel they post to. The first
 * test uses the scanner that MainViewModel holds with a reader plugged in. It starts enrolment
 * from the screen and later calls scan directly, choosing finger images with AppHost.finger and
 * blanking them with the FingerImages system property. The second test builds an FPScanner for the
 * man_pelnofen manufacturer by hand. It checks that pause closes the library device, that a
 * capture opens it again and waits for a usable image, and that repeated fingers and already
 * enrolled ids are refused. Results are read from the view model's fingerprint and enrollStatus
 * values after each settle.
 */
package io.dallalin.bioreg.mining.main

import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.findNavController
import cn.com.pelnofen.fp.FingerprintScanner
import io.dallalin.bioreg.mining.AppHost
import io.dallalin.bioreg.mining.Common
import io.dallalin.bioreg.mining.MainActivity
import io.dallalin.bioreg.mining.MainViewModel
import io.dallalin.bioreg.mining.R
import io.dallalin.bioreg.mining.data.model.async.FPScannerViewModel
import io.dallalin.bioreg.stub.FingerImages
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FingerprintBackendsTest {

    @Test
    fun bioMiniPluggedInWaitsForAFingerAndEnrolsItButNotABlankOrTheSameFingerAgain() {
        AppHost.device()
        AppHost.server()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        AppHost.settle(1500)
        ViewModelProvider(activity).get(MainViewModel::class.java).scanner.value!!.pause() // no reader yet
        AppHost.plugReader(activity)
        activity.findNavController(R.id.nav_host_fragment).navigate(R.id.nav_enroll_fingerprints)
        System.setProperty(FingerImages.PROPERTY, "") // no finger on the reader yet
        AppHost.settle(500)
        // The property is blank, so there is no finger yet; starting capture must wait and must
        // not show the capture error status.
        activity.findViewById<android.view.View>(R.id.btn_enroll_fp_start).performClick()
        AppHost.settle(800)
        val status = activity.findViewById<TextView>(R.id.txt_enroll_fp_status)
        assertNotEquals("Fingerprint Capture Error", status.text.toString())
        AppHost.finger(0)
        AppHost.settle(800)
        // The image from finger(0) is expected to post nothing, so capture keeps waiting.
        val fp = ViewModelProvider(activity).get(FPScannerViewModel::class.java)
        assertNull(fp.fingerprint.value)

        AppHost.finger(3)
        AppHost.settle(1000)
        assertEquals(7, fp.fingerprint.value!!.fingerid) // right index, the first finger
        val success = ResourcesCompat.getColor(activity.resources, R.color.colourSuccess, null)
        assertEquals(success, activity.findViewById<TextView>(R.id.lbl_enroll_fp_ri).currentTextColor)
        // The same finger is still on the reader for the next one.
        assertEquals("Place the next finger to continue.", status.text.toString())
        System.setProperty(FingerImages.PROPERTY, "") // lifted, then the next finger
        AppHost.settle(800)
        AppHost.finger(5)
        AppHost.settle(1000)
        assertEquals(8, fp.fingerprint.value!!.fingerid) // right middle, the next finger

        activity.findNavController(R.id.nav_host_fragment).navigate(R.id.nav_home)
        AppHost.settle(500)
        val scanner = ViewModelProvider(activity).get(MainViewModel::class.java).scanner.value!!
        // A fresh ENROLL_ACTION_START is expected to clear the repeated-finger check. The finger
        // still on the reader from the id 8 capture is therefore taken again, this time as id 9.
        scanner.scan(1, 9, Common.ENROLL_ACTION_START, false, "") // a new start, the finger kept on
        AppHost.settle(1000)
        assertEquals(9, fp.fingerprint.value!!.fingerid)
        assertEquals("Place the next finger to continue.", fp.enrollStatus.value!!.message)
        // The controller runs through pause, stop and destroy so the activity's lifecycle
        // callbacks run before the test ends.
        controller.pause().stop().destroy()
    }

    @Test
    fun pelnofenClosesOnPauseOpensAgainToCaptureUntilQualityAndRefusesARepeatedFinger() {
        AppHost.device()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The backend is chosen by the manufacturer string and not through MainViewModel, so only
        // the test drives this scanner's resume and pause.
        val scanner = FPScanner(activity.getString(R.string.man_pelnofen), activity)
        val fp = ViewModelProvider(activity).get(FPScannerViewModel::class.java)
        scanner.resume()
        AppHost.settle(300)
        scanner.pause()
        AppHost.settle(300)
        // The library singleton reports DEVICE_NOT_OPEN here, which shows that pause closed the
        // reader.
        assertEquals(FingerprintScanner.DEVICE_NOT_OPEN, FingerprintScanner.getInstance(activity).sn.error)

        AppHost.finger(0) // the enrolment's capture opens the paused reader again
        scanner.scan(1, 7, Common.ENROLL_ACTION_START, false, "")
        AppHost.settle(600)
        // finger(0) gives no result, and once finger(3) is set the same capture posts id 7. The
        // capture therefore keeps trying until it gets an acceptable image.
        assertNull(fp.fingerprint.value)
        AppHost.finger(3)
        AppHost.settle(600)
        assertEquals(7, fp.fingerprint.value!!.fingerid)

        // finger(3) is still set, so a request for id 8 must be refused as a finger already
        // scanned in this enrolment.
        scanner.scan(1, 8, Common.ENROLL_ACTION_CONTINUE, false, "")
        AppHost.settle(600)
        assertEquals("The finger has already been scanned. Scan a different finger", fp.enrollStatus.value!!.message)
        AppHost.finger(4)
        scanner.scan(1, 7, Common.ENROLL_ACTION_CONTINUE, false, "") // an id already enrolled
        AppHost.settle(600)
        // A new finger sent under an id that is already enrolled must fail, and the status must
        // carry the fail colour.
        assertEquals(true, fp.enrollStatus.value!!.message.startsWith("Enrollment failed!"))
        assertEquals(R.color.colourFail, fp.enrollStatus.value!!.color)
        // The same finger(4) is then accepted under id 8, which is still free.
        scanner.scan(1, 8, Common.ENROLL_ACTION_CONTINUE, false, "")
        AppHost.settle(600)
        assertEquals(8, fp.fingerprint.value!!.fingerid)
        scanner.pause() // as after the last finger; then a verify scan
        AppHost.settle(300)
        // scan() with no arguments is the verify path, and its result is expected to carry id 0.
        scanner.scan()
        AppHost.settle(600)
        assertEquals(0, fp.fingerprint.value!!.fingerid)

        AppHost.finger(0)
        scanner.scan()
        scanner.scan() // waits behind the first, and a pause cancels it before it starts
        AppHost.settle(300)
        // Pausing while the first scan still waits for a finger must close the device again.
        scanner.pause()
        AppHost.settle(600)
        assertEquals(FingerprintScanner.DEVICE_NOT_OPEN, FingerprintScanner.getInstance(activity).sn.error)
        scanner.resume()
        AppHost.finger(3) // the first scan, still waiting for a finger, ends
        AppHost.settle(600)
        scanner.destroy()
        AppHost.settle(300)
    }
}
