/*
 * Points the fingerprint fragment at the image and text views of the finger the view model names
 * as current, so that later scan results are drawn on that finger's slot. All ten slots are handed
 * in once at construction, and each of the ten Common short names maps to its own pair of views. A
 * null finger clears both views and marks scanning as stopped.
 */
package io.dallalin.bioreg.mining.ui.enroll

import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Observer

import io.dallalin.bioreg.mining.Common
import io.dallalin.bioreg.mining.data.entity.FingerType

internal class CurrentFingerObserver(
    private val fragment: EnrollFingerprintsFragment,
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

    private val imgRt: ImageView,
    private val txtRt: TextView,
    private val imgRi: ImageView,
    private val txtRi: TextView,
    private val imgRm: ImageView,
    private val txtRm: TextView,
    private val imgRr: ImageView,
    private val txtRr: TextView,
    private val imgRp: ImageView,
    private val txtRp: TextView
) : Observer<FingerType> {
    override fun onChanged(it: FingerType?) {
        // The finger type is stored before anything else, so the fragment's current finger always
        // follows the observed value even when no slot matches below.
        fragment.currentFingerType = it

        // Null means no finger is current, so no view should take scan results and any scan in
        // progress is treated as over.
        if (fragment.currentFingerType == null) {
            fragment.currentImageView = null
            fragment.currentTextView = null
            fragment.isScanning = false
        } else {
            // A short name matching none of the ten constants leaves the previous image and text
            // views in place while the finger type above has already changed.
            when (it!!.shortname) {
                Common.LT -> {
                    fragment.currentImageView = imgLt
                    fragment.currentTextView = txtLt
                }

                Common.LI -> {
                    fragment.currentImageView = imgLi
                    fragment.currentTextView = txtLi
                }

                Common.LM -> {
                    fragment.currentImageView = imgLm
                    fragment.currentTextView = txtLm
                }

                Common.LR -> {
                    fragment.currentImageView = imgLr
                    fragment.currentTextView = txtLr
                }

                Common.LP -> {
                    fragment.currentImageView = imgLp
                    fragment.currentTextView = txtLp
                }

                Common.RT -> {
                    fragment.currentImageView = imgRt
                    fragment.currentTextView = txtRt
                }

                Common.RI -> {
                    fragment.currentImageView = imgRi
                    fragment.currentTextView = txtRi
                }

                Common.RM -> {
                    fragment.currentImageView = imgRm
                    fragment.currentTextView = txtRm
                }

                Common.RR -> {
                    fragment.currentImageView = imgRr
                    fragment.currentTextView = txtRr
                }

                Common.RP -> {
                    fragment.currentImageView = imgRp
                    fragment.currentTextView = txtRp
                }
            }
        }
    }
}
