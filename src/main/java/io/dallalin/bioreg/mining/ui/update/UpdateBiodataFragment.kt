/*
 * Shows the biodata of a person held in an activity-scoped summary view model, lets the user edit
 * it, and passes it to the next screen. Text fields feed a fragment-scoped view model through one
 * shared text watcher. Each of that view model's LiveData values is observed back here, trimmed
 * and written into currentPerson, and then checkPerson decides whether Next is enabled. Country
 * and region lists come from the main view model, and picking a region starts a locality query for
 * that region. Next stores the person and any newly chosen area, Back resets the stored person to
 * a blank record, and the date button opens a picker bounded by today's date.
 */
package io.dallalin.bioreg.mining.ui.update

import android.app.DatePickerDialog
import android.icu.text.SimpleDateFormat
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.DatePicker
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import io.dallalin.bioreg.mining.Common
import io.dallalin.bioreg.mining.MainViewModel
import io.dallalin.bioreg.mining.R
import io.dallalin.bioreg.mining.data.adapter.CountryAdapter
import io.dallalin.bioreg.mining.data.adapter.LocalityAdapter
import io.dallalin.bioreg.mining.data.adapter.RegionAdapter
import io.dallalin.bioreg.mining.data.entity.Country
import io.dallalin.bioreg.mining.data.entity.Locality
import io.dallalin.bioreg.mining.data.entity.Person
import io.dallalin.bioreg.mining.data.entity.Region
import io.dallalin.bioreg.mining.data.model.Area
import io.dallalin.bioreg.mining.data.model.db.CountryViewModel
import io.dallalin.bioreg.mining.data.model.db.LocalityViewModel
import io.dallalin.bioreg.mining.data.model.db.RegionViewModel
import io.dallalin.bioreg.mining.language.Language
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * currentPerson is the one record that every field observer changes in place. It is a fragment
 * field, so it outlives the view, while every observer here is tied to viewLifecycleOwner and is
 * removed with each view.
 */
class UpdateBiodataFragment : Fragment() {

    /**
     * Scoped to this fragment by ViewModelProvider(this), so its LiveData values are not shared
     * with other screens. The other view models are fetched from the activity and are shared.
     */
    lateinit var viewModel: UpdateBiodataViewModel
    /**
     * These three adapters are replaced each time their list or query delivers. Click listeners
     * read the field when the click happens, so a position is always looked up in the adapter last
     * installed.
     */
    var countriesAdapter: CountryAdapter? = null
    var regionsAdapter: RegionAdapter? = null
    var localityAdapter: LocalityAdapter? = null
    private lateinit var updateSummaryViewModel: UpdateSummaryViewModel
    var currentPerson: Person? = null
    private lateinit var mainViewModel: MainViewModel
    private lateinit var countryViewModel: CountryViewModel
    private var country: Country? = null
    private lateinit var regionViewModel: RegionViewModel
    lateinit var localityViewModel: LocalityViewModel
    /**
     * region and locality hold only picks made on this screen, not the ids loaded with the person.
     * checkPerson and the Next button use them to tell whether a new area was chosen.
     */
    private var region: Region? = null
    private var locality: Locality? = null
    private lateinit var mainController: NavController

    companion object {
        fun newInstance() =
            UpdateBiodataFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Every view model is fetched before componentInit because componentInit observes all of
        // them. Calling it first would read uninitialised lateinit properties.
        viewModel =
            ViewModelProvider(this).get(UpdateBiodataViewModel::class.java)
        mainViewModel =
            ViewModelProvider(requireActivity()).get(MainViewModel::class.java)
        updateSummaryViewModel =
            ViewModelProvider(requireActivity()).get(UpdateSummaryViewModel::class.java)
        countryViewModel = ViewModelProvider(requireActivity()).get(CountryViewModel::class.java)
        regionViewModel = ViewModelProvider(requireActivity()).get(RegionViewModel::class.java)
        localityViewModel = ViewModelProvider(requireActivity()).get(LocalityViewModel::class.java)
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val view = inflater.inflate(R.layout.fragment_update_biodata, container, false)

        componentInit(view)
        return view
    }

