/*
 * Runs a screen that finds a registered person by name and checks their fingerprint with the
 * server. A name search returns matches, and only the enrolled ones are listed through the
 * fragment-scoped VerifyViewModel. When that view model publishes a chosen person, their full
 * record is fetched and shown on a card. Pressing the verify button starts a capture on the shared
 * scanner, and the fingerprint observer then sends the captured templates with the shown person's
 * id. The network client, scanner, scan type and power state come from activity-scoped view models
 * and are cached in fields by observers, so each must be published before the action that uses it.
 */
package io.dallalin.bioreg.mining.ui.verify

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
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import io.dallalin.bioreg.mining.Common.Companion.SYSTAG
import io.dallalin.bioreg.mining.Common.Companion.VERIFY_ACTION
import io.dallalin.bioreg.mining.Common.Companion.getDisplayName
import io.dallalin.bioreg.mining.Common.Companion.searchRequestObject
import io.dallalin.bioreg.mining.Common.Companion.stringToBitmap
import io.dallalin.bioreg.mining.Common.Companion.verifyRequestObject
import io.dallalin.bioreg.mining.MainViewModel
import io.dallalin.bioreg.mining.R
import io.dallalin.bioreg.mining.data.adapter.PeopleAdapter
import io.dallalin.bioreg.mining.data.model.PersonLister
import io.dallalin.bioreg.mining.data.model.StatusProgress
import io.dallalin.bioreg.mining.data.model.async.FPScannerViewModel
import io.dallalin.bioreg.mining.data.model.remote.PersonResponse
import io.dallalin.bioreg.mining.data.model.remote.SearchPersonRequest
import io.dallalin.bioreg.mining.data.model.remote.VerifyRequest
import io.dallalin.bioreg.mining.language.Language
import io.dallalin.bioreg.mining.main.FPScanner
import io.dallalin.bioreg.mining.main.NetworkOps
import io.dallalin.bioreg.mining.main.NetworkRespo
import java.io.IOException
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class VerifyFragment : Fragment() {

    /**
     * Fragment-scoped model that holds the visibility of the list and the card, the search
     * results, the chosen person and their fetched details.
     */
    private lateinit var viewModel: VerifyViewModel
    private lateinit var mainViewModel: MainViewModel
    private lateinit var networkOps : NetworkOps
    private lateinit var scannerViewModel: FPScannerViewModel

    /**
     * Last value from mainViewModel.scantype. The fingerprint observer compares it, trimmed, with
     * VERIFY_ACTION to decide whether a capture belongs to this screen.
     */
    private lateinit var scanType : String
    /**
     * Only assigned from non-null emissions, so it keeps the last non-null scanner even if the
     * shared value later becomes null.
     */
    private lateinit var mainScanner : FPScanner
    /**
     * Starts false and follows the scanner's powerOn state. While it is false the verify button
     * does nothing.
     */
    private var scannerOn : Boolean = false

    private lateinit var language : Language

    private lateinit var rcvPeopleLm : RecyclerView.LayoutManager
    private lateinit var rcvPeopleAdapter : RecyclerView.Adapter<*>
    private lateinit var rcvPeople : RecyclerView

    /**
     * Replaced on every people emission and holds the same list that is handed to the adapter.
     */
    private lateinit var peopleList : ArrayList<PersonLister>
    /**
     * Set when details arrive. Its id goes into the verification request, which is why the
     * fingerprint observer checks isInitialized before reading it.
     */
    private lateinit var currentPerson : PersonResponse
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Scoped to this fragment, while MainViewModel and FPScannerViewModel below are scoped to
        // the activity and shared with other screens.
        viewModel =
                ViewModelProvider(this).get(VerifyViewModel::class.java)

        mainViewModel = ViewModelProvider(requireActivity()).get(MainViewModel::class.java)
        scannerViewModel = ViewModelProvider(requireActivity()).get(FPScannerViewModel::class.java)

        val root = inflater.inflate(R.layout.fragment_verify, container, false)

        // The view models must be fetched first because componentInit registers observers on all
        // three.
        componentInit(root)

        return root
    }

    private fun componentInit(mainView : View) {
        // One layout manager instance is kept and reassigned each time a new adapter is built for
        // the list.
        rcvPeopleLm = LinearLayoutManager(mainView.context)
        rcvPeople = mainView.findViewById(R.id.rcv_verify_people)

        val etlVerify = mainView.findViewById<TextInputLayout>(R.id.etl_verify_search)
        val etVerify = mainView.findViewById<TextInputEditText>(R.id.et_verify_search)

        val lblName = mainView.findViewById<TextView>(R.id.lbl_verify_name)
        val lblDob = mainView.findViewById<TextView>(R.id.lbl_verify_dob)
        val lblSex = mainView.findViewById<TextView>(R.id.lbl_verify_sex)
        val lblLicense = mainView.findViewById<TextView>(R.id.lbl_verify_license)
        val lblPhone = mainView.findViewById<TextView>(R.id.lbl_verify_phone)
        val lblIDpass = mainView.findViewById<TextView>(R.id.lbl_verify_id_passport)
        val lblNationality = mainView.findViewById<TextView>(R.id.lbl_verify_nationality)
        val lblRegion = mainView.findViewById<TextView>(R.id.lbl_verify_mining_region)
        val lblLocality = mainView.findViewById<TextView>(R.id.lbl_verify_mining_town)
        val lblOccupation = mainView.findViewById<TextView>(R.id.lbl_verify_occupation)
        val lblTin = mainView.findViewById<TextView>(R.id.lbl_verify_tax_no)
        val lblPostCode = mainView.findViewById<TextView>(R.id.lbl_verify_postal_code)

        val txtName = mainView.findViewById<TextView>(R.id.txt_verify_name)
        val txtDob = mainView.findViewById<TextView>(R.id.txt_verify_dob)
        val txtSex = mainView.findViewById<TextView>(R.id.txt_verify_sex)
        val txtLicense = mainView.findViewById<TextView>(R.id.txt_verify_license)
        val txtPhone = mainView.findViewById<TextView>(R.id.txt_verify_phone)
        val txtIDpass = mainView.findViewById<TextView>(R.id.txt_verify_idpass)
        val txtNationality = mainView.findViewById<TextView>(R.id.txt_verify_country)
        val txtRegion = mainView.findViewById<TextView>(R.id.txt_verify_region)
        val txtLocality = mainView.findViewById<TextView>(R.id.txt_verify_locality)
        val txtOccupation = mainView.findViewById<TextView>(R.id.txt_verify_occupation)
        val txtTin = mainView.findViewById<TextView>(R.id.txt_verify_tin)
        val txtPostCode = mainView.findViewById<TextView>(R.id.txt_verify_postcode)


        val txtVerify = mainView.findViewById<TextView>(R.id.txt_verify_status)

        val imgVerify = mainView.findViewById<ImageView>(R.id.img_verify)

        val crdPerson = mainView.findViewById<MaterialCardView>(R.id.crd_verify_person)
        val scrPeople = mainView.findViewById<ScrollView>(R.id.scr_verify_people)

        val btnVerify = mainView.findViewById<MaterialButton>(R.id.btn_verify)

        val prgVerify = mainView.findViewById<ProgressBar>(R.id.prg_verify_status)

        // The end icon starts a name search. Input that is empty after trimming is rejected: for
        // example "   " trims to "" and shows the error without calling the server. Otherwise the
        // untrimmed text is sent.
        etlVerify.setEndIconOnClickListener {
            val searchStr = etVerify.text.toString()
            if("" == searchStr.trim())
                mainViewModel.showError(Exception("Please enter a search value to continue"))
            else
                searchPerson(searchStr,"name")
        }

        // The card and the verify button appear and disappear together, so a capture can only be
        // started while a person's details are on screen.
        this.viewModel.showDetails.observe(viewLifecycleOwner, Observer {
            crdPerson.visibility = if(it) View.VISIBLE else View.GONE
            btnVerify.visibility = if(it) View.VISIBLE else View.GONE
        })

        this.viewModel.showPeople.observe(viewLifecycleOwner, Observer {
            if(it) {
                scrPeople.visibility = View.VISIBLE
            } else {
                scrPeople.visibility = View.GONE
            }
        })

        // Each new list builds a fresh PeopleAdapter that receives both view models, the label
        // "Proceed" and VERIFY_ACTION.
        this.viewModel.people.observe(viewLifecycleOwner, Observer {
            peopleList = it
            rcvPeopleAdapter =
                PeopleAdapter(
                    it,
                    viewModel,
                    mainViewModel,
                    "Proceed",
                    VERIFY_ACTION
                )
            rcvPeople.setHasFixedSize(true)
            rcvPeople.layoutManager = rcvPeopleLm
            rcvPeople.adapter = rcvPeopleAdapter
        })

        // A person published on viewModel.person triggers a detail request by that person's id.
        // The result comes back through the personResponse observer below.
        this.viewModel.person.observe(viewLifecycleOwner, Observer {
            fetchPersonDetails(it.id)
        })

        // Fills the card from the fetched record and keeps it as currentPerson. The photo string
        // is turned into a bitmap by stringToBitmap.
        this.viewModel.personResponse.observe(viewLifecycleOwner, Observer {
            currentPerson = it
            txtName.text = getDisplayName(it.firstname,it.middlename,it.surname,null)
            txtDob.text = it.dateofbirth
            txtSex.text = it.sex
            txtLicense.text = it.license
            txtPhone.text = it.phone
            txtIDpass.text = it.idpassport
            txtNationality.text = it.nationality
            txtRegion.text = it.region
            txtLocality.text = it.locality
            txtOccupation.text = it.occupation
            txtTin.text = it.taxidno
            txtPostCode.text = it.postcode
            imgVerify.setImageBitmap(stringToBitmap(it.photo))
        })

        // Hiding uses INVISIBLE rather than GONE, so the status text and bar keep their space and
        // the layout does not shift while a request runs.
        this.mainViewModel.progress.observe(viewLifecycleOwner, Observer {
            val visibility = if(it.show) View.VISIBLE else View.INVISIBLE
            txtVerify.text = it.status
            prgVerify.visibility = visibility
            txtVerify.visibility = visibility
        })

        // Every label is re-read from string resources whenever the language emits, so switching
        // language relabels the screen without recreating it.
        this.mainViewModel.language.observe(viewLifecycleOwner, Observer {
            language = it
            btnVerify.text = requireActivity().getString(language.BTN_VERIFY())
            etlVerify.hint = requireActivity().getString(language.PLC_SEARCH_PERSON())
            lblName.text = requireActivity().getString(language.LBL_NAME())
            lblDob.text = requireActivity().getString(language.LBL_DOB())
            lblSex.text = requireActivity().getString(language.LBL_SEX())
            lblLicense.text = requireActivity().getString(language.LBL_LICENSE())
            lblPhone.text = requireActivity().getString(language.LBL_PHONE())
            lblIDpass.text = requireActivity().getString(language.LBL_ID_PASS())
            lblNationality.text = requireActivity().getString(language.LBL_NATIONALITY())
            lblRegion.text = requireActivity().getString(language.LBL_REGION())
            lblLocality.text = requireActivity().getString(language.LBL_LOCALITY())
            lblOccupation.text = requireActivity().getString(language.LBL_OCCUPATION())
            lblTin.text = requireActivity().getString(language.LBL_TIN())
            lblPostCode.text = requireActivity().getString(language.LBL_POST_CODE())
        })

        // searchPerson, fetchPersonDetails and verify all read this field, so a client must have
        // been delivered here before any of them runs.
        this.mainViewModel.mainNetOps.observe(viewLifecycleOwner, Observer {
            networkOps = it
        })

        this.mainViewModel.scanner.observe(viewLifecycleOwner, Observer {
            if(it != null)
                mainScanner = it
        })

        // Kept for the fingerprint observer. Other screens can change the shared scan type, and
        // captures are then ignored here.
        this.mainViewModel.scantype.observe(viewLifecycleOwner, Observer {
            scanType = it
        })

        this.scannerViewModel.powerOn.observe(viewLifecycleOwner, Observer {
            scannerOn = it
        })

        this.scannerViewModel.fingerprint.observe(viewLifecycleOwner, Observer {
            // The scanner view model is shared, so only captures made while this screen's scan
            // type is active are handled here. A capture that comes before the person's details
            // (set by the personResponse observer) is dropped.
            if(VERIFY_ACTION == scanType.trim()) {
                if(it != null && ::currentPerson.isInitialized) {
                    Log.w(SYSTAG, "Fingerprint captured: " + it.fpquality)
                    verify(VerifyRequest("id",currentPerson.id,it.fpiso,it.fpwsq))
                    // Reset once sent, whatever the outcome, so the same capture is not replayed
                    // and verified again when the observer re-attaches.
                    scannerViewModel.setFingerPrint(null)
                }
            }
        })

        // The press only starts a capture, and the result arrives later through the fingerprint
        // observer. When scannerOn is false nothing happens and no message is shown.
        btnVerify.setOnClickListener {
            if(scannerOn)
                mainScanner.scan()
        }

        // Runs after every observer is registered, so the initial values it publishes reach them.
        init()
    }

    /**
     * Hides both panels, claims the shared scanner for this screen by setting the scan type to
     * VERIFY_ACTION, and clears the progress status.
     */
    private fun init() {
        viewModel.showDetails(false)
        viewModel.showPeople(false)
        mainViewModel.setScanType(VERIFY_ACTION)
        mainViewModel.setProgress(StatusProgress(false,""))
    }

    /**
     * Sends a search of the given type, "name" from the search field, and turns the enrolled
     * matches into the list shown for selection.
     */
    private fun searchPerson(value : String, type : String) {
        // Earlier results and details are hidden before the request, so a failed search leaves
        // neither on screen.
        viewModel.showDetails(false)
        viewModel.showPeople(false)
        mainViewModel.setProgress(StatusProgress(true,"Searching for person $value..."))
        val searchRequest = SearchPersonRequest(type, value)
        networkOps.searchPerson(null, searchRequestObject(searchRequest), object : NetworkRespo {
            // Every callback outcome clears the progress indicator first, and a null body ends the
            // handling with nothing shown.
            override fun onSuccess(response: String?) {
                mainViewModel.setProgress(StatusProgress(false,""))
                if(response == null)
                    return

                val jresp = JSONObject(response)

                val jarr : JSONArray = jresp.getJSONArray("content")

                val people  = ArrayList<PersonLister>()

                // Walks the array from the end. With 3 items, i takes 3, 2, 1 and reads indices 2,
                // 1, 0, so the list is in the reverse of the server's order.
                for(i in jarr.length() downTo 1) {
                    val jbody : JSONObject = jarr.getJSONObject(i-1)
                    val id = jbody.getString("id")
                    val firstname = jbody.getString("firstname")
                    val middlename = jbody.getString("middlename")
                    val surname = jbody.getString("surname")
                    val sex = jbody.getString("sex")
                    val occupation = jbody.getString("occupation")
                    val enrolled = jbody.getBoolean("enrolled")

                    val person = PersonLister(id,firstname,middlename,surname,sex,occupation,enrolled)
                    // Unenrolled matches are dropped. If none are left, "Member not enrolled" is
                    // shown even when the server returned matches.
                    if(person.enrolled)
                        people.add(person)
                }
                if(people.size == 0)
                    mainViewModel.showError(Exception("Member not enrolled"))
                else {
                    // The list is stored before being made visible, so the people observer has
                    // built its adapter by the time the panel shows.
                    viewModel.setPeople(people)
                    mainViewModel.logError(Exception(response))
                    viewModel.showPeople(true)
                }
            }
            override fun onError(error: IOException?) {
                mainViewModel.setProgress(StatusProgress(false,""))
                mainViewModel.showError(error!!)
            }

            // The message is read from the "content" object of the error body. A null error body
            // only clears the progress indicator.
            override fun onServerError(serverResponseError: JSONObject?) {
                mainViewModel.setProgress(StatusProgress(false,""))
                if(serverResponseError != null)
                    mainViewModel.showError(Exception(serverResponseError.getJSONObject("content").getString("message")))
            }

            override fun onJSONException(responseFormatError: JSONException?) {
                mainViewModel.setProgress(StatusProgress(false,""))
                mainViewModel.showError(responseFormatError!!)
            }
        })
    }

    /**
     * Fetches the full record for one id and publishes it through viewModel.personResponse. This
     * method does not show progress itself, but every outcome clears it.
     */
    private fun fetchPersonDetails(value : String) {
        networkOps.fetchPersonDetails(value, null, object : NetworkRespo {
            override fun onSuccess(response: String?) {
                mainViewModel.setProgress(StatusProgress(false,""))
                if(response == null)
                    return

                val jresp = JSONObject(response)

                val jarr : JSONArray = jresp.getJSONArray("content")

                var person : PersonResponse? = null

                // Same reverse walk, but each pass overwrites person, so the record at index 0 is
                // the one kept. With two records, i = 2 reads index 1, then i = 1 reads index 0,
                // which wins. An empty array leaves person null and nothing is published.
                for(i in jarr.length() downTo 1) {
                    val jbody : JSONObject = jarr.getJSONObject(i-1)
                    // The photo is a nested object, and only its "data" string is passed into
                    // PersonResponse.
                    val jphoto : JSONObject = jbody.getJSONObject("photo")
                    val id = jbody.getString("id")
                    val idpassport = jbody.getString("idpassport")
                    val nationality = jbody.getString("nationality")
                    val firstname = jbody.getString("firstname")
                    val middlename = jbody.getString("middlename")
                    val surname = jbody.getString("surname")
                    val sex = jbody.getString("sex")
                    val data = jphoto.getString("data")
                    val dateofbirth = jbody.getString("dateofbirth")
                    val placeofbirth = jbody.getString("placeofbirth")
                    val occupation = jbody.getString("occupation")
                    val kinname = jbody.getString("kinname")
                    val kinphone = jbody.getString("kinphone")
                    val license = jbody.getString("license")
                    val taxidno = jbody.getString("taxidno")
                    val phone = jbody.getString("phone")
                    val email = jbody.getString("email")
                    val address = jbody.getString("address")
                    val transactionid = jbody.getString("transactionid")
                    val receipt = jbody.getString("receipt")
                    val operator = jbody.getString("operator")
                    val account = jbody.getString("account")
                    val postcode = jbody.getString("postcode")
                    val region = jbody.getString("region")
                    val locality = jbody.getString("locality")
                    // The region and locality ids are read as integers, unlike the other fields,
                    // which are read as strings.
                    val regionid = jbody.getInt("regionid")
                    val localityid = jbody.getInt("localityid")
                    val category = jbody.getString("category")
                    val enrolled = jbody.getBoolean("enrolled")


                    person = PersonResponse(id,idpassport,nationality,firstname,middlename,surname,sex,data,dateofbirth,placeofbirth,occupation,kinname,kinphone,license,taxidno,phone,email,address,transactionid,receipt,operator,account,postcode,region,locality,regionid,localityid,category,enrolled)
                }
                if(person != null)
                    viewModel.personResponse(person)
            }
            override fun onError(error: IOException?) {
                mainViewModel.setProgress(StatusProgress(false,""))
                mainViewModel.showError(error!!)
            }

            override fun onServerError(serverResponseError: JSONObject?) {
                mainViewModel.setProgress(StatusProgress(false,""))
                if(serverResponseError != null)
                    mainViewModel.showError(Exception(serverResponseError.getJSONObject("content").getString("message")))
            }

            override fun onJSONException(responseFormatError: JSONException?) {
                mainViewModel.setProgress(StatusProgress(false,""))
                mainViewModel.showError(responseFormatError!!)
            }
        })
    }

    /**
     * Sends the captured templates with the person's id. It leaves the progress indicator alone
     * and ignores the response body. Success and every failure are reported through
     * mainViewModel.showError, success with a fixed message.
     */
    private fun verify(finger: VerifyRequest) {
        networkOps.verifyPerson(null, verifyRequestObject(finger), object : NetworkRespo {
            override fun onSuccess(response: String?) {
                mainViewModel.showError(Exception("Verification successful"))
            }
            override fun onError(error: IOException?) {
                mainViewModel.showError(error!!)
            }

            // As in the other requests, the message comes from "content" of the error body, and a
            // null body shows nothing.
            override fun onServerError(serverResponseError: JSONObject?) {
                if(serverResponseError != null)
                    mainViewModel.showError(Exception(serverResponseError.getJSONObject("content").getString("message")))
            }

            override fun onJSONException(responseFormatError: JSONException?) {
                mainViewModel.showError(responseFormatError!!)
            }
        })
    }

    companion object {
        /**
         * Returns a new fragment with no arguments. All state is set up later from the view models
         * in onCreateView.
         */
        fun newInstance(): VerifyFragment {
            return VerifyFragment()
        }
    }
}
