/*
 * Stores the fingerprint for LM; null resets LM's slot to INIT, while a capture rechecks whether
 * Next may show, makes LR the current finger and starts a continuation scan for LR.
 */
package io.dallalin.bioreg.mining.ui.enroll

import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Observer

import io.dallalin.bioreg.mining.Common
import io.dallalin.bioreg.mining.data.model.Fingerprint

internal class LmObserver(
    private val fragment: EnrollFingerprintsFragment,
    private val imgLm: ImageView,
    private val txtLm: TextView
) : Observer<Fingerprint> {
    override fun onChanged(it: Fingerprint?) {
        fragment.lm = it
        if (fragment.lm == null) {
            fragment.setItemStatus(imgLm, txtLm, Common.INIT, Common.LM)
        } else {
            fragment.viewModel.showNext(fragment.checkValidFingers())
            fragment.viewModel.currentFinger(fragment.returnFingerType(Common.LR))
            // Same template type as the scan before; each !! throws if the template type or LR's
            // finger type cannot be found.
            fragment.mainScanner.scan(
                fragment.currentTemplateType!!.id,
                fragment.returnFingerType(Common.LR)!!.id,
                Common.ENROLL_ACTION_CONTINUE, false, ""
            )
        }
    }
}
