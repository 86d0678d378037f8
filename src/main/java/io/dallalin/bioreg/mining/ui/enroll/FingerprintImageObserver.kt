/*
 * Displays each emitted bitmap on the status image view, replacing whatever image it showed
 * before.
 */
package io.dallalin.bioreg.mining.ui.enroll

import android.graphics.Bitmap
import android.widget.ImageView

import androidx.lifecycle.Observer

/**
 * Keeps no state beyond the one view it updates.
 */
internal class FingerprintImageObserver(private val imgStatus: ImageView) : Observer<Bitmap> {
    /**
     * A null bitmap clears the status image.
     */
    override fun onChanged(it: Bitmap?) {
        imgStatus.setImageBitmap(it)
    }
}
