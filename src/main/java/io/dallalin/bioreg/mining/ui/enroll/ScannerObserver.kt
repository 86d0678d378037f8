/*
 * Copies each non-null FPScanner the observer receives into the fragment's mainScanner; a null
 * value leaves the previous scanner in place.
 */
package io.dallalin.bioreg.mining.ui.enroll

import androidx.lifecycle.Observer

import io.dallalin.bioreg.mining.main.FPScanner

class ScannerObserver(private val fragment: EnrollFingerprintsFragment):
    Observer<FPScanner> {
    override fun onChanged(scanner: FPScanner?) {
        if (scanner != null) {
            fragment.mainScanner = scanner
        }
    }
}
