/*
 * Runs the ten-finger enrollment screen. onCreateView first fetches the view models, one scoped to
 * this fragment and the rest to the host activity, then inflates the layout and hands it to
 * componentInit. componentInit finds every view and attaches an observer to each LiveData source,
 * plus shared click and switch listeners, all built with this fragment. Captured prints are graded
 * by setScanStatus, which colours the finger's icon and label and stores usable prints in
 * viewModel. checkValidFingers is the gate: it needs every required slot filled plus a non-blank
 * id and addedby, and only then publishes a PersonFingers record to enrollSummaryViewModel.
 */
package io.dallalin.bioreg.mining.ui.enroll

import android.os.Bundle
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

import io.dallalin.bioreg.mining.Common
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

import java.util.Date

/**
 * Enrollment state lives in internal fields so that the observer and listener objects constructed
 * with this fragment can read and change it.
 */
class EnrollFingerprintsFragment : Fragment() {

    private lateinit var fingerTypeViewModel: FingerTypeViewModel
    private lateinit var enrollSummaryViewModel: EnrollSummaryViewModel
    private lateinit var mainViewModel: MainViewModel
    private lateinit var templateTypeViewModel: TemplateTypeViewModel
    /**
     * Scoped to the activity like the other shared view models, so its scanner state is the same
     * instance any other fragment of that activity gets.
     */
    internal lateinit var scannerViewModel: FPScannerViewModel

    /**
     * Scoped to this fragment alone, so its values live only as long as this fragment's ViewModel
     * store.
     */
    internal lateinit var viewModel: EnrollFingerprintsViewModel

    internal lateinit var mainDB: MainDB

    /**
     * lateinit: reading any of these before assignment throws
     * UninitializedPropertyAccessException, and none of them is assigned in this class's own
     * methods.
     */
    internal lateinit var mainController: NavController
    internal lateinit var mainScanner: FPScanner

    internal lateinit var swcLeftMissing: SwitchMaterial
    internal lateinit var swcRightMissing: SwitchMaterial

    /**
     * lateinit String, so it must be assigned before its first read or the read throws.
     */
    internal lateinit var scanType: String
    /**
     * These start as null or false, and none of this class's own methods assign them.
     */
    internal var currentFingerType: FingerType? = null
    internal var currentTemplateType: TemplateType? = null
    internal var currentImageView: ImageView? = null
    internal var currentTextView: TextView? = null
    internal var scannerOn = false
    internal var isScanning = false

    /**
     * When true, checkValidFingers skips the five null checks for that side, so that hand's slots
     * may stay empty.
     */
    internal var leftmissing: Boolean = false
    internal var rightmissing: Boolean = false

    /**
     * Each slot stays null until a print is stored in it; checkValidFingers treats null as not yet
     * captured for any side that is not marked missing.
     */
    internal var lt: Fingerprint? = null
    internal var rt: Fingerprint? = null
    internal var li: Fingerprint? = null
    internal var ri: Fingerprint? = null
    internal var lm: Fingerprint? = null
    internal var rm: Fingerprint? = null
    internal var lr: Fingerprint? = null
    internal var rr: Fingerprint? = null
    internal var lp: Fingerprint? = null
    internal var rp: Fingerprint? = null

    /**
     * Both must be non-blank for checkValidFingers to publish a record; id is also the first
     * argument of the PersonFingers it builds.
     */
    internal var addedby: String? = null
    internal var id: String? = null

    /**
     * Starting as empty lists makes returnFingerType and returnTemplateType return null until
     * these are replaced.
     */
    internal var fingerTypes: List<FingerType> = ArrayList()
    internal var templateTypes: List<TemplateType> = ArrayList()

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        // All six lookups run before inflation because componentInit observes their LiveData right
        // away.
        viewModel = ViewModelProvider(this).get(EnrollFingerprintsViewModel::class.java)
        mainViewModel = ViewModelProvider(requireActivity()).get(MainViewModel::class.java)
        fingerTypeViewModel = ViewModelProvider(requireActivity()).get(FingerTypeViewModel::class.java)
        templateTypeViewModel = ViewModelProvider(requireActivity()).get(TemplateTypeViewModel::class.java)
        scannerViewModel = ViewModelProvider(requireActivity()).get(FPScannerViewModel::class.java)
        enrollSummaryViewModel = ViewModelProvider(requireActivity()).get(EnrollSummaryViewModel::class.java)

