/*
 * Puts each bitmap the observed LiveData emits into the status ImageView as soon as it arrives.
 */
package io.dallalin.bioreg.mining.ui.update

import android.graphics.Bitmap
import android.widget.ImageView
import androidx.lifecycle.Observer

internal class FingerprintStatusObserver(private val imgStatus: ImageView) :
    Observer<Bitmap> {
    override fun onChanged(bitmap: Bitmap?) {
        imgStatus.setImageBitmap(bitmap)
    }
}
