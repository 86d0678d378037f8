/*
 * Relabels the ten finger captions and the three buttons whenever a Language value is observed.
 * Each Language method returns a string resource id, which getString resolves through the
 * fragment's activity. A null Language leaves every label unchanged.
 */
package io.dallalin.bioreg.mining.ui.enroll

import android.widget.TextView

import androidx.lifecycle.Observer

import com.google.android.material.button.MaterialButton

import io.dallalin.bioreg.mining.language.Language

/**
 * Each TextView pairs with the Language method that has the same suffix. For example, txtRi is
 * paired with LBL_RI and txtLp with LBL_LP. Keep the constructor order in step with the caller
 * when adding a view.
 */
class LanguageObserver(private val fragment: EnrollFingerprintsFragment,
                       private val txtLt: TextView,
                       private val txtLi: TextView,
                       private val txtLm: TextView,
                       private val txtLr: TextView,
                       private val txtLp: TextView,
                       private val txtRt: TextView,
                       private val txtRi: TextView,
                       private val txtRm: TextView,
                       private val txtRr: TextView,
                       private val txtRp: TextView,
                       private val btnStart: MaterialButton,
                       private val btnNext: MaterialButton,
                       private val btnBack: MaterialButton): Observer<Language> {
    /**
     * Unlike the Boolean and list observers in this package, the parameter is nullable. The single
     * null check covers all thirteen lookups.
     */
    override fun onChanged(it: Language?) {
        if (it != null) {
            // requireActivity throws IllegalStateException when the fragment has no activity. The
            // observer must therefore only receive values while the fragment is attached.
            txtLt.text = fragment.requireActivity().getString(it.LBL_LT())
            txtLi.text  = fragment.requireActivity().getString(it.LBL_LI())
            txtLm.text  = fragment.requireActivity().getString(it.LBL_LM())
            txtLr.text  = fragment.requireActivity().getString(it.LBL_LR())
            txtLp.text  = fragment.requireActivity().getString(it.LBL_LP())
            txtRt.text  = fragment.requireActivity().getString(it.LBL_RT())
            txtRi.text  = fragment.requireActivity().getString(it.LBL_RI())
            txtRm.text  = fragment.requireActivity().getString(it.LBL_RM())
            txtRr.text  = fragment.requireActivity().getString(it.LBL_RR())
            txtRp.text  = fragment.requireActivity().getString(it.LBL_RP())
            btnStart.text  = fragment.requireActivity().getString(it.BTN_START())
            btnNext.text  = fragment.requireActivity().getString(it.BTN_NEXT())
            btnBack.text  = fragment.requireActivity().getString(it.BTN_BACK())
        }
    }
}
