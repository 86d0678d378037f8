/*
 * Main screen of a biometric registration app, built only once device features and runtime
 * permissions allow it. onCreate either starts initClient or asks for permissions. initClient sets
 * up view models, the fingerprint scanner, two OkHttp clients and NetworkOps, then pushes them
 * into MainViewModel. It also registers observers that load finger types, template types,
 * countries, regions and localities from the local database, or fetch them from the server when
 * the database is empty. The layout and navigation are built only when the mainNetOps observer
 * receives a non-null NetworkOps, so views, menu items and appBarConfiguration do not exist before
 * that point.
 */
package io.dallalin.bioreg.mining

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.ViewModelProvider
import androidx.multidex.MultiDex
import androidx.navigation.findNavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.navigateUp
import androidx.navigation.ui.setupActionBarWithNavController
import androidx.navigation.ui.setupWithNavController
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.navigation.NavigationView
import io.dallalin.bioreg.mining.data.MainDB
import io.dallalin.bioreg.mining.data.entity.Country
import io.dallalin.bioreg.mining.data.entity.FingerType
import io.dallalin.bioreg.mining.data.entity.Locality
import io.dallalin.bioreg.mining.data.entity.Region
import io.dallalin.bioreg.mining.data.entity.TemplateType
import io.dallalin.bioreg.mining.data.model.SSLItem
import io.dallalin.bioreg.mining.data.model.async.FPScannerViewModel
import io.dallalin.bioreg.mining.data.model.db.CountryViewModel
import io.dallalin.bioreg.mining.data.model.db.FingerTypeViewModel
import io.dallalin.bioreg.mining.data.model.db.LocalityViewModel
import io.dallalin.bioreg.mining.data.model.db.RegionViewModel
import io.dallalin.bioreg.mining.data.model.db.TemplateTypeViewModel
import io.dallalin.bioreg.mining.data.model.remote.HttpClient
import io.dallalin.bioreg.mining.language.Language
import io.dallalin.bioreg.mining.main.ErrorHandler
import io.dallalin.bioreg.mining.main.FPScanner
import io.dallalin.bioreg.mining.main.NetworkOps
import io.dallalin.bioreg.mining.main.NetworkRespo
import io.dallalin.bioreg.mining.main.SSLOps
import io.dallalin.bioreg.mining.ui.login.LoginActivity
import okhttp3.ConnectionPool
import okhttp3.ConnectionSpec
import okhttp3.OkHttpClient
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import java.util.concurrent.TimeUnit

class MainActivity : AppCompatActivity() {

    /**
     * Assigned only in initApp; onSupportNavigateUp reads it, so up navigation needs initApp to
     * have run first.
     */
    private lateinit var appBarConfiguration: AppBarConfiguration

    //privates
    private lateinit var currentLanguage: String

    /**
     * All view models below are assigned in initClient with ViewModelProvider(this), so they are
     * scoped to this activity and must not be touched before initClient runs.
     */
    private lateinit var mainViewModel: MainViewModel
    private lateinit var scannerViewModel: FPScannerViewModel
    private lateinit var fingerTypesViewModel: FingerTypeViewModel
    private lateinit var templateTypesViewModel: TemplateTypeViewModel
    private  lateinit var countriesViewModel: CountryViewModel
    private  lateinit var regionsViewModel: RegionViewModel
    private    lateinit var localitiesViewModel:LocalityViewModel

