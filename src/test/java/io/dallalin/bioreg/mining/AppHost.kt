package io.dallalin.bioreg.mining

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.hardware.usb.IUsbSerialReader
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.os.Looper
import android.view.PixelCopy
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import io.dallalin.bioreg.mining.main.BiominiOps
import io.dallalin.bioreg.stub.FingerImages
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import standin.server.BackendServer
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/**
 * The host's part of running the app under Robolectric, as a device would: camera and USB host
 * features, the permissions granted, the scanner brand, and the server stand-in trusted.
 */
object AppHost {

    private var server: BackendServer? = null

    fun device(camera: Boolean = System.getProperty("bioreg.camera") != "false",
               usbHost: Boolean = System.getProperty("bioreg.usbhost") != "false",
               granted: Boolean = System.getProperty("bioreg.permissions") != "denied",
               brand: String = System.getProperty("bioreg.brand", "qcom")) {
        ShadowBuild.setBrand(brand) // before Common is first read: it keeps Build.BRAND as devName
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, camera)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_USB_HOST, usbHost)
        if (granted) shadowOf(app).grantPermissions(*Common.REQUIRED_PERMISSIONS)
        else shadowOf(app).denyPermissions(*Common.REQUIRED_PERMISSIONS)
        // lifecycle keeps the first Application in a static factory; each test has a new one.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance")
                .apply { isAccessible = true }.set(null, null)
        // MainDB keeps its database in a static too, opened on the last test's data folder.
        io.dallalin.bioreg.mining.data.MainDB::class.java.getDeclaredField("MAIN_INSTANCE")
                .apply { isAccessible = true }.set(null, null)
    }

    /** Plugs a BioMini reader into the USB host as the device does: the broadcast BiominiOps listens for, permission granted. */
    fun plugReader(activity: Activity) {
        val reader = UsbDevice.Builder("/dev/bus/usb/001/002", 0x16d1, 0x0407, 0, 0, 0, "Suprema", "BioMini", "1.0",
                arrayOf(), "0001", false, false, false, false, false).build(IUsbSerialReader.Default())
        activity.sendBroadcast(Intent(BiominiOps.USB_PERMS).putExtra(UsbManager.EXTRA_DEVICE, reader)
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true))
    }

    /** Puts a 64x64 image on the fingerprint readers' stand-ins: dark stripes `stripe` pixels wide, or blank (white) for 0. */
    fun finger(stripe: Int) {
        val file = File.createTempFile("finger$stripe-", ".pgm").apply { deleteOnExit() }
        file.writeBytes("P5\n64 64\n255\n".toByteArray() + ByteArray(64 * 64) { if (stripe > 0 && it % 64 / stripe % 2 == 0) 0 else -1 })
        System.setProperty(FingerImages.PROPERTY, file.path)
    }

    /** Starts the server stand-in once per run, on the port that url_base names, and trusts it. */
    fun server(): BackendServer {
        val keystore = File(System.getProperty(BackendServer.KEYSTORE_PROPERTY, BackendServer.DEFAULT_KEYSTORE))
        val running = server ?: BackendServer.start(Integer.getInteger(BackendServer.PORT_PROPERTY, BackendServer.DEFAULT_PORT), keystore)
        server = running
        System.setProperty("javax.net.ssl.trustStore", keystore.absolutePath)
        System.setProperty("javax.net.ssl.trustStoreType", BackendServer.KEYSTORE_TYPE)
        System.setProperty("javax.net.ssl.trustStorePassword", BackendServer.KEYSTORE_PASSWORD)
        return running
    }

    fun stopServer() {
        server?.stop()
        server = null
    }

    /** Runs the main looper (and its clock) for about ms milliseconds, so other threads can post back. */
    fun settle(ms: Long = 1500) {
        val end = System.currentTimeMillis() + ms
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(50)
        } while (System.currentTimeMillis() < end)
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun screenshot(activity: Activity, file: File) {
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(maxOf(root.width, 1), maxOf(root.height, 1), Bitmap.Config.ARGB_8888)
        // Drawn as a device's display draws it: hardware rendering, each view on a canvas of its own size.
        PixelCopy.request(activity.window, bitmap, {}, android.os.Handler(Looper.getMainLooper()))
        shadowOf(Looper.getMainLooper()).idle()
        file.parentFile?.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /** The texts of the shown views, one per line. */
    fun texts(view: View, into: MutableList<String> = mutableListOf()): List<String> {
        if (view.visibility != View.VISIBLE) return into
        if (view is TextView && view.text.isNotBlank()) into.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) texts(view.getChildAt(i), into)
        return into
    }

    /** Stands in for the steps before a photo step: a person with this id being enrolled and updated. */
    fun person(activity: Activity, id: String) {
        val person = io.dallalin.bioreg.mining.data.entity.Person(id, "", "", "", "", "Test", "", "Person", "M", java.util.Date(),
                "", "", "", "", "", "", "", "", "", "", 0, 0, "", "")
        val models = androidx.lifecycle.ViewModelProvider(activity as androidx.activity.ComponentActivity)
        models.get(io.dallalin.bioreg.mining.ui.enroll.EnrollSummaryViewModel::class.java).setPerson(person)
        models.get(io.dallalin.bioreg.mining.ui.update.UpdateSummaryViewModel::class.java).setPerson(person)
    }
}