    /**
     * Looks up every widget once and wires three flows. Person LiveData fills the widgets. Widget
     * edits go through BioTexts into the fragment view model. View-model values come back into
     * currentPerson, followed by a fresh Next check.
     */
    private fun componentInit(mainView: View) {
        // Backs the occupation dropdown with the fixed Common.occupation list. The occupation
        // click listener further down reads entries by position from whatever adapter the dropdown
        // holds.
        val occupationsAdapter =
            ArrayAdapter(requireActivity(), R.layout.dropdown_itme, Common.occupation)
        val btnNext = mainView.findViewById<MaterialButton>(R.id.btn_update_bio_next)
        val btnBack = mainView.findViewById<MaterialButton>(R.id.btn_update_bio_back)
        val btnDob = mainView.findViewById<MaterialButton>(R.id.imbtn_update_bio_dob)
        val txtDob = mainView.findViewById<TextView>(R.id.txt_update_bio_dob)
        val etlFname = mainView.findViewById<TextInputLayout>(R.id.etl_update_bio_fname)
        val etlMname = mainView.findViewById<TextInputLayout>(R.id.etl_update_bio_mname)
        val etlSname = mainView.findViewById<TextInputLayout>(R.id.etl_update_bio_sname)
        val etlCountry = mainView.findViewById<TextInputLayout>(R.id.etl_update_bio_country)
        val etlRegion = mainView.findViewById<TextInputLayout>(R.id.etl_update_bio_region)
        val etlLocality = mainView.findViewById<TextInputLayout>(R.id.etl_update_bio_locality)
        val etlPob = mainView.findViewById<TextInputLayout>(R.id.etl_update_bio_pob)
        val etlKinname = mainView.findViewById<TextInputLayout>(R.id.etl_update_bio_kinname)
        val etlKinphone = mainView.findViewById<TextInputLayout>(R.id.etl_update_bio_kinphone)
        val etlIdPass = mainView.findViewById<TextInputLayout>(R.id.etl_update_bio_idpass)
        val etlTaxid = mainView.findViewById<TextInputLayout>(R.id.etl_update_bio_tin)
        val etlLicense = mainView.findViewById<TextInputLayout>(R.id.etl_update_bio_license)
        val etlOccupation = mainView.findViewById<TextInputLayout>(R.id.etl_update_bio_occupation)
        val etlPhone = mainView.findViewById<TextInputLayout>(R.id.etl_update_bio_phone)
        val etlEmail = mainView.findViewById<TextInputLayout>(R.id.etl_update_bio_email)
        val etlPostcode = mainView.findViewById<TextInputLayout>(R.id.etl_update_bio_postcode)
        val etlAddress = mainView.findViewById<TextInputLayout>(R.id.etl_update_bio_address)

        val etFname = mainView.findViewById<TextInputEditText>(R.id.et_update_bio_fname)
        val etMname = mainView.findViewById<TextInputEditText>(R.id.et_update_bio_mname)
        val etSname = mainView.findViewById<TextInputEditText>(R.id.et_update_bio_sname)
        val etIDPass = mainView.findViewById<TextInputEditText>(R.id.et_update_bio_idpass)
        val etLicense = mainView.findViewById<TextInputEditText>(R.id.et_update_bio_license)
        val etTin = mainView.findViewById<TextInputEditText>(R.id.et_update_bio_tin)
        val etKinphone = mainView.findViewById<TextInputEditText>(R.id.et_update_bio_kinphone)
        val etKinname = mainView.findViewById<TextInputEditText>(R.id.et_update_bio_kinname)
        val etPhone = mainView.findViewById<TextInputEditText>(R.id.et_update_bio_phone)
        val etEmail = mainView.findViewById<TextInputEditText>(R.id.et_update_bio_email)
        val etPob = mainView.findViewById<TextInputEditText>(R.id.et_update_bio_pob)
        val etPostcode = mainView.findViewById<TextInputEditText>(R.id.et_update_bio_postcode)
        val etAddress = mainView.findViewById<TextInputEditText>(R.id.et_update_bio_address)

        val rdgSex = mainView.findViewById<RadioGroup>(R.id.rdg_update_bio_sex)
        val actOccupation =
            mainView.findViewById<AutoCompleteTextView>(R.id.act_update_bio_occupation)
        val actNationality =
            mainView.findViewById<AutoCompleteTextView>(R.id.act_update_bio_nationality)
        val actLocality =
            mainView.findViewById<AutoCompleteTextView>(R.id.act_update_bio_locality)
        val actRegion =
            mainView.findViewById<AutoCompleteTextView>(R.id.act_update_bio_region)

        // Each new controller value replaces the stored one. Next and Back both navigate with the
        // latest controller received.
        mainViewModel.mainController
            .observe(viewLifecycleOwner, object : Observer<NavController> {
                override fun onChanged(controller: NavController) {
                    mainController = controller
                }

            })

        // Relabels the buttons, radio buttons, date label and hints whenever the language changes,
        // and a null language leaves the current labels. Each Language getter is passed to
        // getString, so it yields a string resource id.
        mainViewModel.language.observe(viewLifecycleOwner, object : Observer<Language> {
            override fun onChanged(it: Language?) {
                if (it != null) {
                    btnBack.text = requireActivity().getString(it.BTN_BACK())
                    btnNext.text = requireActivity().getString(it.BTN_NEXT())
                    requireView().findViewById<RadioButton>(R.id.rdb_update_bio_female)
                        .text = requireActivity().getString(it.LBL_FEMALE())
                    requireView().findViewById<RadioButton>(R.id.rdb_update_bio_male)
                        .text = requireActivity().getString(it.LBL_MALE())
                    txtDob.text = requireActivity().getString(it.LBL_DOB())
                    etlFname.hint = requireActivity().getString(it.LBL_FNAME())
                    etlMname.hint = requireActivity().getString(it.LBL_MNAME())
                    etlSname.hint = requireActivity().getString(it.LBL_SNAME())
                    etlCountry.hint = requireActivity().getString(it.LBL_NATIONALITY())
                    etlRegion.hint = requireActivity().getString(it.LBL_REGION())
                    etlLocality.hint = requireActivity().getString(it.LBL_LOCALITY())
                    etlPob.hint = requireActivity().getString(it.LBL_POB())
                    etlKinname.hint = requireActivity().getString(it.LBL_KINNAME())
                    etlKinphone.hint = requireActivity().getString(it.LBL_KINPHONE())
                    etlIdPass.hint = requireActivity().getString(it.LBL_ID_PASS())
                    etlTaxid.hint = requireActivity().getString(it.LBL_TIN())
                    etlLicense.hint = requireActivity().getString(it.LBL_LICENSE())
                    etlOccupation.hint = requireActivity().getString(it.LBL_OCCUPATION())
                    etlPhone.hint = requireActivity().getString(it.LBL_PHONE())
                    etlEmail.hint = requireActivity().getString(it.LBL_EMAIL())
                    etlPostcode.hint = requireActivity().getString(it.LBL_POST_CODE())
                    etlAddress.hint = requireActivity().getString(it.LBL_ADDRESS())
                }
            }
        })


        // setText on each edit field fires its BioTexts watcher, so every loaded value also
        // travels through the fragment view model and is written back, trimmed, by the field
        // observers below. The person must be non-null, since the first dereference uses !!. The
        // occupation, nationality, region and locality fields have no watcher, so setting
        // actOccupation here does not pass through getOccupation.
        updateSummaryViewModel.person.observe(viewLifecycleOwner, object : Observer<Person> {
            override fun onChanged(it: Person?) {
                currentPerson = it
                etFname.setText(currentPerson!!.firstName)
                etMname.setText(currentPerson!!.middleName)
                etSname.setText(currentPerson!!.surName)
                etIDPass.setText(currentPerson!!.idPassport)
                etLicense.setText(currentPerson!!.licenseNo)
                etTin.setText(currentPerson!!.taxID)
                etKinphone.setText(currentPerson!!.kinPhone)
                etKinname.setText(currentPerson!!.kinName)
                etPhone.setText(currentPerson!!.phone)
                etEmail.setText(currentPerson!!.email)
                etPob.setText(currentPerson!!.placeOfBirth)
                etPostcode.setText(currentPerson!!.postCode)
                etAddress.setText(currentPerson!!.address)

                txtDob.text = Common.dateToString(currentPerson!!.dateOfBirth)!!

                // Checking a radio button calls sexRadio, which sets isMale and so rewrites sex as
                // exactly Common.MALE or Common.FEMALE. A value matching neither checks no button
                // and is kept as loaded.
                if (currentPerson!!.sex!!.trim().equals(Common.MALE, ignoreCase = true))
                    rdgSex.check(R.id.rdb_update_bio_male)
                else if (currentPerson!!.sex!!.trim()
                        .equals(Common.FEMALE, ignoreCase = true)
                )
                    rdgSex.check(R.id.rdb_update_bio_female)
                actOccupation.setText(currentPerson!!.occupation)


            }

        })

        // Each field observer from here on follows the same pattern: write the trimmed value into
        // currentPerson, then recompute Next. They dereference currentPerson with !!, so they
        // depend on the person having been delivered before any field value arrives.
        viewModel.getFname().observe(viewLifecycleOwner, object : Observer<String> {
            override fun onChanged(it: String) {
                currentPerson!!.firstName = it.trim()
                viewModel.setShowNext(checkPerson())
            }
        })


        viewModel.getMname().observe(viewLifecycleOwner, object : Observer<String> {
            override fun onChanged(it: String) {
                currentPerson!!.middleName = it.trim()
                viewModel.setShowNext(checkPerson())

            }
        })

        viewModel.getSname().observe(viewLifecycleOwner, object : Observer<String> {
            override fun onChanged(it: String) {
                currentPerson!!.surName = it.trim()
                viewModel.setShowNext(checkPerson())

            }
        })

        viewModel.getIdpass().observe(viewLifecycleOwner, object : Observer<String> {
            override fun onChanged(it: String) {
                currentPerson!!.idPassport = it.trim()
                viewModel.setShowNext(checkPerson())

            }
        })

        viewModel.getLicense().observe(viewLifecycleOwner, object : Observer<String> {
            override fun onChanged(it: String) {
                currentPerson!!.licenseNo = it.trim()
                viewModel.setShowNext(checkPerson())

            }
        })

        viewModel.getTin().observe(viewLifecycleOwner, object : Observer<String> {
            override fun onChanged(it: String) {
                currentPerson!!.taxID = it.trim()
                viewModel.setShowNext(checkPerson())
            }
        })

        viewModel.getKinphone().observe(viewLifecycleOwner, object : Observer<String> {
            override fun onChanged(it: String) {
                currentPerson!!.kinPhone = it.trim()
                viewModel.setShowNext(checkPerson())
            }
        })

        viewModel.getKinname().observe(viewLifecycleOwner, object : Observer<String> {
            override fun onChanged(it: String) {
                currentPerson!!.kinName = it.trim()
                viewModel.setShowNext(checkPerson())
            }
        })

        viewModel.getPhone().observe(viewLifecycleOwner, object : Observer<String> {
            override fun onChanged(it: String) {
                currentPerson!!.phone = it.trim()
                viewModel.setShowNext(checkPerson())
            }
        })

        viewModel.getEmail().observe(viewLifecycleOwner, object : Observer<String> {
            override fun onChanged(it: String) {
                currentPerson!!.email = it.trim()
                viewModel.setShowNext(checkPerson())
            }
        })

        viewModel.getPob().observe(viewLifecycleOwner, object : Observer<String> {
            override fun onChanged(it: String) {
                currentPerson!!.placeOfBirth = it.trim()
                viewModel.setShowNext(checkPerson())
            }
        })

        viewModel.getPostcode().observe(viewLifecycleOwner, object : Observer<String> {
            override fun onChanged(it: String) {
                currentPerson!!.postCode = it.trim()
                viewModel.setShowNext(checkPerson())
            }
        })

        viewModel.getAddress().observe(viewLifecycleOwner, object : Observer<String> {
            override fun onChanged(it: String) {
                currentPerson!!.address = it.trim()
                viewModel.setShowNext(checkPerson())
            }
        })

        // Maps a sex string to isMale. Only Common.MALE, ignoring case and surrounding spaces,
        // gives true. Common.FEMALE and any other text give false, so an unknown value ends up
        // stored as female by the isMale observer.
        viewModel.getSex().observe(viewLifecycleOwner, object : Observer<String> {
            override fun onChanged(it: String) {
                val isMale = if (Common.MALE.equals(
                        it.trim(),
                        ignoreCase = true
                    )
                ) true else if (Common.FEMALE.equals(it.trim(), ignoreCase = true)) false
                else false
                viewModel.setIsMale(isMale)
            }
        })

        // The string arrives from updateDate in yyyy/MM/dd form. stringToDate must return a date
        // or the !! throws, and the same text is shown in the date label.
        viewModel.getDob().observe(viewLifecycleOwner, object : Observer<String> {
            override fun onChanged(it: String) {
                currentPerson!!.dateOfBirth = Common.stringToDate(it)!!
                txtDob.text = it
                viewModel.setShowNext(checkPerson())
            }
        })

        // Fed both by sexRadio and by the getSex mapping above, so sex is only ever written here
        // as one of the two constants.
        viewModel.isMale().observe(viewLifecycleOwner, object : Observer<Boolean> {
            override fun onChanged(it: Boolean) {
                currentPerson!!.sex = if (it) Common.MALE else Common.FEMALE
                viewModel.setShowNext(checkPerson())
            }

        })

        // Next's enabled state follows only this LiveData. Every path that changes a required
        // field therefore ends by calling setShowNext(checkPerson()).
        viewModel.getShowNext().observe(viewLifecycleOwner, ShowNextObserver(btnNext))

        viewModel.getNationality()
            .observe(viewLifecycleOwner, object : Observer<Country> {
                override fun onChanged(it: Country) {
                    country = it
                    // nationality stores the country's demonym, not its name, and the dropdown
                    // text is set to that demonym too.
                    currentPerson!!.nationality = it.demonym!!.trim()
                    actNationality.setText(currentPerson!!.nationality)
                    viewModel.setShowNext(checkPerson())
                }
            })

        // A miner gets license Common.NA and a disabled license field. A mine owner gets an empty,
        // enabled field, and that empty text goes back through BioTexts into licenseNo, which
        // keeps Next disabled until a licence is typed. Any other occupation leaves the license
        // field as it is.
        viewModel.getOccupation().observe(viewLifecycleOwner, object : Observer<String> {
            override fun onChanged(it: String) {
                currentPerson!!.occupation = it.trim()
                if (currentPerson!!.occupation.equals(Common.MINER, true)) {
                    etLicense.setText(Common.NA)
                    etLicense.isEnabled = false
                    currentPerson!!.licenseNo = Common.NA
                    viewModel.setLicense(Common.NA)
                } else if (currentPerson!!.occupation.equals(Common.MINE_OWNER, true)) {
                    etLicense.setText("")
                    etLicense.isEnabled = true
                }
                viewModel.setShowNext(checkPerson())
            }
        })
        viewModel.getRegion()
            .observe(viewLifecycleOwner, object : Observer<Region> {
                override fun onChanged(it: Region) {
                    region = it
                    // regionId comes from the picked region, and localityId keeps its old value.
                    // checkPerson's region-without-locality case holds Next off until a locality
                    // is picked.
                    currentPerson!!.regionId = it.id
                    // A locality of another region no longer applies; one of this region is picked.
                    if (locality?.regionId != it.id) { locality = null; actLocality.setText("", false) }
                    actRegion.setText(it.region)
                    viewModel.setShowNext(checkPerson())
                }
            })
        viewModel.getLocality()
            .observe(viewLifecycleOwner, object : Observer<Locality> {
                override fun onChanged(it: Locality) {
                    locality = it
                    // localityId is written from the pick. Once both region and locality are set
                    // here, Next also stores them as a new Area.
                    currentPerson!!.localityId = it.localityId
                    actLocality.setText(it.locality)
                    viewModel.setShowNext(checkPerson())
                }
            })

        // Both list observers are separate classes that hold the fragment and rebuild their
        // adapters on every new list.
        mainViewModel.countries
            .observe(viewLifecycleOwner, CountriesObserver(this, actNationality))

        mainViewModel.regions
            .observe(viewLifecycleOwner, RegionsObserver(this, actRegion, actLocality))

        actOccupation.onItemClickListener =
            object : AdapterView.OnItemClickListener {
                override fun onItemClick(
                    parent: AdapterView<*>?, view: View?,
                    position: Int, id: Long
                ) {
                    // This writes the occupation directly and then through the view model. The
                    // occupation observer repeats the write and applies the licence rules.
                    // position counts the rows shown, which typing filters.
                    currentPerson!!.occupation = parent!!.getItemAtPosition(position) as String
                    viewModel.setOccupation(currentPerson!!.occupation)
                }
            }

        // A single listener serves Next, Back and the date button and dispatches on the view id.
        btnNext.setOnClickListener(bioClicks)
        btnBack.setOnClickListener(bioClicks)
        btnDob.setOnClickListener(bioClicks)
        rdgSex.setOnCheckedChangeListener(sexRadio)

        actOccupation.setAdapter(occupationsAdapter)


        // Only these thirteen edit fields get a BioTexts watcher. Each watcher forwards its
        // field's full text to the view-model setter that matches the field id.
        etFname.addTextChangedListener(
            BioTexts(
                etFname
            )
        )
        etMname.addTextChangedListener(
            BioTexts(
                etMname
            )
        )
        etSname.addTextChangedListener(
            BioTexts(
                etSname
            )
        )

        etPob.addTextChangedListener(
            BioTexts(
                etPob
            )
        )

        etLicense.addTextChangedListener(
            BioTexts(
                etLicense
            )
        )

        etEmail.addTextChangedListener(
            BioTexts(
                etEmail
            )
        )

        etPhone.addTextChangedListener(
            BioTexts(
                etPhone
            )
        )

        etAddress.addTextChangedListener(
            BioTexts(
                etAddress
            )
        )

        etPostcode.addTextChangedListener(
            BioTexts(
                etPostcode
            )
        )

        etKinname.addTextChangedListener(
            BioTexts(
                etKinname
            )
        )

        etKinphone.addTextChangedListener(
            BioTexts(
                etKinphone
            )
        )

        etTin.addTextChangedListener(
            BioTexts(
                etTin
            )
        )

        etIDPass.addTextChangedListener(
            BioTexts(
                etIDPass
            )
        )

        // Sets Next's first state. While currentPerson has not been delivered, checkPerson returns
        // false, so Next starts disabled.
        viewModel.setShowNext(checkPerson())

    }

