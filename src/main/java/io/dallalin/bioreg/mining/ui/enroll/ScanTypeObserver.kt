/*
 * Copies each observed scan-type string into fragment.scanType and does nothing else.
 */
package io.dallalin.bioreg.mining.ui.enroll

import androidx.lifecycle.Observer

class ScanTypeObserver(private val fragment: EnrollFingerprintsFragment): Observer<String> {
    override fun onChanged(scantype: String) {
        fragment.scanType = scantype
    }
}
