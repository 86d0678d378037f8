package io.dallalin.bioreg.mining.ui.enroll

import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Observer

import io.dallalin.bioreg.mining.Common
import io.dallalin.bioreg.mining.data.model.Fingerprint

class RmObserver(private val fragment: EnrollFingerprintsFragment,
                 private val imgRm: ImageView,
                 private val txtRm: TextView): Observer<Fingerprint> {
    /**
     * A null print resets the right middle item to INIT. A captured one refreshes Next and starts
     * the right ring scan.
     */
    override fun onChanged(it: Fingerprint?) {
        fragment.rm = it
        if (it == null) fragment.setItemStatus(imgRm, txtRm,Common.INIT, Common.RM)
        else {
            fragment.viewModel.showNext(fragment.checkValidFingers())
            fragment.viewModel.currentFinger(fragment.returnFingerType(Common.RR))
            // currentFinger is posted, so the scan names the right ring finger itself. Both type
            // ids must already be set, or !! throws.
            fragment.mainScanner.scan(fragment.currentTemplateType!!.id,
                                    fragment.returnFingerType(Common.RR)!!.id,
                                    Common.ENROLL_ACTION_CONTINUE, false, "")
        }
    }
}
