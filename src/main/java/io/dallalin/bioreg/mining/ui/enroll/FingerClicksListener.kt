/*
 * Handles the three buttons of the fingerprint step: start scanning the current finger, go on to
 * the summary screen, or go back to the photo step.
 */
package io.dallalin.bioreg.mining.ui.enroll

import android.view.View

import io.dallalin.bioreg.mining.Common
import io.dallalin.bioreg.mining.R

class FingerClicksListener(private val fragment: EnrollFingerprintsFragment) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_enroll_fp_start -> {
                // With the scanner off nothing starts, so nothing is locked either.
                if (!fragment.scannerOn) return
                // Next, Start and both missing-hand switches are locked so the hand choice cannot
                // change while scanning runs.
                fragment.viewModel.showNext(false)
                fragment.viewModel.showStart(false)
                fragment.swcLeftMissing.isEnabled = false
                fragment.swcLeftMissing.isClickable = false
                fragment.swcRightMissing.isEnabled = false
                fragment.swcRightMissing.isClickable = false
                // The template type is chosen once here; the finger observers reuse it for every
                // continuation scan.
                fragment.currentTemplateType = fragment.returnTemplateType()
                fragment.isScanning = true
                // Throws if no current finger type has been set before Start is pressed.
                if (fragment.scannerOn) fragment.mainScanner.scan(fragment.currentTemplateType!!.id, fragment.currentFingerType!!.id, Common.ENROLL_ACTION_START, false, "")
            }
            R.id.btn_enroll_fp_next -> {
                // Clears the last capture held by the scanner view model before leaving the
                // screen.
                fragment.scannerViewModel.setFingerPrint(null)
                fragment.mainController.navigate(R.id.nav_enroll_summary)
            }
            R.id.btn_enroll_fp_back -> fragment.mainController.navigate(R.id.nav_enroll_photo)
        }
    }
}
