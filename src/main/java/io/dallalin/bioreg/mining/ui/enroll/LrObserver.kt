package io.dallalin.bioreg.mining.ui.enroll

import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Observer

import io.dallalin.bioreg.mining.Common
import io.dallalin.bioreg.mining.data.model.Fingerprint

class LrObserver(private val fragment: EnrollFingerprintsFragment, private val imgLr: ImageView, private val txtLr: TextView) : Observer<Fingerprint> {

    /**
     * A null value resets this slot's view to its initial status. A captured print refreshes the
     * Next button and continues enrollment with the next finger.
     */
    override fun onChanged(t: Fingerprint?) {
        fragment.lr = t
        if (t == null) {
            fragment.setItemStatus(imgLr, txtLr, Common.INIT, Common.LR)
        } else {
            fragment.viewModel.showNext(fragment.checkValidFingers())
            // Ring finger captured: move on to the little finger
            fragment.viewModel.currentFinger(fragment.returnFingerType(Common.LP))
            // The !! calls throw if no template type or finger type is known.
            fragment.mainScanner.scan(fragment.currentTemplateType!!.id, fragment.returnFingerType(Common.LP)!!.id, Common.ENROLL_ACTION_CONTINUE, false, "")
        }
    }
}
