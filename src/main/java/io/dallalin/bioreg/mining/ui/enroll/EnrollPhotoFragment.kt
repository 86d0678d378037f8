/*
 * Runs the photo step of an enrollment flow: a back-camera preview with face tracking drawn on an
 * overlay, a capture button, and Next/Back navigation. Camera frames go to a FaceDetector, whose
 * MultiProcessor gives each detected face its own GraphicFaceTracker; these draw on
 * mGraphicOverlay and hide the capture button whenever a face is lost. A non-blank file path from
 * viewModel becomes a PersonPhoto in the activity-scoped enrollSummaryViewModel, whose photo
 * observer then shows a cropped copy. The source is built while the view is created, started in
 * onResume, stopped in onPause and released in onDestroy.
 */
package io.dallalin.bioreg.mining.ui.enroll

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController

import com.google.android.gms.vision.CameraSource
import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.MultiProcessor
import com.google.android.gms.vision.Tracker
import com.google.android.gms.vision.face.Face
import com.google.android.gms.vision.face.FaceDetector
import com.google.android.material.button.MaterialButton

import io.dallalin.bioreg.app.mlkit.CameraSourcePreview
import io.dallalin.bioreg.app.mlkit.GraphicOverlay
import io.dallalin.bioreg.mining.Common
import io.dallalin.bioreg.mining.MainViewModel
import io.dallalin.bioreg.mining.R
import io.dallalin.bioreg.mining.data.entity.PersonPhoto
import io.dallalin.bioreg.mining.data.model.Cams
import io.dallalin.bioreg.mining.data.model.Photo
import io.dallalin.bioreg.mining.main.FaceGraphic

import java.io.IOException
import java.util.Date

class EnrollPhotoFragment : Fragment() {

    companion object {
        fun newInstance() = EnrollPhotoFragment()
    }

    private lateinit var viewModel: EnrollPhotoViewModel
    private lateinit var enrollSummaryViewModel: EnrollSummaryViewModel
    private lateinit var mainViewModel: MainViewModel
    private lateinit var mainController: NavController
    private lateinit var mPreview: CameraSourcePreview
    private lateinit var mGraphicOverlay: GraphicOverlay
    private var mCameraSource: CameraSource? = null
    private var picBox: Cams.PictureRectangle? = null
    private var centre: Cams.CanvasCentre? = null
    private lateinit var thisPhoto: Photo
    private lateinit var thisPersonID: String
    private lateinit var thisUser: String

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {

        // mainViewModel and enrollSummaryViewModel are scoped to the activity, so they are shared
        // with the other enrollment steps, while viewModel is scoped to this fragment.
        mainViewModel = ViewModelProvider(requireActivity()).get(MainViewModel::class.java)
        viewModel = ViewModelProvider(this).get(EnrollPhotoViewModel::class.java)
        enrollSummaryViewModel = ViewModelProvider(requireActivity()).get(EnrollSummaryViewModel::class.java)
        val root = inflater.inflate(R.layout.fragment_enroll_photo, container, false)

        componentInit(root)
        return root
    }

    override fun onResume() {
        super.onResume()

        startCameraSource()

    }

    override fun onPause() {
        super.onPause()
        mPreview.stop()
    }


    override fun onDestroy() {
        super.onDestroy()
        if (mCameraSource != null) {
            mCameraSource!!.release()
        }
    }


