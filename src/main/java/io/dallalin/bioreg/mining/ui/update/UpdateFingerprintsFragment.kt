/*
 * Runs the fingerprint step of a person update. It shows ten finger icons, lets the operator mark
 * a whole hand as missing, and captures the present fingers one after another with the shared
 * scanner. Start scans the current finger, and each capture from FPScannerViewModel is graded by
 * setScanStatus, which recolours that finger and, unless it failed, stores it in
 * UpdateFingerprintsViewModel. The per-finger observers keep the capture, re-check completeness
 * and request the next finger in the order RI, RM, RR, RP, LI, LM, LR, LP, LT, RT, leaving out a
 * missing hand. Once every present finger is held and a person id is known, checkValidFingers
 * hands a PersonFingers record to UpdateSummaryViewModel and Next leads to the summary.
 */
package io.dallalin.bioreg.mining.ui.update

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import com.google.android.material.button.MaterialButton
import com.google.android.material.switchmaterial.SwitchMaterial
import io.dallalin.bioreg.mining.Common.Companion.ENROLL_ACTION_CONTINUE
import io.dallalin.bioreg.mining.Common.Companion.ENROLL_ACTION_START
import io.dallalin.bioreg.mining.Common.Companion.FAIL
import io.dallalin.bioreg.mining.Common.Companion.INIT
import io.dallalin.bioreg.mining.Common.Companion.LI
import io.dallalin.bioreg.mining.Common.Companion.LM
import io.dallalin.bioreg.mining.Common.Companion.LP
import io.dallalin.bioreg.mining.Common.Companion.LR
import io.dallalin.bioreg.mining.Common.Companion.LT
import io.dallalin.bioreg.mining.Common.Companion.RI
import io.dallalin.bioreg.mining.Common.Companion.RM
import io.dallalin.bioreg.mining.Common.Companion.RP
import io.dallalin.bioreg.mining.Common.Companion.RR
import io.dallalin.bioreg.mining.Common.Companion.RT
import io.dallalin.bioreg.mining.Common.Companion.SKIP
import io.dallalin.bioreg.mining.Common.Companion.SUCCESS
import io.dallalin.bioreg.mining.Common.Companion.SYSTAG
import io.dallalin.bioreg.mining.Common.Companion.UPDATE_ACTION
import io.dallalin.bioreg.mining.Common.Companion.fingerprintObject
import io.dallalin.bioreg.mining.MainViewModel
import io.dallalin.bioreg.mining.R
import io.dallalin.bioreg.mining.data.MainDB
import io.dallalin.bioreg.mining.data.entity.FingerType
import io.dallalin.bioreg.mining.data.entity.PersonFingers
import io.dallalin.bioreg.mining.data.entity.TemplateType
import io.dallalin.bioreg.mining.data.model.Fingerprint
import io.dallalin.bioreg.mining.data.model.async.FPScannerViewModel
import io.dallalin.bioreg.mining.data.model.db.FingerTypeViewModel
import io.dallalin.bioreg.mining.data.model.db.TemplateTypeViewModel
import io.dallalin.bioreg.mining.main.FPScanner
import java.util.ArrayList
import java.util.Date

class UpdateFingerprintsFragment : Fragment() {

    private lateinit var viewModel: UpdateFingerprintsViewModel
    private lateinit var mainViewModel: MainViewModel
    private lateinit var fingerTypeViewModel: FingerTypeViewModel
    private lateinit var templateTypeViewModel: TemplateTypeViewModel
    private lateinit var scannerViewModel : FPScannerViewModel
    private lateinit var updateSummaryViewModel : UpdateSummaryViewModel
    private lateinit var mainDB : MainDB
    /**
     * Kept as fields so the Start handler can disable both switches once capture begins.
     */
    private lateinit var swcLeftMissing : SwitchMaterial
    private lateinit var swcRightMissing : SwitchMaterial

