/*
 * Shows a read-only summary of the person, photo, fingerprints and area gathered for an update,
 * and sends them when submit is pressed. Activity-scoped view models feed the screen: their
 * LiveData fills the labels and text views and keeps the latest person, photo and fingerprints in
 * fields. The main view model supplies the navigation controller, the network operations, the
 * progress state and the language. Submitting first sends the person record and, only if that
 * succeeds, uploads the photo; a full success deletes the photo file and goes home. A failure at
 * either step stores the unsent records through the add methods of the person, photo and
 * fingerprint view models, and also goes home.
 */
package io.dallalin.bioreg.mining.ui.update

import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import com.google.android.material.button.MaterialButton
import io.dallalin.bioreg.mining.Common.Companion.SYSTAG
import io.dallalin.bioreg.mining.Common.Companion.addPersonObject
import io.dallalin.bioreg.mining.Common.Companion.dateToString
import io.dallalin.bioreg.mining.Common.Companion.getDisplayName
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

class UpdateSummaryFragment : Fragment() {

    /**
     * These are set in onCreateView from the activity's ViewModelProvider, so they are the same
     * instances that other fragments of this activity receive. They are lateinit, so nothing may
     * read them before onCreateView runs.
     */
    private lateinit var viewModel: UpdateSummaryViewModel
    private lateinit var mainViewModel: MainViewModel
    private lateinit var personViewModel: PersonViewModel
    private lateinit var photoViewModel: PersonPhotoViewModel
    private lateinit var fingersViewModel: PersonFingersViewModel

    /**
     * Only the LiveData observers in componentInit fill these, and they deliver once the view
     * lifecycle starts. A click or callback that reads either one before a value has arrived
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var mainController: NavController
    private lateinit var mainNetops: NetworkOps

    /**
     * These hold the latest values pushed by the summary view model, and submitUpdate reads them
     * at click time. A null means nothing non-null has been delivered yet.
     */
    private var currentPhoto: PersonPhoto? = null
    private var currentPerson: Person? = null
    private var currentFingers: PersonFingers? = null
    private var currentPhotoString: String? = null

