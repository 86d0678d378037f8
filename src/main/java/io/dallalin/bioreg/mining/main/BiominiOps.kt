/*
 * Drives a USB fingerprint scanner through the BioMini SDK for two flows, a one-shot scan and a
 * multi-finger enrollment, and publishes images, fingerprint records and status to the shared view
 * model. initApp builds a factory whose device-change callback, on attach, takes device 0, applies
 * the parameters and builds the capture option; until then scan and enroll only report failure.
 * Each flow passes its own CaptureResponder to startCapturing, and the responders share
 * mainByteWSQ and the session fields tid, fid, action and enrolledFingers that enroll sets.
 * destroy drops the device, closes the factory and unregisters the receiver that construction
 * registered.
 */
package io.dallalin.bioreg.mining.main

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.os.SystemClock
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.suprema.BioMiniFactory
import com.suprema.CaptureResponder
import com.suprema.IBioMiniDevice
import com.suprema.IBioMiniDevice.Parameter
import com.suprema.IBioMiniDevice.ParameterType
import com.suprema.IUsbEventHandler.DeviceChangeEvent
import com.telpo.tps550.api.fingerprint.FingerPrint
import io.dallalin.bioreg.mining.Common
import io.dallalin.bioreg.mining.Common.Companion.ENROLL_ACTION_FINISH
import io.dallalin.bioreg.mining.Common.Companion.ENROLL_ACTION_START
import io.dallalin.bioreg.mining.Common.Companion.SYSTAG
import io.dallalin.bioreg.mining.Common.Companion.bytesToString
import io.dallalin.bioreg.mining.R
import io.dallalin.bioreg.mining.data.model.Fingerprint
import io.dallalin.bioreg.mining.data.model.StatusMessage
import io.dallalin.bioreg.mining.data.model.async.FPScannerViewModel

