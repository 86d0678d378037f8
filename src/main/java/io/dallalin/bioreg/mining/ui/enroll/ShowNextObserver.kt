package io.dallalin.bioreg.mining.ui.enroll

import android.view.View

import androidx.lifecycle.Observer

import com.google.android.material.button.MaterialButton

internal class ShowNextObserver(private val btnNext: MaterialButton) : Observer<Boolean> {
    /**
     * Every emission shows the next button, whether the value is true or false.
     */
    override fun onChanged(it: Boolean) {
        btnNext.visibility = View.VISIBLE
    }
}
