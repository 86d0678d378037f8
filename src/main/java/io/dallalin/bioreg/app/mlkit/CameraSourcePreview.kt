package io.dallalin.bioreg.app.mlkit

import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.os.Environment
import android.util.AttributeSet
import android.util.Log
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.ViewGroup

import com.google.android.gms.vision.CameraSource

import io.dallalin.bioreg.mining.Common
import io.dallalin.bioreg.mining.data.model.Cams.CanvasCentre
import io.dallalin.bioreg.mining.data.model.Cams.PictureRectangle
import io.dallalin.bioreg.mining.ui.enroll.EnrollPhotoViewModel
import io.dallalin.bioreg.mining.ui.update.UpdatePhotoViewModel

import java.io.File
import java.io.IOException

/**
 * Shows the camera preview on a SurfaceView and takes the photo. The camera starts once both
 * start() has been called and the surface exists, whichever comes last.
 */
class CameraSourcePreview(context: Context, attrs: AttributeSet?) : ViewGroup(context, attrs) {

    private val surfaceView = SurfaceView(context)
    private var startRequested = false
    private var surfaceAvailable = false
    private var cameraSource: CameraSource? = null
    private var overlay: GraphicOverlay? = null
    private var enrollViewModel: EnrollPhotoViewModel? = null
    private var updateViewModel: UpdatePhotoViewModel? = null

    init {
        surfaceView.holder.addCallback(SurfaceCallback())
        addView(surfaceView)
    }

    fun passEnrollViewModel(value: EnrollPhotoViewModel) {
        enrollViewModel = value
    }

    fun passUpdateViewModel(value: UpdatePhotoViewModel) {
        updateViewModel = value
    }

    @Throws(IOException::class)
    fun start(cameraSource: CameraSource?, overlay: GraphicOverlay) {
        if (cameraSource == null) {
            stop()
            return
        }
        this.cameraSource = cameraSource
        this.overlay = overlay
        startRequested = true
        startIfReady()
    }

    fun stop() {
        startRequested = false
        cameraSource?.stop()
    }

    @Throws(IOException::class)
    private fun startIfReady() {
        val source = cameraSource ?: return
        if (!startRequested || !surfaceAvailable) return
        source.start(surfaceView.holder)
        val size = source.previewSize
        if (size != null) {
            // The detector sees upright frames, so in portrait the preview's sides are swapped.
            val small = minOf(size.width, size.height)
            val large = maxOf(size.width, size.height)
            if (context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                overlay?.setCameraInfo(small, large, source.cameraFacing)
            } else {
                overlay?.setCameraInfo(large, small, source.cameraFacing)
            }
        }
        startRequested = false
    }

    /**
     * Takes a picture and saves the JPEG under Common.PHOTO_BASE (or the app's pictures folder when
     * that cannot be made); the path reaches the screen through its view model's file.
     */
    fun takePic() {
        val source = cameraSource ?: return
        source.takePicture(null, CameraSource.PictureCallback { data ->
            if (data == null) return@PictureCallback
            try {
                // /sdcard is the external storage, named by Environment wherever it is mounted.
                var dir = File(Common.PHOTO_BASE.replaceFirst("/sdcard", Environment.getExternalStorageDirectory().path))
                if (!(dir.isDirectory || dir.mkdirs()) || !dir.canWrite()) {
                    dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: context.filesDir
                }
                val file = File(dir, "IMG_${System.currentTimeMillis()}.jpg")
                file.writeBytes(data)
                enrollViewModel?.setFile(file.absolutePath)
                updateViewModel?.setFile(file.absolutePath)
            } catch (e: IOException) {
                Log.e(Common.SYSTAG, "Unable to save the photo.", e)
            }
        })
    }

    /**
     * Crops the photo at path to the guide box. The box and centre are in the same (view) units,
     * the centre being the middle of the view, so the box is mapped onto the photo by proportion.
     */
    fun croppedImage(path: String, centre: CanvasCentre, box: PictureRectangle): Bitmap? {
        val photo = upright(BitmapFactory.decodeFile(path) ?: return null, path)
        val viewWidth = centre.centerX * 2f
        val viewHeight = centre.centerY * 2f
        if (viewWidth <= 0f || viewHeight <= 0f) return photo
        val left = (box.left / viewWidth * photo.width).toInt().coerceIn(0, photo.width - 1)
        val top = (box.top / viewHeight * photo.height).toInt().coerceIn(0, photo.height - 1)
        val right = (box.right / viewWidth * photo.width).toInt().coerceIn(left + 1, photo.width)
        val bottom = (box.bottom / viewHeight * photo.height).toInt().coerceIn(top + 1, photo.height)
        return Bitmap.createBitmap(photo, left, top, right - left, bottom - top)
    }

    /**
     * Turns the photo as its EXIF orientation says, so it matches what the preview showed.
     */
    private fun upright(photo: Bitmap, path: String): Bitmap {
        val degrees = when (ExifInterface(path).getAttributeInt(
            ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90f
            ExifInterface.ORIENTATION_ROTATE_180 -> 180f
            ExifInterface.ORIENTATION_ROTATE_270 -> 270f
            else -> return photo
        }
        val matrix = Matrix().apply { postRotate(degrees) }
        return Bitmap.createBitmap(photo, 0, 0, photo.width, photo.height, matrix, true)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        for (i in 0 until childCount) {
            getChildAt(i).layout(0, 0, r - l, b - t)
        }
    }

    private inner class SurfaceCallback : SurfaceHolder.Callback {
        override fun surfaceCreated(holder: SurfaceHolder) {
            surfaceAvailable = true
            try {
                startIfReady()
            } catch (e: IOException) {
                Log.e(Common.SYSTAG, "Could not start camera source.", e)
            }
        }

        override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        }

        override fun surfaceDestroyed(holder: SurfaceHolder) {
            surfaceAvailable = false
        }
    }
}