        // attachToRoot is false because the fragment returns the view and the framework attaches
        // it.
        val root = inflater.inflate(R.layout.fragment_enroll_fingerprints, container, false)

        // Must run after the view model fields above are set; it dereferences them all.
        componentInit(root)

        return root
    }

    private fun componentInit(mainView: View) {

        val btnNext = mainView.findViewById<MaterialButton>(R.id.btn_enroll_fp_next)
        val btnBack = mainView.findViewById<MaterialButton>(R.id.btn_enroll_fp_back)
        val btnStart = mainView.findViewById<MaterialButton>(R.id.btn_enroll_fp_start)

        swcLeftMissing = mainView.findViewById(R.id.swc_enroll_fp_left)
        swcRightMissing = mainView.findViewById(R.id.swc_enroll_fp_right)

        val imgLT = mainView.findViewById<ImageView>(R.id.img_enroll_fp_lt)
        val imgLI = mainView.findViewById<ImageView>(R.id.img_enroll_fp_li)
        val imgLM = mainView.findViewById<ImageView>(R.id.img_enroll_fp_lm)
        val imgLR = mainView.findViewById<ImageView>(R.id.img_enroll_fp_lr)
        val imgLP = mainView.findViewById<ImageView>(R.id.img_enroll_fp_lp)

        val imgRT = mainView.findViewById<ImageView>(R.id.img_enroll_fp_rt)
        val imgRI = mainView.findViewById<ImageView>(R.id.img_enroll_fp_ri)
        val imgRM = mainView.findViewById<ImageView>(R.id.img_enroll_fp_rm)
        val imgRR = mainView.findViewById<ImageView>(R.id.img_enroll_fp_rr)
        val imgRP = mainView.findViewById<ImageView>(R.id.img_enroll_fp_rp)

        val imgStatus = mainView.findViewById<ImageView>(R.id.img_enroll_fp_status)

        val txtLT = mainView.findViewById<TextView>(R.id.lbl_enroll_fp_lt)
        val txtLI = mainView.findViewById<TextView>(R.id.lbl_enroll_fp_li)
        val txtLM = mainView.findViewById<TextView>(R.id.lbl_enroll_fp_lm)
        val txtLR = mainView.findViewById<TextView>(R.id.lbl_enroll_fp_lr)
        val txtLP = mainView.findViewById<TextView>(R.id.lbl_enroll_fp_lp)

        val txtRT = mainView.findViewById<TextView>(R.id.lbl_enroll_fp_rt)
        val txtRI = mainView.findViewById<TextView>(R.id.lbl_enroll_fp_ri)
        val txtRM = mainView.findViewById<TextView>(R.id.lbl_enroll_fp_rm)
        val txtRR = mainView.findViewById<TextView>(R.id.lbl_enroll_fp_rr)
        val txtRP = mainView.findViewById<TextView>(R.id.lbl_enroll_fp_rp)

        val txtStatus = mainView.findViewById<TextView>(R.id.txt_enroll_fp_status)

        // Observing with viewLifecycleOwner ties each observer to this view's lifecycle, so
        // observers registered on one view do not outlive it when the view is recreated.
        viewModel.leftMissing.observe(viewLifecycleOwner,
                LeftMissingObserver(this, imgLT, txtLT, imgLI, txtLI, imgLM, txtLM, imgLR, txtLR, imgLP, txtLP, btnStart))
        viewModel.rightMissing.observe(viewLifecycleOwner,
                RightMissingObserver(this, imgRT, txtRT, imgRI, txtRI, imgRM, txtRM, imgRR, txtRR, imgRP, txtRP, btnStart))

        viewModel.showStart.observe(viewLifecycleOwner, ShowStartObserver(btnStart))
        viewModel.showNext.observe(viewLifecycleOwner, ShowNextObserver(btnNext))
        // Receives every image and label pair for both hands, in lt, li, lm, lr, lp, rt, ri, rm,
        // rr, rp order, each image before its label.
        viewModel.currentFinger.observe(viewLifecycleOwner,
                CurrentFingerObserver(this,imgLT,txtLT,imgLI, txtLI, imgLM, txtLM, imgLR, txtLR, imgLP, txtLP, imgRT, txtRT, imgRI, txtRI, imgRM, txtRM, imgRR, txtRR, imgRP, txtRP))

        // One observer per slot, each bound to that slot's own image and label, mirroring the
        // viewModel value of the same name.
        viewModel.lt.observe(viewLifecycleOwner, LtObserver(this, imgLT, txtLT))
        viewModel.li.observe(viewLifecycleOwner, LiObserver(this, imgLI, txtLI))
        viewModel.lm.observe(viewLifecycleOwner, LmObserver(this, imgLM, txtLM))
        viewModel.lr.observe(viewLifecycleOwner, LrObserver(this, imgLR, txtLR))
        viewModel.lp.observe(viewLifecycleOwner, LpObserver(this, imgLP, txtLP))
        viewModel.rt.observe(viewLifecycleOwner, RtObserver(this, imgRT, txtRT))
        viewModel.ri.observe(viewLifecycleOwner, RiObserver(this, imgRI, txtRI))
        viewModel.rm.observe(viewLifecycleOwner, RmObserver(this, imgRM, txtRM))
        viewModel.rr.observe(viewLifecycleOwner, RrObserver(this, imgRR, txtRR))
        viewModel.rp.observe(viewLifecycleOwner, RpObserver(this, imgRP, txtRP))

        mainViewModel.language.observe(viewLifecycleOwner,
                LanguageObserver(this, txtLT, txtLI, txtLM, txtLR, txtLP, txtRT, txtRI, txtRM, txtRR, txtRP, btnStart, btnNext, btnBack))

        // The fragment itself is passed in, so these observers act through its internal fields
        // rather than through views.
        mainViewModel.scanner.observe(viewLifecycleOwner, ScannerObserver(this))
        mainViewModel.scantype.observe(viewLifecycleOwner, ScanTypeObserver(this))

        mainViewModel.fingerTypes.observe(viewLifecycleOwner, FingerTypesObserver(this))
        mainViewModel.templates.observe(viewLifecycleOwner, TemplatesObserver(this))
        mainViewModel.mainDb.observe(viewLifecycleOwner, MainDbObserver(this))
        mainViewModel.mainController.observe(viewLifecycleOwner, MainControllerObserver(this))

        scannerViewModel.powerOn.observe(viewLifecycleOwner, PowerOnObserver(this))
        scannerViewModel.fingerprint.observe(viewLifecycleOwner, FingerprintObserver(this))
        // Only the status image is handed over; it needs nothing else from the fragment.
        scannerViewModel.fingerprintImage.observe(viewLifecycleOwner, FingerprintImageObserver(imgStatus))
        scannerViewModel.enrollStatus.observe(viewLifecycleOwner, EnrollStatusObserver(this, txtStatus))

        enrollSummaryViewModel.person.observe(viewLifecycleOwner, PersonObserver(this))

        // One listener object per group is shared by all its views. The objects are fields
        // initialised at construction, so they already exist when this runs.
        btnNext.setOnClickListener(fingerClicks)
        btnBack.setOnClickListener(fingerClicks)
        btnStart.setOnClickListener(fingerClicks)

        // Both the finger image and its label trigger scanClicks, so either can be tapped to pick
        // a finger.
        imgLT.setOnClickListener(scanClicks)
        imgLI.setOnClickListener(scanClicks)
        imgLM.setOnClickListener(scanClicks)
        imgLR.setOnClickListener(scanClicks)
        imgLP.setOnClickListener(scanClicks)

        imgRT.setOnClickListener(scanClicks)
        imgRI.setOnClickListener(scanClicks)
        imgRM.setOnClickListener(scanClicks)
        imgRR.setOnClickListener(scanClicks)
        imgRP.setOnClickListener(scanClicks)

        txtLT.setOnClickListener(scanClicks)
        txtLI.setOnClickListener(scanClicks)
        txtLM.setOnClickListener(scanClicks)
        txtLR.setOnClickListener(scanClicks)
        txtLP.setOnClickListener(scanClicks)

        txtRT.setOnClickListener(scanClicks)
        txtRI.setOnClickListener(scanClicks)
        txtRM.setOnClickListener(scanClicks)
        txtRR.setOnClickListener(scanClicks)
        txtRP.setOnClickListener(scanClicks)

        // Both hand switches share one listener.
        swcLeftMissing.setOnCheckedChangeListener(limbSelects)
        swcRightMissing.setOnCheckedChangeListener(limbSelects)

        // Called only after the scantype observer has been registered above, so that observer is
        // in place when the value is set.
        mainViewModel.setScanType(Common.ENROLL_ACTION)

        // Passes false to showNext once all observers are attached.
        viewModel.showNext(false)
    }

    /**
     * Property initialisers run at construction, before onCreateView, so componentInit can
     * reference these listeners even though they are declared below it.
     */
    private val fingerClicks: View.OnClickListener = FingerClicksListener(this)

    private val limbSelects: CompoundButton.OnCheckedChangeListener = LimbSelectsListener(this)

    private val scanClicks: View.OnClickListener = ScanClicksListener(this)

    /**
     * Picks the label colour from status and the icon from both status and finger. Example: status
     * Common.SUCCESS with finger Common.RM gives ic_rm_success and colourSuccess.
     */
    internal fun setItemStatus(image: ImageView, label: TextView, status: String, finger: String) {
        var drawable = 0
        var colour = 0
        // The four status branches are exclusive and are tested in order: SUCCESS, FAIL, SKIP,
        // INIT.
        if(status == Common.SUCCESS){
            colour = R.color.colourSuccess
            if(finger == Common.LT)
                drawable = R.drawable.ic_lt_success
            else if(finger == Common.LI)
                drawable = R.drawable.ic_li_success
            else if(finger == Common.LM)
                drawable = R.drawable.ic_lm_success
            else if(finger == Common.LR)
                drawable = R.drawable.ic_lr_success
            else if(finger == Common.LP)
                drawable = R.drawable.ic_lp_success
            else if(finger == Common.RT)
                drawable = R.drawable.ic_rt_success
            else if(finger == Common.RI)
                drawable = R.drawable.ic_ri_success
            else if(finger == Common.RM)
                drawable = R.drawable.ic_rm_success
            else if(finger == Common.RR)
                drawable = R.drawable.ic_rr_success
            else if(finger == Common.RP)
                drawable = R.drawable.ic_rp_success

        } else if(status == Common.FAIL){
            // Failed captures use colourFail with the finger's fail icon.
            colour = R.color.colourFail
            if(finger == Common.LT)
                drawable = R.drawable.ic_lt_fail
            else if(finger == Common.LI)
                drawable = R.drawable.ic_li_fail
            else if(finger == Common.LM)
                drawable = R.drawable.ic_lm_fail
            else if(finger == Common.LR)
                drawable = R.drawable.ic_lr_fail
            else if(finger == Common.LP)
                drawable = R.drawable.ic_lp_fail
            else if(finger == Common.RT)
                drawable = R.drawable.ic_rt_fail
            else if(finger == Common.RI)
                drawable = R.drawable.ic_ri_fail
            else if(finger == Common.RM)
                drawable = R.drawable.ic_rm_fail
            else if(finger == Common.RR)
                drawable = R.drawable.ic_rr_fail
            else if(finger == Common.RP)
                drawable = R.drawable.ic_rp_fail

        } else if(status == Common.SKIP){
            // Skipped fingers get colourInactive, not a success or fail colour.
            colour = R.color.colourInactive
            if(finger == Common.LT)
                drawable = R.drawable.ic_lt_skip
            else if(finger == Common.LI)
                drawable = R.drawable.ic_li_skip
            else if(finger == Common.LM)
                drawable = R.drawable.ic_lm_skip
            else if(finger == Common.LR)
                drawable = R.drawable.ic_lr_skip
            else if(finger == Common.LP)
                drawable = R.drawable.ic_lp_skip
            else if(finger == Common.RT)
                drawable = R.drawable.ic_rt_skip
            else if(finger == Common.RI)
                drawable = R.drawable.ic_ri_skip
            else if(finger == Common.RM)
                drawable = R.drawable.ic_rm_skip
            else if(finger == Common.RR)
                drawable = R.drawable.ic_rr_skip
            else if(finger == Common.RP)
                drawable = R.drawable.ic_rp_skip

        } else if(status == Common.INIT){
            // INIT restores the starting look: colourPrimaryDark and the finger's init icon.
            colour = R.color.colourPrimaryDark
            if(finger == Common.LT)
                drawable = R.drawable.ic_lt_init
            else if(finger == Common.LI)
                drawable = R.drawable.ic_li_init
            else if(finger == Common.LM)
                drawable = R.drawable.ic_lm_init
            else if(finger == Common.LR)
                drawable = R.drawable.ic_lr_init
            else if(finger == Common.LP)
                drawable = R.drawable.ic_lp_init
            else if(finger == Common.RT)
                drawable = R.drawable.ic_rt_init
            else if(finger == Common.RI)
                drawable = R.drawable.ic_ri_init
            else if(finger == Common.RM)
                drawable = R.drawable.ic_rm_init
            else if(finger == Common.RR)
                drawable = R.drawable.ic_rr_init
            else if(finger == Common.RP)
                drawable = R.drawable.ic_rp_init
        }
        // Reads resources through requireActivity(), so this must only run while the fragment is
        // attached to an activity.
        image.setImageDrawable(ResourcesCompat.getDrawable(requireActivity().resources,drawable,null))
        label.setTextColor(ResourcesCompat.getColor(requireActivity().resources,colour,null))
    }

    /**
     * Returns at once, changing nothing, if either view is null. A print marked skip counts as
     * SKIP without any data checks; otherwise the checks below decide between FAIL and SUCCESS.
     */
    internal fun setScanStatus(imgView: ImageView?, txtView: TextView?, finger: FingerType, fp: Fingerprint) {
        if (imgView == null) return
        if (txtView == null) return

        if (!fp.skip) {
            // A blank ISO or WSQ, or a zero ISO size, WSQ size or quality, marks the finger as
            // FAIL. The first check that fails returns early.
            if("".equals(fp.fpiso.trim(),ignoreCase = true)) {
                setItemStatus(imgView,txtView,Common.FAIL,finger.shortname)
                return
            }
            if("".equals(fp.fpwsq.trim(),ignoreCase = true)){
                setItemStatus(imgView,txtView,Common.FAIL,finger.shortname)
                return
            }
            if(fp.fpisosize == 0) {
                setItemStatus(imgView,txtView,Common.FAIL,finger.shortname)
                return
            }
            if(fp.fpwsqsize == 0) {
                setItemStatus(imgView,txtView,Common.FAIL,finger.shortname)
                return
            }
            if(fp.fpquality == 0) {
                setItemStatus(imgView,txtView,Common.FAIL,finger.shortname)
                return
            }
            setItemStatus(imgView,txtView,Common.SUCCESS,finger.shortname)
        } else setItemStatus(imgView,txtView,Common.SKIP,finger.shortname)
        // Only SUCCESS or SKIP reaches this point, since every FAIL returned above, so a failed
        // capture is never stored in viewModel. A shortname that matches none of the ten constants
        // stores nothing.
        when {
            Common.RT == finger.shortname -> {
                viewModel.rt(fp)
            }
            Common.RI == finger.shortname -> {
                viewModel.ri(fp)
            }
            Common.RM == finger.shortname -> {
                viewModel.rm(fp)
            }
            Common.RR == finger.shortname -> {
                viewModel.rr(fp)
            }
            Common.RP == finger.shortname -> {
                viewModel.rp(fp)
            }
            Common.LT == finger.shortname -> {
                viewModel.lt(fp)
            }
            Common.LI == finger.shortname -> {
                viewModel.li(fp)
            }
            Common.LM == finger.shortname -> {
                viewModel.lm(fp)
            }
            Common.LR == finger.shortname -> {
                viewModel.lr(fp)
            }
            Common.LP == finger.shortname -> {
                viewModel.lp(fp)
            }
        }
    }

    /**
     * Matches shortname against value with both sides trimmed and case ignored. The first match in
     * list order wins. Returns null when the list is empty or nothing matches.
     */
    internal fun returnFingerType(value: String): FingerType? {
        if (fingerTypes.isNotEmpty()) {
            for (ft in fingerTypes) {
                // Example: value " Ab" matches a shortname of "AB " because both sides are trimmed
                // and case is ignored.
                if (ft.shortname.trim().equals(value.trim(), ignoreCase = true)) {
                    return ft
                }
            }
        }
        return null
    }

    /**
     * Returns the first template type whose trimmed shortname equals "iso2" ignoring case, so "
     * ISO2" matches. Returns null for an empty list or when nothing matches.
     */
    internal fun returnTemplateType(): TemplateType? {
        if (templateTypes.isNotEmpty()) {
            for (t in templateTypes) {
                if (t.shortname.trim().equals("iso2", ignoreCase = true)) {
                    return t
                }
            }
        }
        return null
    }

    /**
     * The first match is returned; null if no id matches.
     */
    private fun returnFingerShort(id: Int): String? {
        for (ft in fingerTypes) {
            if (ft.id == id) {
                return ft.shortname
            }
        }
        return null
    }

    /**
     * Returns true only after publishing a PersonFingers record. Example: with leftmissing true
     * and rightmissing false, it needs rt, ri, rm, rr and rp all non-null plus non-blank id and
     * addedby; the left slots are never checked and go into the record as they are.
     */
    internal fun checkValidFingers(): Boolean {
        // Any null slot on a required side ends the check with false before id is looked at, so
        // nothing is published.
        if (!rightmissing) {
            if (rt == null) {
                return false
            }
            if (ri == null) {
                return false
            }
            if (rm == null) {
                return false
            }
            if (rr == null) {
                return false
            }
            if (rp == null) {
                return false
            }
        }
        if (!leftmissing) {
            if (lt == null) {
                return false
            }
            if (li == null) {
                return false
            }
            if (lm == null) {
                return false
            }
            if (lr == null) {
                return false
            }
            if (lp == null) {
                return false
            }
        }
        // A null or whitespace-only id fails here, so the id!! calls below run on a value already
        // known to be non-null.
        if (id == null) return false
        if ("".equals(id!!.trim(), ignoreCase = true)) return false
        if (id != null && (!("".equals(addedby!!.trim(), ignoreCase = true)))) {
            // The ten slots are passed by position in lt, li, lm, lr, lp, rt, ri, rm, rr, rp
            // order, then addedby, so any edit must keep that order matched to the PersonFingers
            // constructor. Date() stamps the current time.
            enrollSummaryViewModel.setPersonFingers(PersonFingers(id!!, Date(), false,
                    Common.fingerprintObject(lt).toString(), Common.fingerprintObject(li).toString(), Common.fingerprintObject(lm).toString(),
                    Common.fingerprintObject(lr).toString(), Common.fingerprintObject(lp).toString(), Common.fingerprintObject(rt).toString(),
                    Common.fingerprintObject(ri).toString(), Common.fingerprintObject(rm).toString(), Common.fingerprintObject(rr).toString(),
                    Common.fingerprintObject(rp).toString(), addedby!!))
            return true
        }
        // Reached when addedby is blank; the record is not published.
        return false
    }

    private fun reset() {
        run {
            mainScanner.pause()
            lt = null
            li = null
            lm = null
            lr = null
            lp = null
            rt = null
            ri = null
            rm = null
            rr = null
            rp = null
            addedby = null
            id = null
            viewModel.leftMissing(false)
            viewModel.rightMissing(false)
            viewModel.lt(null)
            viewModel.li(null)
            viewModel.lm(null)
            viewModel.lr(null)
            viewModel.lp(null)
            viewModel.rt(null)
            viewModel.ri(null)
            viewModel.rm(null)
            viewModel.rr(null)
            viewModel.rp(null)
        }
    }

    companion object {
        /**
         * Takes no arguments, so every field starts at its declared default.
         */
        fun newInstance() = EnrollFingerprintsFragment()
    }

}
