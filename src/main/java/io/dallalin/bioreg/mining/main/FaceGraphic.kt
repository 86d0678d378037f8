/*
 * Draws a fixed guide frame in the middle of the camera overlay and, once a face has been
 * supplied, a box around that face. The box turns green only when the face centre sits in a
 * vertical band of the frame, the face's sides stay inside the frame's side margins and its yaw is
 * within three degrees. updateFace stores the latest face and requests a redraw. draw then
 * rebuilds the frame from the canvas size, reports the centre and frame to whichever view models
 * were set, and shows or hides their capture button to match the drawn result.
 */
package io.dallalin.bioreg.mining.main

import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.Log
import android.util.TypedValue

import com.google.android.gms.vision.face.Face

import io.dallalin.bioreg.app.mlkit.GraphicOverlay
import io.dallalin.bioreg.mining.Common
import io.dallalin.bioreg.mining.data.model.Cams.CanvasCentre
import io.dallalin.bioreg.mining.data.model.Cams.PictureRectangle
import io.dallalin.bioreg.mining.ui.enroll.EnrollPhotoViewModel
import io.dallalin.bioreg.mining.ui.update.UpdatePhotoViewModel

/**
 *
 * FaceGraphic draws the guide frame and the detected face's position and bounding box.
 * This only supports a single face
 *
 *
 * @param overlay Overlay for the Camera Preview
 *
 */
class FaceGraphic(overlay: GraphicOverlay?) : GraphicOverlay.Graphic(overlay!!) {

    private lateinit var canvasCentre : CanvasCentre
    /**
     * Both lateinit fields are assigned at the start of each draw call, so drawMainRect and
     * drawFaceRect may only run after that assignment.
     */
    private lateinit var pictureBox: PictureRectangle

    private var picWidth: Int = 0
    private var picHeight: Int = 0

    // Colour choices for faces, picked in turn for each new graphic.
    companion object {
        /**
         * Lives in the companion, so one index is shared by every FaceGraphic instance.
         */
        private var mCurrentColorIndex = 0

        private const val FACE_POSITION_RADIUS = 5.0f
        private const val ID_TEXT_SIZE = 40.0f
        private const val ID_Y_OFFSET = 50.0f
        private const val ID_X_OFFSET = -50.0f
        private const val BOX_STROKE_WIDTH = 1.5f

        private val COLOR_CHOICES = intArrayOf(
            Color.BLUE,
            Color.CYAN,
            Color.GREEN,
            Color.MAGENTA,
            Color.RED,
            Color.WHITE,
            Color.YELLOW
        )

        /**
         * Percentages are measured down from the frame's top edge, giving the band in which the
         * face centre's y must lie.
         */
        private const val MAX_FACE_CENTER_HEIGHT_PERCENT = 68.75 //Max height of the face centre in the picture, in percent
        private const val MIN_FACE_CENTER_HEIGHT_PERCENT = 56.25 //Min height of the face centre in the picture, in percent
    }

    private var mFaceId: Int = 0
    private var mainEnrollViewModel: EnrollPhotoViewModel? = null
    private var mainUpdateViewModel: UpdatePhotoViewModel? = null
    private var mFaceHappiness: Float = 0f

    private val mFacePositionPaint = Paint()
    private val mIdPaint = Paint()
    private val mBoxPaint = Paint()

    init {
        // Each new instance moves the shared index on by one, wrapping to 0 after the seventh
        // colour.
        mCurrentColorIndex = (mCurrentColorIndex + 1) % COLOR_CHOICES.size
        val selectedColor = COLOR_CHOICES[mCurrentColorIndex]

        mFacePositionPaint.color = Color.GREEN
        mIdPaint.color = Color.BLUE
        mIdPaint.textSize = ID_TEXT_SIZE
        mBoxPaint.color = Color.CYAN
        mBoxPaint.style = Paint.Style.STROKE
        mBoxPaint.strokeWidth = BOX_STROKE_WIDTH
    }

    fun setId(id: Int) {
        mFaceId = id
    }


    /**
     * Volatile so that a face written by updateFace is visible to draw if the two run on different
     * threads.
     */
    @Volatile
    private var mFace: Face? = null

