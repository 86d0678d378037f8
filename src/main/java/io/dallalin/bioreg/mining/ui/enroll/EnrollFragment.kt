/*
 * Collects a phone number, a mobile operator and an occupation, submits a payment through the
 * shared NetworkOps, and shows the returned receipt. The radio-group listener and the text watcher
 * store the user's choices, either in fields or in EnrollViewModel. The pay button checks those
 * values, builds a PaymentRequest and hands it to pay. pay reports progress through MainViewModel,
 * whose observer swaps the input controls for a spinner and status text, and stores the parsed
 * receipt in the activity-scoped EnrollSummaryViewModel. The receipt observer then shows a dialog
 * and reveals the next button, which navigates with the NavController supplied by MainViewModel.
 */
package io.dallalin.bioreg.mining.ui.enroll

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import io.dallalin.bioreg.mining.Common
import io.dallalin.bioreg.mining.MainViewModel
import io.dallalin.bioreg.mining.R
import io.dallalin.bioreg.mining.data.model.PaymentReceipt
import io.dallalin.bioreg.mining.data.model.StatusProgress
import io.dallalin.bioreg.mining.data.model.remote.PaymentRequest
import io.dallalin.bioreg.mining.main.NetworkOps
import io.dallalin.bioreg.mining.main.NetworkRespo
import java.io.IOException
import java.util.UUID
import org.json.JSONException
import org.json.JSONObject

class EnrollFragment : Fragment() {


    private lateinit var enrollViewModel: EnrollViewModel
    private lateinit var enrollSummaryViewModel: EnrollSummaryViewModel
    private lateinit var mainViewModel: MainViewModel
    /**
     * Both lateinit properties are assigned only by the MainViewModel observers below, so clicking
     * next or pay before those LiveData emit throws UninitializedPropertyAccessException.
     */
    private lateinit var mainController: NavController
    private lateinit var networkOps: NetworkOps
    /**
     * These stay null until the user acts. payId is replaced on every accepted pay click, and the
     * other three are checked before a request is built.
     */
    private var payId: String? = null
    private var payOperator: String? = null
    private var payOccupation: String? = null
    private var payPhone: String? = null
    private lateinit var root: View

    /**
     * Shared by the next and pay buttons; the branch is chosen by the clicked view's id.
     */
    private val enrollClicks = View.OnClickListener(){
        when(it.id){
            R.id.btn_enroll_next -> {
                mainController.navigate(R.id.nav_enroll_biodata)
            }
            R.id.btn_enroll_pay -> {
                // Checks run in order: phone, then operator, then occupation. The first blank
                // value shows its message and stops. For example, a phone of "   " trims to "" and
                // gets the phone message. The null test runs first, so payPhone?.trim() is never
                // turned into the text "null" here.
                if(payPhone == null || "" == payPhone?.trim().toString()){
                    showMessage("Please enter a valid phone number to continue")
                } else if(payOperator == null || "" == payOperator?.trim().toString()){
                    showMessage("Please select a valid operator to continue")
                } else if(payOccupation == null || "" == payOccupation?.trim().toString()){
                    showMessage("Please select a valid occupation to continue")
                } else {
                    // Each accepted click gets a new random UUID, so every submission carries its
                    // own id, passed as the last PaymentRequest argument.
                    payId = UUID.randomUUID().toString()

                    pay(
                        PaymentRequest(
                            payOccupation!!, payOperator!!,
                            payPhone!!, payId!!
                        )
                    )

                }
            }
        }
    }