    /**
     * The drawer menu items stay null until initApp looks them up; the language observer uses ?.
     * so a language change before then leaves them untouched.
     */
    private var menuHome: MenuItem? = null
    private var menuEnroll: MenuItem? = null
    private var menuUpdate: MenuItem? = null
    private var menuVerify: MenuItem? = null
    private var menuOffline: MenuItem? = null
    private var menuMetrics: MenuItem? = null
    /**
     * Created in initClient, so it is null until permissions are granted; onResume and onDestroy
     * use ?. for that case.
     */
    private var fpScanner: FPScanner? = null
    /**
     * Each fetched flag is set only in a successful onSuccess, so an empty database emission after
     * a successful download does not trigger a second request, while a failed request leaves it
     * false so a later empty emission tries again.
     */
    private var fetchedFingers = false
    private var fetchedTemplates = false
    private var fetchedCountries = false
    private var fetchedRegions = false
    private var fetchedLocalities = false
    /**
     * Copied from the mainNetOps observer; the entity observers fetch from the server only once
     * this is non-null.
     */
    private var netOps: NetworkOps? = null
    private lateinit var errorHandler: ErrorHandler

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        when {

            // The app needs both a camera and USB host support; if either feature is missing the
            // process is killed without asking for permissions.
            packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)
                    && packageManager.hasSystemFeature(PackageManager.FEATURE_USB_HOST) -> {

                when {
                    allPermissionsGranted() -> {
                        //ok to go
                        currentLanguage = Common.SWA
                        // initClient is reached here or from onRequestPermissionsResult, never
                        // from both paths in one launch, because this branch runs only when every
                        // permission is already held.
                        initClient(this)

                    }
                    // The request code must match the check in onRequestPermissionsResult.
                    android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M -> {
                        // On API 23 and later the activity's own requestPermissions is used; the
                        // else branch uses ActivityCompat for older releases.
                        requestPermissions(Common.REQUIRED_PERMISSIONS,
                                Common.REQUEST_CODE_PERMISSIONS)

                    }
                    else -> {
                        ActivityCompat.requestPermissions(this,
                                Common.REQUIRED_PERMISSIONS,
                                Common.REQUEST_CODE_PERMISSIONS)

                    }
                }
            }
            else -> {
                // No layout has been set at this point, so nothing is shown before the process
                // ends.
                Log.e(Common.SYSTAG, "This device does not meet " +
                        "the minimum requirements to " +
                        "run this app!")
                killApp()
            }

        }

    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.main, menu)
        return true
    }


    override fun onSupportNavigateUp(): Boolean {
        val navController = findNavController(R.id.nav_host_fragment)
        // Falls back to the default handling when the navigation controller cannot go up from the
        // current destination.
        return navController.navigateUp(appBarConfiguration) || super.onSupportNavigateUp()
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Installs MultiDex on this activity context once the base context is attached.
        MultiDex.install(this)
    }


    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<out String>,
            grantResults: IntArray) {

        // Only REQUEST_CODE_PERMISSIONS is handled. Any other code is logged and the activity is left
        // without a layout.
        if (requestCode == Common.REQUEST_CODE_PERMISSIONS) {

            when {
                // The grantResults array is ignored; the result is decided by checking every
                // required permission again through allPermissionsGranted.
                allPermissionsGranted() -> {
                    currentLanguage = Common.SWA
                    initClient(this)

                }
                else -> {

                    Log.e(Common.SYSTAG, "Permissions not granted, ask " +
                            "for permissions")

                    // Any refused permission ends the process, so the user is not asked again
                    // within this launch.
                    killApp()

                }
            }


        } else {
            Log.e(Common.SYSTAG, "Invalid permissions")
        }
    }

    override fun onResume() {

        // fpScanner is resumed before super.onResume; it stays null until initClient runs, in
        // which case nothing is resumed.
        fpScanner?.resume()
        super.onResume()

    }

    override fun onDestroy() {

        // The scanner is released before the activity itself is torn down.
        fpScanner?.destroy()

        super.onDestroy()

    }

    /**
     * True only when every entry in Common.REQUIRED_PERMISSIONS is granted; an empty list would
     * give true.
     */
    private fun allPermissionsGranted(): Boolean =
            Common.REQUIRED_PERMISSIONS.all {
                ContextCompat.checkSelfPermission(baseContext, it) ==
                        PackageManager.PERMISSION_GRANTED
            }

    private fun askLicense() {
        // Opens LicenseActivity and finishes this one, so going back does not return here.
        val licenseIntent = Intent(this, LicenseActivity::class.java)
        startActivity(licenseIntent)
        finish()
    }

    private fun toolbarLogout() {

        // A confirmation dialog titled with the activity title; "No" passes a null listener, so it
        // only dismisses, and the dialog can also be cancelled with back or an outside touch.
        val builder: MaterialAlertDialogBuilder =
                MaterialAlertDialogBuilder(this)
        builder.setTitle(this.title.trim())
                .setMessage("Are you sure you want to logout?")
                .setCancelable(true)
                .setIcon(ResourcesCompat.getDrawable(resources,
                        R.drawable.ic_user, null))
                .setNegativeButton("No", null)
                .setPositiveButton("Yes") { _, _ ->
                    logout()

                }
                .show()

    }

    private fun logout() {

        // Starts LoginActivity and finishes this activity, so back from login does not reopen the
        // main screen.
        val loginIntent = Intent(this, LoginActivity::class.java)
        startActivity(loginIntent)
        finish()
    }

    private fun initClient(context: Context) {

        mainViewModel = ViewModelProvider(this).get(MainViewModel::class.java)
        fingerTypesViewModel = ViewModelProvider(this).get(FingerTypeViewModel::class.java)
        countriesViewModel = ViewModelProvider(this).get(CountryViewModel::class.java)
        templateTypesViewModel = ViewModelProvider(this).get(TemplateTypeViewModel::class.java)
        regionsViewModel = ViewModelProvider(this).get(RegionViewModel::class.java)
        localitiesViewModel = ViewModelProvider(this).get(LocalityViewModel::class.java)
        scannerViewModel = ViewModelProvider(this).get(FPScannerViewModel::class.java)

        // The scanner is built with the device name from Common and handed to mainViewModel at the
        // end of initApp.
        fpScanner = FPScanner(Common.devName, this)

        errorHandler = ErrorHandler(this)

        val db: MainDB = MainDB.getDatabase(this)

        //setup okhttp client
        val sslOps = SSLOps()
        // Passes null as the second argument; the returned SSLItem supplies both the socket
        // factory and the trust manager for the secure client.
        val sslItems: SSLItem = sslOps.getSSLFactory(context, null)

        // One pool keeps up to 5 idle connections for 120 seconds and is shared by both clients
        // built below.
        val connPool = ConnectionPool(5, 120L, TimeUnit.SECONDS)
        // The secure client uses the custom SSL factory and trust manager and allows TLS only,
        // trying the restricted, then modern, then compatible cipher specs.
        val secureHttp = OkHttpClient.Builder()
                .sslSocketFactory(
                        sslItems.sslSocketFactory,
                        sslItems.trustManager)
                .connectTimeout(120L, TimeUnit.SECONDS)
                .readTimeout(90L, TimeUnit.SECONDS)
                .connectionSpecs(
                        listOf(
                                ConnectionSpec.RESTRICTED_TLS,
                                ConnectionSpec.MODERN_TLS,
                                ConnectionSpec.COMPATIBLE_TLS
                        )
                )
                .connectionPool(connPool)
                .build()

        // This client adds CLEARTEXT to its specs, so it can also talk plain HTTP, and it uses
        // OkHttp's default TLS setup instead of the SSLOps factory.
        val unsecuredHttp = OkHttpClient.Builder()
                .connectTimeout(120L, TimeUnit.SECONDS)
                .readTimeout(90L, TimeUnit.SECONDS)
                .connectionSpecs(
                        listOf(
                                ConnectionSpec.CLEARTEXT,
                                ConnectionSpec.RESTRICTED_TLS,
                                ConnectionSpec.MODERN_TLS,
                                ConnectionSpec.COMPATIBLE_TLS
                        )
                )
                .connectionPool(connPool)
                .build()

        // HttpClient bundles both clients; NetworkOps below takes them back out through
        // secureClient and unsecureClient.
        val mainHttpClients = HttpClient(secureHttp, unsecuredHttp)

        //push initial values
        mainViewModel.setMainNetOps(
                NetworkOps(mainHttpClients.secureClient,
                        mainHttpClients.unsecureClient, this))

        // Language and database are pushed before any observer is registered; a LiveData observer
        // receives the latest value once the activity is at least started, so these values still
        // reach the observers below.
        mainViewModel.language(Language(currentLanguage))
        mainViewModel.mainDb(db)

        //we need to fetch the following data as soon as we can
        //fingers,templates, locations
        viewListeners()

    }

    /**
     * Registers all activity-scoped observers; each is tied to this activity's lifecycle, so
     * callbacks stop after it is destroyed.
     */
    private fun viewListeners() {


        // For each entity list below, a non-empty database result is pushed into mainViewModel,
        // while an empty one starts a server fetch only if netOps is set and no fetch has
        // succeeded yet; an empty emission while netOps is null does nothing.
        fingerTypesViewModel.getAll().observe(this, { fingerTypeList ->
            when {
                fingerTypeList.isNotEmpty() ->
                {

                    // The cast requires the list emitted by getAll to be an ArrayList.
                    mainViewModel.fingerTypes(fingerTypeList as ArrayList)
                    for (fingerType in fingerTypeList) {
                        Log.w(Common.SYSTAG, "Finger ${fingerType.id}: ${fingerType.finger}")
                    }

                }
                // netOps is a var, so !! re-reads it; it is only ever assigned a non-null value,
                // so it cannot become null after this check.
                netOps != null && !fetchedFingers -> {

                    fetchFingerTypes(netOps!!)

                }
            }

        })

        templateTypesViewModel.getAll().observe(this, { templateList ->
            when {
                templateList.isNotEmpty() ->
                {

                    mainViewModel.templates(templateList as ArrayList)
                    for (template in templateList) {
                        Log.e(Common.SYSTAG, "Template ${template.id}: ${template.template}")
                    }

                }
                netOps != null && !fetchedTemplates -> {

                    fetchTemplateTypes(netOps!!)

                }
            }

        })


        countriesViewModel.getAll().observe(this, { countryList ->
            when {
                countryList.isNotEmpty() ->
                {

                    mainViewModel.countries(countryList as ArrayList)
                    for (country in countryList) {
                        Log.e(Common.SYSTAG, "${country.name}: ${country.demonym}")
                    }

                }
                netOps != null && !fetchedCountries -> {

                    fetchCountries(netOps!!)

                }
            }

        })




        regionsViewModel.getAll().observe(this, { regionList ->
            when {
                regionList.isNotEmpty() ->
                {

                    mainViewModel.regions(regionList as ArrayList)
                    for (region in regionList) {
                        Log.e(Common.SYSTAG, "${region.id}: ${region.region}")
                    }

                }
                netOps != null && !fetchedRegions -> {

                    fetchRegions(netOps!!)

                }
            }

        })

        localitiesViewModel.getAll().observe(this, { localityList ->
            when {
                localityList.isNotEmpty() ->
                {

                    mainViewModel.localities(localityList as ArrayList)
                    for (locality in localityList) {
                        Log.e(Common.SYSTAG, "${locality.localityId}: ${locality.locality}")
                    }

                }
                netOps != null && !fetchedLocalities -> {

                    fetchLocalities(netOps!!)

                }
            }

        })



        //mainvm error handlers
        mainViewModel.logError.observe(this, {

            // logError only logs; it never shows anything to the user.
            errorHandler.logIt(it)

        })

        // toastError and showError currently behave the same: log, then show a long toast when the
        // exception has a localized message.
        mainViewModel.toastError.observe(this, {

            errorHandler.logIt(it)

            if (it.localizedMessage != null) {
                Toast.makeText(this, it.localizedMessage, Toast.LENGTH_LONG).show()
            }

        })

        mainViewModel.showError.observe(this, {

            errorHandler.logIt(it)

            if (it.localizedMessage != null) {
                Toast.makeText(this, it.localizedMessage, Toast.LENGTH_LONG).show()
            }

        })

        // Each Language method returns a string resource id that is resolved with getString for
        // the current menu item titles.
        mainViewModel.language.observe(this, {

            menuHome?.title = this.getString(it.MENU_HOME())
            menuEnroll?.title = this.getString(it.MENU_ENROLL())
            menuUpdate?.title = this.getString(it.MENU_UPDATE())
            menuVerify?.title = this.getString(it.MENU_VERIFY())
            menuOffline?.title = this.getString(it.MENU_OFFLINE())
            menuMetrics?.title = this.getString(it.MENU_METRICS())

        })

        mainViewModel.showMessage.observe(this, {

        })

        mainViewModel.progress.observe(this, {

        })

        mainViewModel.mainController.observe(this, {

        })

        mainViewModel.location.observe(this, {

        })

        mainViewModel.mainUser.observe(this, {

        })

        // This is what builds the screen: when the NetworkOps value arrives it is stored and
        // initApp runs; observers are called on the main thread, so runOnUiThread runs initApp at
        // once.
        mainViewModel.mainNetOps.observe(this, { networkops ->

            if (networkops != null) {
                netOps = networkops

                runOnUiThread {

                    initApp()
                }
            }

        })


        scannerViewModel.powerOn.observe(this, {

        })


    }

    /**
     * Builds the views and navigation; the layout is set only here, so everything that needs the
     * toolbar, drawer or nav host depends on this having run.
     */
    fun initApp() {

        setContentView(R.layout.activity_main)

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)

        val drawerLayout: DrawerLayout = findViewById(R.id.drawer_layout)
        val navView: NavigationView = findViewById(R.id.nav_view)
        val mainMenu: Menu = navView.menu
        // Stores the drawer items so the language observer can retitle them later.
        menuHome = mainMenu.findItem(R.id.nav_home)
        menuEnroll = mainMenu.findItem(R.id.nav_enroll)
        menuUpdate = mainMenu.findItem(R.id.nav_update)
        menuVerify = mainMenu.findItem(R.id.nav_verify)
        menuOffline = mainMenu.findItem(R.id.nav_offline)
        menuMetrics = mainMenu.findItem(R.id.nav_metrics)

        val navController = findNavController(R.id.nav_host_fragment)
        // Passing each menu ID as a set of Ids because each
        // menu should be considered as top level destinations.
        appBarConfiguration = AppBarConfiguration(
                setOf(
                        R.id.nav_home,
                        R.id.nav_enroll,
                        R.id.nav_verify,
                        R.id.nav_update,
                        R.id.nav_offline,
                        R.id.nav_settings,
                        R.id.nav_notifications,
                        R.id.nav_metrics
                ), drawerLayout
        )
        setupActionBarWithNavController(navController, appBarConfiguration)
        navView.setupWithNavController(navController)

        // Handled toolbar actions return true; any other id returns false, leaving it to the
        // default menu handling.
        toolbar.setOnMenuItemClickListener { menuItem ->

            return@setOnMenuItemClickListener when (menuItem.itemId) {
                R.id.action_settings -> {
                    navController.navigate(R.id.nav_settings)
                    true
                }
                R.id.action_notifications -> {
                    navController.navigate(R.id.nav_notifications)
                    true
                }
                R.id.action_logout -> {
                    toolbarLogout()
                    true
                }
                else -> false

            }

        }

        // Hands the navigation controller and the scanner to mainViewModel so other screens can
        // reach them; fpScanner is non-null here because initClient creates it before the
        // mainNetOps observer can fire.
        mainViewModel.setMainController(navController)

        mainViewModel.setScanner(fpScanner!!)

    }

    private fun killApp() {

        // Kills this app's own process by its pid.
        android.os.Process.killProcess(android.os.Process.myPid());
        finish()

    }

    /**
     * Downloads finger types, stores them in the local database through the view model and also
     * pushes them straight into mainViewModel.
     */
    private fun fetchFingerTypes(networkOps: NetworkOps) {

        networkOps.fetchFingerTypes(null, object : NetworkRespo {
            override fun onSuccess(response: String?) {
                // A null response returns without setting fetchedFingers, so a later empty
                // database emission will request again.
                if (response == null) return

                val jresp = JSONObject(response)
                val jarr: JSONArray = jresp.getJSONArray("content")
                val fingers: ArrayList<FingerType> = arrayListOf()
                var length = jarr.length()
                // Walks the "content" array from the last element to the first, so the list is in
                // reverse server order; with 3 entries the indexes read are 2, 1, 0.
                while (length >= 1) {

                    val jbody: JSONObject = jarr.getJSONObject(length - 1)
                    val id: Int = jbody.getInt("id")
                    val fingerName = jbody.getString("finger")
                    val shortName = jbody.getString("shortname")
                    val finger = FingerType(id, fingerName, shortName)

                    fingers.add(finger)
                    --length
                }

                //got updated finger types
                fetchedFingers = true

                //add them to local db
                fingerTypesViewModel.addAll(fingers)
                mainViewModel.fingerTypes(fingers)


            }

            override fun onError(error: IOException?) {

                // The !! requires NetworkOps to pass a non-null exception here; the same holds in
                // every onError and onJSONException below.
                mainViewModel.logError(error!!)

            }

            override fun onServerError(serverResponseError: JSONObject?) {

                // A null server error still becomes an Exception with the message "null", because
                // toString on a nullable value returns that text.
                mainViewModel.logError(Exception(serverResponseError.toString()))

            }

            override fun onJSONException(responseFormatError: JSONException?) {

                mainViewModel.logError(responseFormatError!!)

            }

        })
    }

    /**
     * Same flow as fetchFingerTypes, reading "template" and "shortname" for each entry and pushing
     * the result into both the database and mainViewModel.
     */
    private fun fetchTemplateTypes(networkOps: NetworkOps) {
        networkOps.fetchTemplateTypes(null, object : NetworkRespo {
            override fun onSuccess(response: String?) {
                if (response == null) return

                val jresp = JSONObject(response)
                val jarr: JSONArray = jresp.getJSONArray("content")
                val templates: ArrayList<TemplateType> = arrayListOf()
                var length = jarr.length()
                // Reverse walk as in fetchFingerTypes; the resulting list is last-to-first
                // relative to the response.
                while (length >= 1) {

                    val jbody: JSONObject = jarr.getJSONObject(length - 1)
                    val id: Int = jbody.getInt("id")
                    val template = jbody.getString("template")
                    val shortName = jbody.getString("shortname")
                    val thisTemplate = TemplateType(id, template, shortName)

                    templates.add(thisTemplate)
                    --length
                }

                //got updated template types
                fetchedTemplates = true

                //add them to local db
                templateTypesViewModel.addAll(templates)
                mainViewModel.templates(templates)


            }

            override fun onError(error: IOException?) {

                mainViewModel.logError(error!!)

            }

            override fun onServerError(serverResponseError: JSONObject?) {

                mainViewModel.logError(Exception(serverResponseError.toString()))

            }

            override fun onJSONException(responseFormatError: JSONException?) {

                mainViewModel.logError(responseFormatError!!)

            }

        })
    }

    /**
     * Downloads regions into the local database only; mainViewModel.regions is called only from
     * the regions observer in viewListeners.
     */
    private fun fetchRegions(networkOps: NetworkOps) {

        networkOps.fetchRegions(null, object : NetworkRespo {
            override fun onSuccess(response: String?) {
                // As with the other fetches, a null body leaves fetchedRegions false.
                if (response == null) return

                val jresp = JSONObject(response)
                val jarr: JSONArray = jresp.getJSONArray("content")
                val regions: ArrayList<Region> = arrayListOf()
                var length = jarr.length()
                // Each entry needs an "id" and a "name"; entries are collected from last to first.
                while (length >= 1) {

                    val jbody: JSONObject = jarr.getJSONObject(length - 1)
                    val id: Int = jbody.getInt("id")
                    val name = jbody.getString("name")

                    val thisRegion = Region(id, name)

                    regions.add(thisRegion)
                    --length
                }

                //got updated regions
                fetchedRegions = true

                //add them to local db
                regionsViewModel.addAll(regions)


            }

            override fun onError(error: IOException?) {

                mainViewModel.logError(error!!)

            }

            override fun onServerError(serverResponseError: JSONObject?) {

                mainViewModel.logError(Exception(serverResponseError.toString()))

            }

            override fun onJSONException(responseFormatError: JSONException?) {

                mainViewModel.logError(responseFormatError!!)

            }

        })


    }

    /**
     * Downloads localities into the local database only; like regions, they reach mainViewModel
     * solely through the localities observer.
     */
    private fun fetchLocalities(networkOps: NetworkOps) {


        networkOps.fetchLocalities(null, object : NetworkRespo {
            override fun onSuccess(response: String?) {
                if (response == null) return

                val jresp = JSONObject(response)
                val jarr: JSONArray = jresp.getJSONArray("content")
                val localities: ArrayList<Locality> = arrayListOf()
                var length = jarr.length()
                // Each entry carries its own region id under "regionid", which links a locality to
                // a region; entries are read from last to first.
                while (length >= 1) {

                    val jbody: JSONObject = jarr.getJSONObject(length - 1)
                    val id: Int = jbody.getInt("id")
                    val name = jbody.getString("name")
                    val category = jbody.getString("category")
                    val regionId = jbody.getInt("regionid")

                    val thisLocality = Locality(id, name, category, regionId)

                    localities.add(thisLocality)
                    --length
                }

                //got updated localities
                fetchedLocalities = true

                //add them to local db
                localitiesViewModel.addAll(localities)


            }

            override fun onError(error: IOException?) {

                mainViewModel.logError(error!!)

            }

            override fun onServerError(serverResponseError: JSONObject?) {

                mainViewModel.logError(Exception(serverResponseError.toString()))

            }

            override fun onJSONException(responseFormatError: JSONException?) {

                mainViewModel.logError(responseFormatError!!)

            }

        })


    }


    /**
     * Downloads countries into the local database only; mainViewModel.countries is called only
     * from the countries observer.
     */
    private fun fetchCountries(networkOps: NetworkOps) {


        networkOps.fetchCountries(null, object : NetworkRespo {
            override fun onSuccess(response: String?) {
                if (response == null) return

                val jresp = JSONObject(response)
                val jarr: JSONArray = jresp.getJSONArray("content")
                val countries: ArrayList<Country> = arrayListOf()
                var length = jarr.length()
                // Entries are read from last to first, so ids are assigned high to low.
                while (length >= 1) {

                    val jbody: JSONObject = jarr.getJSONObject(length - 1)
                    // The response has no id; the position in the list gives each country its own.
                    val id = length
                    // With 250 entries, the element at index 249 gets id 250 and the one at index
                    // 0 gets id 1, so each id equals the array index plus one.
                    val name = jbody.getString("name")
                    val alpha2Code = jbody.getString("alpha2Code")
                    val alpha3Code = jbody.getString("alpha3Code")
                    val demonym = jbody.getString("demonym")

                    val thisCountry = Country(id, name, alpha2Code, alpha3Code, demonym)

                    countries.add(thisCountry)
                    --length
                }

                //got updated countries
                fetchedCountries = true

                //add them to local db
                countriesViewModel.addAll(countries)


            }

            override fun onError(error: IOException?) {

                mainViewModel.logError(error!!)

            }

            override fun onServerError(serverResponseError: JSONObject?) {

                mainViewModel.logError(Exception(serverResponseError.toString()))

            }

            override fun onJSONException(responseFormatError: JSONException?) {

                mainViewModel.logError(responseFormatError!!)

            }

        })


    }

}
