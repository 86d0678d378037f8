/*
 * Shows each status message in the status text view, in the color the message carries.
 */
package io.dallalin.bioreg.mining.ui.enroll

import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.Observer

import io.dallalin.bioreg.mining.data.model.StatusMessage

internal class EnrollStatusObserver(
    private val fragment: EnrollFingerprintsFragment,
    private val txtStatus: TextView
) : Observer<StatusMessage> {
    override fun onChanged(it: StatusMessage) {
        txtStatus.text = it.message
        // The color is looked up as a color resource id in the activity's resources with no theme,
        // so it must be a resource id rather than a raw color value.
        txtStatus.setTextColor(ResourcesCompat.getColor(fragment.requireActivity().resources, it.color, null))

    }
}
