/*
 * Toggles the fingerprints Next button from an observed flag: true makes it visible, false
 * invisible but still taking space, null throws.
 */
package io.dallalin.bioreg.mining.ui.update

import android.view.View
import androidx.lifecycle.Observer
import com.google.android.material.button.MaterialButton

internal class FingerprintsNextVisibilityObserver(private val btnNext: MaterialButton) :
    Observer<Boolean> {
    override fun onChanged(show: Boolean?) {
        btnNext.visibility = if (show!!) View.VISIBLE
        else View.INVISIBLE
    }
}
