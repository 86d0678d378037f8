/*
 * Shows a member search screen. A name typed in the search field is sent through NetworkOps, the
 * enrolled matches are listed in a RecyclerView, and a chosen person's full record is fetched,
 * shown and handed on for editing. Views hold almost no state of their own: they react to LiveData
 * in a fragment-scoped UpdateViewModel and in the activity-scoped MainViewModel and
 * UpdateSummaryViewModel. Search results flow into viewModel.people, and a person emitted by
 * viewModel.person triggers fetchPersonDetails, whose result fills the detail views and the
 * summary view model. The update button then navigates with the NavController taken from
 * MainViewModel.
 */
package io.dallalin.bioreg.mining.ui.update

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import io.dallalin.bioreg.mining.Common
import io.dallalin.bioreg.mining.MainViewModel
import io.dallalin.bioreg.mining.R
import io.dallalin.bioreg.mining.data.adapter.PeopleAdapter
import io.dallalin.bioreg.mining.data.entity.Person
import io.dallalin.bioreg.mining.data.model.Area
import io.dallalin.bioreg.mining.data.model.PersonLister
import io.dallalin.bioreg.mining.data.model.StatusProgress
import io.dallalin.bioreg.mining.data.model.remote.PersonResponse
import io.dallalin.bioreg.mining.data.model.remote.SearchPersonRequest
import io.dallalin.bioreg.mining.language.Language
import io.dallalin.bioreg.mining.main.NetworkOps
import io.dallalin.bioreg.mining.main.NetworkRespo
import java.io.IOException
import org.json.JSONException
import org.json.JSONObject

/**
 * Its lateinit fields are filled by observers registered in componentInit, so they must be set
 * before any click or callback reads them: networkOps before a search or fetch, and mainController
 * before the list is built or the update button is pressed.
 */
class UpdateFragment : Fragment() {


    private lateinit var mainViewModel: MainViewModel
    private lateinit var networkOps: NetworkOps
    private lateinit var viewModel: UpdateViewModel
    /**
     * Holds the last list delivered by viewModel.people; the current adapter is built over the
     * same list.
     */
    private lateinit var peopleList: ArrayList<PersonLister>
    private lateinit var rcvPeople: RecyclerView
    private lateinit var rcvPeopleLm: RecyclerView.LayoutManager
    /**
     * Replaced by a new PeopleAdapter on each people emission rather than updated in place.
     */
    private lateinit var rcvPeopleAdapter: RecyclerView.Adapter<*>
    private var currentPerson: Person? = null
    private lateinit var updateSummaryViewModel: UpdateSummaryViewModel
    private lateinit var language: Language
    private lateinit var mainController: NavController

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // UpdateViewModel is scoped to this fragment, while the next two come from the activity,
        // so the person and area stored in UpdateSummaryViewModel can be read by other fragments
        // of the same activity.
        viewModel = ViewModelProvider(this).get(UpdateViewModel::class.java)
        updateSummaryViewModel =
            ViewModelProvider(requireActivity()).get(UpdateSummaryViewModel::class.java)
        mainViewModel = ViewModelProvider(requireActivity()).get(MainViewModel::class.java)

