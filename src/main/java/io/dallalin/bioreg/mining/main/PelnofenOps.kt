/*
 * Drives a fingerprint reader and its matching library (Bione). Lifecycle hooks open and close the
 * device on background threads, and a Fingerops task captures an image, grades its quality, and
 * extracts WSQ image data and an ISO template; for enrollment it also builds a Bione template,
 * rejects fingers already in the database and stores the new one. Results reach the UI through
 * FPScannerViewModel, and bitmaps pass through a main-looper Handler. Open, close and clearDb each
 * hold mainContext as a lock so their device calls never interleave, and the closed flag tells a
 * capture task whether it must reopen the reader first. initApp must run before any open or close,
 * because scanner is lateinit and those threads read it.
 */
package io.dallalin.bioreg.mining.main

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.AsyncTask
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log

import androidx.appcompat.app.AppCompatActivity

import cn.com.pelnofen.fp.Bione
import cn.com.pelnofen.fp.FingerprintImage
import cn.com.pelnofen.fp.FingerprintScanner
import cn.com.pelnofen.util.Result

import io.dallalin.bioreg.mining.Common
import io.dallalin.bioreg.mining.R
import io.dallalin.bioreg.mining.data.model.Fingerprint
import io.dallalin.bioreg.mining.data.model.StatusMessage
import io.dallalin.bioreg.mining.data.model.async.FPScannerViewModel

/**
 * One instance serves one activity; all device work is started from here and reported only through
 * logMessage and the view model.
 */
class PelnofenOps {

    private val mainContext: Context
    private var mainActivity: AppCompatActivity
    private lateinit var mainScannerViewModel: FPScannerViewModel
    /**
     * The most recent capture task; enroll and scan replace it, and closeDevice checks it so a
     * running capture is stopped before the reader closes.
     */
    private var fops: Fingerops? = null
    private lateinit var scanner: FingerprintScanner
    /** Set when closeDevice has closed the reader, cleared when openDevice has opened it again. */
    @Volatile private var closed = false
    /**
     * Database file handed to Bione.initialize on every openDevice, so enrolled templates persist
     * across pause and resume.
     */
    private val FP_DB_PATH = "/sdcard/bioreg/mining/mines.db"

    /**
     * The activity doubles as the Context used for string lookup, library init, bitmap decoding
     * and as the lock object.
     */
    constructor(activity: AppCompatActivity, scannerViewModel: FPScannerViewModel){
        this.mainContext = activity
        this.mainActivity = activity
        this.mainScannerViewModel = scannerViewModel
    }

    //region init app
    //lifecycle hooks; initApp creates the instance of the scanner
    fun onDestroy() {
        // closeDevice only starts a thread, so this returns before the reader is actually closed.
        closeDevice()
    }

    fun onResume() {
        // The returned thread is not joined here; onResume returns while power-on and open are
        // still running.
        openDevice()
    }

    fun onPause() {
        closeDevice()
    }

    fun onRequestPermissionsResult() {
        // Creating the scanner instance waits until permissions are answered.
        initApp()
    }

    fun initApp() {
        scanner = FingerprintScanner.getInstance(this.mainContext)
        // Only the view model is told; the hardware itself is powered on in openDevice.
        mainScannerViewModel.setPowerOn(true)
    }
    //endregion

    //region ui messaging
    fun logMessage(msg: String){
        // Every status, including library error text, is logged at warn level.
        Log.w(Common.SYSTAG, msg)
    }
    //endregion