    fun updateFace(face: Face?) {
        // With no face there is nothing to align, so the capture button is hidden on both view
        // models.
        if (face == null) {
            if (mainEnrollViewModel != null) {
                mainEnrollViewModel?.setShowCaptureButton(false)
            }
            if (mainUpdateViewModel != null) {
                mainUpdateViewModel?.setShowCaptureButton(false)
            }
        }
        mFace = face
        // Schedules a redraw, which is where the new face is checked and boxed.
        postInvalidate()
    }

    fun setEnrollViewModel(value: EnrollPhotoViewModel){
        mainEnrollViewModel = value
    }

    fun setUpdateViewModel(value: UpdatePhotoViewModel){
        mainUpdateViewModel = value
    }

    /**
     * setContext must be called before pixelToMm or mmToPixel, or reading this lateinit field
     * throws.
     */
    private lateinit var thisContext: Context

    fun setContext(value: Context){
        thisContext = value
    }


    //Function to Convert the pixels to DP
    private fun pixelToDp(pixels: Float): Float {
        return pixels / Resources.getSystem().displayMetrics.density
    }

    //Function to convert pixels to mm
    private fun pixelToMm(pixels: Float): Float {
        // Divides by the pixel count of one millimetre on this display.
        return pixels / TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_MM,
            1f,
            thisContext.resources.displayMetrics
        )
    }

    //Function to convert from mm to pixels
    private fun mmToPixel(millimetres: Float): Float {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_MM,
            millimetres,
            thisContext.resources.displayMetrics
        )
    }
    //Function to convert from DPI to pixels
    private fun dpToPixels(dps: Float): Float {
        return (dps * Resources.getSystem().displayMetrics.density)
    }


    /**
     * Draws the face annotations for position on the supplied canvas.
     */
    override fun draw(canvas: Canvas?) {
        // With no canvas, nothing can be drawn or checked, so the button is hidden and the pass
        // ends.
        if(canvas == null){
            if (mainEnrollViewModel != null) {
                mainEnrollViewModel?.setShowCaptureButton(false)
            }
            if (mainUpdateViewModel != null) {
                mainUpdateViewModel?.setShowCaptureButton(false)
            }
            return
        }

        canvasCentre = CanvasCentre(canvas.width/2, canvas.height/2)
        // For example, at density 2 this gives picHeight 225 and picWidth 175.
        picHeight = pixelToDp(450f).toInt()
        picWidth = pixelToDp(350f).toInt()

        // The frame is centred on the canvas; with a 1080×1920 canvas at density 2, the centre is
        // (540,960), left is 540−87=453, right is 628, top is 960−112=848 and bottom is 1073.
        pictureBox = PictureRectangle(
            width = pixelToDp(350f).toInt(),
            height = pixelToDp(450f).toInt(),
            bottom = canvasCentre.centerY - (picHeight/2) + picHeight,
            top = canvasCentre.centerY - (picHeight/2),
            left = canvasCentre.centerX - (picWidth/2),
            right = canvasCentre.centerX - (picWidth/2) + picWidth)

        // Instantiate Centre point on Canvas
        val pixelCentre = CanvasCentre(
            centerX  = dpToPixels(canvasCentre.centerX.toFloat()).toInt(),
            centerY = dpToPixels(canvasCentre.centerY.toFloat()).toInt())

        //Instatiate Picture as drawn on the Canvas
        val pixelPicture = PictureRectangle(
            left = dpToPixels(pictureBox.left.toFloat()).toInt(),
            right = dpToPixels(pictureBox.right.toFloat()).toInt(),
            top = dpToPixels(pictureBox.top.toFloat()).toInt(),
            bottom = dpToPixels(pictureBox.bottom.toFloat()).toInt(),
            height = dpToPixels(450F).toInt(),
            width = dpToPixels(350F).toInt()
        )


        // The view models receive the centre and frame multiplied back by density; in the example
        // above, this is centre (1080,1920) and left 906.
        if (mainEnrollViewModel != null) {
            mainEnrollViewModel?.centre(pixelCentre)
            mainEnrollViewModel?.picBox(pixelPicture)
        }

        if (mainUpdateViewModel != null) {
            mainUpdateViewModel?.centre(pixelCentre)
            mainUpdateViewModel?.picBox(pixelPicture)
        }


        // The frame is drawn before the face check, so it appears even when no face is present.
        drawMainRect(canvas)

        val face = mFace ?: return

        // Draws a bounding box around the face.
        drawFaceRect(canvas, face)
    }

    // Various functions to draw the indicators.
    private fun drawMainRect(canvas: Canvas) {

        val framePaint = Paint()

        val frameRect = Rect( pictureBox.left, pictureBox.top, pictureBox.right, pictureBox.bottom )
        framePaint.color = Color.CYAN
        framePaint.style = Paint.Style.STROKE
        framePaint.strokeWidth = 2f
        canvas.drawRect(frameRect, framePaint)
    }

    private fun drawFaceRect(canvas: Canvas, face: Face) {
        // Takes the face centre as its position plus half its width and height, passed through
        // translateX and translateY.
        val x = translateX(face.position.x + face.width / 2)
        val y = translateY(face.position.y + face.height / 2)
        val xOffset = scaleX(face.width / 2.0f)
        val yOffset = scaleY(face.height / 2.0f)
        val left = x - xOffset
        val top = y - yOffset
        val right = x + xOffset
        val bottom = y + yOffset

        // At density 2 the margin is 16, so each side of the face box must stay 16 inside the
        // frame.
        val faceWidthMargin = pixelToDp(32F).toInt()


        //If the Face is Aligned Vertically (Up & Down)
        val maxHeight = pictureBox.top + (pictureBox.bottom - pictureBox.top) * (MAX_FACE_CENTER_HEIGHT_PERCENT / 100)
        // In the example frame, the height is 225, so the band runs from 848+126.56=974.56 to
        // 848+154.69=1002.69.
        val minHeight = pictureBox.top + (pictureBox.bottom - pictureBox.top) * (MIN_FACE_CENTER_HEIGHT_PERCENT / 100)

        // Canvas y grows downward; both ends of the band are inclusive.
        val faceVisibilityCondition = y <= maxHeight && y >= minHeight

        Log.w(Common.SYSTAG, "Vertical: Max:$maxHeight Min:$minHeight Current:$y Fit:$faceVisibilityCondition")

        // The example frame gives maxWidth 612 and minWidth 469; the box edges, not the centre,
        // are tested against them.
        val maxWidth = pictureBox.right - faceWidthMargin
        val minWidth = pictureBox.left + faceWidthMargin

        //If the Face is Aligned Horizontally (Left & Right)
        val faceWidthCondition =
            (right <= maxWidth
                    && left >= minWidth)

        Log.w(Common.SYSTAG, "Horizontal: Max:$maxWidth Min:$minWidth Current:$x Fit:$faceWidthCondition")

        canvas.drawCircle(
            x,
            y,
            FACE_POSITION_RADIUS,
            mFacePositionPaint
        )
        // mBoxPaint is reused across draws, so it is reset here, or a green from an earlier frame
        // would carry over.
        mBoxPaint.color = Color.RED
        val faceInFrame = faceVisibilityCondition && faceWidthCondition
        // eulerY is the head's yaw in degrees; the face must point within ±3 of straight ahead.
        val faceAxes : Boolean = face.eulerY <= 3 && face.eulerY >= -3
        val scanRect = Rect(left.toInt(), top.toInt(), right.toInt(), bottom.toInt())

        // Only when both the position and the yaw tests pass is the box green and the capture
        // button shown.
        if (faceInFrame && faceAxes) {
            mBoxPaint.color = Color.GREEN
            scanRect.centerX()
            scanRect.centerY()
            //Canvas Centre +- 24
            val centreMinX = canvasCentre.centerX - 24
            val centreMaxX = canvasCentre.centerX + 24
            val centreMinY = canvasCentre.centerY - 24
            val centreMaxY = canvasCentre.centerY + 24

            //If the screen is from Enrollment, send message to the activity to set capture button
            if (mainEnrollViewModel != null) {
                mainEnrollViewModel?.setShowCaptureButton(true)
            }

            if (mainUpdateViewModel != null) {
                mainUpdateViewModel?.setShowCaptureButton(true)
            }
        }else{

            // Any failed test hides the button again, so it tracks the latest drawn face.
            if (mainEnrollViewModel != null) {
                mainEnrollViewModel?.setShowCaptureButton(false)
            }

            if (mainUpdateViewModel != null) {
                mainUpdateViewModel?.setShowCaptureButton(false)
            }
            mBoxPaint.color = Color.RED
        }

        canvas.drawRect(scanRect, mBoxPaint)

    }
}
