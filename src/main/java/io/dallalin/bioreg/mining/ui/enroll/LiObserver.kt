/*
 * Stores the fingerprint for LI; a null value resets LI's slot to INIT, while a capture rechecks
 * whether Next may show, makes LM the current finger and asks the scanner to continue with LM.
 */
package io.dallalin.bioreg.mining.ui.enroll

import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Observer

import io.dallalin.bioreg.mining.Common
import io.dallalin.bioreg.mining.data.model.Fingerprint

internal class LiObserver(
    private val fragment: EnrollFingerprintsFragment,
    private val imgLi: ImageView,
    private val txtLi: TextView
) : Observer<Fingerprint> {
    override fun onChanged(it: Fingerprint?) {
        fragment.li = it
        if (fragment.li == null) {
            fragment.setItemStatus(imgLi, txtLi, Common.INIT, Common.LI)
        } else {
            fragment.viewModel.showNext(fragment.checkValidFingers())
            fragment.viewModel.currentFinger(fragment.returnFingerType(Common.LM))
            // The continuation scan reuses the template type chosen at Start; each !! throws if
            // that template type or LM's finger type is unknown.
            fragment.mainScanner.scan(
                fragment.currentTemplateType!!.id,
                fragment.returnFingerType(Common.LM)!!.id,
                Common.ENROLL_ACTION_CONTINUE, false, ""
            )
        }
    }
}
