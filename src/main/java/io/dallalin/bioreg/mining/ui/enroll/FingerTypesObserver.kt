/*
 * Stores each observed finger-type list in the fragment; a non-empty list makes RI the current
 * finger and shows the start control, while an empty list hides it.
 */
package io.dallalin.bioreg.mining.ui.enroll

import androidx.lifecycle.Observer

import io.dallalin.bioreg.mining.Common
import io.dallalin.bioreg.mining.data.entity.FingerType

import java.util.ArrayList

class FingerTypesObserver(private val fragment: EnrollFingerprintsFragment):
    Observer<ArrayList<FingerType>> {
    override fun onChanged(it: ArrayList<FingerType>) {
        fragment.fingerTypes = it
        if (!fragment.fingerTypes.isEmpty()) {
            fragment.viewModel.currentFinger(fragment.returnFingerType(Common.RI))
            fragment.viewModel.showStart(true)
        } else fragment.viewModel.showStart(false)
    }
}
