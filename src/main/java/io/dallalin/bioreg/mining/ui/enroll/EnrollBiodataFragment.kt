/*
 * Collects an enrollee's biodata on one form screen and, once every required value is present,
 * builds a Person and an Area on the activity-shared summary view model. Each edit field's watcher
 * pushes its raw text into the fragment-scoped view model. That view model's LiveData observers
 * copy the value back into this fragment's fields, uppercasing most of them, and re-run
 * checkPerson, whose result feeds the Next flag. Receipt data, occupation presets, the navigation
 * controller and the UI language arrive from activity-scoped view models. The date of birth goes
 * from a bounded DatePickerDialog through updateDate into the view model's dob LiveData.
 */
package io.dallalin.bioreg.mining.ui.enroll

import android.app.DatePickerDialog
import android.icu.text.SimpleDateFormat
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.CompoundButton

import androidx.fragment.app.Fragment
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
import io.dallalin.bioreg.mining.data.entity.Person
import io.dallalin.bioreg.mining.data.model.Area
import io.dallalin.bioreg.mining.data.model.PaymentReceipt
import io.dallalin.bioreg.mining.data.model.db.CountryViewModel
import io.dallalin.bioreg.mining.data.model.db.LocalityViewModel
import io.dallalin.bioreg.mining.data.model.db.RegionViewModel

import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.UUID

/**
 * Keeps a working copy of every form value in nullable fields, where null means no value has
 * arrived yet; checkPerson treats null and blank the same, as missing.
 */
class EnrollBiodataFragment : Fragment() {

    /**
     * Filled only by the paymentReceipt observer; until a receipt arrives, checkPerson returns
     * false at its first branch no matter what the user types.
     */
    private var receiptno: String? = null
    private var receiptaccount: String? = null
    private var receipttransid: String? = null

    /**
     * Last values seen from the view model; names, sex, place of birth, occupation, kin name,
     * address and email are stored uppercased with Locale.ROOT, the rest as typed.
     */
    private var fname: String? = null
    private var mname: String? = null
    private var sname: String? = null
    private var sex: String? = null
    private var dob: String? = null
    private var pob: String? = null
    private var idpass: String? = null
    private var occupation: String? = null
    private var license: String? = null
    private var tin: String? = null
    private var phone: String? = null
    private var email: String? = null
    private var address: String? = null
    private var postcode: String? = null
    private var kinname: String? = null
    private var kinphone: String? = null
    /**
     * Taken from the payment receipt together with the other three receipt values and copied into
     * Person by checkPerson.
     */
    private var operator: String? = null

    internal lateinit var countriesAdapter: CountryAdapter


    internal var region: String? = null
    /**
     * Starts at 0; checkPerson copies whatever value it holds into both Person and Area without
     * checking it.
     */
    internal var regionId: Int = 0
    internal lateinit var regionsAdapter: RegionAdapter


    internal var locality: String? = null
    /**
     * Like regionId, starts at 0 and goes unchecked into Person and Area.
     */
    internal var localityId: Int = 0
    internal lateinit var localityAdapter: LocalityAdapter

    /**
     * Required by checkPerson, but the nationality LiveData observer below only re-runs the check
     * and never assigns this field.
     */
    internal var nationality: String? = null

    private lateinit var countryViewModel : CountryViewModel
    private lateinit var regionViewModel : RegionViewModel
    internal lateinit var localityViewModel : LocalityViewModel


    private lateinit var mainController: NavController
    /**
     * Activity-scoped, so the Person and Area set here are the same instances seen by other
     * fragments of the activity after navigation.
     */
    private lateinit var enrollSummaryViewModel: EnrollSummaryViewModel
    private lateinit var mainViewModel: MainViewModel
    /**
     * Fragment-scoped, unlike the others, so its form LiveData is created per fragment instance
     * and is not shared with other screens.
     */
    internal lateinit var viewModel: EnrollBiodataViewModel