    private fun componentInit(mainView: View) {


        //region declarations
        val btnNext: MaterialButton = mainView.findViewById(R.id.btn_enroll_photo_next)
        val btnBack: MaterialButton = mainView.findViewById(R.id.btn_enroll_photo_back)
        val btnCapture: MaterialButton = mainView.findViewById(R.id.btn_enroll_photo_capture)
        val camImg: ImageView = mainView.findViewById(R.id.img_enroll_photo)
        mPreview = mainView.findViewById(R.id.srf_enroll_photo)
        mGraphicOverlay = mainView.findViewById(R.id.ovy_enroll_photo)
        // This hands viewModel to the preview, which is the only link shown by which the preview
        // can report back to the observers below.
        mPreview.passEnrollViewModel(viewModel)
        //endregion

        //region observers sync

        mainViewModel.mainController.observe(viewLifecycleOwner, Observer { c -> mainController = c })

        // Button captions come from resource ids returned by the current language object, so they
        // change whenever the language value changes.
        mainViewModel.language.observe(viewLifecycleOwner, Observer { thisLanguage ->
            if (thisLanguage !== null) {
                btnNext.text = requireActivity().getString(thisLanguage.BTN_NEXT())
                btnBack.text = requireActivity().getString(thisLanguage.BTN_BACK())
                btnCapture.text = requireActivity().getString(thisLanguage.BTN_CAPTURE())
            }
        })

        viewModel.picBox.observe(viewLifecycleOwner, Observer { r -> picBox = r })

        viewModel.centre.observe(viewLifecycleOwner, Observer { c -> centre = c })

        // LiveData delivers values only once the view lifecycle is started, so thisPhoto, assigned
        // after these observers are registered, is already set when this first runs.
        viewModel.file.observe(viewLifecycleOwner, Observer { uri ->
            thisPhoto.file = uri
            // A null, empty or whitespace-only path is stored on thisPhoto but creates no
            // PersonPhoto and does not reveal Next. A non-blank path needs thisPersonID to have
            // been set by the person observer first, since it is lateinit.
            if (uri != null && !"".equals(uri.trim(), ignoreCase = true)) {
                enrollSummaryViewModel.setPhoto(PersonPhoto(thisPersonID, thisPhoto.file!!,false, Date(), thisUser))
                viewModel.setShowNext(true)
            }
        })

        viewModel.showNext.observe(viewLifecycleOwner, Observer { vis ->
            btnNext.visibility = if (vis) View.VISIBLE else View.INVISIBLE
        }
        )
        viewModel.showCaptureButton.observe(viewLifecycleOwner, Observer { enabled ->

            btnCapture.visibility = if (enabled) View.VISIBLE else View.INVISIBLE
        }
        )
        enrollSummaryViewModel.person.observe(viewLifecycleOwner, Observer { p ->
            if (p !== null) {
                thisPersonID = p.personId
                thisUser = "somef*inguser"
            }
        }
        )

        // The image is cleared first, so a failed crop leaves it blank. Cropping waits until both
        // centre and picBox have arrived from viewModel. A null photo throws inside the try block
        // and is shown as a toast instead.
        enrollSummaryViewModel.photo.observe(viewLifecycleOwner, Observer { photo ->
            camImg.setImageBitmap(null)
            try {
                if (centre != null && picBox != null) {
                    camImg.setImageBitmap(mPreview.croppedImage(photo!!.photo, centre!!, picBox!!))
                }
            } catch (ex: Exception) {
                mainViewModel.toastError(ex)
            }
        })
        //endregion

        thisPhoto = Photo()
        // Every new view starts with Capture and Next hidden. In this file, the trackers only ever
        // hide Capture again.
        viewModel.setShowCaptureButton(false)
        viewModel.setShowNext(false)
        createCameraSource()

        //region button clicks
        btnNext.setOnClickListener(photoClicks)
        btnBack.setOnClickListener(photoClicks)
        btnCapture.setOnClickListener(photoClicks)
        //endregion
    }

    /**
     * MultiProcessor calls this once for each newly detected face, so each face gets its own
     * tracker and FaceGraphic, all drawing on the same overlay.
     */
    private inner class GraphicFaceTrackerFactory : MultiProcessor.Factory<Face> {
        override fun create(face: Face): Tracker<Face> {
            return GraphicFaceTracker(mGraphicOverlay)
        }
    }