    /**
     * Filled by the MainViewModel observers. Every lookup helper returns null while a list is
     * still empty.
     */
    private var fingerTypes : List<FingerType> = ArrayList()
    private var templateTypes : List<TemplateType> = ArrayList()
    /**
     * Mirrors FPScannerViewModel.powerOn. The Start button does nothing while this is false.
     */
    private var scannerOn : Boolean = false
    /**
     * Both hand flags mirror the view model's values. The lt and rp observers read them to pick
     * the next finger, and checkValidFingers reads them to decide which hands must be complete.
     */
    private var leftMissing : Boolean = false
    private var rightMissing : Boolean = false
    /**
     * Assigned only from a non-null MainViewModel.scanner value. Any scan call made before that
     * arrives throws, because the property is lateinit.
     */
    private lateinit var mainScanner: FPScanner
    /**
     * Set true when Start is pressed and false when the current finger is cleared.
     */
    private var isScanning : Boolean = false
    private lateinit var mainController: NavController
    /**
     * The finger now expected from the scanner, with its icon and label. setScanStatus paints an
     * incoming capture onto these views.
     */
    private var currentFingerType : FingerType? = null
    private var currentImageView : ImageView? = null
    private var currentTextView : TextView? = null
    /**
     * The template whose shortname is "iso2". Its id is the first argument to every scan call.
     */
    private var currentTemplateType : TemplateType? = null
    /**
     * Compared with UPDATE_ACTION so that captures arriving under another scan type are ignored
     * here.
     */
    private lateinit var scanType : String
    /**
     * Both come from the person observer, and checkValidFingers needs both to be non-blank before
     * it publishes anything.
     */
    private var id: String? = null
    private var addedBy: String? = null

    /**
     * The accepted capture for each finger, null until that finger's observer stores one.
     * checkValidFingers reads all ten.
     */
    private var lt : Fingerprint? = null
    private var li : Fingerprint? = null
    private var lm : Fingerprint? = null
    private var lr : Fingerprint? = null
    private var lp : Fingerprint? = null
    private var rt : Fingerprint? = null
    private var ri : Fingerprint? = null
    private var rm : Fingerprint? = null
    private var rr : Fingerprint? = null
    private var rp : Fingerprint? = null

    companion object {
        fun newInstance() = UpdateFingerprintsFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Only UpdateFingerprintsViewModel is scoped to this fragment. The rest come from the
        // activity, so the scanner state, the finger and template lists and the update summary are
        // shared with the other screens.
        viewModel = ViewModelProvider(this).get(UpdateFingerprintsViewModel::class.java)
        mainViewModel = ViewModelProvider(requireActivity()).get(MainViewModel::class.java)
        fingerTypeViewModel = ViewModelProvider(requireActivity()).get(FingerTypeViewModel::class.java)
        templateTypeViewModel = ViewModelProvider(requireActivity()).get(TemplateTypeViewModel::class.java)
        scannerViewModel = ViewModelProvider(requireActivity()).get(FPScannerViewModel::class.java)
        updateSummaryViewModel = ViewModelProvider(requireActivity()).get(UpdateSummaryViewModel::class.java)
        // Passing false inflates the layout without attaching it, because the fragment returns the
        // view itself.
        val mainView = inflater.inflate(R.layout.fragment_update_fingerprints, container, false)
        componentInit(mainView)
        return mainView
    }