    /**
     * Shared picker state: it starts at the current time, then keeps the last chosen date, so the
     * dialog reopens on the previous choice.
     */
    private val cal = Calendar.getInstance()
    /**
     * DatePicker months are zero-based like Calendar.MONTH, so month goes in unchanged; updateDate
     * then formats the result.
     */
    private val dateSetListener = DatePickerDialog.OnDateSetListener {_, year, month, day ->
        cal.set(Calendar.YEAR, year)
        cal.set(Calendar.MONTH, month)
        cal.set(Calendar.DAY_OF_MONTH, day)
        updateDate(cal)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // All view models must be assigned before componentInit runs, because it registers
        // observers on every one of them.
        viewModel = ViewModelProvider(this).get(EnrollBiodataViewModel::class.java)
        enrollSummaryViewModel = ViewModelProvider(requireActivity()).get(EnrollSummaryViewModel::class.java)
        mainViewModel = ViewModelProvider(requireActivity()).get(MainViewModel::class.java)

        countryViewModel = ViewModelProvider(requireActivity()).get(CountryViewModel::class.java)
        regionViewModel = ViewModelProvider(requireActivity()).get(RegionViewModel::class.java)
        localityViewModel = ViewModelProvider(requireActivity()).get(LocalityViewModel::class.java)

        val root = inflater.inflate( R.layout.fragment_enroll_biodata, container, false)
        componentInit(root)
        return root
    }