class BiominiOps(
    activity: AppCompatActivity,
    scannerViewModel: FPScannerViewModel
) {
    /**
     * Set to 1 by handleDevChange when a device is obtained, or when the factory never appears; it
     * stays 0 if the factory returns no device.
     */
    var isInited: Int = 0
    var mainDevice: IBioMiniDevice? = null
    private var deviceFactory: BioMiniFactory? = null

    val mainActivity: AppCompatActivity =  activity
    val mainScannerViewModel: FPScannerViewModel = scannerViewModel
    /**
     * Replaced in handleDevChange, in the same UI-thread step that sets mainDevice, with an option
     * asking for both image and template.
     */
    var option = IBioMiniDevice.CaptureOption()
    /**
     * Holds the WSQ bytes of the latest accepted frame; the 1024-byte buffers assigned before
     * capture are overwritten by getCaptureImageAsWsq's result.
     */
    var mainByteWSQ: ByteArray? = null

    private var usbManager: UsbManager? = null

    /**
     * Registration happens at construction, so destroy, which unregisters, must run once per
     * instance; a second unregister of the same receiver throws IllegalArgumentException.
     */
    init {
        // Get USB manager system service
        usbManager = activity.getSystemService(AppCompatActivity.USB_SERVICE) as UsbManager

        // Register receiver for USB device detach broadcasts
        val intentFilter = IntentFilter(USB_PERMS)
        activity.registerReceiver(mainReceiver, intentFilter)
    }


    /**
     * tid and fid are copied into every record enroll accepts; action decides both duplicate
     * checking and whether capture stops.
     */
    var tid = 0
    var fid = 0
    var action = ""
    /**
     * Assigned only by enroll with ENROLL_ACTION_START, so a session must begin with that action;
     * otherwise the enroll responder's first read throws UninitializedPropertyAccessException.
     */
    lateinit var enrolledFingers: ArrayList<ByteArray>

    /**
     * Every frame's bitmap goes to the view model on the UI thread; a record is produced only when
     * the template's quality is at least 50 and WSQ conversion returns bytes. A frame at quality
     * 49 only updates the image, one at 50 yields a record.
     */
    private val scanCaptureResponder: CaptureResponder = object : CaptureResponder() {
        override fun onCaptureEx(
            ctx: Any?,
            bitmap: Bitmap?,
            templateData: IBioMiniDevice.TemplateData?,
            fingerState: IBioMiniDevice.FingerState?
        ): Boolean {
            mainActivity.runOnUiThread { mainScannerViewModel.setFingerprintImage(bitmap) }
            if (templateData != null) {
                if (templateData.quality >= 50) {
                    Log.e(SYSTAG, "Quality: ${templateData.quality}")
                    mainByteWSQ = ByteArray(1024)

                    // Get WSQ Image
                    mainByteWSQ = mainDevice!!.getCaptureImageAsWsq(512, 512, 0F, 0)
                    if(mainByteWSQ != null) {
                        val finalFp = Fingerprint()
                        // A plain scan record carries 0 for both ids, whereas enroll fills them
                        // from fid and tid.
                        finalFp.fingerid = 0
                        finalFp.templateid = 0
                        finalFp.fpiso = bytesToString(templateData.data)!!
                        finalFp.fpwsq = bytesToString(mainByteWSQ)!!
                        finalFp.fpquality = templateData.quality
                        finalFp.fpisosize = templateData.data.size
                        finalFp.fpwsqsize = mainByteWSQ?.size!!
                        finalFp.skip = false
                        finalFp.skipreason = ""
                        mainScannerViewModel.setFingerPrint(finalFp)
                        mainScannerViewModel.setSuccess(true)
                        Log.w(SYSTAG, "Template data acquired successfully! ${mainDevice!!.getParameter(IBioMiniDevice.ParameterType.TEMPLATE_TYPE).value}")
                        // Stopping here makes each scan call deliver at most one record.
                        mainDevice!!.abortCapturing()
                    }
                }
            }
            return true
        }

        // Always reports failure; the message is logged once, and a second time unless the device
        // is no longer capturing and the code is 10.
        override fun onCaptureError(context: Any?, errorCode: Int, message: String?) {

            Log.e(SYSTAG, "Capture Error: $message\tInt: $errorCode\t Object: $context")
            mainScannerViewModel.setSuccess(false)
            if (mainDevice?.isCapturing != true) {
                if (errorCode != 10) {
                    Log.e(SYSTAG, "Capture Error: $message\tInt: $errorCode\t Object: $context")

                }
            } else {
                Log.e(SYSTAG, "Capture Error: $message\tInt: $errorCode\t Object: $context")
            }
        }
    }

    /**
     * setParams returns false only for a null device, so this branch is the check that a scanner
     * is attached; the defaults are re-applied on every call.
     */
    fun scan() {
        if(setParams(mainDevice)) {
            mainByteWSQ = ByteArray(1024)

            Log.w(SYSTAG,"Template type: ${mainDevice!!.getParameter(IBioMiniDevice.ParameterType.TEMPLATE_TYPE).value}" )
            mainDevice!!.clearCaptureImageBuffer()
            mainDevice!!.startCapturing(option, scanCaptureResponder)
        }else {
            mainScannerViewModel.setSuccess(false)
            Log.e(SYSTAG,"Cannot initiate scan on null device!")
        }
    }

    /**
     * Unlike the scan responder, this one can accept several frames in one capture run and rejects
     * a frame whose template matches any finger already taken in the session.
     */
    private val enrollCaptureResponder: CaptureResponder = object : CaptureResponder() {
        override fun onCaptureEx(
            ctx: Any?,
            bitmap: Bitmap?,
            templateData: IBioMiniDevice.TemplateData?,
            fingerState: IBioMiniDevice.FingerState?
        ): Boolean {
            mainActivity.runOnUiThread { mainScannerViewModel.setFingerprintImage(bitmap) }
            if (templateData != null) {
                if (templateData.quality >= 50) {
                    mainByteWSQ = mainDevice!!.getCaptureImageAsWsq(512, 512, 0F, 0)
                    if(mainByteWSQ != null) {
                        val finalFp = Fingerprint()
                        val act = action.trim()

                        // The duplicate check is skipped only for the first finger of a START
                        // session. Example: START, empty list, finger A is added; a later frame of
                        // A matches the stored A and is refused. Since matches works only on 1 to
                        // 10 entries, from the eleventh stored finger on no frame is refused.
                        if (!ENROLL_ACTION_START.equals(act, ignoreCase = true) || enrolledFingers.isNotEmpty()) {
                            // Once a finger is in, a template that matches any finger already
                            // enrolled in this session is rejected as a repeat. Returning true
                            // without aborting keeps the capture running for the next finger.
                            if(matches(templateData.data, enrolledFingers)) {
                                mainScannerViewModel.setEnrollStatus(StatusMessage("Place the next finger to continue.", R.color.colourFail))
                                mainScannerViewModel.setSuccess(false)
                                return true
                            }
                        }

                        // Added before the record is built, so the next frame is compared against
                        // this finger too.
                        enrolledFingers.add(templateData.data)
                        finalFp.fingerid = fid
                        finalFp.templateid = tid
                        finalFp.fpiso = bytesToString(templateData.data)!!
                        finalFp.fpwsq = bytesToString(mainByteWSQ)!!
                        finalFp.fpquality = templateData.quality
                        finalFp.fpisosize = templateData.data.size
                        finalFp.fpwsqsize = mainByteWSQ?.size!!
                        finalFp.skip = false
                        finalFp.skipreason = ""

                        // Only the FINISH action stops capture after an accepted finger; with
                        // other actions capture is not aborted, and further accepted fingers reuse
                        // the same fid and tid.
                        if (ENROLL_ACTION_FINISH.equals(action.trim(), ignoreCase = true)) {
                            mainDevice!!.abortCapturing()
                        }

                        mainScannerViewModel.setFingerPrint(finalFp)
                        mainScannerViewModel.setEnrollStatus(StatusMessage("Fingerprint captured successfully", R.color.colourSuccess))
                        mainScannerViewModel.setSuccess(true)
                    }
                }
            }
            return true
        }

        // Sets the enrollment status to an error only when the device has stopped capturing;
        // success is set to false in both branches.
        override fun onCaptureError(context: Any, errorCode: Int, message: String) {
            Log.e(SYSTAG,"Capture Error: $message\tInt: $errorCode\t Object: $context")
            if (mainDevice?.isCapturing != true) {
                mainScannerViewModel.setEnrollStatus(StatusMessage("Fingerprint Capture Error", R.color.colourFail))
                mainScannerViewModel.setSuccess(false)
                if (errorCode != 10) {
                    Log.e(SYSTAG,"Capture Error: $message\tInt: $errorCode\t Object: $context")
                }
            } else {
                mainScannerViewModel.setSuccess(false)
                Log.e(SYSTAG,"Capture Error: $message\tInt: $errorCode\t Object: $context")
            }
        }
    }

    /**
     * Session fields are stored before capture starts because the responder reads them on every
     * frame.
     */
    fun enroll(tempid: Int, finid: Int, type: String) {
            tid = tempid
            fid = finid
            action = type

            // START begins a new session: the fingers list is emptied and any running capture is
            // aborted before a new one starts.
            if (type.equals(ENROLL_ACTION_START, ignoreCase = true)) {
                enrolledFingers = ArrayList()
                if (mainDevice?.isCapturing == true) mainDevice!!.abortCapturing()
            }

        if(setParams(mainDevice)) {
            mainByteWSQ = ByteArray(1024)
            Log.w(SYSTAG,"Template type: ${mainDevice!!.getParameter(IBioMiniDevice.ParameterType.TEMPLATE_TYPE).value}" )
            mainDevice!!.clearCaptureImageBuffer()
            mainDevice!!.startCapturing(option, enrollCaptureResponder)
            }else {
            mainScannerViewModel.setEnrollStatus(StatusMessage("Cannot initiate scan on a non-existent scanner!", R.color.colourFail))
            mainScannerViewModel.setSuccess(false)
            }
    }

    /**
     * Must run before any device can appear, since handleDevChange is reached only through the
     * factory created in init.
     */
    fun initApp() {
        init()
    }

    /**
     * Stops capture only; the device, factory and receiver stay in place for a later scan or
     * enroll.
     */
    fun pause() {
        mainDevice?.abortCapturing()
    }

    fun resume() {}

    /**
     * Order matters: the device reference is dropped first, then uninitSDK closes the factory,
     * unregisters the receiver and powers down.
     */
    fun destroy() {
            uninitDevice(mainDevice)
            uninitSDK()

    }

    /**
     * True when any stored template verifies against activeFinger, under the same 1 to 10 entry
     * limit as matches.
     */
    fun verify(
        activeFinger: ByteArray,
        stockFingers: ArrayList<ByteArray>
    ): Boolean {
        return matches(activeFinger, stockFingers)
    }

    fun identify(
        activeFinger: ByteArray,
        stockFingers: ArrayList<ByteArray>
    ): Boolean {
        return false
    }

    /**
     * Stops at the first stored template the device verifies against activeFinger. An empty list,
     * or one with more than 10 entries, logs and returns false without calling the device; within
     * the limit mainDevice must be set.
     */
    fun matches(activeFinger: ByteArray, enrolledFps: ArrayList<ByteArray>): Boolean {
        if(enrolledFps.size in 1..10) {
            for (d in enrolledFps) {
                if (mainDevice!!.verify(d, activeFinger)) {
                    return true
                }
            }
        }else {
            Log.e(SYSTAG, "Matching doesn't fit limit")
        }

        return false
    }

    /**
     * Applies every default from Common in a fixed order; results of setParameter are not checked,
     * so true means only that dev was non-null.
     */
    fun setParams(dev: IBioMiniDevice?): Boolean {
        if (dev == null) return false
        var p = Parameter(ParameterType.SECURITY_LEVEL, Common.SUP_DEF_SECURITY_LEVEL)
        dev.setParameter(p)
        p = Parameter(ParameterType.SENSITIVITY, Common.SUP_DEF_SENSITIVITY)
        dev.setParameter(p)
        p = Parameter(ParameterType.TIMEOUT, Common.SUP_DEF_TIMEOUT)
        dev.setParameter(p)
        p = Parameter(ParameterType.DETECT_FAKE, Common.SUP_DEF_DETECT_FAKE)
        dev.setParameter(p)
        p = Parameter(ParameterType.FAST_MODE, Common.SUP_DEF_FAST_MODE)
        dev.setParameter(p)
        p = Parameter(ParameterType.ENABLE_AUTOSLEEP, Common.SUP_DEF_AUTOSLEEP)
        dev.setParameter(p)
        p = Parameter(ParameterType.TEMPLATE_TYPE, Common.SUP_DEF_TEMPLATE_TYPE)
        dev.setParameter(p)

        p = Parameter(ParameterType.EXT_TRIGGER, Common.SUP_DEF_EXTRIGGER)
        dev.setParameter(p)

        p = Parameter(ParameterType.EXTRACT_MODE_BIOSTAR, Common.SUP_DEF_BIOSTAR)
        dev.setParameter(p)

        p = Parameter(ParameterType.SCANNING_MODE, Common.SUP_DEF_SCANMODE)
        dev.setParameter(p)

        return true
    }

    /**
     * Clears the image buffer and drops the reference; it does not abort a running capture.
     */
    private fun uninitDevice(dev: IBioMiniDevice?) {
        if (dev == null) return
        dev.clearCaptureImageBuffer()
        mainDevice = null
    }

    private fun uninitSDK() {
        if (deviceFactory != null) {
            deviceFactory!!.close()
        }
        deviceFactory = null
        // Undoes the registration made in the constructor's init block.
        mainActivity.unregisterReceiver(mainReceiver)
        // Powers the fingerprint module off; without the native power library, as in init, only logs.
        try {
            FingerPrint.fingerPrintPower(0)
        } catch (error: UnsatisfiedLinkError) {
            Log.e(SYSTAG,"Could not find a biomini device")
        }
    }

    /**
     * Closing any earlier factory keeps repeated initApp calls from leaving two factories open. A
     * missing native power library is logged and the factory is still created.
     */
    private fun init() {
        if (deviceFactory != null) {
            deviceFactory!!.close()
        }
        try {
            FingerPrint.fingerPower(0)
            FingerPrint.fingerPrintPower(1)
        } catch (error: UnsatisfiedLinkError) {
            Log.e(SYSTAG,"Could not find a biomini device")
        }
        deviceFactory = object : BioMiniFactory(mainActivity) {
            override fun onDeviceChange(deviceChangeEvent: DeviceChangeEvent, o: Any) {
                handleDevChange(deviceChangeEvent, o)
            }
        }
        // Publishes the factory to the companion receiver so USB broadcasts can add devices to it.
        mainFactory = deviceFactory
    }

    /**
     * Attach is handled only while no device is held; detach clears mainDevice only when the
     * event's object is that same device.
     */
    private fun handleDevChange(event: DeviceChangeEvent, dev: Any?) {
        if (event == DeviceChangeEvent.DEVICE_ATTACHED && mainDevice == null) {
            val t: Thread = object : Thread() {
                override fun run() {
                    // Locks the thread object itself, so it does not serialize separate attach
                    // events.
                    synchronized(this) {
                        // Wait up to 20 seconds for the factory to become available
                        var cnt = 0
                        // Waits when the callback arrives before init has stored the factory;
                        // after 20 one-second sleeps, about 20 seconds, it gives up and the UI
                        // step logs that no device was found.
                        while (deviceFactory == null && cnt < 20) {
                            SystemClock.sleep(1000)
                            cnt++
                        }
                        // The device lookup and every field update happen on the UI thread.
                        mainActivity.runOnUiThread(Runnable  {
                            if (deviceFactory != null) {
                                // Only the factory's first device is used.
                                mainDevice = deviceFactory!!.getDevice(0)
                                if (mainDevice != null) {
                                    setParams(mainDevice)
                                    Log.w(SYSTAG,"Biomini device found!")
                                    isInited = 1
                                    option = IBioMiniDevice.CaptureOption()
                                    option.captureImage = true
                                    option.extractParam.captureTemplate = true
                                    // Tells observers the scanner is ready, after parameters and
                                    // capture options are in place.
                                    mainScannerViewModel.setPowerOn(true)
                                }
                            } else {
                                Log.e(SYSTAG,"Biomini Device not found!")
                                isInited = 1
                            }
                        })
                    }
                }
            }
            t.start()
        } else if (mainDevice != null && event == DeviceChangeEvent.DEVICE_DETACHED) {
            // A detach of some other device leaves mainDevice unchanged.
            if (mainDevice!!.isEqual(dev)) {
                Log.w(SYSTAG,"Current device removed")
                mainDevice = null
            }
        }
    }

    companion object {
        /**
         * Holds the USB detach action string; the constructor registers the receiver for exactly
         * this action.
         */
        const val USB_PERMS = "android.hardware.usb.action.USB_DEVICE_DETACHED"
        private var mainFactory: BioMiniFactory? = null

        /**
         * Lives in the companion, so one receiver is shared by every BiominiOps instance and
         * reaches the factory only through mainFactory.
         */
        private val mainReceiver: BroadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val action = intent.action
                if (USB_PERMS == action) {
                    synchronized(this) {
                        val dev =
                            intent.getParcelableExtra<UsbDevice>(UsbManager.EXTRA_DEVICE)
                        // A device is added only when the intent carries EXTRA_PERMISSION_GRANTED
                        // as true; without that extra the default false sends it to the denial
                        // log.
                        if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                            //call method to set up device communication
                            if (dev == null) {
                                Log.e(SYSTAG, "USB DEVICE IS NULL!")
                            } else {
                                if (mainFactory != null) {
                                    // Hands the USB device to the factory, after which its device
                                    // count is logged.
                                    mainFactory!!.addDevice(dev)
                                    Log.w(SYSTAG, "Device initialized: ${mainFactory!!.deviceCount}")
                                } else {
                                    Log.e(SYSTAG, "No USB Device found!")
                                }
                            }
                        } else {
                            Log.e(SYSTAG, "Permission denied for device!")
                        }
                    }
                } else {
                    Log.e(SYSTAG, "Permission denied for device!")
                }
            }
        }

    }
}
