/*
 * Stores the fingerprint for LT. Null resets LT's slot to INIT. A capture rechecks whether Next
 * may show and then either moves on to RT or, with the right hand marked missing, ends scanning by
 * clearing the current finger and pausing the scanner.
 */
package io.dallalin.bioreg.mining.ui.enroll

import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Observer

import io.dallalin.bioreg.mining.Common
import io.dallalin.bioreg.mining.data.model.Fingerprint

internal class LtObserver(
    private val fragment: EnrollFingerprintsFragment,
    private val imgLt: ImageView,
    private val txtLt: TextView
) : Observer<Fingerprint> {
    override fun onChanged(it: Fingerprint?) {
        fragment.lt = it

        // left thumb not captured yet
        if (fragment.lt == null) {
            fragment.setItemStatus(imgLt, txtLt, Common.INIT, Common.LT)
        } else {
            fragment.viewModel.showNext(fragment.checkValidFingers())
            // RT is the finger that follows LT; with the right hand missing no RT scan may start,
            // so nothing is made current and the scanner is paused instead of being given another
            // finger.
            if (fragment.rightmissing) {
                fragment.viewModel.currentFinger(null)

                // pause scanner
                fragment.mainScanner.pause()
            } else {
                // Continuation scan for RT under the template type chosen at Start; each !! throws
                // if either type is unknown.
                fragment.viewModel.currentFinger(fragment.returnFingerType(Common.RT))
                fragment.mainScanner.scan(
                    fragment.currentTemplateType!!.id,
                    fragment.returnFingerType(Common.RT)!!.id,
                    Common.ENROLL_ACTION_CONTINUE, false, ""
                )
            }
        }
    }
}
