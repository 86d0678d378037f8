/*
 * Forwards the two missing-hand switches to the view model, telling them apart by view id; other
 * views are ignored.
 */
package io.dallalin.bioreg.mining.ui.enroll

import android.widget.CompoundButton

import io.dallalin.bioreg.mining.R

class LimbSelectsListener(private val fragment: EnrollFingerprintsFragment) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        when (buttonView?.id) {
            R.id.swc_enroll_fp_left -> fragment.viewModel.leftMissing(isChecked)
            R.id.swc_enroll_fp_right -> fragment.viewModel.rightMissing(isChecked)
        }
    }
}