    /**
     * afterTextChanged is the only callback used, so each edit sends the whole resulting text,
     * untrimmed, and the observers trim it. The when matches the watched field's id, so a watcher
     * attached to any other field sends nothing.
     */
    private inner class BioTexts(private val text: TextInputEditText) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(s: Editable?) {
            when (text.id) {
                R.id.et_update_bio_fname -> {
                    viewModel.setFName(s.toString())
                }
                R.id.et_update_bio_mname -> {
                    viewModel.setMName(s.toString())
                }
                R.id.et_update_bio_sname -> {
                    viewModel.setSName(s.toString())
                }
                R.id.et_update_bio_pob -> {
                    viewModel.setPob(s.toString())
                }
                R.id.et_update_bio_license -> {
                    viewModel.setLicense(s.toString())
                }
                R.id.et_update_bio_postcode -> {
                    viewModel.setPostCode(s.toString())
                }
                R.id.et_update_bio_address -> {
                    viewModel.setAddress(s.toString())
                }
                R.id.et_update_bio_email -> {
                    viewModel.setEmail(s.toString())
                }
                R.id.et_update_bio_phone -> {
                    viewModel.setPhone(s.toString())
                }
                R.id.et_update_bio_idpass -> {
                    viewModel.setIDPass(s.toString())
                }
                R.id.et_update_bio_tin -> {
                    viewModel.setTin(s.toString())
                }
                R.id.et_update_bio_kinname -> {
                    viewModel.setKinName(s.toString())
                }
                R.id.et_update_bio_kinphone -> {
                    viewModel.setKinPhone(s.toString())
                }

            }
        }

    }

    private class ShowNextObserver(private val btnNext: MaterialButton) : Observer<Boolean> {
        override fun onChanged(show: Boolean) {
            btnNext.isEnabled = show
        }
    }

    /**
     * Each new country list replaces the adapter and the click listener. A click maps its position
     * through countriesAdapter as it stands at click time.
     */
    private class CountriesObserver(
        private val fragment: UpdateBiodataFragment,
        private val actNationality: AutoCompleteTextView
    ) : Observer<List<Country>> {
        override fun onChanged(countries: List<Country>) {
            fragment.countriesAdapter =
                CountryAdapter(fragment.requireActivity(), R.layout.dropdown_itme, countries)
            actNationality.setAdapter(fragment.countriesAdapter)
            actNationality.setOnItemClickListener { _, _, position, _ ->
                fragment.viewModel.setNationality(fragment.countriesAdapter!!.getItem(position)!!)
            }
        }
    }

    private class RegionsObserver(
        private val fragment: UpdateBiodataFragment,
        private val actRegion: AutoCompleteTextView,
        private val actLocality: AutoCompleteTextView
    ) : Observer<List<Region>> {
        /**
         * localityQuery lives in this observer instance, so it survives new region lists. That
         * lets the next region pick detach every observer of the previous query before a new one
         * starts.
         */
        private var localityQuery: LiveData<List<Locality>>? = null
        /**
         * Each region list rebuilds the region adapter and installs both click listeners again.
         */
        override fun onChanged(regions: List<Region>) {
            fragment.regionsAdapter =
                RegionAdapter(fragment.requireActivity(), R.layout.dropdown_itme, regions)
            actRegion.setAdapter(fragment.regionsAdapter)
            actRegion.setOnItemClickListener { _, _, position, _ ->
                val selected = fragment.regionsAdapter!!.getItem(position)!!
                fragment.viewModel.setRegion(selected)
                // load the localities of the chosen region; the last region's query stops
                localityQuery?.removeObservers(fragment.viewLifecycleOwner)
                // selected.id must be non-null. Each time this query emits, its result replaces
                // localityAdapter, for as long as this region stays the latest pick.
                localityQuery = fragment.localityViewModel.searchByRegionId(selected.id!!)
                localityQuery!!.observe(fragment.viewLifecycleOwner, Observer<List<Locality>> { localities ->
                        fragment.localityAdapter = LocalityAdapter(
                            fragment.requireActivity(),
                            R.layout.dropdown_itme,
                            localities
                        )
                        actLocality.setAdapter(fragment.localityAdapter)
                    })
            }
            // Reads localityAdapter at click time. The query above sets it in the same step that
            // gives actLocality an adapter.
            actLocality.setOnItemClickListener { _, _, position, _ ->
                fragment.viewModel.setLocality(fragment.localityAdapter!!.getItem(position)!!)
            }
        }
    }

    /**
     * This is a property, so it is built during construction, before cal and dateSetListener. That
     * works because the lambda reads them only when a click arrives, after all properties are
     * initialised.
     */
    private val bioClicks = View.OnClickListener {
        when (it.id) {
            R.id.btn_update_bio_next -> {
                // Next depends on mainController having been delivered, or the lateinit throws.
                // The person and area go into the activity-scoped summary view model so the next
                // screen can read them; the area is replaced only when both were picked here.
                updateSummaryViewModel.setPerson(currentPerson!!)
                // If the area was not changed here, the summary view model keeps the area it
                // already holds. A region picked without a locality keeps Next disabled through
                // checkPerson.
                if (region != null && locality != null) updateSummaryViewModel.setArea(
                    Area(
                        region!!.id!!, region!!.region!!,
                        locality!!.localityId!!, locality!!.locality!!
                    )
                )
                mainController.navigate(R.id.nav_update_photo)
            }

            R.id.imbtn_update_bio_dob -> {
                // The picker opens on cal. cal starts at the current time and then holds the last
                // date set, so reopening the picker shows the previous choice.
                val dpd = DatePickerDialog(
                    requireActivity(),
                    dateSetListener,
                    cal.get(Calendar.YEAR),
                    cal.get(Calendar.MONTH),
                    cal.get(Calendar.DAY_OF_MONTH)
                )

                // Year, month and day are read from today. If this year is Y, the picker allows
                // dates between year Y-100 and year Y-18.
                val today = Date()
                val dateYear = Calendar.getInstance().get(Calendar.YEAR)
                // java.util.Date.getMonth is zero-based, so adding 1 gives the calendar month used
                // in the date strings, and getDate is the day of the month. Example: on day 5 of
                // the third month of year Y, maxDate is parsed from Y-18 followed by /3/5, and
                // minDate from Y-100 followed by /3/5.
                val dateMonth =today.month + 1
                val dateDay=today.date
                // These three lines only print the computed dates to standard error.
                System.err.println("CURRENT DATE: $dateYear/$dateMonth/$dateDay")
                System.err.println("MAx DATE: ${dateYear - 18}/${dateMonth}/${dateDay}")
                System.err.println("MIN DATE: ${dateYear - 100}/${dateMonth}/${dateDay}")

                val maxDate = Common.stringToDate("${dateYear - 18}/${dateMonth}/${dateDay}")
                val minDate = Common.stringToDate("${dateYear - 100}/${dateMonth}/${dateDay}")
                // Both bounds must parse, or the !! throws before the dialog is shown. The picker
                // takes them as epoch milliseconds.
                dpd.datePicker.minDate = minDate!!.time
                dpd.datePicker.maxDate = maxDate!!.time
                dpd.show()
            }
            R.id.btn_update_bio_back -> {
                // Back replaces the shared person with a blank record dated now, with zero region
                // and locality ids. Anything observing the summary view model receives this record
                // instead of the edited data. The positional arguments follow Person's constructor
                // order.
                updateSummaryViewModel.setPerson(
                    Person(
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        Date(),
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        0,
                        0,
                        "",
                        ""
                    )
                )
                mainController.navigate(R.id.nav_update)
            }
        }
    }

    /**
     * Fires on user taps and on rdgSex.check from the person observer. Any id other than the two
     * buttons is ignored.
     */
    private val sexRadio = RadioGroup.OnCheckedChangeListener { _, checkedId ->
        when (checkedId) {
            R.id.rdb_update_bio_female -> {
                viewModel.setIsMale(false)
            }
            R.id.rdb_update_bio_male -> {
                viewModel.setIsMale(true)
            }
        }
    }

    // true only when every required field of the person is filled in
    private fun checkPerson(): Boolean {
        // A null person counts as incomplete.
        val person = currentPerson ?: return false
        // Each required value is checked for null or blank after trimming, and a null from
        // dateToString also counts as missing. The ids are turned into strings, which are never
        // blank, so regionId never blocks Next and localityId blocks it only in the
        // region-without-locality case. Example: a region is picked and the locality cleared, so
        // the entry is "", anyMissing is true, false is returned and setValues is skipped.
        val anyMissing = arrayOf(
            person.firstName,
            person.surName,
            person.sex,
            Common.dateToString(person.dateOfBirth),
            person.nationality,
            person.idPassport,
            person.occupation,
            person.licenseNo,
            person.taxID,
            person.phone,
            if (region != null && locality == null) "" else person.localityId.toString(),
            person.regionId.toString()
        ).any { it == null || it.trim().equals("", ignoreCase = true) }

        // setValues runs only for a complete person and changes only optional fields, so it never
        // changes the result, and it repeats on every later complete check. The edit fields keep
        // showing empty text, and only currentPerson holds Common.NA.
        if (!anyMissing) {
            setValues()
        }
        return !anyMissing
    }

    /**
     * Replaces blank optional fields in currentPerson with Common.NA, and each of them must be
     * non-null for the !! calls. A later edit of such a field overwrites NA through its observer,
     * and a field made blank again becomes NA on the next complete check.
     */
    private fun setValues() {
        val person = currentPerson

        person!!.apply {
            if ("".equals(postCode!!.trim()))
                postCode = Common.NA

            if ("".equals(email!!.trim()))
                email = Common.NA

            if ("".equals(address!!.trim()))
                address = Common.NA

            if ("".equals(kinPhone!!.trim()))
                kinPhone = Common.NA

            if ("".equals(kinName!!.trim()))
                kinName = Common.NA

            if ("".equals(placeOfBirth!!.trim()))
                placeOfBirth = Common.NA

            if ("".equals(middleName!!.trim()))
                middleName = ""

        }
    }

    /**
     * Created with the fragment at the current time. dateSetListener writes each chosen date into
     * it, so it always holds the latest pick.
     */
    private val cal = Calendar.getInstance()
    private val dateSetListener = object : DatePickerDialog.OnDateSetListener {
        override fun onDateSet(
            view: DatePicker?,
            year: Int,
            monthOfYear: Int,
            dayOfMonth: Int
        ) {
            // DatePicker months are zero-based like Calendar.MONTH, so the values go in unchanged.
            // Example: picking the third month gives monthOfYear 2, which updateDate formats as
            // 03.
            cal.set(Calendar.YEAR, year)
            cal.set(Calendar.MONTH, monthOfYear)
            cal.set(Calendar.DAY_OF_MONTH, dayOfMonth)
            updateDate(cal)
        }
    }

    /**
     * Both branches format with the same pattern and a fixed UK locale, so the string does not
     * depend on the API level or the device locale, and the ICU formatter needs API 24 (N). The
     * result goes through setDob to the getDob observer, which parses it into dateOfBirth and
     * shows it.
     */
    private fun updateDate(calendar: Calendar) {
        val pattern = "yyyy/MM/dd"
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val sdf = SimpleDateFormat(pattern, Locale.UK)
            val dob = sdf.format(calendar.time)
            viewModel.setDob(dob)
        } else {
            val sdf = java.text.SimpleDateFormat(pattern, Locale.UK)
            val dob = sdf.format(calendar.time)
            viewModel.setDob(dob)

        }
    }

}