    /**
     * One listener serves both buttons and picks the action by view id. Back returns to the
     * fingerprint step and needs mainController to be set.
     */
    private val summaryClicks = View.OnClickListener { v ->
        when (v.id) {
            R.id.btn_update_summary_submit -> submitUpdate(currentPerson, currentPhoto, currentFingers)
            R.id.btn_update_summary_back -> mainController.navigate(R.id.nav_update_fingerprints)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Passing requireActivity() as the owner scopes every view model here to the activity, so
        // this fragment sees values set elsewhere in the same activity.
        viewModel = ViewModelProvider(requireActivity()).get(UpdateSummaryViewModel::class.java)
        mainViewModel = ViewModelProvider(requireActivity()).get(MainViewModel::class.java)
        personViewModel = ViewModelProvider(requireActivity()).get(PersonViewModel::class.java)
        photoViewModel = ViewModelProvider(requireActivity()).get(PersonPhotoViewModel::class.java)
        fingersViewModel =
            ViewModelProvider(requireActivity()).get(PersonFingersViewModel::class.java)

        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        val root = inflater.inflate(R.layout.fragment_update_summary, container, false)
        componentInit(root)
        return root
    }

    /**
     * This looks up every view and then wires the observers and click listeners. It runs once per
     * created view, so observers are registered again for each new view.
     */
    private fun componentInit(mainView: View) {

        val btnSubmit: MaterialButton = mainView.findViewById(R.id.btn_update_summary_submit)
        val btnBack: MaterialButton = mainView.findViewById(R.id.btn_update_summary_back)

        val imgSummary: ImageView = mainView.findViewById(R.id.img_update_summary)

        val scrDetails: ScrollView = mainView.findViewById(R.id.scr_update_summary)
        val prgStatus: ProgressBar = mainView.findViewById(R.id.prg_update_summary)
        val txtStatus: TextView = mainView.findViewById(R.id.txt_update_summary)

        val lblName = mainView.findViewById<TextView>(R.id.lbl_update_summary_name)
        val lblLicense = mainView.findViewById<TextView>(R.id.lbl_update_summary_license)
        val lblTin = mainView.findViewById<TextView>(R.id.lbl_update_summary_tin)
        val lblIdPass = mainView.findViewById<TextView>(R.id.lbl_update_summary_idpass)
        val lblNationality = mainView.findViewById<TextView>(R.id.lbl_update_summary_nationality)
        val lblOccupation = mainView.findViewById<TextView>(R.id.lbl_update_summary_occupation)
        val lblSex = mainView.findViewById<TextView>(R.id.lbl_update_summary_sex)
        val lblDob = mainView.findViewById<TextView>(R.id.lbl_update_summary_dob)
        val lblPob = mainView.findViewById<TextView>(R.id.lbl_update_summary_pob)
        val lblPhone = mainView.findViewById<TextView>(R.id.lbl_update_summary_phone)
        val lblEmail = mainView.findViewById<TextView>(R.id.lbl_update_summary_email)
        val lblKinname = mainView.findViewById<TextView>(R.id.lbl_update_summary_kinname)
        val lblKinphone = mainView.findViewById<TextView>(R.id.lbl_update_summary_kinphone)
        val lblPostcode = mainView.findViewById<TextView>(R.id.lbl_update_summary_postcode)
        val lblAddress = mainView.findViewById<TextView>(R.id.lbl_update_summary_address)
        val lblRegion = mainView.findViewById<TextView>(R.id.lbl_update_summary_region)
        val lblLocality = mainView.findViewById<TextView>(R.id.lbl_update_summary_locality)

        val txName = mainView.findViewById<TextView>(R.id.txt_update_summary_name)
        val txIDPass = mainView.findViewById<TextView>(R.id.txt_update_summary_idpass)
        val txNationality = mainView.findViewById<TextView>(R.id.txt_update_summary_nationality)
        val txSex = mainView.findViewById<TextView>(R.id.txt_update_summary_sex)
        val txPhone = mainView.findViewById<TextView>(R.id.txt_update_summary_phone)
        val txLocality = mainView.findViewById<TextView>(R.id.txt_update_summary_district)
        val txRegion = mainView.findViewById<TextView>(R.id.txt_update_summary_region)
        val txDob = mainView.findViewById<TextView>(R.id.txt_update_summary_dob)
        val txOccupation = mainView.findViewById<TextView>(R.id.txt_update_summary_occupation)
        val txLicense = mainView.findViewById<TextView>(R.id.txt_update_summary_license)
        val txTin = mainView.findViewById<TextView>(R.id.txt_update_summary_tin)
        val txPob = mainView.findViewById<TextView>(R.id.txt_update_summary_pob)
        val txEmail = mainView.findViewById<TextView>(R.id.txt_update_summary_email)
        val txKinname = mainView.findViewById<TextView>(R.id.txt_update_summary_kinname)
        val txKinphone = mainView.findViewById<TextView>(R.id.txt_update_summary_kinphone)
        val txPostcode = mainView.findViewById<TextView>(R.id.txt_update_summary_postcode)
        val txAddress = mainView.findViewById<TextView>(R.id.txt_update_summary_address)

        // The observers are tied to viewLifecycleOwner. They stop when the view is destroyed and
        // receive the current value again when a new view starts.
        mainViewModel.mainController.observe(viewLifecycleOwner,
            Observer<NavController> { controller -> mainController = controller!! })

        mainViewModel.mainNetOps.observe(viewLifecycleOwner,
            Observer<NetworkOps> { netOps -> mainNetops = netOps!! })

        // While a request runs, progress.show is true, so the submit and back buttons are
        // invisible and cannot be pressed a second time.
        mainViewModel.progress.observe(
            viewLifecycleOwner,
            ProgressObserver(
                txtStatus,
                prgStatus,
                btnSubmit,
                btnBack,
                scrDetails
            )
        )

        // Each getter on language returns a string resource id, which the activity resolves. A
        // null language leaves the labels with their layout text.
        mainViewModel.language.observe(viewLifecycleOwner, Observer { language ->
            if (language != null) {
                btnBack.text = this.requireActivity().getString(language.BTN_BACK())
                btnSubmit.text = this.requireActivity().getString(language.BTN_SUBMIT())
                lblName.text = this.requireActivity().getString(language.LBL_NAME())
                lblLicense.text = this.requireActivity().getString(language.LBL_LICENSE())
                lblTin.text = this.requireActivity().getString(language.LBL_TIN())
                lblIdPass.text = this.requireActivity().getString(language.LBL_ID_PASS())
                lblNationality.text = this.requireActivity().getString(language.LBL_NATIONALITY())
                lblOccupation.text = this.requireActivity().getString(language.LBL_OCCUPATION())
                lblSex.text = this.requireActivity().getString(language.LBL_SEX())
                lblDob.text = this.requireActivity().getString(language.LBL_DOB())
                lblPob.text = this.requireActivity().getString(language.LBL_POB())
                lblPhone.text = this.requireActivity().getString(language.LBL_PHONE())
                lblEmail.text = this.requireActivity().getString(language.LBL_EMAIL())
                lblKinname.text = this.requireActivity().getString(language.LBL_KINNAME())
                lblKinphone.text = this.requireActivity().getString(language.LBL_KINPHONE())
                lblPostcode.text = this.requireActivity().getString(language.LBL_POST_CODE())
                lblAddress.text = this.requireActivity().getString(language.LBL_ADDRESS())
                lblRegion.text = this.requireActivity().getString(language.LBL_REGION())
                lblLocality.text = this.requireActivity().getString(language.LBL_LOCALITY())
            }
        })

        // The fingerprints are only kept for submission; nothing on the screen shows them.
        viewModel.fingers.observe(viewLifecycleOwner, Observer<PersonFingers> { fingers ->
            currentFingers = fingers
        })

        // currentPerson is re-read with !! on each line because it is a mutable property, and
        // smart casts do not apply to it.
        viewModel.person.observe(viewLifecycleOwner, Observer<Person> { person ->
            currentPerson = person
            if (currentPerson != null) {
                txName.text = getDisplayName(
                    currentPerson!!.firstName,
                    currentPerson!!.middleName,
                    currentPerson!!.surName, null
                )
                txIDPass.text = currentPerson!!.idPassport
                txNationality.text = currentPerson!!.nationality
                txSex.text = currentPerson!!.sex
                txPhone.text = currentPerson!!.phone
                txDob.text = dateToString(currentPerson!!.dateOfBirth)
                txOccupation.text = currentPerson!!.occupation
                txLicense.text = currentPerson!!.licenseNo
                txTin.text = currentPerson!!.taxID
                txPob.text = currentPerson!!.placeOfBirth
                txEmail.text = currentPerson!!.email
                txKinname.text = currentPerson!!.kinName
                txKinphone.text = currentPerson!!.kinPhone
                txPostcode.text = currentPerson!!.postCode
                txAddress.text = currentPerson!!.address
            } else {
                // A null person only logs this text and leaves the previous values in the text
                // views.
                showMessage("Missing biographic details")
            }
        })

        // The photo field is a file path; decodeFile reads it into a bitmap. The same path is
        // deleted after a successful upload. A null photo leaves the previous image on screen.
        viewModel.photo.observe(viewLifecycleOwner, Observer<PersonPhoto> { photo ->
            currentPhoto = photo
            if (currentPhoto != null) {
                imgSummary.setImageBitmap(BitmapFactory.decodeFile(currentPhoto!!.photo))
            }
        })

        viewModel.area.observe(viewLifecycleOwner, AreaObserver(txLocality, txRegion))

        viewModel.photoString.observe(viewLifecycleOwner, Observer<String> { photoString ->
            currentPhotoString = photoString
        })

        btnSubmit.setOnClickListener(summaryClicks)
        btnBack.setOnClickListener(summaryClicks)

        // This runs before any observer delivers, because delivery waits for the view lifecycle to
        // start. A progress value already held by mainViewModel therefore overrides this initial
        // hidden state.
        prgStatus.visibility = View.INVISIBLE
        txtStatus.visibility = View.INVISIBLE
    }

    /**
     * A missing argument returns at once, with no message and no change to the progress state.
     * Otherwise the person update is sent; its success chains into uploadPhoto, and each failure
     * path falls back to saveOffline.
     */
    private fun submitUpdate(person: Person?, photo: PersonPhoto?, fingers: PersonFingers?) {

        if (person == null) return

        if (photo == null) return

        if (fingers == null) return

        // validPayload is true only when all three arguments are non-null.
        if (validPayload(person, photo, fingers)) {

            // This hides the buttons and details through ProgressObserver until a callback resets
            // the progress.
            mainViewModel.setProgress(StatusProgress(true, "Updating person's details"))

            // The request body is built by addPersonObject from the person, fingerprints and
            // photo, and the update is keyed by person.personId.
            mainNetops.updatePerson(null,
                addPersonObject(null, person, fingers, photo),
                person.personId,
                object : NetworkRespo {
                    // A null response returns without resetting the progress or navigating, so the
                    // screen stays in its progress state. A non-null response is logged, and then
                    // the photo is uploaded, so the photo is sent only after the person update is
                    // accepted.
                    override fun onSuccess(response: String?) {
                        if (response == null) return
                        Log.w(SYSTAG, response)
                        uploadPhoto(photo)
                    }

                    // All three failure callbacks do the same things in the same order. They hide
                    // the progress, store the person, fingerprints and photo locally (which also
                    // navigates home), and only then log the message.
                    override fun onError(error: IOException?) {
                        mainViewModel.setProgress(StatusProgress(false, ""))
                        saveOffline(person, photo, fingers)
                        showMessage(error!!.localizedMessage ?: error.toString())
                    }

                    override fun onServerError(serverResponseError: JSONObject?) {
                        mainViewModel.setProgress(StatusProgress(false, ""))
                        saveOffline(person, photo, fingers)
                        showMessage(serverResponseError.toString())
                    }

                    override fun onJSONException(responseFormatError: JSONException?) {
                        mainViewModel.setProgress(StatusProgress(false, ""))
                        saveOffline(person, photo, fingers)
                        // Both the exception and its localizedMessage are force-unwrapped here.
                        // This branch has no toString fallback, unlike onError.
                        showMessage(responseFormatError!!.localizedMessage!!)
                    }

                })
        } else {
            showMessage("Some required details are missing. Please provide them to continue")
        }
    }

    /**
     * The result is false as soon as any argument is null, checked in the order person, photo,
     * fingerprints.
     */
    private fun validPayload(
        person: Person?,
        photo: PersonPhoto?,
        fingers: PersonFingers?
    ): Boolean {
        if (person == null) return false
        if (photo == null) return false
        if (fingers == null) return false
        return true
    }

    /**
     * This is called only after the person update succeeds. Success removes the local photo file,
     * while each failure keeps only the photo offline, since the person data has already been
     * sent.
     */
    private fun uploadPhoto(photo: PersonPhoto) {
        Log.w(SYSTAG, "Uploading Photo")

        mainNetops.uploadPhoto(null,
            photo, object : NetworkRespo {
                override fun onSuccess(response: String?) {
                    // A null response returns early here too, which leaves the progress shown and
                    // the file in place.
                    if (response == null) return
                    Log.w(SYSTAG, response)
                    mainViewModel.setProgress(StatusProgress(false, ""))
                    showMessage("Member details added successfully")
                    // The Boolean result of delete is ignored, so a file that cannot be removed
                    // stays without any notice.
                    File(photo.photo).delete()
                    returnHome()
                }

                // Each failure path ends in saveOfflinePhoto, which navigates home before the
                // error text is logged.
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
     * The records are stored in the order person, fingerprints, photo. The last step,
     * saveOfflinePhoto, resets the progress and navigates home, so callers never stay on this
     * screen after a failure.
     */
    private fun saveOffline(
        person: Person,
        photo: PersonPhoto,
        fingers: PersonFingers
    ) {
        personViewModel.add(person)
        fingersViewModel.add(fingers)
        saveOfflinePhoto(photo)
    }

    /**
     * Messages only go to the log at error level, prefixed with SUBMIT_TITLE, and the user sees
     * nothing. For example, a null person logs "Update Details Submission Missing biographic
     * details".
     */
    private fun showMessage(message: String) {
        Log.e(SYSTAG, "$SUBMIT_TITLE $message")
    }

    /**
     * After storing the photo, this resets the progress and passes the text, wrapped in an
     * Exception, to mainViewModel.showError before going home.
     */
    private fun saveOfflinePhoto(photo: PersonPhoto) {
        photoViewModel.add(photo)
        mainViewModel.setProgress(StatusProgress(false, ""))
        mainViewModel.showError(Exception("Member details added successfully"))
        returnHome()
    }

    /**
     * runOnUiThread makes the navigation happen on the main thread, whichever thread the network
     * callback arrives on. The navigation reads mainController, which must already be set.
     */
    private fun returnHome() {
        // A screen already left has no activity, and nowhere to navigate from.
        activity?.runOnUiThread { mainController.navigate(R.id.nav_home) }
    }

    companion object {
        /**
         * This plain factory passes no arguments; all data comes from the activity-scoped view
         * models.
         */
        fun newInstance() = UpdateSummaryFragment()
        /**
         * This text prefixes every line written by showMessage.
         */
        private const val SUBMIT_TITLE = "Update Details Submission"
    }
}
