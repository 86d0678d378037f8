/*
 * Routes fingerprint operations to one of two device backends. The backend is picked by comparing
 * the device string, ignoring case, with two string resources. The constructor gets the activity's
 * FPScannerViewModel, then builds and initialises only the matching backend, handing it that same
 * view model. Lifecycle, scan, enrol and match calls each re-check the device string and forward
 * to that backend. A skipped finger is the one path that posts a result itself, whatever the
 * device.
 */
package io.dallalin.bioreg.mining.main

import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import io.dallalin.bioreg.mining.Common
import io.dallalin.bioreg.mining.R
import io.dallalin.bioreg.mining.data.model.Fingerprint
import io.dallalin.bioreg.mining.data.model.async.FPScannerViewModel

class FPScanner(mainDevice: String, mainContext: AppCompatActivity) {
    // biometric-capture class instances

    private var deviceType: String
    private var mainCtx: AppCompatActivity

    /**
     * ViewModelProvider keyed on the activity returns the activity-scoped instance, so the
     * backends and other code using this activity share it.
     */
    private var fpViewModel: FPScannerViewModel

    /**
     * Assigned only for the Pelnofen device; calls go through ?. so they do nothing when it was
     * never built.
     */
    private var arascan: PelnofenOps? = null
    /**
     * Assigned only for the qcom device; reading it otherwise throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var biominiscan: BiominiOps

    init {
        deviceType = mainDevice
        mainCtx = mainContext
        fpViewModel =
            ViewModelProvider(mainCtx).get(FPScannerViewModel::class.java)
        if (mainDevice.equals(mainCtx.getString(R.string.man_pelnofen), ignoreCase = true)) {
            arascan = PelnofenOps(mainCtx, fpViewModel)
            arascan!!.initApp()
        }
        if (mainDevice.equals(mainCtx.getString(R.string.man_qcom), ignoreCase = true)) {
            // Holds the activity's monitor while building and initialising, so this runs
            // exclusively with any other block synchronized on the same activity.
            synchronized(mainCtx) {
                biominiscan = BiominiOps(mainCtx, fpViewModel)
                biominiscan.initApp()
            }
        }
    }

    /**
     * Only the Pelnofen backend has a database to clear; for other devices this does nothing.
     */
    fun clearDb() {
        try {
            if (deviceType.equals(mainCtx.getString(R.string.man_pelnofen), ignoreCase = true)) {
                arascan?.clearDb()
            }
        } catch (e: UninitializedPropertyAccessException) {
            Log.w(Common.SYSTAG, "Uninitialized")
        }
    }

    /**
     * Forwards the host's resume; the catch logs a read of biominiscan before assignment instead
     * of letting it throw.
     */
    fun resume() {
        try {
            if (deviceType.equals(mainCtx.getString(R.string.man_pelnofen), ignoreCase = true)) {
                arascan?.onResume()
            }
            if (deviceType.equals(mainCtx.getString(R.string.man_qcom), ignoreCase = true)) {
                biominiscan.resume()
            }
        } catch (e: UninitializedPropertyAccessException) {
            Log.w(Common.SYSTAG, "Uninitialized")
        }
    }

    /**
     * Same dispatch and catch as resume, for the host's pause.
     */
    fun pause() {
        try {
            if (deviceType.equals(mainCtx.getString(R.string.man_pelnofen), ignoreCase = true)) {
                arascan?.onPause()
            }
            if (deviceType.equals(mainCtx.getString(R.string.man_qcom), ignoreCase = true)) {
                biominiscan.pause()
            }
        } catch (e: UninitializedPropertyAccessException) {
            Log.w(Common.SYSTAG, "Uninitialized")
        }
    }

    /**
     * Same dispatch and catch as resume, for the host's destroy.
     */
    fun destroy() {
        try {
            if (deviceType.equals(mainCtx.getString(R.string.man_pelnofen), ignoreCase = true)) {
                arascan?.onDestroy()
            }
            if (deviceType.equals(mainCtx.getString(R.string.man_qcom), ignoreCase = true)) {
                biominiscan.destroy()
            }
        } catch (e: UninitializedPropertyAccessException) {
            Log.w(Common.SYSTAG, "Uninitialized")
        }
    }

    fun scan() {
        if (deviceType.equals(mainCtx.getString(R.string.man_pelnofen), ignoreCase = true)) {
            arascan?.scan()
        }

        if (deviceType.equals(mainCtx.getString(R.string.man_qcom), ignoreCase = true)) {
            biominiscan.scan()
        }
    }

    /**
     * A null skip throws NullPointerException at the !! below.
     */
    fun scan(templateid: Int, fingerid: Int, type: String, skip: Boolean?, skipReason: String?) {
        // Capture is paused before the reason is checked. A null reason therefore leaves the
        // backend paused with nothing posted.
        if (skip!!) {
            if (deviceType.equals(mainCtx.getString(R.string.man_pelnofen), ignoreCase = true)) {
                arascan?.onPause()
            }
            if (deviceType.equals(mainCtx.getString(R.string.man_qcom), ignoreCase = true)) {
                biominiscan.pause()
            }
            if (skipReason == null) {
                Log.e(Common.SYSTAG, "Missing reason for skipping fingerprint")
                return
            }
            // Skip=true, wrap and return the input parameters
            val finalFp =
                Fingerprint()
            finalFp.fingerid = (fingerid)
            finalFp.templateid = (templateid)
            finalFp.fpiso = ("")
            finalFp.fpwsq = ("")
            finalFp.fpquality = 0
            finalFp.fpisosize = 0
            finalFp.fpwsqsize = 0
            finalFp.skip = (skip)
            finalFp.skipreason = (skipReason)
            // The record is set before success is set to true.
            fpViewModel.setFingerPrint(finalFp)
            fpViewModel.setSuccess(true)
        } else if (!skip) {
            // No record is built here; the backend receives the ids and type.
            if (deviceType.equals(mainCtx.getString(R.string.man_pelnofen), ignoreCase = true)) {
                arascan?.enroll(templateid, fingerid, type)
            }
            if (deviceType.equals(mainCtx.getString(R.string.man_qcom), ignoreCase = true)) {
                biominiscan.enroll(templateid, fingerid, type)
            }
        }
    }

    /**
     * Matches a fingerprint template against a list of templates.
     * Only the Biomini device supports matching; other devices return false.
     */
    fun match(finger: ByteArray, fingers: ArrayList<ByteArray>): Boolean {
        if (deviceType.equals(mainCtx.getString(R.string.man_pelnofen), ignoreCase = true)) {
        }
        // The Pelnofen branch above is empty, so that device falls through to false; only the qcom
        // backend's verify produces a result.
        if (deviceType.equals(mainCtx.getString(R.string.man_qcom), ignoreCase = true)) {
            return biominiscan.verify(finger, fingers)
        }
        return false
    }
}
