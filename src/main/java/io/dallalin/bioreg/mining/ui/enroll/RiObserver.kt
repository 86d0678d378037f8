/*
 * Keeps fragment.ri in step with its LiveData. A null value only resets the RI item to INIT and
 * starts no scan. A captured print refreshes the next-button state and moves capture on to RM with
 * a continue-enroll scan, the first step of the RI, RM, RR, RP chain.
 */
package io.dallalin.bioreg.mining.ui.enroll

import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Observer

import io.dallalin.bioreg.mining.Common
import io.dallalin.bioreg.mining.data.model.Fingerprint

class RiObserver(private val fragment: EnrollFingerprintsFragment,
                 private val imgRi: ImageView,
                 private val txtRi: TextView): Observer<Fingerprint> {
    override fun onChanged(it: Fingerprint?) {
        // fragment.ri is assigned before any other step, so showNext and the scan below run with
        // the new value already in place.
        fragment.ri = it
        if (it == null) fragment.setItemStatus(imgRi, txtRi,Common.INIT, Common.RI)
        else {
            // showNext gets the result of checkValidFingers after each capture, so the next-button
            // state follows every finger recorded.
            fragment.viewModel.showNext(fragment.checkValidFingers())
            fragment.viewModel.currentFinger(fragment.returnFingerType(Common.RM))
            // currentFinger is posted, so the scan names the right middle finger itself. Both types
            // must be non-null here, or !! throws.
            fragment.mainScanner.scan(fragment.currentTemplateType!!.id,
                                    fragment.returnFingerType(Common.RM)!!.id,
                                    Common.ENROLL_ACTION_CONTINUE, false, "")
        }
    }
}
