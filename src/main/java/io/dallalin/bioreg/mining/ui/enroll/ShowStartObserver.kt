/*
 * Shows the start button for true and makes it INVISIBLE for false, so the button keeps its layout
 * space.
 */
package io.dallalin.bioreg.mining.ui.enroll

import android.view.View

import androidx.lifecycle.Observer

import com.google.android.material.button.MaterialButton

internal class ShowStartObserver(private val btnStart: MaterialButton) : Observer<Boolean> {
    override fun onChanged(it: Boolean) {
        btnStart.visibility = if (it == true) View.VISIBLE else View.INVISIBLE
    }
}
