/*
 * Copies the left-hand-missing flag into the fragment and sets all five left-hand items to SKIP
 * when it is true or to INIT when it is false. It then hides the start button only when the right
 * hand is also flagged missing. When the flag is true, the current finger is also set to RI, the
 * same finger FingerTypesObserver chooses first.
 */
package io.dallalin.bioreg.mining.ui.enroll

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Observer

import com.google.android.material.button.MaterialButton

import io.dallalin.bioreg.mining.Common

class LeftMissingObserver(private val fragment: EnrollFingerprintsFragment,
                          private val imgLt: ImageView,
                          private val txtLt: TextView,
                          private val imgLi: ImageView,
                          private val txtLi: TextView,
                          private val imgLm: ImageView,
                          private val txtLm: TextView,
                          private val imgLr: ImageView,
                          private val txtLr: TextView,
                          private val imgLp: ImageView,
                          private val txtLp: TextView,
                          private val btnStart: MaterialButton): Observer<Boolean> {
    override fun onChanged(it: Boolean) {
        // The flag is stored before anything else, so the visibility check below combines the new
        // value with fragment.rightmissing, which this observer only reads.
        fragment.leftmissing = it
        if (fragment.leftmissing) {
            fragment.setItemStatus(imgLt, txtLt,Common.SKIP, Common.LT)
            fragment.setItemStatus(imgLi, txtLi,Common.SKIP, Common.LI)
            fragment.setItemStatus(imgLm, txtLm,Common.SKIP, Common.LM)
            fragment.setItemStatus(imgLr, txtLr,Common.SKIP, Common.LR)
            fragment.setItemStatus(imgLp, txtLp,Common.SKIP, Common.LP)
            // Only the true branch changes the current finger; clearing the flag leaves the
            // current finger where it was.
            fragment.viewModel.currentFinger(fragment.returnFingerType(Common.RI))
        } else {
            // Clearing the flag puts all five left items back to INIT, whatever status they had
            // before.
            fragment.setItemStatus(imgLt, txtLt,Common.INIT, Common.LT)
            fragment.setItemStatus(imgLi, txtLi,Common.INIT, Common.LI)
            fragment.setItemStatus(imgLm, txtLm,Common.INIT, Common.LM)
            fragment.setItemStatus(imgLr, txtLr,Common.INIT, Common.LR)
            fragment.setItemStatus(imgLp, txtLp,Common.INIT, Common.LP)
        }

        // Nothing left to scan when both hands are missing
        if (fragment.leftmissing && fragment.rightmissing) btnStart.visibility = View.INVISIBLE
        else btnStart.visibility = View.VISIBLE
    }
}