    //region Handling
    //handler to update the UI with results from the scanner
    private var MSG_SHOW_ERROR = 0
    /**
     * Message codes matched in threadHandler; displayFinger posts MSG_UPDATE_IMAGE with a Bitmap
     * as obj.
     */
    private val MSG_SHOW_INFO = 1
    private val MSG_UPDATE_IMAGE = 2
    private val MSG_UPDATE_TEXT = 3
    private val MSG_UPDATE_BUTTON = 4
    private val MSG_UPDATE_SN = 5
    private val MSG_UPDATE_FW_VERSION = 6
    /**
     * Bound to the main looper, so setFingerprintImage runs on the UI thread even though
     * displayFinger is called from the Fingerops background thread.
     */
    private val threadHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                MSG_SHOW_INFO, MSG_SHOW_ERROR -> {
                }
                // The cast requires obj to be a Bitmap, which displayFinger supplies.
                MSG_UPDATE_IMAGE -> mainScannerViewModel.setFingerprintImage((msg.obj as Bitmap))
                MSG_UPDATE_TEXT -> {
                }
                MSG_UPDATE_BUTTON -> {
                }
                MSG_UPDATE_SN -> {
                }
                MSG_UPDATE_FW_VERSION -> {
                }
            }
        }
    }
    /**
     * Maps a library result code to a localized message; codes not listed fall to error_other. For
     * example -2003 gives the error_not_match text and 0 gives the success text.
     */
    private fun getPelnofenError(errorCode: Int): String {
        val stringId = when (errorCode) {
            0 -> R.string.operation_successful
            -1001 -> R.string.error_wrong_connection
            -1000 -> R.string.error_operation_failed
            -1005 -> R.string.error_no_permission
            -1011 -> R.string.error_not_enough_memory
            -1004 -> R.string.error_timeout
            -1009 -> R.string.error_unknown
            -1010 -> R.string.error_not_support
            -1002 -> R.string.error_device_busy
            -1003 -> R.string.error_device_not_open
            -1012 -> R.string.error_device_not_found
            -2011 -> R.string.error_algorithm_uninitialize
            -2012 -> R.string.error_algorithm_reinitialize
            -2014 -> R.string.error_not_enrolled
            -2013 -> R.string.error_repeated_enroll
            -2006 -> R.string.error_no_result
            -2001 -> R.string.error_invalid_feature_data
            -2002 -> R.string.error_bad_image
            -2003 -> R.string.error_not_match
            -2004 -> R.string.error_low_point
            -2005 -> R.string.error_no_finger
            -2008 -> R.string.error_database_full
            -2007 -> R.string.error_out_of_bound
            -1008 -> R.string.error_initialization_failed
            -2000 -> R.string.error_algorithm_initialization_failed
            -1006 -> R.string.error_wrong_parameter
            -1007 -> R.string.error_decode
            -1013 -> R.string.error_device_reopen
            -2010 -> R.string.error_library_missing
            else -> R.string.error_other
        }
        // Resolved through the context's resources, so the current locale applies.
        return mainContext.getString(stringId)
    }
    //endregion

    //region Db
    fun clearDb() {
        // Runs off the caller's thread and holds mainContext so it cannot overlap opening or
        // closing; a failure is only logged and the caller is not told.
        object : Thread() {
            override fun run() {
                synchronized(mainContext) {
                    val ret = Bione.clear()
                    if (ret != 0) {
                        logMessage(getPelnofenError(ret))
                    }
                }
            }
        }.start()
    }
    //endregion

    //region Open/close device
    private fun closeDevice() {
        // Steps run in order: stop any capture, close the reader, power it off, release the
        // algorithm, then mark closed. A non-zero result is only logged and the later steps still
        // run.
        object : Thread() {
            override fun run() {
                synchronized(mainContext) {
                    // If Fingerops task is running, stop it.
                    if (fops != null && fops!!.status != AsyncTask.Status.FINISHED) {
                        // cancel(false) does not interrupt the task; the capture loop notices
                        // isCancelled on its next pass, and waitForDone blocks this thread until
                        // it leaves, so scanner.close does not run while a capture is in progress.
                        fops!!.cancel(false)
                        fops!!.waitForDone()
                    }
                    //after stopping it, call a hard stop on the scanner
                    var ret = scanner.close()
                    if (ret != 0) {
                        logMessage(getPelnofenError(ret))
                    } else {
                        //device closed
                        logMessage("Fingerprint device closed successfuly")
                    }
                    ret = scanner.powerOff()
                    if (ret != 0) {
                        logMessage(getPelnofenError(ret))
                    }
                    ret = Bione.exit()
                    if (ret != 0) {
                        logMessage(getPelnofenError(ret))
                    }
                    // Set even when one of the steps above failed.
                    closed = true
                }
            }
        }.start()
    }
    /**
     * Returns the already started thread so a Fingerops task can join it and wait until the reader
     * is ready.
     */
    private fun openDevice(): Thread {
        return object : Thread() {
            override fun run() {
                synchronized(mainContext) {
                    var ret = scanner.powerOn()
                    if (ret != 0) {
                        logMessage(getPelnofenError(ret))
                    }
                    ret = scanner.open()
                    if (ret != 0) {
                        logMessage(getPelnofenError(ret))
                    } else {
                        // Serial number and sensor name are read only after a successful open;
                        // their data is cast to String.
                        val serialNumber = scanner.getSN()
                        logMessage(serialNumber.data as String)
                        val sensorName = scanner.getSensorName()
                        logMessage(sensorName.data as String)
                    }
                    // The algorithm is initialized even when opening the reader failed.
                    ret = Bione.initialize(mainContext, FP_DB_PATH)
                    if (ret != 0) {
                        logMessage(getPelnofenError(ret))
                    }
                    logMessage("Fingerprint algorithm version: " + Bione.getVersion())
                    // Cleared whatever the results above, so a following capture will not try to
                    // reopen.
                    closed = false
                }
            }
        }.apply { start() }
    }
    //endregion
    fun enroll(tempid: Int, finid: Int, type: String) {

        // The previous task is replaced without being checked; tempid and finid end up in the
        // saved Fingerprint, and type is compared with Common.ENROLL_ACTION_START to decide
        // whether the database is cleared first.
        fops = Fingerops(tempid, finid, type)
        fops!!.execute("enroll")
    }
    fun scan() {
        // Zero ids and a null action: the published record gets fingerid and templateid 0, and no
        // database clear can happen.
        fops = Fingerops(0, 0, null)
        fops!!.execute("scan")

    }
    /**
     * The string given to execute selects scan or enroll; the constructor arguments carry the ids
     * and the enroll action.
     */
    inner class Fingerops(templateId: Int, fingerId: Int, action: String?) : AsyncTask<String, Int, Void>() {
        @Volatile private var isDone = false
        private var tempid = 0
        private var enrollAction: String? = null
        private var fingid = 0
        override fun doInBackground(vararg strings: String): Void? {
            var fi: FingerprintImage? = null
            var ret: Result? = null
            var fpIso: ByteArray? = null
            var fpWsq: ByteArray? = null
            var fpIsoSize = 0
            var fpWsqSize = 0
            var fpQuality = 0
            var bioneFp: ByteArray? = null
            var fptemp: ByteArray? = null
            // every early exit leaves this block so that isDone is still set
            processing@ do {
                // Any other command skips capture, so fpQuality stays 0 and the low-quality branch
                // below reports failure.
                if (strings[0] == "scan" || strings[0] == "enroll") {
                    // A pause closed the reader: open it again, as onResume does, before using it.
                    if (closed) openDevice().join()
                    // Every exit from the capture loop below calls scanner.finish to end this
                    // prepare.
                    scanner.prepare()

                    while (true) {
                        // Capture is polled repeatedly until an acceptable image arrives or the
                        // task is cancelled.
                        ret = scanner.capture()
                        var retdata: FingerprintImage? = ret?.data as FingerprintImage?

                        if (retdata != null) {
                            fi = retdata
                            fpQuality = Bione.getFingerprintQuality(fi)
                            logMessage("Fingerpring image quality is $fpQuality")
                            // -2005: no finger on the sensor
                            if (fpQuality < 40 && !isCancelled || ret!!.error == FingerprintScanner.NO_FINGER && !isCancelled) {
                                continue
                            } else {
                                scanner.finish() // stop reading from the scanner
                                if (isCancelled) {
                                    break@processing
                                }
                                // Reached with quality of at least 40 or with a cancel already
                                // handled; any other error code aborts the task.
                                if (ret!!.error != 0) {
                                    mainScannerViewModel.setEnrollStatus(StatusMessage("Failed to capture fingerprint: " + getPelnofenError(ret!!.error), R.color.colourFail))
                                    logMessage("Failed to capture fingerprint: " + getPelnofenError(ret!!.error))
                                    break@processing
                                }

                                //Picture of print
                                fpWsq = fi.convert2Wsq()
                                fpWsqSize = fpWsq!!.size
                                displayFinger(fi)

                                //Template of print
                                ret = Bione.extractIsoFeature(fi)
                                if (ret!!.error != 0) {
                                    mainScannerViewModel.setEnrollStatus(StatusMessage("Feature extraction error! " + getPelnofenError(ret!!.error), R.color.colourFail))
                                    logMessage("Feature extraction error! " + getPelnofenError(ret!!.error))
                                    break@processing
                                }

                                fpIso = ret!!.data as ByteArray
                                fpIsoSize = fpIso!!.size

                                // Leaves only the while loop; processing continues with the
                                // quality check.
                                break
                            }
                        } else if (isCancelled) {
                            scanner.finish()
                            break@processing
                        }
                    }
                }

                // Reaching here with quality of at least 40 means the capture completed, so fpWsq,
                // fpIso and fi are all set.
                if (fpQuality < 40) {
                    mainScannerViewModel.setEnrollStatus(StatusMessage("Fingerprint quality is too low. Please retry", R.color.colourFail))
                    mainScannerViewModel.setSuccess(false)
                    logMessage("Fingerprint quality is too low. Please retry")
                } else {

                    if (strings[0] == "enroll") {

                        // Kotlin's equals on a nullable String accepts null, so scan's null action
                        // never matches.
                        if (enrollAction.equals(Common.ENROLL_ACTION_START)) {
                            if (Bione.clear() != 0) {
                                // Exits without posting a status or a success flag.
                                break@processing
                            }
                        }

                        ret = Bione.extractFeature(fi)
                        if (ret!!.error != 0) {
                            mainScannerViewModel.setEnrollStatus(StatusMessage("Feature extraction error! " + getPelnofenError(ret!!.error), R.color.colourFail))
                            mainScannerViewModel.setSuccess(false)
                            break@processing
                        }

                        bioneFp = ret!!.data as ByteArray
                        // The same feature is passed three times, so the template comes from this
                        // single capture.
                        ret = Bione.makeTemplate(bioneFp, bioneFp, bioneFp)
                        if (ret!!.error != 0) {
                            mainScannerViewModel.setEnrollStatus(StatusMessage("Enrollment failed due to template making failure. " + getPelnofenError(ret!!.error), R.color.colourFail))
                            mainScannerViewModel.setSuccess(false)
                            logMessage("Enrollment failed due to template making failure. " + getPelnofenError(ret!!.error))
                            break@processing
                        }

                        fptemp = ret!!.data as ByteArray


                        // A negative fingerId is reported as an error code through getPelnofenError;
                        // for example -2008 gives the database-full text.
                        if (fingid < 0) {
                            mainScannerViewModel.setEnrollStatus(StatusMessage("Database is full!" + getPelnofenError(fingid), R.color.colourFail))
                            mainScannerViewModel.setSuccess(false)
                            logMessage("Database is full!" + getPelnofenError(fingid))
                            break@processing
                        }

                        // A non-negative id means the finger already matches a stored template and
                        // is refused; a negative result lets enrollment go on.
                        val id = Bione.identify(fptemp)
                        if (id >= 0) {
                            mainScannerViewModel.setEnrollStatus(StatusMessage("The finger has already been scanned. Scan a different finger", R.color.colourFail))
                            mainScannerViewModel.setSuccess(false)
                            logMessage("Identification succeded! ID $id")
                            break@processing
                        }

                        // Stores the template under fingid in the Bione database.
                        val enrollResult = Bione.enroll(fingid, fptemp)
                        if (enrollResult != 0) {
                            mainScannerViewModel.setEnrollStatus(StatusMessage("Enrollment failed! " + getPelnofenError(enrollResult), R.color.colourFail))
                            mainScannerViewModel.setSuccess(false)
                            logMessage("Enrollment failed! " + getPelnofenError(enrollResult))

                            break@processing
                        }

                    }

                    // Reached for both scan and successful enroll; the image was already shown
                    // once after capture.
                    displayFinger(fi)


                    val finalFp : Fingerprint = Fingerprint()
                    finalFp.fingerid = fingid
                    finalFp.templateid = tempid
                    // The !! throws if bytesToString returns null for either array.
                    finalFp.fpiso = Common.bytesToString(fpIso)!!
                    finalFp.fpwsq = Common.bytesToString(fpWsq)!!
                    finalFp.fpquality = fpQuality
                    finalFp.fpisosize = fpIsoSize
                    finalFp.fpwsqsize = fpWsqSize
                    // Marks this as a real capture rather than a skipped finger.
                    finalFp.skip = false
                    finalFp.skipreason = ""

                    // The record is published before the success flag is raised.
                    mainScannerViewModel.setFingerPrint(finalFp)
                    mainScannerViewModel.setSuccess(true)

                }
            } while (false)
            // waitForDone polls this flag, so closeDevice unblocks only once the body has ended.
            isDone = true
            return null
        }

        /**
         * Blocks the caller, polling every 50 ms until the task body has finished, or the task has
         * finished without running it (cancelled before it started).
         */
        fun waitForDone() {
            while (!isDone && status != AsyncTask.Status.FINISHED) {
                try {
                    Thread.sleep(50)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                    // Restores the interrupt flag that the caught exception cleared.
                    Thread.currentThread().interrupt()
                }
            }
        }

        /**
         * Runs after the property initializers declared above it, so these values are not
         * overwritten by their defaults.
         */
        init {
            tempid = templateId
            fingid = fingerId
            enrollAction = action
        }
    }
    /**
     * Turns the image into a Bitmap; a null image, null BMP bytes or bytes that fail to decode all
     * fall back to the launcher background drawable.
     */
    private fun displayFinger(fi: FingerprintImage?) {
        var bmp: Bitmap?
        if (fi != null) {
            val bytes = fi.convert2Bmp()
            if (bytes != null ) {
                bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                if(bmp == null){
                    logMessage("No finger here")
                    bmp = BitmapFactory.decodeResource(mainContext.resources, R.drawable.ic_launcher_background);
                }
            } else {
                logMessage("No finger here")
                bmp = BitmapFactory.decodeResource(mainContext.resources, R.drawable.ic_launcher_background);
            }
        } else {
            logMessage("No finger here")
            bmp = BitmapFactory.decodeResource(mainContext.resources, R.drawable.ic_launcher_background);
        }

         // Posted instead of set directly because callers run on background threads; obtainMessage
         // fills in what and obj.
         threadHandler.sendMessage(threadHandler.obtainMessage(MSG_UPDATE_IMAGE, bmp))
    }
}
