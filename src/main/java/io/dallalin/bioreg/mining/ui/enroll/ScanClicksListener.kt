/*
 * Starts a scan on the fragment's mainScanner only when the clicked view is img_enroll_fp_lt and
 * the fragment's scannerOn flag is set.
 */
package io.dallalin.bioreg.mining.ui.enroll

import android.view.View

import io.dallalin.bioreg.mining.R

class ScanClicksListener(private val fragment: EnrollFingerprintsFragment) : View.OnClickListener {

    override fun onClick(v: View?) {
        if (v?.id == R.id.img_enroll_fp_lt && fragment.scannerOn) fragment.mainScanner.scan()
    }
}
