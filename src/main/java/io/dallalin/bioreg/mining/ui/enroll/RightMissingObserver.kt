/*
 * Reacts to the right hand being marked missing or present. Missing marks the five right-hand
 * slots SKIP and makes LI current through the view model; present returns those slots to INIT and
 * sets RI as current directly on the fragment. Start is hidden only when both hands are marked
 * missing.
 */
package io.dallalin.bioreg.mining.ui.enroll

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Observer

import com.google.android.material.button.MaterialButton

import io.dallalin.bioreg.mining.Common

internal class RightMissingObserver(
    private val fragment: EnrollFingerprintsFragment,
    private val imgRt: ImageView,
    private val txtRt: TextView,
    private val imgRi: ImageView,
    private val txtRi: TextView,
    private val imgRm: ImageView,
    private val txtRm: TextView,
    private val imgRr: ImageView,
    private val txtRr: TextView,
    private val imgRp: ImageView,
    private val txtRp: TextView,
    private val btnStart: MaterialButton
) : Observer<Boolean> {
    override fun onChanged(it: Boolean) {
        fragment.rightmissing = it
        // Each right-hand slot is set one by one with its own short name, so the status shown
        // matches the slot's finger.
        if (fragment.rightmissing) {
            fragment.setItemStatus(imgRt, txtRt, Common.SKIP, Common.RT)
            fragment.setItemStatus(imgRi, txtRi, Common.SKIP, Common.RI)
            fragment.setItemStatus(imgRm, txtRm, Common.SKIP, Common.RM)
            fragment.setItemStatus(imgRr, txtRr, Common.SKIP, Common.RR)
            fragment.setItemStatus(imgRp, txtRp, Common.SKIP, Common.RP)

            // The choice of LI goes through the view model, while the other branch writes the
            // fragment's fields directly.
            fragment.viewModel.currentFinger(fragment.returnFingerType(Common.LI))
        } else {
            fragment.setItemStatus(imgRt, txtRt, Common.INIT, Common.RT)
            fragment.setItemStatus(imgRi, txtRi, Common.INIT, Common.RI)
            fragment.setItemStatus(imgRm, txtRm, Common.INIT, Common.RM)
            fragment.setItemStatus(imgRr, txtRr, Common.INIT, Common.RR)
            fragment.setItemStatus(imgRp, txtRp, Common.INIT, Common.RP)

            // RI and its views are set on the fragment only; the view model's current finger is
            // left as it was.
            fragment.currentFingerType = fragment.returnFingerType(Common.RI)
            fragment.currentImageView = imgRi
            fragment.currentTextView = txtRi
        }

        // Either hand present keeps Start visible: left missing with right present gives VISIBLE,
        // both missing gives INVISIBLE, which still keeps the button's space in the layout.
        if(fragment.leftmissing && fragment.rightmissing) {
            btnStart.visibility = View.INVISIBLE
        }else{
            btnStart.visibility = View.VISIBLE
        }
    }
}
