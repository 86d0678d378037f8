/*
 * Makes the next button visible when the observed flag is true and invisible otherwise, so the
 * button keeps its layout space while hidden.
 */
package io.dallalin.bioreg.mining.ui.enroll

import android.view.View

import androidx.lifecycle.Observer

import com.google.android.material.button.MaterialButton

internal class ShowNextObserver(private val btnNext: MaterialButton) : Observer<Boolean> {
    override fun onChanged(it: Boolean) {
        btnNext.visibility = if (it) View.VISIBLE else View.INVISIBLE
    }
}