    /**
     * Looks up the views, registers every observer, and wires the click and switch listeners. Only
     * then does it set the scan type to UPDATE_ACTION and hide Next, so the fingerprint observer
     * below only acts once this screen's action is in place.
     */
    private fun componentInit(mainView : View){
        val btnNext = mainView.findViewById<MaterialButton>(R.id.btn_update_fp_next)
        val btnBack = mainView.findViewById<MaterialButton>(R.id.btn_update_fp_back)
        val btnStart = mainView.findViewById<MaterialButton>(R.id.btn_update_fp_start)

        swcLeftMissing = mainView.findViewById(R.id.swc_update_fp_left)
        swcRightMissing = mainView.findViewById(R.id.swc_update_fp_right)

        //image views
        val imgLt = mainView.findViewById<ImageView>(R.id.img_update_fp_lt)
        val imgLi = mainView.findViewById<ImageView>(R.id.img_update_fp_li)
        val imgLm = mainView.findViewById<ImageView>(R.id.img_update_fp_lm)
        val imgLr = mainView.findViewById<ImageView>(R.id.img_update_fp_lr)
        val imgLp = mainView.findViewById<ImageView>(R.id.img_update_fp_lp)
        val imgRt = mainView.findViewById<ImageView>(R.id.img_update_fp_rt)
        val imgRi = mainView.findViewById<ImageView>(R.id.img_update_fp_ri)
        val imgRm = mainView.findViewById<ImageView>(R.id.img_update_fp_rm)
        val imgRr = mainView.findViewById<ImageView>(R.id.img_update_fp_rr)
        val imgRp = mainView.findViewById<ImageView>(R.id.img_update_fp_rp)
        val imgStatus = mainView.findViewById<ImageView>(R.id.img_update_fp_status)

        //text views
        val txtLt = mainView.findViewById<TextView>(R.id.lbl_update_fp_lt)
        val txtLi = mainView.findViewById<TextView>(R.id.lbl_update_fp_li)
        val txtLm = mainView.findViewById<TextView>(R.id.lbl_update_fp_lm)
        val txtLr = mainView.findViewById<TextView>(R.id.lbl_update_fp_lr)
        val txtLp = mainView.findViewById<TextView>(R.id.lbl_update_fp_lp)
        val txtRt = mainView.findViewById<TextView>(R.id.lbl_update_fp_rt)
        val txtRi = mainView.findViewById<TextView>(R.id.lbl_update_fp_ri)
        val txtRm = mainView.findViewById<TextView>(R.id.lbl_update_fp_rm)
        val txtRr = mainView.findViewById<TextView>(R.id.lbl_update_fp_rr)
        val txtRp = mainView.findViewById<TextView>(R.id.lbl_update_fp_rp)
        val txtStatus = mainView.findViewById<TextView>(R.id.lbl_update_fp_status)

        //viewmodel observers
        viewModel.leftMissing.observe(viewLifecycleOwner){
            leftMissing = it
            if(leftMissing){
                //left missing
                setItemStatus(imgLt,txtLt,SKIP,LT)
                setItemStatus(imgLi,txtLi,SKIP,LI)
                setItemStatus(imgLm,txtLm,SKIP,LM)
                setItemStatus(imgLr,txtLr,SKIP,LR)
                setItemStatus(imgLp,txtLp,SKIP,LP)
                viewModel.currentFinger(returnFingerType(RI))
            }else{
                setItemStatus(imgLt,txtLt,INIT,LT)
                setItemStatus(imgLi,txtLi,INIT,LI)
                setItemStatus(imgLm,txtLm,INIT,LM)
                setItemStatus(imgLr,txtLr,INIT,LR)
                setItemStatus(imgLp,txtLp,INIT,LP)
            }
            // With both hands missing there is nothing to scan, so Start is hidden. The right-hand
            // observer and the showStart observer also set this button, and whichever runs last
            // decides.
            if(leftMissing&&rightMissing){
                btnStart.visibility = View.INVISIBLE
            }else{
                btnStart.visibility = View.VISIBLE
            }
        }
        viewModel.rightMissing.observe(viewLifecycleOwner){
            rightMissing = it
            // Marking the right hand missing greys the right icons and makes LI, the first left
            // finger, current.
            if(rightMissing){
                //right missing
                setItemStatus(imgRt,txtRt,SKIP,RT)
                setItemStatus(imgRi,txtRi,SKIP,RI)
                setItemStatus(imgRm,txtRm,SKIP,RM)
                setItemStatus(imgRr,txtRr,SKIP,RR)
                setItemStatus(imgRp,txtRp,SKIP,RP)
                viewModel.currentFinger(returnFingerType(LI))
            }else{
                setItemStatus(imgRt,txtRt,INIT,RT)
                setItemStatus(imgRi,txtRi,INIT,RI)
                setItemStatus(imgRm,txtRm,INIT,RM)
                setItemStatus(imgRr,txtRr,INIT,RR)
                setItemStatus(imgRp,txtRp,INIT,RP)
                // Here the current finger and its views are assigned directly rather than through
                // viewModel.currentFinger, so the currentFinger observer does not run for this
                // change.
                currentFingerType = returnFingerType(RI)
                currentImageView = imgRi
                currentTextView = txtRi
            }
            if(leftMissing&&rightMissing){
                btnStart.visibility = View.INVISIBLE
            }else{
                btnStart.visibility = View.VISIBLE
            }
        }
        viewModel.showStart.observe(viewLifecycleOwner){ show ->
            btnStart.visibility = if(show) View.VISIBLE else View.INVISIBLE
        }
        viewModel.showNext.observe(viewLifecycleOwner){ show ->
            btnNext.visibility = if(show) View.VISIBLE else View.INVISIBLE
        }
        // Maps the current finger's shortname to its icon and label, which is where the next
        // capture will be drawn. A null finger clears the views and isScanning. A shortname that
        // matches none of the ten keeps the previous views.
        viewModel.currentFinger.observe(viewLifecycleOwner){fingerType ->
            //show current finger observer
            currentFingerType = fingerType
            if(currentFingerType==null){
                //current finger type null
                //reset
                currentImageView = null
                currentTextView = null
                isScanning = false
            }else{
                val shortname = currentFingerType!!.shortname
                if(shortname == LT){
                    currentImageView = imgLt
                    currentTextView = txtLt
                }else if(shortname == LI){
                    currentImageView = imgLi
                    currentTextView = txtLi
                }else if(shortname == LM){
                    currentImageView = imgLm
                    currentTextView = txtLm
                }else if(shortname == LR){
                    currentImageView = imgLr
                    currentTextView = txtLr
                }else if(shortname == LP){
                    currentImageView = imgLp
                    currentTextView = txtLp
                }else if(shortname == RT){
                    currentImageView = imgRt
                    currentTextView = txtRt
                }else if(shortname == RI){
                    currentImageView = imgRi
                    currentTextView = txtRi
                }else if(shortname == RM){
                    currentImageView = imgRm
                    currentTextView = txtRm
                }else if(shortname == RR){
                    currentImageView = imgRr
                    currentTextView = txtRr
                }else if(shortname == RP){
                    currentImageView = imgRp
                    currentTextView = txtRp
                }
            }
        }

        // The left thumb comes after the other four left fingers. If the right hand is missing,
        // capture ends here by clearing the current finger and pausing the scanner; otherwise it
        // moves to RT.
        viewModel.lt.observe(viewLifecycleOwner){
            lt = it
            viewModel.showNext(checkValidFingers())
            //go to next finger
            if(rightMissing){
                //stop capture
                viewModel.currentFinger(null)
                mainScanner.pause()
            }else{
                //continue capture
                viewModel.currentFinger(returnFingerType(RT))
                // Every follow-up scan passes the template id, the next finger's id and
                // ENROLL_ACTION_CONTINUE. It requires the template and that finger type to be
                // present, or the !! operators throw.
                mainScanner.scan(currentTemplateType!!.id!!,returnFingerType(RT)!!.id!!,ENROLL_ACTION_CONTINUE,false,"")
            }
        }
        // The left chain runs LI to LM, LR, LP and then LT. Each observer stores its capture,
        // refreshes the Next button and asks the scanner for the following finger.
        viewModel.li.observe(viewLifecycleOwner){
            li = it
            viewModel.showNext(checkValidFingers())
            //continue capture
            viewModel.currentFinger(returnFingerType(LM))
            mainScanner.scan(currentTemplateType!!.id!!,returnFingerType(LM)!!.id!!,ENROLL_ACTION_CONTINUE,false,"")
        }
        viewModel.lm.observe(viewLifecycleOwner){
            lm = it
            viewModel.showNext(checkValidFingers())
            //continue capture
            viewModel.currentFinger(returnFingerType(LR))
            mainScanner.scan(currentTemplateType!!.id!!,returnFingerType(LR)!!.id!!,ENROLL_ACTION_CONTINUE,false,"")
        }
        viewModel.lr.observe(viewLifecycleOwner){
            lr = it
            viewModel.showNext(checkValidFingers())
            //continue capture
            viewModel.currentFinger(returnFingerType(LP))
            mainScanner.scan(currentTemplateType!!.id!!,returnFingerType(LP)!!.id!!,ENROLL_ACTION_CONTINUE,false,"")
        }
        viewModel.lp.observe(viewLifecycleOwner){
            lp = it
            viewModel.showNext(checkValidFingers())
            //continue capture
            viewModel.currentFinger(returnFingerType(LT))
            mainScanner.scan(currentTemplateType!!.id!!,returnFingerType(LT)!!.id!!,ENROLL_ACTION_CONTINUE,false,"")
        }
        // RT is always the last finger. Storing it ends capture whichever hands were scanned
        // before.
        viewModel.rt.observe(viewLifecycleOwner){
            rt = it
            viewModel.showNext(checkValidFingers())
            //last finger, stop capture
            viewModel.currentFinger(null)
            mainScanner.pause()
        }
        // The right chain starts at RI, which Start scans first, and continues to RM, RR and RP.
        viewModel.ri.observe(viewLifecycleOwner){
            ri = it
            viewModel.showNext(checkValidFingers())
            //continue capture
            viewModel.currentFinger(returnFingerType(RM))
            mainScanner.scan(currentTemplateType!!.id!!,returnFingerType(RM)!!.id!!,ENROLL_ACTION_CONTINUE,false,"")
        }
        viewModel.rm.observe(viewLifecycleOwner){
            rm = it
            viewModel.showNext(checkValidFingers())
            //continue capture
            viewModel.currentFinger(returnFingerType(RR))
            mainScanner.scan(currentTemplateType!!.id!!,returnFingerType(RR)!!.id!!,ENROLL_ACTION_CONTINUE,false,"")
        }
        viewModel.rr.observe(viewLifecycleOwner){
            rr = it
            viewModel.showNext(checkValidFingers())
            //continue capture
            viewModel.currentFinger(returnFingerType(RP))
            mainScanner.scan(currentTemplateType!!.id!!,returnFingerType(RP)!!.id!!,ENROLL_ACTION_CONTINUE,false,"")
        }
        // After the right little finger, capture jumps to RT when the left hand is missing.
        // Otherwise it crosses to LI. For example, with no hand missing the full run is RI, RM,
        // RR, RP, LI, LM, LR, LP, LT, RT.
        viewModel.rp.observe(viewLifecycleOwner){
            rp = it
            viewModel.showNext(checkValidFingers())
            if(leftMissing){
                //current finger is RT
                viewModel.currentFinger(returnFingerType(RT))
                mainScanner.scan(currentTemplateType!!.id!!,returnFingerType(RT)!!.id!!,ENROLL_ACTION_CONTINUE,false,"")
            }else{
                //continue capture
                viewModel.currentFinger(returnFingerType(LI))
                mainScanner.scan(currentTemplateType!!.id!!,returnFingerType(LI)!!.id!!,ENROLL_ACTION_CONTINUE,false,"")
            }
        }

        //viewmodel observers

        mainViewModel.language.observe(viewLifecycleOwner){lang ->
            if(lang!=null){
                // LEFT HAND
                txtLt.text = requireActivity().getString(lang.LBL_LT())
                txtLi.text = requireActivity().getString(lang.LBL_LI())
                txtLm.text = requireActivity().getString(lang.LBL_LM())
                txtLr.text = requireActivity().getString(lang.LBL_LR())
                txtLp.text = requireActivity().getString(lang.LBL_LP())
                // RIGHT HAND
                txtRt.text = requireActivity().getString(lang.LBL_RT())
                txtRi.text = requireActivity().getString(lang.LBL_RI())
                txtRm.text = requireActivity().getString(lang.LBL_RM())
                txtRr.text = requireActivity().getString(lang.LBL_RR())
                txtRp.text = requireActivity().getString(lang.LBL_RP())
                // BUTTONS
                btnStart.text = requireActivity().getString(lang.BTN_START())
                btnNext.text = requireActivity().getString(lang.BTN_NEXT())
                btnBack.text = requireActivity().getString(lang.BTN_BACK())
            }
        }
        // Null values are ignored, so mainScanner keeps the last non-null scanner it received.
        mainViewModel.scanner.observe(viewLifecycleOwner){scanner ->
            if(scanner!=null){
                mainScanner = scanner
            }
        }
        mainViewModel.scantype.observe(viewLifecycleOwner){scantype ->
                scanType = scantype
        }
        // Once finger types exist, RI becomes the starting finger and Start is shown. An empty or
        // null list hides Start, because no finger id could be passed to a scan.
        mainViewModel.fingerTypes.observe(viewLifecycleOwner){list ->
            fingerTypes = list
            if(!fingerTypes.isNullOrEmpty()){
                viewModel.currentFinger(returnFingerType(RI))
                viewModel.showStart(true)
            }else{
                viewModel.showStart(false)
            }
        }
        // Re-resolved whenever the template list changes. The result stays null until an "iso2"
        // entry appears.
        mainViewModel.templates.observe(viewLifecycleOwner){list ->
            templateTypes = list
            currentTemplateType = returnTemplateType()
        }

        mainViewModel.mainDb.observe(viewLifecycleOwner){db -> mainDB = db}
        mainViewModel.mainController.observe(viewLifecycleOwner){controller ->
                mainController = controller
        }
        scannerViewModel.powerOn.observe(viewLifecycleOwner){ isOn ->
            scannerOn = isOn
        }
        // Captures are handled only while the scan type is UPDATE_ACTION. A null capture, such as
        // the one sent by the Next and Back buttons, is ignored.
        scannerViewModel.fingerprint.observe(viewLifecycleOwner){fp ->
            if(UPDATE_ACTION == scanType.trim()){
                if(fp!=null){
                    Log.w(SYSTAG,"Fingerprint captured: ${fp.fpquality}, current fingerType is null: ${currentFingerType==null}")
                    // A fingerprint that arrives while no finger is current is dropped.
                    currentFingerType?.let { setScanStatus(currentImageView,currentTextView,it,fp) }
                }
            }
        }
        // Shows the latest image from the scanner in the status area, independent of which finger
        // is current.
        scannerViewModel.fingerprintImage.observe(viewLifecycleOwner){ image ->
            imgStatus.setImageBitmap(image)
        }
        // The enroll status carries a message and a colour resource id, which are resolved here
        // for the status label.
        scannerViewModel.enrollStatus.observe(viewLifecycleOwner){
            txtStatus.text = it.message
            txtStatus.setTextColor(ResourcesCompat.getColor(requireActivity().resources,it.color,null))
        }
        // Supplies the id and addedBy values that checkValidFingers needs before it can publish
        // PersonFingers.
        updateSummaryViewModel.person.observe(viewLifecycleOwner){
            if(it!=null){
                //person
                addedBy = "Operator01"
                id = it.personId
            }
        }


        // Start, Next and Back share fingerClicks. All finger icons and labels share scanClicks.
        btnNext.setOnClickListener(fingerClicks)
        btnBack.setOnClickListener(fingerClicks)
        btnStart.setOnClickListener(fingerClicks)
        imgLt.setOnClickListener(scanClicks)
        imgLi.setOnClickListener(scanClicks)
        imgLm.setOnClickListener(scanClicks)
        imgLr.setOnClickListener(scanClicks)
        imgLp.setOnClickListener(scanClicks)
        imgRt.setOnClickListener(scanClicks)
        imgRi.setOnClickListener(scanClicks)
        imgRm.setOnClickListener(scanClicks)
        imgRr.setOnClickListener(scanClicks)
        imgRp.setOnClickListener(scanClicks)
        txtLt.setOnClickListener(scanClicks)
        txtLi.setOnClickListener(scanClicks)
        txtLm.setOnClickListener(scanClicks)
        txtLr.setOnClickListener(scanClicks)
        txtLp.setOnClickListener(scanClicks)
        txtRt.setOnClickListener(scanClicks)
        txtRi.setOnClickListener(scanClicks)
        txtRm.setOnClickListener(scanClicks)
        txtRr.setOnClickListener(scanClicks)
        txtRp.setOnClickListener(scanClicks)
        // Both switches share one listener, which tells the two apart by view id.
        swcLeftMissing.setOnCheckedChangeListener(limbSelects)
        swcRightMissing.setOnCheckedChangeListener(limbSelects)
        //set the action
        mainViewModel.setScanType(UPDATE_ACTION)
        // Next stays hidden until a checkValidFingers call returns true.
        viewModel.showNext(false)
    }

