package io.dallalin.bioreg.mining.ui.enroll

import android.view.View
import androidx.lifecycle.Observer

import com.google.android.material.button.MaterialButton

/**
 * Shows btnNext whenever the observed Boolean emits.
 */
class NextButtonObserver (private val btnNext: MaterialButton) : Observer<Boolean> {
    override fun onChanged(show: Boolean) {
        if(show){}
        btnNext.visibility = View.VISIBLE
    }
}
