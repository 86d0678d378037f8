package io.dallalin.bioreg.mining.ui.enroll

import android.view.View
import androidx.lifecycle.Observer

import com.google.android.material.button.MaterialButton

/**
 * Shows btnNext while the observed Boolean is true and hides it while false.
 */
class NextButtonObserver (private val btnNext: MaterialButton) : Observer<Boolean> {
    override fun onChanged(show: Boolean) {
        btnNext.visibility = if (show) View.VISIBLE else View.INVISIBLE
    }
}
