/*
 * Keeps fragment.lp in step with its LiveData. A null value resets the LP item to INIT. A captured
 * print refreshes the next-button state, makes LT the current finger and starts a continue-enroll
 * scan for LT.
 */
package io.dallalin.bioreg.mining.ui.enroll

import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Observer

import io.dallalin.bioreg.mining.Common
import io.dallalin.bioreg.mining.data.model.Fingerprint

class LpObserver(private val fragment: EnrollFingerprintsFragment,
                 private val imgLp: ImageView,
                 private val txtLp: TextView): Observer<Fingerprint> {
    override fun onChanged(it: Fingerprint?) {
        fragment.lp = it
        if (it == null) fragment.setItemStatus(imgLp, txtLp,Common.INIT, Common.LP)
        else {
            fragment.viewModel.showNext(fragment.checkValidFingers())
            fragment.viewModel.currentFinger(fragment.returnFingerType(Common.LT))
            // currentTemplateType and the LT finger type must both be non-null here, or !! throws.
            // The LT id is looked up again rather than read back from the view model.
            fragment.mainScanner.scan(fragment.currentTemplateType!!.id,
                                    fragment.returnFingerType(Common.LT)!!.id,
                                    Common.ENROLL_ACTION_CONTINUE, false, "")
        }
    }
}