    /**
     * Start begins the capture run, while Next and Back clear the pending capture and navigate
     * away through the shared controller.
     */
    private val fingerClicks = View.OnClickListener { v ->
        //check which button was clicked
        when(v.id){
            R.id.btn_update_fp_start ->{
                // With the scanner off nothing starts, so nothing is locked either.
                if(!scannerOn) return@OnClickListener
                //start
                //disable next button
                viewModel.showNext(false)
                viewModel.showStart(false)
                //disable the switches
                swcLeftMissing.isEnabled = false
                swcLeftMissing.isClickable = false
                swcRightMissing.isEnabled = false
                swcRightMissing.isClickable = false
                // The template is looked up again so the scan uses the current template list.
                currentTemplateType = returnTemplateType()
                //start the scan right hand
                isScanning = true
                if(scannerOn){
                    // Only this first scan uses ENROLL_ACTION_START. It needs a current finger,
                    // set by the finger-types or missing-hand observers, plus a resolved template
                    // and a published scanner.
                    mainScanner.scan(currentTemplateType!!.id!!,currentFingerType!!.id!!,ENROLL_ACTION_START,false,"")
                }
            }
            R.id.btn_update_fp_next ->{
                //go to summary
                scannerViewModel.setFingerPrint(null)
                mainController.navigate(R.id.nav_update_summary)
            }
            R.id.btn_update_fp_back ->{
                //go back, leaving no capture to be taken up on return
                scannerViewModel.setFingerPrint(null)
                mainController.navigate(R.id.nav_update_photo)
            }
            else ->{
                //do nothing
            }
        }
    }
    /**
     * Forwards the checked state to the view model. The view model's observers then repaint the
     * icons and move the current finger.
     */
    private val limbSelects = CompoundButton.OnCheckedChangeListener { v, isChecked ->
        when(v.id){
            R.id.swc_update_fp_left ->{
                //left switch clicked
                viewModel.leftMissing(isChecked)
            }
            R.id.swc_update_fp_right ->{
                //right switch clicked
                viewModel.rightMissing(isChecked)
            }
            else ->{
                //do nothing
            }
        }
    }
    /**
     * Handles taps on the finger icons and labels. Only the left-thumb icon has a branch, which
     * calls the scanner's no-argument scan while the scanner is on.
     */
    private val scanClicks = View.OnClickListener { v ->
        //check which button was clicked
        when(v.id){
            R.id.img_update_fp_lt ->{
                //scan left thumb
                if(scannerOn){
                    mainScanner.scan()
                }
            }
            else ->{
                //do nothing
            }
        }
    }
    // Helper function to set status for items
    private fun setItemStatus(image: ImageView, label: TextView, status: String, finger: String) {
        // The status picks the label colour and the finger picks the icon in that status's family.
        // For example, FAIL with RM gives ic_rm_fail and colourFail. Both values stay 0 if the
        // status or finger matches none of the constants.
        var drawable: Int = 0
        var colour: Int = 0
        if(status==SUCCESS){
            colour = R.color.colourSuccess
            if(finger==LT){
                drawable = R.drawable.ic_lt_success
            }else if(finger==LI){
                drawable = R.drawable.ic_li_success
            }else if(finger==LM){
                drawable = R.drawable.ic_lm_success
            }else if(finger==LR){
                drawable = R.drawable.ic_lr_success
            }else if(finger==LP){
                drawable = R.drawable.ic_lp_success
            }else if(finger==RT){
                drawable = R.drawable.ic_rt_success
            }else if(finger==RI){
                drawable = R.drawable.ic_ri_success
            }else if(finger==RM){
                drawable = R.drawable.ic_rm_success
            }else if(finger==RR){
                drawable = R.drawable.ic_rr_success
            }else if(finger==RP){
                drawable = R.drawable.ic_rp_success
            }
        }else if(status==FAIL){
            colour = R.color.colourFail
            if(finger==LT){
                drawable = R.drawable.ic_lt_fail
            }else if(finger==LI){
                drawable = R.drawable.ic_li_fail
            }else if(finger==LM){
                drawable = R.drawable.ic_lm_fail
            }else if(finger==LR){
                drawable = R.drawable.ic_lr_fail
            }else if(finger==LP){
                drawable = R.drawable.ic_lp_fail
            }else if(finger==RT){
                drawable = R.drawable.ic_rt_fail
            }else if(finger==RI){
                drawable = R.drawable.ic_ri_fail
            }else if(finger==RM){
                drawable = R.drawable.ic_rm_fail
            }else if(finger==RR){
                drawable = R.drawable.ic_rr_fail
            }else if(finger==RP){
                drawable = R.drawable.ic_rp_fail
            }
        }else if(status==SKIP){
            colour = R.color.colourInactive
            if(finger==LT){
                drawable = R.drawable.ic_lt_skip
            }else if(finger==LI){
                drawable = R.drawable.ic_li_skip
            }else if(finger==LM){
                drawable = R.drawable.ic_lm_skip
            }else if(finger==LR){
                drawable = R.drawable.ic_lr_skip
            }else if(finger==LP){
                drawable = R.drawable.ic_lp_skip
            }else if(finger==RT){
                drawable = R.drawable.ic_rt_skip
            }else if(finger==RI){
                drawable = R.drawable.ic_ri_skip
            }else if(finger==RM){
                drawable = R.drawable.ic_rm_skip
            }else if(finger==RR){
                drawable = R.drawable.ic_rr_skip
            }else if(finger==RP){
                drawable = R.drawable.ic_rp_skip
            }
        }else if(status==INIT){
            colour = R.color.colourPrimaryDark
            if(finger==LT){
                drawable = R.drawable.ic_lt_init
            }else if(finger==LI){
                drawable = R.drawable.ic_li_init
            }else if(finger==LM){
                drawable = R.drawable.ic_lm_init
            }else if(finger==LR){
                drawable = R.drawable.ic_lr_init
            }else if(finger==LP){
                drawable = R.drawable.ic_lp_init
            }else if(finger==RT){
                drawable = R.drawable.ic_rt_init
            }else if(finger==RI){
                drawable = R.drawable.ic_ri_init
            }else if(finger==RM){
                drawable = R.drawable.ic_rm_init
            }else if(finger==RR){
                drawable = R.drawable.ic_rr_init
            }else if(finger==RP){
                drawable = R.drawable.ic_rp_init
            }
        }
        // The icon and colour are applied together, so each finger always shows one consistent
        // state.
        image.setImageDrawable(ResourcesCompat.getDrawable(requireActivity().resources,drawable,null))
        label.setTextColor(ResourcesCompat.getColor(requireActivity().resources,colour,null))

    }
    // Helper function to update the scan status
    private fun setScanStatus(
        imgView: ImageView?,
        txtView: TextView?,
        finger: FingerType,
        fp: Fingerprint
    ) {
        // Without a target icon and label the capture is neither painted nor stored, so the
        // sequence does not advance.
        if(imgView==null){
            return
        }
        if(txtView==null){
            return
        }
        // A capture flagged skip is shown as skipped but still stored. A capture that is not
        // skipped must carry usable ISO and WSQ data to count as a success.
        if(!fp.skip){
            // A blank ISO template marks the finger failed and returns before storing anything.
            // The current finger therefore stays put and no next scan is requested.
            if("".equals(fp.fpiso!!.trim(),true)){
                //other errors, set as fail
                setItemStatus(imgView,txtView,FAIL,finger.shortname!!)
                return
            }else {
                // Even with ISO data present, a blank WSQ string or a zero ISO size, WSQ size or
                // quality also fails. For example, non-empty ISO and WSQ data with fpquality 0
                // fails here.
                if ("".equals(fp.fpwsq!!.trim(),true)||fp.fpisosize == 0 || fp.fpwsqsize == 0 || fp.fpquality == 0) {
                    setItemStatus(imgView,txtView,FAIL,finger.shortname!!)
                    return
                }else{
                    setItemStatus(imgView,txtView,SUCCESS,finger.shortname!!)
                }
            }
        }else{
            setItemStatus(imgView,txtView,SKIP,finger.shortname!!)
        }
        //set the finger status
        val shortname = finger.shortname
        // Stores the capture under its finger in the view model. That finger's observer then keeps
        // it, rechecks completeness and moves on to the next scan.
        if(shortname == RT){
            viewModel.rt(fp)
        }else if(shortname == RI){
            viewModel.ri(fp)
        }else if(shortname == RM){
            viewModel.rm(fp)
        }else if(shortname == RR){
            viewModel.rr(fp)
        }else if(shortname == RP){
            viewModel.rp(fp)
        }else if(shortname == LT){
            viewModel.lt(fp)
        }else if(shortname == LI){
            viewModel.li(fp)
        }else if(shortname == LM){
            viewModel.lm(fp)
        }else if(shortname == LR){
            viewModel.lr(fp)
        }else if(shortname == LP){
            viewModel.lp(fp)
        }
    }

