/*
 * Mirrors the scanner power state into the fragment; FingerClicksListener starts no scan while it
 * is false.
 */
package io.dallalin.bioreg.mining.ui.enroll

import androidx.lifecycle.Observer

internal class PowerOnObserver(private val fragment: EnrollFingerprintsFragment
) : Observer<Boolean> {
    override fun onChanged(it: Boolean) {
        fragment.scannerOn = it
    }
}
