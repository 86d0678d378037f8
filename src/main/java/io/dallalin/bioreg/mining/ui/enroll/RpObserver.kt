package io.dallalin.bioreg.mining.ui.enroll

import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Observer

import io.dallalin.bioreg.mining.Common
import io.dallalin.bioreg.mining.data.model.Fingerprint

class RpObserver(private val fragment: EnrollFingerprintsFragment,
                 private val imgRp: ImageView,
                 private val txtRp: TextView) : Observer<Fingerprint> {
    /**
     * A null print resets the right little item to INIT. Otherwise Next is refreshed before the
     * next finger is chosen.
     */
    override fun onChanged(it: Fingerprint?) {
        fragment.rp = it
        if (it == null) fragment.setItemStatus(imgRp, txtRp, Common.INIT, Common.RP)
        else {
            fragment.viewModel.showNext(fragment.checkValidFingers())
            // Without a left hand the right thumb comes next, otherwise the left index
            if (fragment.leftmissing) {
                fragment.viewModel.currentFinger(fragment.returnFingerType(Common.RT))
                // Both branches start the scan the same way and differ only in the finger they
                // pass to currentFinger and scan, so a change to the scan call belongs in both.
                fragment.mainScanner.scan(fragment.currentTemplateType!!.id,
                    fragment.returnFingerType(Common.RT)!!.id,
                    Common.ENROLL_ACTION_CONTINUE, false, "")
            } else {
                fragment.viewModel.currentFinger(fragment.returnFingerType(Common.LI))
                fragment.mainScanner.scan(fragment.currentTemplateType!!.id,
                    fragment.returnFingerType(Common.LI)!!.id,
                    Common.ENROLL_ACTION_CONTINUE, false, "")
            }
        }
    }
}
