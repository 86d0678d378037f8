/*
 * Shows an enrollment summary and submits it. The person's details, photo and region come from
 * view models that belong to the activity, and a person, a photo and a fingers record are kept in
 * fields as they arrive. Each time one of those three arrives, the fragment checks again whether
 * the submit button should show. Submitting sends the person record together with the fingers and
 * the photo, and only after that succeeds does it upload the photo file by itself. If the send
 * fails, the records are stored locally through the person, photo and fingers view models, and the
 * app goes to the home screen; that step needs mainController and mainNetops, which the observers
 * must have filled first.
 */
package io.dallalin.bioreg.mining.ui.enroll

import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController

import com.google.android.material.button.MaterialButton

import io.dallalin.bioreg.mining.Common
import io.dallalin.bioreg.mining.MainViewModel
import io.dallalin.bioreg.mining.R
import io.dallalin.bioreg.mining.data.entity.Person
import io.dallalin.bioreg.mining.data.entity.PersonFingers
import io.dallalin.bioreg.mining.data.entity.PersonPhoto
import io.dallalin.bioreg.mining.data.model.StatusProgress
import io.dallalin.bioreg.mining.data.model.db.PersonFingersViewModel
import io.dallalin.bioreg.mining.data.model.db.PersonPhotoViewModel
import io.dallalin.bioreg.mining.data.model.db.PersonViewModel
import io.dallalin.bioreg.mining.main.NetworkOps
import io.dallalin.bioreg.mining.main.NetworkRespo

import java.io.File
import java.io.IOException

import org.json.JSONException
import org.json.JSONObject

/**
 * The fragment has no arguments and no saved state of its own, so everything it shows is read from
 * the shared view models each time the view is created.
 */
class EnrollSummaryFragment : Fragment() {

    private lateinit var viewModel: EnrollSummaryViewModel
    private lateinit var mainViewModel: MainViewModel
    /**
     * mainController and mainNetops are set only by the LiveData observers in componentInit;
     * reading either one before its first value arrives throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mainController: NavController
    private lateinit var personViewModel: PersonViewModel
    private lateinit var photoViewModel: PersonPhotoViewModel
    private lateinit var fingersViewModel: PersonFingersViewModel
    private lateinit var mainNetops : NetworkOps
    private var currentPhotoString: String? = null
    /**
     * These hold the latest non-null values from the summary view model. A null from LiveData
     * leaves the old value in place, so once a value is set it can be replaced but never cleared
     * here.
     */
    private var currentPerson: Person? = null
    private var currentFingers: PersonFingers? = null
    private var currentPhoto: PersonPhoto? = null

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // All five view models come from requireActivity(), so this fragment gets the same
        // instances as the other fragments of that activity.
        mainViewModel = ViewModelProvider(requireActivity()).get(MainViewModel::class.java)
        personViewModel = ViewModelProvider(requireActivity()).get(PersonViewModel::class.java)
        photoViewModel = ViewModelProvider(requireActivity()).get(PersonPhotoViewModel::class.java)
        fingersViewModel = ViewModelProvider(requireActivity()).get(PersonFingersViewModel::class.java)
        viewModel = ViewModelProvider(requireActivity()).get(EnrollSummaryViewModel::class.java)

// Inflate the layout for this fragment
        val mainView = inflater.inflate(R.layout.fragment_enroll_summary, container, false)

        // The listeners and observers are attached before the view is returned, while the local
        // view references in componentInit are still valid.
        componentInit(mainView)

