package io.dallalin.bioreg.mining

import android.app.Activity
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import standin.server.BackendServer
import java.io.File
import java.io.FileOutputStream

/**
 * The host's part of running the app under Robolectric, as a device would: camera and USB host
 * features, the permissions granted, the scanner brand, and the server stand-in trusted.
 */
object AppHost {

    private var server: BackendServer? = null

    fun device(camera: Boolean = true, usbHost: Boolean = true, granted: Boolean = true,
               brand: String = System.getProperty("bioreg.brand", "qcom")) {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, camera)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_USB_HOST, usbHost)
        if (granted) shadowOf(app).grantPermissions(*Common.REQUIRED_PERMISSIONS)
        else shadowOf(app).denyPermissions(*Common.REQUIRED_PERMISSIONS)
        ShadowBuild.setBrand(brand)
        // lifecycle keeps the first Application in a static factory; each test has its own (AndroidViewModels, Room).
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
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

    /** Stops the server stand-in; the next server() starts a new, empty one. */
    fun stopServer() {
        server?.stop()
        server = null
    }

    /** Runs the main looper for about ms milliseconds, so network and database threads can post back. */
    fun settle(ms: Long = 1500) {
        val end = System.currentTimeMillis() + ms
        do {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        } while (System.currentTimeMillis() < end)
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun screenshot(activity: Activity, file: File) {
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(maxOf(root.width, 1), maxOf(root.height, 1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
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
}