    /**
     * Each tracker's FaceGraphic receives viewModel and the fragment's context. Because
     * requireContext is called in init, trackers must be created while the fragment is attached.
     */
    private inner class GraphicFaceTracker(private val mOverlay: GraphicOverlay) : Tracker<Face>() {
        private val mFaceGraphic: FaceGraphic

        init {
            mFaceGraphic = FaceGraphic(mOverlay)
            mFaceGraphic.setEnrollViewModel(viewModel)
            mFaceGraphic.setContext(requireContext())
        }

        /**
         * Start tracking the detected face instance within the face overlay.
         */
        override fun onNewItem(faceId: Int, item: Face) {
            mFaceGraphic.setId(faceId)
        }

        /**
         * Update the position/characteristics of the face within the overlay.
         */
        override fun onUpdate(detectionResults: Detector.Detections<Face>, face: Face) {
            // The graphic is added again on every update, which brings it back after onMissing
            // removed it.
            mOverlay.add(mFaceGraphic)
            mFaceGraphic.updateFace(face)
        }

        /**
         * Hide the graphic when the corresponding face was not detected.  This can happen for
         * intermediate frames temporarily (e.g., if the face was momentarily blocked from
         * view).
         */
        override fun onMissing(detectionResults: Detector.Detections<Face>) {
            // Losing the face even for a single frame hides Capture, so a photo can only be taken
            // while a face is being tracked.
            mOverlay.remove(mFaceGraphic)
            viewModel.setShowCaptureButton(false)
        }

        /**
         * Called when the face is assumed to be gone for good. Remove the graphic annotation from
         * the overlay.
         */
        override fun onDone() {
            mOverlay.remove(mFaceGraphic)
            viewModel.setShowCaptureButton(false)
        }
    }


    private fun createCameraSource() {

        val context = requireContext()
        // Classification and landmarks are turned on in selfie mode, so the graphics receive those
        // face details.
        val detector = FaceDetector.Builder(context)
                .setClassificationType(FaceDetector.ALL_CLASSIFICATIONS)
                .setLandmarkType(FaceDetector.ALL_LANDMARKS)
                .setMode(FaceDetector.SELFIE_MODE)
                .build()

        detector.setProcessor(
                MultiProcessor.Builder<Face>(GraphicFaceTrackerFactory())
                        .build())

        // A detector that is not yet operational is only logged, and the camera source is still
        // built with it.
        if (!detector.isOperational) {

            Log.w(Common.SYSTAG, "Face detector dependencies are not yet available.")
        }

        // The preview size and fps are requests. CameraSource picks the nearest mode the device
        // supports.
        // A view built again (back from a later step) replaces the source, so the old one is freed.
        mCameraSource?.release()
        // Only the back camera is used.
        mCameraSource = CameraSource.Builder(context, detector)
                .setRequestedPreviewSize(640, 480)
                .setFacing(CameraSource.CAMERA_FACING_BACK)
                .setAutoFocusEnabled(true)
                .setRequestedFps(30.0f)
                .build()
    }

    /**
     * The source is null if it failed to start earlier, in which case later resumes do nothing
     * until the view is created again.
     */
    private fun startCameraSource() {

        if (mCameraSource != null) {
            try {
                mPreview.start(mCameraSource, mGraphicOverlay)
            } catch (e: IOException) {
                Log.e(Common.SYSTAG, "Unable to start camera source.", e)
                // After an IOException the source is released and dropped, so onDestroy does not
                // release it a second time.
                mCameraSource!!.release()
                mCameraSource = null
            }

        }
    }


    /**
     * A single listener serves all three buttons and dispatches on view id. mainController is
     * lateinit and is set by its observer, so pressing Next or Back before it has emitted throws.
     */
    private val photoClicks = View.OnClickListener { v ->

        when (v.id) {

            R.id.btn_enroll_photo_next -> {
                // Next moves on to the fingerprint step, and Back returns to biodata. The photo is
                // kept in the activity-scoped enrollSummaryViewModel, not in this fragment.
                mainController.navigate(R.id.nav_enroll_fingerprints)
            }

            R.id.btn_enroll_photo_capture -> {
                mPreview.takePic()
            }

            R.id.btn_enroll_photo_back -> {
                mainController.navigate(R.id.nav_enroll_biodata)
            }
        }
    }

}