        return mainView
    }

    private fun componentInit(mainView: View?) {

        // The lbl* views get their captions from the language observer, and the matching tx* views
        // get the person's values from the person observer.
        val btnSubmit = mainView!!.findViewById<MaterialButton>(R.id.btn_enroll_summary_submit)
        val btnBack = mainView.findViewById<MaterialButton>(R.id.btn_enroll_summary_back)
        val imgPerson = mainView.findViewById<ImageView>(R.id.img_enroll_summary)
        val lblName = mainView.findViewById<TextView>(R.id.lbl_enroll_summary_name)
        val lblLicense = mainView.findViewById<TextView>(R.id.lbl_enroll_summary_license)
        val lblTin = mainView.findViewById<TextView>(R.id.lbl_enroll_summary_tin)
        val lblIdPass = mainView.findViewById<TextView>(R.id.lbl_enroll_summary_idpass)
        val lblNationality = mainView.findViewById<TextView>(R.id.lbl_enroll_summary_nationality)
        val lblOccupation = mainView.findViewById<TextView>(R.id.lbl_enroll_summary_occupation)
        val lblSex = mainView.findViewById<TextView>(R.id.lbl_enroll_summary_sex)
        val lblDob = mainView.findViewById<TextView>(R.id.lbl_enroll_summary_dob)
        val lblPob = mainView.findViewById<TextView>(R.id.lbl_enroll_summary_pob)
        val lblPhone = mainView.findViewById<TextView>(R.id.lbl_enroll_summary_phone)
        val lblEmail = mainView.findViewById<TextView>(R.id.lbl_enroll_summary_email)
        val lblKinname = mainView.findViewById<TextView>(R.id.lbl_enroll_summary_kin_name)
        val lblKinphone = mainView.findViewById<TextView>(R.id.lbl_enroll_summary_kin_phone)
        val lblPostcode = mainView.findViewById<TextView>(R.id.lbl_enroll_summary_postcode)
        val lblAddress = mainView.findViewById<TextView>(R.id.lbl_enroll_summary_address)

        val lblRegion = mainView.findViewById<TextView>(R.id.lbl_enroll_summary_region)
        val lblLocality = mainView.findViewById<TextView>(R.id.lbl_enroll_summary_locality)


        val txName = mainView.findViewById<TextView>(R.id.txt_enroll_summary_name)
        val txLicense = mainView.findViewById<TextView>(R.id.txt_enroll_summary_license)
        val txTin = mainView.findViewById<TextView>(R.id.txt_enroll_summary_tin)
        val txIdPass = mainView.findViewById<TextView>(R.id.txt_enroll_summary_idpass)
        val txNationality = mainView.findViewById<TextView>(R.id.txt_enroll_summary_nationality)
        val txOccupation = mainView.findViewById<TextView>(R.id.txt_enroll_summary_occupation)
        val txSex = mainView.findViewById<TextView>(R.id.txt_enroll_summary_sex)
        val txDob = mainView.findViewById<TextView>(R.id.txt_enroll_summary_dob)
        val txPob = mainView.findViewById<TextView>(R.id.txt_enroll_summary_pob)
        val txPhone = mainView.findViewById<TextView>(R.id.txt_enroll_summary_phone)
        val txEmail = mainView.findViewById<TextView>(R.id.txt_enroll_summary_email)
        val txKinname = mainView.findViewById<TextView>(R.id.txt_enroll_summary_kin_name)
        val txKinphone = mainView.findViewById<TextView>(R.id.txt_enroll_summary_kin_phone)
        val txPostcode = mainView.findViewById<TextView>(R.id.txt_enroll_summary_postcode)
        val txAddress = mainView.findViewById<TextView>(R.id.txt_enroll_summary_address)
        val txRegion = mainView.findViewById<TextView>(R.id.txt_enroll_summary_mine_region)
        val txLocality = mainView.findViewById<TextView>(R.id.txt_enroll_summary_mine_town)

        // The controller and the network helper are not looked up directly; they are copied from
        // LiveData each time it emits, so later values replace earlier ones.
        mainViewModel.mainController.observe(viewLifecycleOwner, Observer {
            mainController = it
        })


        mainViewModel.mainNetOps.observe(viewLifecycleOwner, Observer {
            mainNetops = it
        })

        // The language object supplies resource ids through its methods, and getString turns each
        // id into text. If the language is null, the captions keep whatever the layout inflated.
        mainViewModel.language.observe(viewLifecycleOwner, Observer {
            if (it != null) {


                btnBack.text = requireActivity().getString(it.BTN_BACK())
                btnSubmit.text = requireActivity().getString(it.BTN_SUBMIT())
                lblName.text = requireActivity().getString(it.LBL_NAME())
                lblLicense.text = requireActivity().getString(it.LBL_LICENSE())
                lblTin.text = requireActivity().getString(it.LBL_TIN())
                lblIdPass.text = requireActivity().getString(it.LBL_ID_PASS())
                lblNationality.text = requireActivity().getString(it.LBL_NATIONALITY())
                lblOccupation.text = requireActivity().getString(it.LBL_OCCUPATION())
                lblSex.text = requireActivity().getString(it.LBL_SEX())
                lblDob.text = requireActivity().getString(it.LBL_DOB())
                lblPob.text = requireActivity().getString(it.LBL_POB())
                lblPhone.text = requireActivity().getString(it.LBL_PHONE())
                lblEmail.text = requireActivity().getString(it.LBL_EMAIL())
                lblKinname.text = requireActivity().getString(it.LBL_KINNAME())
                lblKinphone.text = requireActivity().getString(it.LBL_KINPHONE())
                lblPostcode.text = requireActivity().getString(it.LBL_POST_CODE())
                lblAddress.text = requireActivity().getString(it.LBL_ADDRESS())
                lblRegion.text = requireActivity().getString(it.LBL_REGION())
                lblLocality.text = requireActivity().getString(it.LBL_LOCALITY())

            }
        })



        // The photo field is a file path that is decoded on the main thread. If the file can't be
        // decoded, decodeFile returns null and the image view is cleared, but currentPhoto is
        // still set.
        viewModel.photo.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                currentPhoto = it
                imgPerson.setImageBitmap(BitmapFactory.decodeFile(it.photo))
            }
            // The check runs outside the null test, so the button is refreshed even when the
            // emission is null; it then uses whatever values were cached before.
            viewModel.showSubmit(validPayload(currentPerson, currentPhoto, currentFingers))
        })

        viewModel.person.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                currentPerson = it
                txName.text = Common.getDisplayName(it.firstName, it.middleName, it.surName, null)
                txLicense.text = it.licenseNo
                txTin.text = it.taxID
                txIdPass.text = it.idPassport
                txNationality.text = it.nationality
                txOccupation.text = it.occupation
                txSex.text = it.sex
                txDob.text = Common.dateToString(it.dateOfBirth)
                txPob.text = it.placeOfBirth
                txPhone.text = it.phone
                txEmail.text = it.email
                txKinname.text = it.kinName
                txKinphone.text = it.kinPhone
                txPostcode.text = it.postCode
                txAddress.text = it.address
            }
            // Whichever of person, photo or fingers arrives last is the one that can turn submit
            // on. For example, if the person and the photo are already set, the fingers emission
            // makes validPayload true.
            viewModel.showSubmit(validPayload(currentPerson, currentPhoto, currentFingers))
        })

        viewModel.fingers.observe(viewLifecycleOwner, Observer {
            // The fingers record is only cached for submission; nothing on this screen displays
            // it.
            if (it != null) currentFingers = it
            viewModel.showSubmit(validPayload(currentPerson, currentPhoto, currentFingers))
        })

        // The area only fills the two mine-location texts and is not part of validPayload, so
        // submit does not wait for it.
        viewModel.area.observe(viewLifecycleOwner, Observer {
            txRegion.text = it.region
            txLocality.text = it.locality
        })


        viewModel.showSubmit.observe(viewLifecycleOwner, Observer {
            // INVISIBLE keeps the button's space in the layout, so the other views don't move when
            // the button is shown or hidden.
            btnSubmit.visibility = if (it) View.VISIBLE else View.INVISIBLE
        })

        // Both buttons share one listener that picks its action by view id.
        btnSubmit.setOnClickListener(summaryClicks)

        btnBack.setOnClickListener(summaryClicks)
    }

    /**
     * This listener is a property, so it is created when the fragment is constructed, before
     * onCreateView calls componentInit and attaches it.
     */
    private val summaryClicks = View.OnClickListener {
        when (it.id) {
            R.id.btn_enroll_summary_back -> {
                // Back goes to the fingerprint screen; the cached values stay in the shared view
                // model for the next time this screen is shown.
                mainController.navigate(R.id.nav_enroll_fingerprints)
            }
            R.id.btn_enroll_summary_submit -> {
                submitPerson(currentPerson, currentPhoto, currentFingers)
            }
        }
    }

    /**
     * The payload is checked again here, not only through the button's visibility. For example, a
     * person and fingers with no photo make validPayload false, so only the "missing details"
     * message is logged and nothing is sent.
     */
    private fun submitPerson(person: Person?, photo: PersonPhoto?, fingers: PersonFingers?) {

        if (validPayload(person, photo, fingers)) {
            // The progress indicator turned on here is turned off on every path: by each error
            // callback below, or by uploadPhoto's callbacks after a success.
            mainViewModel.setProgress(StatusProgress(true, "Adding person's details"))
            // validPayload has just confirmed that person, fingers and photo are non-null, so the
            // !! assertions here hold.
            mainNetops.addPerson(null,
                    Common.addPersonObject(null, person!!, fingers!!, photo!!),
                    object : NetworkRespo {
                        // The photo goes up on its own once the record is accepted; uploadPhoto
                        // clears the progress, deletes the local file and leaves the screen.
                        override fun onSuccess(response: String?) {
                            uploadPhoto(photo)
                        }

                        // If the record can't be sent, all three parts are stored locally and the
                        // app goes home. showMessage only writes the error to the log.
                        override fun onError(error: IOException?) {
                            mainViewModel.setProgress(StatusProgress(false, ""))
                            saveOffline(person, photo, fingers)
                            showMessage(error!!.localizedMessage ?: error.toString())
                        }

                        // A server rejection is handled like a network failure: the whole record
                        // is saved locally and the screen is left.
                        override fun onServerError(serverResponseError: JSONObject?) {
                            mainViewModel.setProgress(StatusProgress(false, ""))
                            saveOffline(person, photo, fingers)
                            showMessage(serverResponseError.toString())
                        }

                        override fun onJSONException(responseFormatError: JSONException?) {
                            mainViewModel.setProgress(StatusProgress(false, ""))
                            saveOffline(person, photo, fingers)
                            showMessage(responseFormatError!!.localizedMessage!!)
                        }
                    })
        } else {
            showMessage("Some required details are missing. Please provide them to continue")
        }
    }



    /**
     * This runs only after addPerson has succeeded. Because the record has already been accepted,
     * a failure here stores only the photo locally, not the person or the fingers.
     */
    private fun uploadPhoto(photo: PersonPhoto?) {

        mainNetops.uploadPhoto(null, photo!!,object : NetworkRespo {
            override fun onSuccess(response: String?) {
                mainViewModel.setProgress(StatusProgress(false, ""))
                showMessage("Member details added successfully")
                // The local image is deleted only after a successful upload. On the failure paths
                // it stays, because the stored PersonPhoto refers to it by this path.
                File(photo.photo).delete()
                returnHome()
            }

            override fun onError(error: IOException?) {
                mainViewModel.setProgress(StatusProgress(false, ""))
                saveOfflinePhoto(photo)
                showMessage(error!!.localizedMessage ?: error.toString())
            }

            override fun onServerError(serverResponseError: JSONObject?) {
                mainViewModel.setProgress(StatusProgress(false, ""))
                saveOfflinePhoto(photo)
                showMessage(serverResponseError.toString())
            }

            override fun onJSONException(responseFormatError: JSONException?) {
                mainViewModel.setProgress(StatusProgress(false, ""))
                saveOfflinePhoto(photo)
                showMessage(responseFormatError!!.localizedMessage!!)
            }
        })
    }

    /**
     * Returns true only when all three parts are present. For example, (person, photo, null) gives
     * false, so submit stays hidden.
     */
    private fun validPayload(person: Person?, photo: PersonPhoto?, fingers: PersonFingers?): Boolean {
        if (person == null) return false
        if (photo == null) return false
        return fingers != null
    }

    /**
     * Writes the person, the photo and the fingers through their view models. It then reports the
     * success text through mainViewModel.showError, wrapped in an Exception, and navigates home.
     */
    private fun saveOffline(person: Person?, photo: PersonPhoto?, fingers: PersonFingers?) {
        Log.w(Common.SYSTAG, "Saving offline")
        personViewModel.add(person!!)
        photoViewModel.add(photo!!)
        fingersViewModel.add(fingers!!)
        mainViewModel.showError(Exception("Member details added successfully"))
        returnHome()
    }

    /**
     * Messages go only to the log, tagged with Common.SYSTAG and prefixed by SUBMIT_TITLE, for
     * example "Enrollment Submission Member details added successfully"; nothing appears on
     * screen.
     */
    private fun showMessage(message: String) {
        Log.e(Common.SYSTAG, "$SUBMIT_TITLE $message")
    }



    /**
     * Used after the person record has been accepted but the photo upload has not, so only the
     * photo row is stored before going home.
     */
    private fun saveOfflinePhoto(photo: PersonPhoto?) {

        photoViewModel.add(photo!!)
        mainViewModel.showError(Exception("Member details added successfully"))
        returnHome()
    }

    /**
     * Network callbacks may run off the main thread. Navigation is posted to the UI thread so
     * returnHome can be called from anywhere.
     */
    private fun returnHome(){
        // The payment receipt in the summary view model is cleared before navigating, so the next
        // enrollment doesn't start with this one's receipt.
        viewModel.setPaymentReceipt(null)
        // A screen already left has no activity, and nowhere to navigate from.
        activity?.runOnUiThread {
            mainController.navigate(R.id.nav_home)

        }
    }


    companion object {
        private const val SUBMIT_TITLE = "Enrollment Submission"
        /**
         * Creates the fragment with no arguments, since all of its data comes from the activity's
         * view models.
         */
        fun newInstance() = EnrollSummaryFragment()
    }
}