    /**
     * Returns the first finger type whose trimmed shortname equals the trimmed value, ignoring
     * case, or null when the list is empty or nothing matches. The value must be non-null whenever
     * the list has entries.
     */
    private fun returnFingerType(value : String?): FingerType? {
        if(!fingerTypes.isNullOrEmpty()){
            fingerTypes.forEach {fingerType ->
                val shortname = fingerType.shortname!!.trim()
                if(shortname.equals(value!!.trim(),true)){
                    return fingerType
                }
            }
        }
        return null
    }

    /**
     * Returns the first template whose trimmed shortname is "iso2" in any case, or null if there
     * is none.
     */
    private fun returnTemplateType():TemplateType?{
        if(!templateTypes.isNullOrEmpty()){
            templateTypes.forEach { templateType->
                if(templateType.shortname!!.trim().equals("iso2",true))
                    return templateType
            }
        }
        return null
    }
    /**
     * Returns the shortname of the first finger type with this id, or null when no entry matches.
     */
    private fun returnFingerShort(id : Int) : String?{
        fingerTypes.forEach{fingerType->
            if(fingerType.id==id){
                return fingerType.shortname
            }
        }
        return null
    }

    /**
     * This runs after every stored finger. It returns true only when all fingers of each present
     * hand are stored and id and addedBy are non-blank. It also publishes PersonFingers every time
     * that holds.
     */
    private fun checkValidFingers():Boolean{
        //every hand not marked missing needs all five fingers
        if (!rightMissing){
            // For example, with the left hand missing and RT through RP all stored, this block
            // passes, the left block is skipped, and the result depends on id and addedBy.
            if (rt==null){
                return false
            }
            if (ri==null){
                return false
            }
            if (rm==null){
                return false
            }
            if (rr==null){
                return false
            }
            if (rp==null){
                return false
            }
        }
        // The left-hand fields are checked only when the left hand is present. A missing hand's
        // fields may stay null without blocking completion.
        if (!leftMissing){
            if (lt==null){
                return false
            }
            if (li==null){
                return false
            }
            if (lm==null){
                return false
            }
            if (lr==null){
                return false
            }
            if (lp==null){
                return false
            }
        }
        // A null or blank id logs "Person ID is missing" and returns false, so Next stays hidden
        // even when every finger is captured.
        if(id!=null){
            if(!"".equals(id!!.trim(),true)){
                //do nothing
            }else{
                mainViewModel.logError(Exception("Person ID is missing"))
                return false
            }
        }else{
            mainViewModel.logError(Exception("Person ID is missing"))
            return false
        }
        if(id!=null){
            if(!"".equals(addedBy!!.trim(),true)){
                // Builds the record with the current time and every finger converted through
                // fingerprintObject, left thumb to little finger and then right. A missing hand's
                // fields reach fingerprintObject as null.
                updateSummaryViewModel.setPersonFingers(
                    PersonFingers(id!!,Date(),
                    false,
                    fingerprintObject(lt).toString(),fingerprintObject(li).toString(),fingerprintObject(lm).toString(),fingerprintObject(lr).toString(),fingerprintObject(lp).toString(),
                    fingerprintObject(rt).toString(),fingerprintObject(ri).toString(),fingerprintObject(rm).toString(),fingerprintObject(rr).toString(),fingerprintObject(rp).toString(),
                    addedBy = addedBy!!))
                return true
            }else{
                // A blank addedBy logs an error and falls through to the final false.
                mainViewModel.logError(Exception("Added By is missing"))
            }
        }else{
            mainViewModel.logError(Exception("Added By is missing"))
            return false
        }
        return false
    }
}