    /**
     * Shared by both radio groups. It dispatches first on the group id and then on the checked
     * button id. The occupation choice goes through EnrollViewModel, whose isMiner observer sets
     * payOccupation. The operator is stored directly as its localized label string.
     */
    private val paySelects = RadioGroup.OnCheckedChangeListener { radioGroup, i ->
        when(radioGroup.id){
            R.id.rdg_enroll_pay_occupation -> {
                when(i){
                    R.id.rdb_enroll_pay_miner -> {
                        enrollViewModel.setMiner(true)
                    }
                    R.id.rdb_enroll_pay_mine_owner -> {
                        enrollViewModel.setMiner(false)
                    }
                }
            }
            R.id.rdg_enroll_pay_operator -> {
                when(i){
                    R.id.rdb_enroll_pay_airtel -> {
                        // changeBackground receives the checked id plus the other two operator
                        // ids, so only the selected button keeps the border.
                        payOperator = requireActivity().resources.getString(R.string.lbl_airtel);changeBackground(root, i, R.id.rdb_enroll_pay_tigo, R.id.rdb_enroll_pay_vodacom)
                    }
                    R.id.rdb_enroll_pay_tigo -> {
                        payOperator = requireActivity().resources.getString(R.string.lbl_tigo); changeBackground(root, i, R.id.rdb_enroll_pay_airtel, R.id.rdb_enroll_pay_vodacom)
                    }
                    R.id.rdb_enroll_pay_vodacom -> {
                        payOperator = requireActivity().resources.getString(R.string.lbl_vodacom); changeBackground(root, i, R.id.rdb_enroll_pay_tigo, R.id.rdb_enroll_pay_airtel)
                    }
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // EnrollViewModel is scoped to this fragment. The summary and main view models are scoped
        // to the activity, so their state is shared with other screens.
        enrollViewModel =
            ViewModelProvider(this).get(EnrollViewModel::class.java)
        enrollSummaryViewModel = ViewModelProvider(this.requireActivity()).get(EnrollSummaryViewModel::class.java)
        mainViewModel = ViewModelProvider(this.requireActivity()).get(MainViewModel::class.java)

        // root is kept in a field because the operator listener needs it for changeBackground.
        root = inflater.inflate(R.layout.fragment_enroll, container, false)
        componentInit(root)
        return root
    }

    private fun componentInit(mainView: View) {

        val rdgOccupation: RadioGroup = mainView.findViewById(R.id.rdg_enroll_pay_occupation)
        val rdgOperator: RadioGroup = mainView.findViewById(R.id.rdg_enroll_pay_operator)
        val btnNext: MaterialButton = mainView.findViewById(R.id.btn_enroll_next)
        val btnPay: MaterialButton = mainView.findViewById(R.id.btn_enroll_pay)
        val prgEnrollPay: ProgressBar = mainView.findViewById(R.id.prg_enroll_pay_status)
        val txtEnrollPay: TextView = mainView.findViewById(R.id.txt_enroll_pay_status)
        val etlPhone: TextInputLayout = mainView.findViewById(R.id.etl_enroll_pay_phone)
        val etPhone: TextInputEditText = mainView.findViewById(R.id.et_enroll_pay_phone)
        val txtOccupation: TextView = mainView.findViewById(R.id.lbl_rdg_enroll_pay_occupation)
        val txtOperator: TextView = mainView.findViewById(R.id.lbl_rdg_enroll_pay_operator)
        val rdTigo: RadioButton = mainView.findViewById(R.id.rdb_enroll_pay_tigo)

        rdgOccupation.setOnCheckedChangeListener(paySelects)
        rdgOperator.setOnCheckedChangeListener(paySelects)


        // Both buttons toggle between VISIBLE and INVISIBLE, so the layout keeps their space while
        // they are hidden.
        enrollViewModel.showNext.observe(viewLifecycleOwner, Observer {
            btnNext.visibility = if(it) View.VISIBLE else View.INVISIBLE
        })

        enrollViewModel.showPay.observe(viewLifecycleOwner, Observer {
            if(it) btnPay.visibility = View.VISIBLE
            else btnPay.visibility = View.INVISIBLE
        })

        enrollViewModel.isMiner.observe(viewLifecycleOwner, Observer {
            // True maps to Common.MINER and false to Common.MINE_OWNER. This is the only place
            // payOccupation is set.
            payOccupation = if(it) Common.MINER else Common.MINE_OWNER
        })

        // show=true reveals the spinner and status text and hides every input control. show=false
        // does the reverse. The buttons are not touched here.
        mainViewModel.progress.observe(viewLifecycleOwner, Observer {
            val running = when(it.show){
                true -> View.VISIBLE
                false -> View.INVISIBLE
            }

            val parameters = when(it.show){
                true -> View.INVISIBLE
                false -> View.VISIBLE
            }

            txtEnrollPay.text = it.status

            prgEnrollPay.visibility = running
            txtEnrollPay.visibility = running

            rdgOccupation.visibility = parameters
            rdgOperator.visibility = parameters
            txtOccupation.visibility = parameters
            txtOperator.visibility = parameters
            etlPhone.visibility = parameters

        })

        mainViewModel.mainController.observe(viewLifecycleOwner, Observer {
            mainController = it
        })

        mainViewModel.mainNetOps.observe(viewLifecycleOwner, Observer {
            networkOps = it
        })

        // A null language is ignored. Each label is loaded from the resource id returned by the
        // language object. The two occupation buttons are looked up through the fragment's view,
        // which exists by the time observers on viewLifecycleOwner receive values.
        mainViewModel.language.observe(viewLifecycleOwner, Observer {
            if(it != null){
                btnNext.text = requireActivity().getString(it.BTN_NEXT())
                btnPay.text = requireActivity().getString(it.BTN_PAY())
                view!!.findViewById<RadioButton>(R.id.rdb_enroll_pay_mine_owner).text = requireActivity().getString(it.LBL_MINE_OWNER())
                view!!.findViewById<RadioButton>(R.id.rdb_enroll_pay_miner).text = requireActivity().getString(it.LBL_MINER())
                etlPhone.hint = requireActivity().getString(it.LBL_PHONE())
                txtOccupation.text = requireActivity().getString(it.LBL_OCCUPATION())
                txtOperator.text = requireActivity().getString(it.LBL_OPERATOR())

            }
        })

        // Because this view model is activity-scoped, a receipt that is already set is delivered
        // again when this view is recreated. That shows the dialog again and sets showNext again.
        enrollSummaryViewModel.paymentReceipt.observe(viewLifecycleOwner, Observer {
            if(it != null){
                val transId = it?.transactionId
                val receiptNo = it?.receiptNo
                val account = it?.account

                // Produces three lines, for example "Transaction ID: T1", "Receipt Number: R1" and
                // "Account Number: 0700".
                val msg = "Transaction ID: $transId\n" +
                        "Receipt Number: $receiptNo\n"+
                        "Account Number: $account"

                showMessage(msg)
                enrollViewModel.setShowNext(true)
            }
        })


        btnNext.setOnClickListener(enrollClicks)
        btnPay.setOnClickListener(enrollClicks)

        etPhone.addTextChangedListener( object: TextWatcher  {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Every edit stores the raw text and shows the pay button, even when the field is
            // cleared. Blank numbers are rejected only at click time.
            override fun afterTextChanged(s: Editable?) {
                Log.e(Common.SYSTAG, "Phone Number: $s")
                payPhone = s.toString()
                enrollViewModel.setShowPay(true)
            }
        })

        // Initialize Components
        init()
    }

    private fun changeBackground(view: View, btnId: Int, inactive1: Int, inactive2: Int){
        val rdbtnActive: RadioButton = view.findViewById(btnId)
        val rdbtninActive1: RadioButton = view.findViewById(inactive1)
        val rdbtninActive2: RadioButton = view.findViewById(inactive2)

        // The selected button gets the border drawable. Resource 0 clears the background of the
        // other two.
        rdbtnActive.background = AppCompatResources.getDrawable(view.context,R.drawable.btn_border)
        rdbtninActive1.setBackgroundResource(0)
        rdbtninActive2.setBackgroundResource(0)
    }

    private fun init() {
        enrollViewModel.setShowNext(false)
        enrollViewModel.setShowPay(false)
        // MainViewModel is activity-scoped, so this also clears any progress state left by another
        // screen.
        mainViewModel.setProgress(StatusProgress(show = false, status = ""))
    }

    /**
     * The request is stored in the summary view model before the call, and the progress text names
     * the paying account. Each callback hides the progress before doing anything else.
     */
    private fun pay(value: PaymentRequest) {

        enrollSummaryViewModel.setPaymentRequest(value)
        mainViewModel.setProgress(StatusProgress(show = true, status = "Processing payment made by number ${value.account}..."))
        // The request body comes from Common.paymentRequestObject, and the first argument is
        // passed as null.
        networkOps.pay(null, Common.paymentRequestObject(value),
            object : NetworkRespo {
                override fun onSuccess(Result: String?) {
                    mainViewModel.setProgress(StatusProgress(show = false, status = ""))
                    // Expects a "content" object with "receipt", "account", "transactionid" and
                    // "operator". org.json throws JSONException if the text does not parse or a
                    // key is missing.
                    val content = JSONObject(Result!!).getJSONObject("content")
                    enrollSummaryViewModel.setPaymentReceipt(PaymentReceipt(content.getString("receipt"),
                        content.getString("account"), content.getString("transactionid"), content.getString("operator")))
                }

                override fun onError(IoError: IOException?) {
                    mainViewModel.setProgress(StatusProgress(show = false, status = ""))
                    // Falls back to the exception's toString when there is no localized message.
                    showMessage(IoError?.localizedMessage ?: IoError.toString())
                }

                override fun onServerError(serverResponseError: JSONObject?) {
                    mainViewModel.setProgress(StatusProgress(show = false, status = ""))
                    // The server's error JSON is shown as raw text.
                    showMessage(serverResponseError.toString())
                }

                override fun onJSONException(responseFormatError: JSONException?) {
                    mainViewModel.setProgress(StatusProgress(show = false, status = ""))
                    showMessage(responseFormatError?.localizedMessage!!)
                }
            })
    }

    /**
     * Posts to the UI thread, so network callbacks can call it from any thread. requireActivity
     * and requireContext throw if the fragment is no longer attached.
     */
    private fun showMessage(message: String){
        requireActivity().runOnUiThread {
            MaterialAlertDialogBuilder(requireContext())
                .setTitle("Payment")
                .setMessage(message)
                .setCancelable(true)
                .setIcon(
                    ResourcesCompat.getDrawable(
                        resources,
                        R.drawable.ic_user,
                        null
                    )
                )
                .setPositiveButton(
                    "Ok"
                ) { dialog, _ ->
                    dialog.dismiss()
                }
                .show()
        }
    }
}
