/*
 * Shows a live camera preview with face tracking for one step of an update flow, captures a photo,
 * and passes it to a shared summary view model before moving on. onCreateView gets a
 * fragment-scoped UpdatePhotoViewModel and activity-scoped MainViewModel and
 * UpdateSummaryViewModel, then componentInit wires observers, builds the camera source and
 * attaches button handlers. The camera starts in onResume, stops in onPause and is released in
 * onDestroy. Face trackers report through FaceGraphic to the view model, which controls the
 * capture button, and a captured file path comes back through the view model to become a
 * PersonPhoto for the summary.
 */
package io.dallalin.bioreg.mining.ui.update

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

class UpdatePhotoFragment : Fragment() {

    /**
     * Nullable because a failed start sets it to null, so each later use checks for null first.
     */
    private var mCameraSource: CameraSource? = null
    private lateinit var mPreview: CameraSourcePreview
    private lateinit var mGraphicOverlay: GraphicOverlay
    /**
     * Set only by the person observer, and both must be set before a captured file arrives, since
     * the file observer reads them and an unset lateinit throws.
     */
    private lateinit var thisPersonID: String
    private lateinit var thisUser: String
    private lateinit var mainController: NavController
    private lateinit var mainViewModel: MainViewModel
    private lateinit var updateSummaryViewModel: UpdateSummaryViewModel
    private lateinit var viewModel: UpdatePhotoViewModel
    private lateinit var thisPhoto: Photo
    /**
     * Cached from the view model; the photo observer crops only when both this and picBox are
     * non-null.
     */
    private var centre: Cams.CanvasCentre? = null
    private var picBox: Cams.PictureRectangle? = null


    /**
     * One listener shared by all three buttons, choosing the action by view id; navigation uses
     * the controller delivered by the main view model's LiveData.
     */
    private val photoClicks: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            when (v.id) {
                R.id.btn_update_photo_back -> {
                    mainController.navigate(R.id.nav_update_biodata)
                }
                R.id.btn_update_photo_capture -> {
                    // The result does not come back here; it arrives later as viewModel.file and
                    // is handled in componentInit.
                    mPreview.takePic()
                }
                R.id.btn_update_photo_next -> {
                    mainController.navigate(R.id.nav_update_fingerprints)
                }

            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The photo view model lives with this fragment, while the summary and main view models
        // are activity-scoped, so the chosen photo and the controller outlast this screen.
        viewModel = ViewModelProvider(this).get(UpdatePhotoViewModel::class.java)
        updateSummaryViewModel =
            ViewModelProvider(requireActivity()).get(UpdateSummaryViewModel::class.java)
        mainViewModel = ViewModelProvider(requireActivity()).get(MainViewModel::class.java)
        val root = inflater.inflate(R.layout.fragment_update_photo, container, false)
        componentInit(root)

        return root
    }

    override fun onResume() {
        super.onResume()
        startCameraSource()
    }

    override fun onPause() {
        super.onPause()
        // Only the preview is stopped; the source is kept so onResume can start it again.
        mPreview.stop()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Safe call because startCameraSource may already have released it and set it to null.
        mCameraSource?.release()
    }

    companion object {
        fun newInstance() = UpdatePhotoFragment()
    }