        val root = inflater.inflate(R.layout.fragment_update, container, false)
        // componentInit binds the views and registers every observer before the view is returned;
        // the observers get values once the view lifecycle starts.
        componentInit(root)
        return root
    }

    private fun componentInit(mainView: View){
        // The views are kept as local lateinit values; the observer lambdas and the search icon
        // listener capture them, so they stay reachable through those callbacks.
        lateinit var scrDetails: ScrollView
        lateinit var scrPeople: ScrollView
        lateinit var prgUpdate: ProgressBar
        lateinit var txtUpdate: TextView
        lateinit var btnUpdate: MaterialButton
        lateinit var etlUpdate: TextInputLayout
        lateinit var etUpdate: TextInputEditText
        lateinit var txtName: TextView
        lateinit var txtDob: TextView
        lateinit var txtSex: TextView
        lateinit var txtLicense: TextView
        lateinit var txtIdPass: TextView
        lateinit var txtPhone: TextView
        lateinit var txtNationality: TextView
        lateinit var txtRegion: TextView
        lateinit var txtLocality: TextView
        lateinit var txtOccupation: TextView
        lateinit var txtTin: TextView
        lateinit var txtPostCode: TextView
        lateinit var lblName: TextView
        lateinit var lblDob: TextView
        lateinit var lblSex: TextView
        lateinit var lblLicense: TextView
        lateinit var lblIdPass: TextView
        lateinit var lblPhone: TextView
        lateinit var lblNationality: TextView
        lateinit var lblRegion: TextView
        lateinit var lblLocality: TextView
        lateinit var lblOccupation: TextView
        lateinit var lblTin: TextView
        lateinit var lblPostCode: TextView
        lateinit var imgPerson: ImageView
        rcvPeopleLm = LinearLayoutManager(mainView.context)
        rcvPeople = mainView.findViewById(R.id.rcv_update_people)

        lblName = mainView.findViewById(R.id.lbl_update_name)
        lblDob = mainView.findViewById(R.id.lbl_update_dob)
        lblSex = mainView.findViewById(R.id.lbl_update_sex)
        lblLicense = mainView.findViewById(R.id.lbl_update_license)
        lblPhone = mainView.findViewById(R.id.lbl_update_phone)
        lblIdPass = mainView.findViewById(R.id.lbl_update_idpass)
        lblNationality = mainView.findViewById(R.id.lbl_update_country)
        lblRegion = mainView.findViewById(R.id.lbl_update_region)
        lblLocality = mainView.findViewById(R.id.lbl_update_locality)
        lblOccupation = mainView.findViewById(R.id.lbl_update_occupation)
        lblTin = mainView.findViewById(R.id.lbl_update_tin)
        lblPostCode = mainView.findViewById(R.id.lbl_update_postcode)
        btnUpdate = mainView.findViewById(R.id.btn_update)
        scrDetails = mainView.findViewById(R.id.scr_update_person)
        scrPeople = mainView.findViewById(R.id.scr_update_people)
        prgUpdate = mainView.findViewById(R.id.prg_update_status)
        imgPerson = mainView.findViewById(R.id.img_update)
        txtName = mainView.findViewById(R.id.txt_update_name)
        txtDob = mainView.findViewById(R.id.txt_update_dob)
        txtSex = mainView.findViewById(R.id.txt_update_sex)
        txtLicense = mainView.findViewById(R.id.txt_update_license)
        txtPhone = mainView.findViewById(R.id.txt_update_phone)
        txtIdPass = mainView.findViewById(R.id.txt_update_idpass)
        txtNationality = mainView.findViewById(R.id.txt_update_country)
        txtRegion = mainView.findViewById(R.id.txt_update_region)
        txtLocality = mainView.findViewById(R.id.txt_update_locality)
        txtOccupation = mainView.findViewById(R.id.txt_update_occupation)
        txtTin = mainView.findViewById(R.id.txt_update_tin)
        txtPostCode = mainView.findViewById(R.id.txt_update_postcode)
        txtUpdate = mainView.findViewById(R.id.txt_update_status)
         etlUpdate = mainView.findViewById(R.id.etl_update_search)
         etUpdate = mainView.findViewById(R.id.et_update_search)
        // A search starts only from the end icon of the search field, and it always searches by
        // name.
        etlUpdate.setEndIconOnClickListener{
            val searchStr = etUpdate.text.toString()
            // The emptiness check uses the trimmed text, so input of only spaces counts as empty.
            // The untrimmed text is what gets searched, so " Ama " is sent with its spaces.
            if(!"".equals(searchStr.trim(), true)){
                searchPerson(searchStr, "name")
            }
            else{
                mainViewModel.showError(Exception("Please enter a search value to continue"))
            }
        }
        //bind data and ops
        mainViewModel.mainController.observe(viewLifecycleOwner, Observer {
            mainController = it
        })
        // INVISIBLE rather than GONE keeps the space of the progress bar and status text in the
        // layout, so the screen does not shift when a request starts or ends.
        mainViewModel.progress.observe(viewLifecycleOwner, Observer {
            val visibility = if (it.show) View.VISIBLE else View.INVISIBLE
            txtUpdate.text = it.status
            prgUpdate.visibility = visibility
            txtUpdate.visibility = visibility
        })
        // The update button is shown and hidden together with the details scroll view.
        viewModel.showDetails.observe(viewLifecycleOwner, Observer {
            val showDetails = if (it) View.VISIBLE else View.INVISIBLE
            scrDetails.visibility = showDetails
            btnUpdate.visibility = showDetails
        })
        viewModel.showPeople.observe(viewLifecycleOwner, Observer {
            // GONE frees the list's space when it is hidden, unlike the INVISIBLE used for the
            // details above.
            val showPeople = if (it) View.VISIBLE else View.GONE
            scrPeople.visibility = showPeople
        })
        // Each emission, including the empty list set by init, builds a fresh adapter over the new
        // list. The adapter also gets viewModel, mainController and mainViewModel, plus the Select
        // label and Common.UPDATE_ACTION.
        viewModel.people.observe(viewLifecycleOwner, Observer {
            peopleList = it
            rcvPeopleAdapter = PeopleAdapter(it, viewModel, mainController, mainViewModel,"Select", Common.UPDATE_ACTION)
            rcvPeople.apply {
                // use this setting to
                // improve performance if you know that changes
                // in content do not change the layout size
                // of the RecyclerView
                setHasFixedSize(true)

                // use a linear layout manager
                layoutManager = rcvPeopleLm

                adapter = rcvPeopleAdapter
            }
        })

        viewModel.person.observe(viewLifecycleOwner, Observer {
            // fetchPersonDetails uses networkOps. A screen built again with a person still picked
            // gets here before the mainNetOps observer below, so the value is taken as it stands.
            // Each new person emission starts another fetch.
            mainViewModel.mainNetOps.value?.let { ops -> networkOps = ops }
            fetchPersonDetails(it.id)
        })
        // Fills the detail views from the fetched profile. The name joins first name, middle name
        // and surname through Common.getDisplayName with null as its fourth argument, and the
        // photo string becomes a bitmap through Common.stringToBitmap.
        viewModel.personResponse.observe(viewLifecycleOwner, Observer {
            txtName.text = Common.getDisplayName(it.firstname, it.middlename,it.surname,null)

            txtDob.text = it.dateofbirth
            txtSex.text = it.sex
            txtLicense.text = it.license
            txtPhone.text = it.phone
            txtIdPass.text = it.idpassport
            txtNationality.text = it.nationality
            txtRegion.text = it.region
            txtLocality.text = it.locality
            txtOccupation.text = it.occupation
            txtTin.text = it.taxidno
            txtPostCode.text = it.postcode
            imgPerson.setImageBitmap(Common.stringToBitmap(it.photo))
        })
        // Keeps networkOps current; searchPerson reads it directly, and the person observer above
        // reads the same LiveData.
        mainViewModel.mainNetOps.observe(viewLifecycleOwner, Observer {
            networkOps = it
        })
        // Labels and the search hint are resolved from string resource ids picked by the current
        // Language, so a language emission relabels the screen without rebuilding it.
        mainViewModel.language.observe(viewLifecycleOwner, Observer {language = it
            btnUpdate.text = requireActivity().getString(language.BTN_UPDATE())
            etlUpdate.hint =  requireActivity().getString(language.PLC_SEARCH_PERSON())
            lblName.text = requireActivity().getString(language.LBL_NAME())
            lblDob.text = requireActivity().getString(language.LBL_DOB())
            lblSex.text = requireActivity().getString(language.LBL_SEX())
            lblLicense.text = requireActivity().getString(language.LBL_LICENSE())
            lblPhone.text = requireActivity().getString(language.LBL_PHONE())
            lblIdPass.text = requireActivity().getString(language.LBL_ID_PASS())
            lblNationality.text = requireActivity().getString(language.LBL_NATIONALITY())
            lblRegion.text = requireActivity().getString(language.LBL_REGION())
            lblLocality.text = requireActivity().getString(language.LBL_LOCALITY())
            lblOccupation.text = requireActivity().getString(language.LBL_OCCUPATION())
            lblTin.text = requireActivity().getString(language.LBL_TIN())
            lblPostCode.text = requireActivity().getString(language.LBL_POST_CODE())
        })

        btnUpdate.setOnClickListener(updateClicks)
        init()
    }
    /**
     * Held as a property, so one listener instance is created with the fragment; it needs
     * mainController to have been set by its observer.
     */
    private val updateClicks = View.OnClickListener {
        mainController.navigate(R.id.nav_update_biodata)
    }
    /**
     * Runs at the end of every componentInit, so each new view starts with the details and the
     * list hidden, an empty list and no progress, even if the fragment-scoped view model kept
     * earlier values.
     */
    private fun init(){
        viewModel.showDetails(false)
        viewModel.showPeople(false)
        viewModel.people(arrayListOf<PersonLister>())
        mainViewModel.setProgress(StatusProgress(false,""))

    }

    /**
     * Searches by the given field type ("name" from the search icon). Failures are reported in a
     * dialog through showMessage, unlike fetchPersonDetails, which sends them to
     * mainViewModel.showError.
     */
    private fun searchPerson(value: String, type: String) {
        mainViewModel.setProgress(StatusProgress(true,"Searching for person $value..."))
        val searchRequest = SearchPersonRequest(type, value)
        networkOps.searchPerson(
            null,
            Common.searchRequestObject(searchRequest),
            object : NetworkRespo {
                override fun onSuccess(response: String?) {
                    // Progress is cleared first, so a null response ends the search silently with
                    // the spinner already hidden.
                    mainViewModel.setProgress(StatusProgress(false,""))
                    response ?: return
                    val jresp = JSONObject(response)
                    val jarr = jresp.getJSONArray("content")
                    var jbody: JSONObject
                    val people = arrayListOf<PersonLister>()

                    // only enrolled members are listed
                    for (jcount in jarr.length() downTo 1) {
                        jbody = jarr.getJSONObject(jcount - 1)
                        val id = jbody.getString("id")
                        val firstname = jbody.getString("firstname")
                        val middlename = jbody.getString("middlename")
                        val surname = jbody.getString("surname")
                        val sex = jbody.getString("sex")
                        val occupation: String = jbody.getString("occupation")
                        val enrolled: Boolean = jbody.getBoolean("enrolled")
                       val person = PersonLister(id, firstname, middlename, surname, sex, occupation, enrolled)
                        if (person.enrolled){
                            people.add(person)
                        }

                    }
                    // An empty content array and a result where nobody is enrolled both end here
                    // with the same error.
                    if(people.size==0) {mainViewModel.showError(Exception("Member not enrolled")) }
                    else{viewModel.people(people)
                        mainViewModel.logError(Exception(response))
                        viewModel.showPeople(true)
                    }

                }

                // Falls back to error.toString() when there is no localized message.
                override fun onError(error: IOException?) {
                    mainViewModel.setProgress(StatusProgress(false,""))
                    showMessage(error?.localizedMessage ?: error.toString())


                }

                // Reads the text from content.message of the server error body; with a null body,
                // only the progress is cleared.
                override fun onServerError(serverResponseError: JSONObject?) {
                    mainViewModel.setProgress(StatusProgress(false,""))
                    serverResponseError?.let {
                        val msg =
                            it.getJSONObject("content").getString("message")
                        showMessage(msg)
                    }

                }

                override fun onJSONException(responseFormatError: JSONException?) {
                    mainViewModel.setProgress(StatusProgress(false,""))
                    showMessage(responseFormatError?.localizedMessage!!)
                }
            })

    }

    /**
     * Fetches the full record for a person id. Only if the record comes back enrolled is it shown
     * and stored in the shared UpdateSummaryViewModel as a Person and an Area.
     */
    private fun fetchPersonDetails(value: String) {
        networkOps.fetchPersonDetails(value, null, object : NetworkRespo {
            override fun onSuccess(response: String?) {
                // Hides whatever the last setProgress call showed; this method does not show
                // progress itself.
                mainViewModel.setProgress(StatusProgress(false,""))
                response ?: return
                val jresp = JSONObject(response)
                val jarr = jresp.getJSONArray("content")
                var jbody: JSONObject
                var profile: PersonResponse? = null
                // profile is overwritten on each pass, and the loop runs backwards. With two
                // entries, index 1 is read first and index 0 last, so the first array entry is the
                // one kept. An empty array leaves profile null, and nothing is shown.
                for (jcount in jarr.length() downTo 1) {
                    jbody = jarr.getJSONObject(jcount - 1)
                    // The photo is a nested object; its data string becomes the imgdata passed to
                    // PersonResponse.
                    val photo: JSONObject = jbody.getJSONObject("photo")
                    val id: String = jbody.getString("id")
                    val idpassport: String = jbody.getString("idpassport")
                    val nationality: String = jbody.getString("nationality")
                    val firstname: String = jbody.getString("firstname")
                    val middlename: String = jbody.getString("middlename")
                    val surname: String = jbody.getString("surname")
                    val sex: String = jbody.getString("sex")
                    val imgdata: String = photo.getString("data")
                    val dateofbirth: String = jbody.getString("dateofbirth")
                    val placeofbirth: String = jbody.getString("placeofbirth")
                    val occupation: String = jbody.getString("occupation")
                    val kinname: String = jbody.getString("kinname")
                    val kinphone: String = jbody.getString("kinphone")
                    val license: String = jbody.getString("license")
                    val taxidno: String = jbody.getString("taxidno")
                    val phone: String = jbody.getString("phone")
                    val email: String = jbody.getString("email")
                    val address: String = jbody.getString("address")
                    val transactionid: String = jbody.getString("transactionid")
                    val receipt: String = jbody.getString("receipt")
                    val operator: String = jbody.getString("operator")
                    val account: String = jbody.getString("account")
                    val postcode: String = jbody.getString("postcode")
                    val region: String = jbody.getString("region")
                    val locality: String = jbody.getString("locality")
                    val regionid: Int = jbody.getInt("regionid")
                    val localityid: Int = jbody.getInt("localityid")
                    val category: String = jbody.getString("category")
                    val enrolled: Boolean = jbody.getBoolean("enrolled")
                    profile = PersonResponse(
                        id,
                        idpassport,
                        nationality,
                        firstname,
                        middlename,
                        surname,
                        sex,
                        imgdata,
                        dateofbirth,
                        placeofbirth,
                        occupation,
                        kinname,
                        kinphone,
                        license,
                        taxidno,
                        phone,
                        email,
                        address,
                        transactionid,
                        receipt,
                        operator,
                        account,
                        postcode,
                        region,
                        locality,
                        regionid,
                        localityid,
                        category,
                        enrolled
                    )

                }
                // A record that is not enrolled is only logged under Common.SYSTAG, so the details
                // and the summary keep their previous values.
                profile?.let{if (it.enrolled){
                    viewModel.personResponse(it)
                    // dateofbirth is parsed into a date by Common.stringToDate for the Person. The
                    // region and locality ids go into both the Person and the separate Area, which
                    // also carries their names.
                    updateSummaryViewModel.setPerson(Person(
                        it.id, it.transactionid, it.receipt, it.account,
                        it.operator, it.firstname, it.middlename,
                        it.surname, it.sex, Common.stringToDate(it.dateofbirth)!!,
                        it.placeofbirth, it.occupation, it.kinname,
                        it.kinphone, it.license, it.taxidno,
                        it.phone, it.email, it.address, it.postcode,
                        it.regionId, it.localityId, it.nationality, it.idpassport
                    ))
                    updateSummaryViewModel.setArea(Area(it.regionId, it.region, it.localityId, it.locality))
                }

                    else Log.w(Common.SYSTAG, "person not enrolled") }

            }

            // Fetch errors go to mainViewModel.showError rather than to the dialog used by
            // searchPerson.
            override fun onError(error: IOException?) {
                mainViewModel.setProgress(StatusProgress(false,""))
                mainViewModel.showError(error!!)
            }

            // Like the search path, takes the text from content.message and does nothing more when
            // the body is null.
            override fun onServerError(serverResponseError: JSONObject?) {
                mainViewModel.setProgress(StatusProgress(false,""))
                serverResponseError?.let {
                    val msg =
                        it.getJSONObject("content").getString("message")
                    mainViewModel.showError(Exception(msg))
                }

            }

            override fun onJSONException(responseFormatError: JSONException?) {
                mainViewModel.setProgress(StatusProgress(false,""))
                mainViewModel.showError(responseFormatError!!)

            }
        })

    }


    /**
     * Posts to the activity's UI thread, so it can be called from network callbacks on any thread.
     * The dialog can be cancelled, and its single Ok button just closes it.
     */
    private fun showMessage(message: String) {
        requireActivity().runOnUiThread {
            MaterialAlertDialogBuilder(requireActivity())
                .setTitle("Member Search")
                .setMessage(message)
                .setCancelable(true)
                .setIcon(ResourcesCompat.getDrawable(resources, R.drawable.ic_user, null))
                .setPositiveButton("Ok", null)
                .show()
        }
    }

}
