/*
 * Toggles a progress screen from a StatusProgress value. When show is true, the status text and
 * progress bar become visible and the submit button, back button and details scroll view become
 * invisible. When show is false, the reverse happens, so the two groups are never visible
 * together.
 */
package io.dallalin.bioreg.mining.ui.update

import android.view.View
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import androidx.lifecycle.Observer
import com.google.android.material.button.MaterialButton
import io.dallalin.bioreg.mining.data.model.StatusProgress

internal class ProgressObserver(
    private val txtStatus: TextView,
    private val prgStatus: ProgressBar,
    private val btnSubmit: MaterialButton,
    private val btnBack: MaterialButton,
    private val scrDetails: ScrollView
) : Observer<StatusProgress> {
    override fun onChanged(progress: StatusProgress) {

        // INVISIBLE rather than GONE keeps each view's space in the layout, so the screen does not
        // reflow when the two groups swap.
        val shown = if (progress.show) View.VISIBLE else View.INVISIBLE
        val hidden = if (progress.show) View.INVISIBLE else View.VISIBLE

        txtStatus.text = progress.status
        prgStatus.visibility = shown
        txtStatus.visibility = shown
        btnSubmit.visibility = hidden
        btnBack.visibility = hidden
        scrDetails.visibility = hidden

    }
}
