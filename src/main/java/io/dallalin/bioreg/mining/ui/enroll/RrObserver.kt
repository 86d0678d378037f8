/*
 * Keeps fragment.rr in step with its LiveData. A null value resets the RR item to INIT. A captured
 * print refreshes the next-button state and moves capture on to RP with a continue-enroll scan.
 * After RP is captured, RpObserver chooses between LI and RT depending on whether the left hand is
 * missing.
 */
package io.dallalin.bioreg.mining.ui.enroll

import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Observer

import io.dallalin.bioreg.mining.Common
import io.dallalin.bioreg.mining.data.model.Fingerprint

class RrObserver(private val fragment: EnrollFingerprintsFragment,
                 private val imgRr: ImageView,
                 private val txtRr: TextView): Observer<Fingerprint> {
    override fun onChanged(it: Fingerprint?) {
        // The value is stored first so that every call below sees the new fragment.rr.
        fragment.rr = it
        // On null no scan is started and the current finger is left unchanged.
        if (it == null) fragment.setItemStatus(imgRr, txtRr,Common.INIT, Common.RR)
        else {
            // The next-button state is recomputed before the scan starts, so it reflects RR even
            // if the scan call throws.
            fragment.viewModel.showNext(fragment.checkValidFingers())
            fragment.viewModel.currentFinger(fragment.returnFingerType(Common.RP))
            // currentFinger is posted, so the scan names the right little finger itself. Both
            // types must be non-null, or !! throws.
            fragment.mainScanner.scan(fragment.currentTemplateType!!.id,
                                    fragment.returnFingerType(Common.RP)!!.id,
                                    Common.ENROLL_ACTION_CONTINUE, false, "")
        }
    }
}