    private fun componentInit(mainView: View) {
        val btnNext = mainView.findViewById<MaterialButton>(R.id.btn_update_photo_next)
        val btnBack = mainView.findViewById<MaterialButton>(R.id.btn_update_photo_back)
        val btnCapture = mainView.findViewById<MaterialButton>(R.id.btn_update_photo_capture)
        val camImg = mainView.findViewById<ImageView>(R.id.img_update_photo)
        mPreview = mainView.findViewById(R.id.srf_update_photo)
        mGraphicOverlay = mainView.findViewById(R.id.ovy_update_photo)
        // Lets the preview publish the captured file, centre and picture rectangle into the view
        // model.
        mPreview.passUpdateViewModel(viewModel)

        mainViewModel.mainController.observe(viewLifecycleOwner, Observer {
            mainController = it
        })

        mainViewModel.language.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                btnNext.text = requireActivity().getString(it.BTN_NEXT())
                btnBack.text = requireActivity().getString(it.BTN_BACK())
                btnCapture.text = requireActivity().getString(it.BTN_CAPTURE())
            }
        })

        viewModel.picBox.observe(viewLifecycleOwner, Observer {
            picBox = it
        })
        viewModel.centre.observe(viewLifecycleOwner, Observer {
            centre = it
        })
        viewModel.file.observe(viewLifecycleOwner, Observer {
            thisPhoto.file = it
            // A null or whitespace-only path such as "  " is ignored, though thisPhoto.file has
            // already been set to it above.
            if (it != null && !"".equals(it.trim(), true)) {
                updateSummaryViewModel.setPhoto(
                    PersonPhoto(
                        thisPersonID,
                        thisPhoto.file!!,
                        false,
                        Date(),
                        thisUser
                    )
                )
                // Next becomes visible only once a non-blank file has been handed to the summary.
                viewModel.setShowNext(true);
            }
        })

        viewModel.showNext.observe(viewLifecycleOwner, Observer {
            btnNext.visibility =  if(it)  View.VISIBLE  else View.INVISIBLE
        })

        viewModel.showCaptureButton.observe(viewLifecycleOwner, Observer {
            btnCapture.visibility = if(it)  View.VISIBLE  else View.INVISIBLE
        })

        updateSummaryViewModel.person.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                thisPersonID = it.personId
                thisUser = "somef*inguser"
            }
        })

        updateSummaryViewModel.photo.observe(viewLifecycleOwner, Observer {
            // Cleared first so a skipped or failed crop leaves no stale image shown.
            camImg.setImageBitmap(null);
            try {
                if (centre != null && picBox != null) {
                    camImg.setImageBitmap(
                        mPreview.croppedImage(
                            it.photo,
                            centre!!,
                            picBox!!
                        )
                    )
                }
            } catch (e: Exception) {
                // An exception from cropping is shown as a toast instead of escaping the observer.
                mainViewModel.toastError(e)
            }
        })

        // LiveData observers with viewLifecycleOwner only fire once the view is started, after
        // onCreateView returns, so this is assigned before the file observer can read it.
        thisPhoto = Photo()

        // Both buttons start hidden; face tracking turns capture on and a stored file turns Next
        // on.
        viewModel.setShowCaptureButton(false)
        viewModel.setShowNext(false)
        createCameraSource()
        btnNext.setOnClickListener(photoClicks)
        btnBack.setOnClickListener(photoClicks)
        btnCapture.setOnClickListener(photoClicks)
    }

    private fun createCameraSource() {
        val context = requireContext()
        val detector = FaceDetector.Builder(context)
            .setClassificationType(FaceDetector.ALL_CLASSIFICATIONS)
            .setLandmarkType(FaceDetector.ALL_LANDMARKS)
            .setMode(FaceDetector.SELFIE_MODE)
            .build()
        val factory = GraphicFaceTrackerFactory()
        detector.setProcessor(MultiProcessor.Builder(factory).build())

        // Only a warning is logged here; the camera source is still built with this detector.
        if (!detector.isOperational) {
            Log.w(Common.SYSTAG, "Face detector dependencies are not yet available.")
        }
        // A view built again (back from a later step) replaces the source, so the old one is freed.
        mCameraSource?.release()
        // Requested size and frame rate are hints that the camera may round to a supported
        // setting.
        mCameraSource = CameraSource.Builder(context, detector)
            .setRequestedPreviewSize(640, 480)
            .setFacing(CameraSource.CAMERA_FACING_BACK)
            .setAutoFocusEnabled(true)
            .setRequestedFps(30.0f)
            .build()
    }

    private fun startCameraSource() {
        // Stays null after a failed start, so later resumes start nothing until the view is
        // rebuilt and createCameraSource runs again.
        if (mCameraSource != null) {
            try {
                mPreview.start(mCameraSource, mGraphicOverlay)
            } catch (e: IOException) {
                Log.e(Common.SYSTAG, "Unable to start camera source.", e)
                // Released and cleared so onDestroy and later resumes skip this source.
                mCameraSource!!.release()
                mCameraSource = null
            }
        }

    }

    /**
     * MultiProcessor calls this for each newly detected face, so every face gets its own tracker
     * and graphic.
     */
    private inner class GraphicFaceTrackerFactory : MultiProcessor.Factory<Face> {
        override fun create(face: Face): Tracker<Face> {
            return GraphicFaceTracker(mGraphicOverlay)
        }
    }

    /**
     * The detector calls onNewItem once for a face, onUpdate on each frame it is seen, onMissing
     * on frames where it is absent and onDone when tracking ends.
     */
    private inner class GraphicFaceTracker constructor(private val mOverlay: GraphicOverlay) :
        Tracker<Face>() {
        private val mFaceGraphic: FaceGraphic

        init {
            mFaceGraphic = FaceGraphic(mOverlay).also {
                it.setUpdateViewModel(viewModel)
                it.setContext(requireContext())
            }
        }


        override fun onNewItem(faceId: Int, item: Face?) {
            mFaceGraphic.setId(faceId)
        }

        override fun onUpdate(detectionResults: Detector.Detections<Face>, face: Face) {
            // Added again on every update because onMissing removes it, so a face that returns
            // after being missed is drawn again.
            mOverlay.add(mFaceGraphic)
            mFaceGraphic.updateFace(face)

        }

        override fun onMissing(detectionResults: Detector.Detections<Face>) {
            mOverlay.remove(mFaceGraphic)
            // Losing the face hides capture; showing it again is left to FaceGraphic through the
            // view model.
            viewModel.setShowCaptureButton(false)
        }

        override fun onDone() {
            mOverlay.remove(mFaceGraphic)
            viewModel.setShowCaptureButton(false)
        }
    }

}
