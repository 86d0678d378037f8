/*
 * Keeps fragment.rt in step with its LiveData. A captured RT ends the sequence: instead of
 * starting another scan, it refreshes the next-button state, clears the current finger and pauses
 * the scanner.
 */
package io.dallalin.bioreg.mining.ui.enroll

import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Observer

import io.dallalin.bioreg.mining.Common
import io.dallalin.bioreg.mining.data.model.Fingerprint

class RtObserver(private val fragment: EnrollFingerprintsFragment,
                 private val imgRt: ImageView,
                 private val txtRt: TextView): Observer<Fingerprint> {
    override fun onChanged(it: Fingerprint?) {
        fragment.rt = it
        if (it == null) fragment.setItemStatus(imgRt, txtRt,Common.INIT, Common.RT)
        else {
            fragment.viewModel.showNext(fragment.checkValidFingers())
            // A null current finger means no finger is pending, unlike every other capture
            // observer, which names a next finger.
            fragment.viewModel.currentFinger(null)
            fragment.mainScanner.pause()
        }
    }
}