    private fun componentInit(mainView: View) {
        val btnNext = mainView.findViewById<MaterialButton>(R.id.btn_next_bioForm)
        val btnBack = mainView.findViewById<MaterialButton>(R.id.btn_enroll_bio_back)

        val etlFname = mainView.findViewById<TextInputLayout>(R.id.etl_enroll_bio_fname)
        val etlMname = mainView.findViewById<TextInputLayout>(R.id.etl_mname)
        val etlSname = mainView.findViewById<TextInputLayout>(R.id.etl_enroll_bio_sname)
        val etlCountry = mainView.findViewById<TextInputLayout>(R.id.etl_nationality)
        val etlRegion = mainView.findViewById<TextInputLayout>(R.id.etl_miningRegion)
        val etlLocality = mainView.findViewById<TextInputLayout>(R.id.etl_district)
        val etlPob = mainView.findViewById<TextInputLayout>(R.id.etl_enroll_bio_pob)
        val etlKinname = mainView.findViewById<TextInputLayout>(R.id.etl_enroll_bio_kinname)
        val etlKinphone = mainView.findViewById<TextInputLayout>(R.id.etl_nokPhone)
        val etlIdPass = mainView.findViewById<TextInputLayout>(R.id.etl_idPass)
        val etlTaxid = mainView.findViewById<TextInputLayout>(R.id.etl_tin)
        val etlLicense = mainView.findViewById<TextInputLayout>(R.id.etl_licence)
        val etlOccupation = mainView.findViewById<TextInputLayout>(R.id.etl_occupation)
        val etlPhone = mainView.findViewById<TextInputLayout>(R.id.etl_mobileNo)
        val etlEmail = mainView.findViewById<TextInputLayout>(R.id.etl_email)
        val etlPostcode = mainView.findViewById<TextInputLayout>(R.id.etl_postCode)
        val etlAddress = mainView.findViewById<TextInputLayout>(R.id.etl_address)

        val etOccupation = mainView.findViewById<TextInputEditText>(R.id.et_occupation)
        val etLicense = mainView.findViewById<TextInputEditText>(R.id.et_licence)

        val etFname = mainView.findViewById<TextInputEditText>(R.id.et_fname)
        val etMname = mainView.findViewById<TextInputEditText>(R.id.et_mname)
        val etSname = mainView.findViewById<TextInputEditText>(R.id.et_sname)

        val etDobBtn = mainView.findViewById<TextInputEditText>(R.id.et_dob)
        val etPob = mainView.findViewById<TextInputEditText>(R.id.et_pob)
        val etIdPass = mainView.findViewById<TextInputEditText>(R.id.et_idPass)

        val etKinname = mainView.findViewById<TextInputEditText>(R.id.et_nokname)
        val etKinphone = mainView.findViewById<TextInputEditText>(R.id.et_nokphone)

        val etTin = mainView.findViewById<TextInputEditText>(R.id.et_tin)
        val etPhone = mainView.findViewById<TextInputEditText>(R.id.et_mobileNo)

        val etEmail = mainView.findViewById<TextInputEditText>(R.id.et_email)
        val etAddress = mainView.findViewById<TextInputEditText>(R.id.et_address)
        val etPostcode = mainView.findViewById<TextInputEditText>(R.id.et_postcode)

        val etRegion = mainView.findViewById<AutoCompleteTextView>(R.id.et_miningRegion)
        val etLocality = mainView.findViewById<AutoCompleteTextView>(R.id.et_district)
        val etCountry = mainView.findViewById<AutoCompleteTextView>(R.id.et_nationality)
        val rdbFemale = mainView.findViewById<CompoundButton>(R.id.rdb_enroll_bio_female)
        val rdbMale = mainView.findViewById<CompoundButton>(R.id.rdb_enroll_bio_male)



        // Maps the boolean to Common.MALE or Common.FEMALE, but unlike the other observers it does
        // not re-run checkPerson, so the Next flag updates only on the next field change.
        viewModel.isMale().observe(viewLifecycleOwner, Observer { isMale ->
            sex = if (isMale)
                Common.MALE
            else
                Common.FEMALE
        })

        // The Next button's state is driven solely by this flag, which every field observer below
        // recomputes through checkPerson.
        viewModel.showNext.observe(viewLifecycleOwner, ShowNextObserver(btnNext))

        // Each field observer follows the same pattern: store the value, uppercased where needed,
        // then recompute the Next flag from the full form state.
        viewModel.fname.observe(viewLifecycleOwner, Observer { name: String ->
            fname = name.uppercase(Locale.ROOT)
            viewModel.setShowNext(checkPerson())
        })

        viewModel.mname.observe(viewLifecycleOwner, Observer { name: String ->
            mname = name.uppercase(Locale.ROOT)
            viewModel.setShowNext(checkPerson())
        })

        viewModel.sname.observe(viewLifecycleOwner, Observer { name: String ->
            sname = name.uppercase(Locale.ROOT)
            viewModel.setShowNext(checkPerson())
        })

        viewModel.sex.observe(viewLifecycleOwner, Observer { s: String ->
            sex = s.uppercase(Locale.ROOT)
            viewModel.setShowNext(checkPerson())
        })

        // The dob text field is filled only from here; its value is the yyyy/MM/dd string from
        // updateDate, which checkPerson later parses with Common.stringToDate.
        viewModel.dob.observe(viewLifecycleOwner, Observer { s: String ->
            dob = s
            etDobBtn.setText(s)
            viewModel.setShowNext(checkPerson())
        })

        viewModel.pob.observe(viewLifecycleOwner, Observer { s: String ->
            pob = s.uppercase(Locale.ROOT)
            viewModel.setShowNext(checkPerson())
        })

        // Only triggers a re-check; the nationality field itself is not written here.
        viewModel.nationality.observe(viewLifecycleOwner, Observer {
            viewModel.setShowNext(checkPerson())
        })

        viewModel.idpass.observe(viewLifecycleOwner, Observer { s: String ->
            idpass = s
            viewModel.setShowNext(checkPerson())
        })

        viewModel.kinname.observe(viewLifecycleOwner, Observer { s: String ->
            kinname = s.uppercase(Locale.ROOT)
            viewModel.setShowNext(checkPerson())
        })

        viewModel.kinphone.observe(viewLifecycleOwner, Observer { s: String ->
            kinphone = s
            viewModel.setShowNext(checkPerson())
        })

        viewModel.occupation.observe(viewLifecycleOwner, Observer { s: String ->
            occupation = s.uppercase(Locale.ROOT)
            viewModel.setShowNext(checkPerson())
        })

        viewModel.license.observe(viewLifecycleOwner, Observer { s: String ->
            license = s
            viewModel.setShowNext(checkPerson())
        })

        viewModel.tin.observe(viewLifecycleOwner, Observer { s: String ->
            tin = s
            viewModel.setShowNext(checkPerson())
        })

        viewModel.phone.observe(viewLifecycleOwner, Observer { s: String ->
            phone = s
            viewModel.setShowNext(checkPerson())
        })

        // The view model calls it district, while this fragment stores it as locality.
        viewModel.district.observe(viewLifecycleOwner, Observer { s: String ->
            locality = s
            viewModel.setShowNext(checkPerson())
        })

        viewModel.postcode.observe(viewLifecycleOwner, Observer { s: String ->
            postcode = s
            viewModel.setShowNext(checkPerson())
        })

        viewModel.region.observe(viewLifecycleOwner, Observer { s: String ->
            region = s
            viewModel.setShowNext(checkPerson())
        })

        viewModel.address.observe(viewLifecycleOwner, Observer { s: String ->
            address = s.uppercase(Locale.ROOT)
            viewModel.setShowNext(checkPerson())
        })

        viewModel.email.observe(viewLifecycleOwner, Observer { s: String ->
            email = s.uppercase(Locale.ROOT)
            viewModel.setShowNext(checkPerson())
        })

        countryViewModel.getAll().observe(viewLifecycleOwner, CountryObserver(this, etCountry))

        // The region observer receives both the region and locality views, since locality choices
        // are tied to the region.
        regionViewModel.getAll().observe(viewLifecycleOwner, RegionObserver(this, etRegion, etLocality))

        // Presets occupation from the payment request and locks the field; setText also fires the
        // BioTexts watcher, so the view model receives the same value a second time.
        enrollSummaryViewModel.paymentRequest.observe(viewLifecycleOwner, Observer { request ->
            if (request == null) return@Observer
            etOccupation.setText(request.occupation)
            viewModel.setOccupation(request.occupation)
            etOccupation.isEnabled = false
            occupation = request.occupation
            // Case-insensitive match: a miner gets license Common.NA in a disabled field, which
            // satisfies checkPerson's license checks.
            if(request.occupation.equals(Common.MINER, true)){
                etLicense.setText(Common.NA)
                etLicense.isEnabled = false
                license = Common.NA
                viewModel.setLicense(Common.NA)
            }
            else if (request.occupation.equals(Common.MINE_OWNER, true)){
                etLicense.setText("")
                etLicense.isEnabled = true
            }
        })

        // Stores the receipt values but does not call checkPerson, so the Next flag reflects them
        // only after the next field update.
        enrollSummaryViewModel.paymentReceipt.observe(viewLifecycleOwner, Observer { receipt: PaymentReceipt ->
            receiptaccount = receipt.account
            receiptno = receipt.receiptNo
            receipttransid = receipt.transactionId
            operator = receipt.operator
        })

        // bioClicks navigates through this controller, so it must have been delivered before Next
        // or Back is pressed.
        mainViewModel.mainController.observe(viewLifecycleOwner, Observer { controller: NavController ->
            mainController = controller
        })

        // Null means no language is chosen yet, and the layout's own texts remain; otherwise every
        // button label and field hint is reloaded from the resource ids the language object
        // returns.
        mainViewModel.language.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                btnBack.text = requireActivity().getString(it.BTN_BACK())
                btnNext.text = requireActivity().getString(it.BTN_NEXT())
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
        })

        // One listener serves all three views and tells them apart by view id.
        btnNext.setOnClickListener(bioClicks)
        btnBack.setOnClickListener(bioClicks)
        etDobBtn.setOnClickListener(bioClicks)
        // Both radios share one listener; switching from male to female fires male-unchecked and
        // female-checked, and both give setIsMale(false).
        rdbFemale.setOnCheckedChangeListener(sexRadio)
        rdbMale.setOnCheckedChangeListener(sexRadio)

        // Fourteen watchers, one per free-text field; date, country, region and locality are not
        // typed fields and get values by other routes.
        etFname.addTextChangedListener( BioTexts(etFname))
        etMname.addTextChangedListener( BioTexts(etMname))
        etSname.addTextChangedListener( BioTexts(etSname))

        etPob.addTextChangedListener( BioTexts(etPob))
        etLicense.addTextChangedListener( BioTexts(etLicense))
        etEmail.addTextChangedListener( BioTexts(etEmail))
        etPhone.addTextChangedListener( BioTexts(etPhone))
        etAddress.addTextChangedListener( BioTexts(etAddress))
        etPostcode.addTextChangedListener( BioTexts(etPostcode))
        etOccupation.addTextChangedListener( BioTexts(etOccupation))
        etKinname.addTextChangedListener( BioTexts(etKinname))
        etKinphone.addTextChangedListener( BioTexts(etKinphone))
        etTin.addTextChangedListener( BioTexts(etTin))
        etIdPass.addTextChangedListener( BioTexts(etIdPass))


        // Starting value only; once LiveData delivers stored values to the observers above, each
        // replaces it with checkPerson's result.
        viewModel.setShowNext(false)

    }

    /**
     * Opens the birth-date picker or navigates; ids not listed are ignored.
     */
    private val bioClicks = View.OnClickListener { v: View ->
        when (v.id) {
            R.id.et_dob -> {
                // The dialog opens on the date held in cal, not on a bound.
                val dialog= DatePickerDialog(
                    requireActivity(),
                    dateSetListener, ( // set DatePickerDialog to point to today's date when it loads up
                        cal.get(Calendar.YEAR)
                        ),
                    cal.get(Calendar.MONTH),
                    cal.get(Calendar.DAY_OF_MONTH)
                )


                // DatePiecker Limits

                val today = Date()
                val currentYear = Calendar.getInstance().get(Calendar.YEAR)
                // Date.month is zero-based, so index 2 becomes 3 in the yyyy/M/d string; Date.date
                // is the day of the month.
                val currentMonth = today.month + 1
                val currentDate = today.date

                System.err.println("CURRENT DATE: $currentYear/$currentMonth/$currentDate")
                System.err.println("MAx DATE: ${currentYear - 18}/$currentMonth/$currentDate")
                System.err.println("MIN DATE: ${currentYear - 100}/$currentMonth/$currentDate")


                // Accepted birth dates span from exactly 100 years ago to exactly 18 years ago,
                // built by subtracting 18 and 100 from the current year and keeping the month and
                // day.
                val maxDate = Common.stringToDate("${currentYear- 18}/$currentMonth/$currentDate")
                val minDate = Common.stringToDate("${currentYear- 100}/$currentMonth/$currentDate")


                // Both bounds are in epoch milliseconds, as DatePicker requires; the picker then
                // rejects ages under 18 or over 100.
                dialog.datePicker.minDate = minDate!!.time
                dialog.datePicker.maxDate =  maxDate!!.time
                dialog.show()
            }

            // Next does not check the form here; the button's state from showNext decides whether
            // it can be used.
            R.id.btn_next_bioForm ->
                mainController.navigate(R.id.nav_enroll_photo)
            R.id.btn_enroll_bio_back ->
                mainController.navigate(R.id.nav_enroll)
        }
    }

    /**
     * The female radio inverts its state, so checking female sets isMale false, and unchecking it
     * sets isMale true.
     */
    private val sexRadio = CompoundButton.OnCheckedChangeListener { button: CompoundButton, isChecked: Boolean ->
        when (button.id) {
            R.id.rdb_enroll_bio_female -> viewModel.setIsMale(!isChecked)
            R.id.rdb_enroll_bio_male -> viewModel.setIsMale(isChecked)
        }
    }

    /**
     * Forwards text from one edit field to the matching view model setter, chosen by the field's
     * view id.
     */
    private inner class BioTexts(editText: TextInputEditText) : TextWatcher {
        private val text: TextInputEditText = editText

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}


        /**
         * Sends the whole current text, untrimmed and not uppercased, after each edit; the
         * LiveData observers do the uppercasing and the checks.
         */
        override fun afterTextChanged(s: Editable?) {

            when (text.id) {

                R.id.et_fname -> viewModel.setFName(s.toString())
                R.id.et_mname -> viewModel.setMName(s.toString())
                R.id.et_sname -> viewModel.setSName(s.toString())
                R.id.et_tin -> viewModel.setTin(s.toString())
                R.id.et_pob -> viewModel.setPob(s.toString())
                R.id.et_mobileNo -> viewModel.setPhone(s.toString())
                R.id.et_email -> viewModel.setEmail(s.toString())
                R.id.et_address -> viewModel.setAddress(s.toString())
                R.id.et_postcode -> viewModel.setPostCode(s.toString())
                R.id.et_idPass -> viewModel.setIDPass(s.toString())
                R.id.et_occupation -> viewModel.setOccupation(s.toString())
                R.id.et_licence -> viewModel.setLicense(s.toString())
                R.id.et_nokname -> viewModel.setKinName(s.toString())
                R.id.et_nokphone -> viewModel.setKinPhone(s.toString())

            }

        }

    }

    /**
     * Validates the form and, when it is complete, publishes a Person and an Area as a side
     * effect, so each true result replaces the summary's person with a fresh one.
     */
    private fun checkPerson(): Boolean {

        Log.e(Common.SYSTAG, "Checking Bioform")
        // First branches reject any required value that is still null; later branches reject
        // values that are blank after trim, e.g. a first name of three spaces; reaching a blank
        // branch means the null branches all missed, so the !! there cannot throw.
        when {
            receiptno == null -> {
                Log.e(Common.SYSTAG, "Receipt Number is null")
                return false
            }
            receiptaccount == null -> {
                Log.e(Common.SYSTAG, "Account is null")
                return false
            }
            receipttransid == null -> {
                Log.e(Common.SYSTAG, "Transaction ID is null")
                return false
            }
            fname == null -> {
                Log.e(Common.SYSTAG, "First name is null")
                return false
            }
            sname == null -> {
                Log.e(Common.SYSTAG, "Surname is null")
                return false
            }
            sex == null -> {
                Log.e(Common.SYSTAG, "Sex is null")
                return false
            }
            dob == null -> {
                Log.e(Common.SYSTAG, "DOB is null")
                return false
            }
            nationality == null -> {
                Log.e(Common.SYSTAG, "Nationality is null")
                return false
            }
            idpass == null -> {
                Log.e(Common.SYSTAG, "IDPAss is null")
                return false
            }
            occupation == null -> {
                Log.e(Common.SYSTAG, "Occupation is null")
                return false
            }
            license == null -> {
                Log.e(Common.SYSTAG, "License is null")
                return false
            }
            tin == null -> {
                Log.e(Common.SYSTAG, "TIN is null")
                return false
            }
            phone == null -> {
                Log.e(Common.SYSTAG, "Phone is null")
                return false
            }
            locality == null -> {
                Log.e(Common.SYSTAG, "District is null")
                return false
            }
            region == null -> {
                Log.e(Common.SYSTAG, "Region is null")
                return false
            }
            "" == receiptno!!.trim() -> return false
            "" == receiptaccount!!.trim() -> return false
            "" == receipttransid!!.trim() -> return false
            "" == fname!!.trim() -> return false
            "" == sname!!.trim() -> return false
            "" == sex!!.trim() -> return false
            "" == dob!!.trim() -> return false
            "" == nationality!!.trim() -> return false
            "" == idpass!!.trim() -> return false
            "" == occupation!!.trim() -> return false
            "" == license!!.trim() -> return false
            "" == tin!!.trim() -> return false
            "" == phone!!.trim() -> return false
            "" == locality!!.trim() -> return false
            "" == region!!.trim() -> return false

        }
        // Reached only when no branch returned, meaning all fifteen required values are non-blank.
        Log.e(Common.SYSTAG, "Form is complete")

        // Optional values that are null or blank become Common.NA, e.g. an email of "" becomes
        // Common.NA; these writes replace the fragment's fields until the next observer update.
        if (postcode != null) {
            if ("" == postcode!!.trim()) postcode =
                Common.NA
        } else postcode =
                Common.NA
        if (email != null) {
            if ("" == email!!.trim()) email =
                Common.NA
        } else email =
                Common.NA
        if (address != null) {
            if ("" == address!!.trim()) address =
                Common.NA
        } else address =
                 Common.NA
        if (kinphone != null) {
            if ("" == kinphone!!.trim()) kinphone =
                Common.NA
        } else kinphone =
                Common.NA
        if (kinname != null) {
            if ("" == kinname!!.trim()) kinname =
                Common.NA
        } else kinname =
                Common.NA
        if (pob != null) {
            if ("" == pob!!.trim()) pob =
                Common.NA
        } else pob =
                Common.NA
        // The middle name is the one optional value left empty rather than set to Common.NA.
        if (mname != null) {
            if ("" == mname!!.trim()) mname =
                ""
        } else mname =
                ""

        // A new random id on every successful check, so each edit made after the form is complete
        // produces a Person with a different id.
        val personId = UUID.randomUUID().toString()

        // Generate Person
        enrollSummaryViewModel.setPerson( Person(
            personId, receipttransid!!, receiptno!!, receiptaccount!!, operator!!, fname!!, mname!!, sname!!, sex!!, Common.stringToDate(dob)!!
            , pob!!, occupation!!, kinname!!, kinphone!!, license!!, tin!!, phone!!, email!!, address!!, postcode!!, regionId, localityId, nationality!!, idpass!!
        ))

        // Area repeats the region and locality names with their ids, the same ids just given to
        // Person.
        enrollSummaryViewModel.setArea( Area(
            regionId, region!!, localityId, locality!!
        ))

        return true

    }

    /**
     * Formats the picked date as yyyy/MM/dd with zero-padding, e.g. month index 0 and day 7 give
     * /01/07, then routes it through the view model so the dob observer fills the field.
     */
    private fun updateDate(calendar: Calendar) {
        val pattern = "yyyy/MM/dd"
        // android.icu.text.SimpleDateFormat exists only from API 24 (N); older devices use
        // java.text.SimpleDateFormat with the same pattern and locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val sdf = SimpleDateFormat(pattern, Locale.UK)
            viewModel.setDob(sdf.format(calendar.getTime()))
        } else {
            val sdf = java.text.SimpleDateFormat(pattern, Locale.UK)
            viewModel.setDob(sdf.format(calendar.getTime()))
        }
    }

    companion object {
        /**
         * Plain factory with no arguments; all form state is built later in onCreateView.
         */
        fun newInstance(): EnrollBiodataFragment = EnrollBiodataFragment()
    }


}
