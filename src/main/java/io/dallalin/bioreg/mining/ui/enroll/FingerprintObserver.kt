/*
 * Passes each captured fingerprint to the fragment to be shown on the current finger's slot, but
 * only while the fragment's scan type, once trimmed, equals the enroll action.
 */
package io.dallalin.bioreg.mining.ui.enroll

import android.util.Log

import androidx.lifecycle.Observer

import io.dallalin.bioreg.mining.Common
import io.dallalin.bioreg.mining.data.model.Fingerprint

internal class FingerprintObserver(private val fragment: EnrollFingerprintsFragment
) : Observer<Fingerprint> {
    override fun onChanged(it: Fingerprint?) {
        // Null values are ignored, so clearing the fingerprint does not reach setScanStatus.
        if (Common.ENROLL_ACTION == fragment.scanType.trim() && it != null) {
            Log.w(
                Common.SYSTAG, "Fingerprint captured: ${it.fpquality}, current fingerType is null: ${fragment.currentFingerType == null}"
            )
            // Throws if no finger is current, a state the log line above reports just before.
            fragment.setScanStatus(
                fragment.currentImageView, fragment.currentTextView, fragment.currentFingerType!!, it
            )
        }
    }
}
