package io.dallalin.bioreg.app.mlkit

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View

import com.google.android.gms.vision.CameraSource

/**
 * Draws graphics over the camera preview. Graphics are added and removed from the detector's
 * thread, so the set is guarded by a lock. Adding a graphic that is already shown is a no-op.
 */
class GraphicOverlay(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private val lock = Any()
    private val graphics = LinkedHashSet<Graphic>()
    private var previewWidth = 0
    private var previewHeight = 0
    private var widthScale = 1.0f
    private var heightScale = 1.0f
    private var facing = CameraSource.CAMERA_FACING_BACK

    /**
     * A graphic drawn on the overlay. Coordinates given in the camera preview's frame are mapped
     * to the view with scaleX/scaleY and translateX/translateY.
     */
    abstract class Graphic(private val overlay: GraphicOverlay) {

        abstract fun draw(canvas: Canvas?)

        fun scaleX(horizontal: Float): Float = horizontal * overlay.widthScale

        fun scaleY(vertical: Float): Float = vertical * overlay.heightScale

        /**
         * The front camera's preview is mirrored, so its X is flipped.
         */
        fun translateX(x: Float): Float =
            if (overlay.facing == CameraSource.CAMERA_FACING_FRONT) overlay.width - scaleX(x)
            else scaleX(x)

        fun translateY(y: Float): Float = scaleY(y)

        fun postInvalidate() {
            overlay.postInvalidate()
        }
    }

    fun add(graphic: Graphic) {
        synchronized(lock) { graphics.add(graphic) }
        postInvalidate()
    }

    fun remove(graphic: Graphic) {
        synchronized(lock) { graphics.remove(graphic) }
        postInvalidate()
    }

    /**
     * Size of the frames the detector sees (already swapped for portrait) and the camera facing.
     */
    fun setCameraInfo(previewWidth: Int, previewHeight: Int, facing: Int) {
        synchronized(lock) {
            this.previewWidth = previewWidth
            this.previewHeight = previewHeight
            this.facing = facing
        }
        postInvalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        synchronized(lock) {
            if (previewWidth != 0 && previewHeight != 0) {
                widthScale = width.toFloat() / previewWidth
                heightScale = height.toFloat() / previewHeight
            }
            for (graphic in graphics) {
                graphic.draw(canvas)
            }
        }
    }
}
