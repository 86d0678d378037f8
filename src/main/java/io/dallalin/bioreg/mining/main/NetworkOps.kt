/*
 * Sends the app's requests to a server API and reports each result through a NetworkRespo
 * callback. Each request method of NetworkOps checks that the server is marked available and that
 * its endpoint is not blank, then launches a coroutine on the IO dispatcher that hands the call to
 * RequestProcessor. RequestProcessor builds an OkHttp GET, POST, PUT or DELETE with a JSON or
 * multipart form body, adds bearer-token headers when a user is given, and enqueues it on its
 * client. Transport failures go to onError, while ResponseProcessor turns each HTTP response into
 * onSuccess, onServerError or onJSONException based on its status code and Content-Type. Endpoint
 * URLs are read once, in the constructor, from the activity's string resources.
 */
package io.dallalin.bioreg.mining.main

import android.app.Activity
import android.util.Log
import io.dallalin.bioreg.mining.Common
import io.dallalin.bioreg.mining.R
import io.dallalin.bioreg.mining.data.entity.PersonPhoto
import io.dallalin.bioreg.mining.data.entity.User
import java.io.File
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Headers
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okio.Buffer
import okio.BufferedSink
import okio.BufferedSource
import okio.buffer
import okio.sink
import org.json.JSONException
import org.json.JSONObject

/**
 * All three parameters are nullable, but init throws NullPointerException for any that is null.
 * Nothing is built with a missing client or activity, so every later member can treat them as
 * present.
 */
class NetworkOps(mainSecureClient:OkHttpClient?, mainUnsecureClient:OkHttpClient?, activity:Activity?){

    /**
     * Wraps the client passed as mainSecureClient. Every request method below sends through this
     * processor.
     */
    private var secureRequest: RequestProcessor
    /**
     * Wraps the client passed as mainUnsecureClient.
     */
    private var insecureRequest: RequestProcessor

    /**
     * Used for its string resources in init and for filesDir when ResponseProcessor saves a
     * downloaded install file.
     */
    private var mainActivity: Activity
    private var https:OkHttpClient
    private var http:OkHttpClient

    /**
     * Read from R.string.url_base. Each link below is this value with a resource suffix appended
     * directly, with no separator added.
     */
    private var BASE_URL:String
    /**
     * For example, a base of "B" and a suffix of "S" give "BS", so any slash between the two must
     * already be in one of the resources.
     */
    private var USER_LINK:String
    private var PERSON_LINK:String
    private var PAY_LINK:String
    private var SETTINGS_LINK:String
    private var FINGERS_LINK:String
    private var CHECKS_LINK:String
    private var FILES_LINK:String

    /**
     * Checked first by every request method. When it is false, the callback gets an IOException
     * and no request is built.
     */
    private var networkAvailable = true

    /**
     * The null checks come first, so each field is assigned from a value already known to be
     * non-null. The RequestProcessor instances can only be created here because they are inner
     * classes and need this instance.
     */
    init {
        if (activity == null) throw NullPointerException("Unkown caller activity!")
        if (mainSecureClient == null) throw NullPointerException("Https client is null!")
        if (mainUnsecureClient == null) throw NullPointerException("Http client is null!")
        mainActivity = activity
        https = mainSecureClient
        http = mainUnsecureClient
        secureRequest = RequestProcessor(mainSecureClient)
        insecureRequest = RequestProcessor(http)
        BASE_URL = activity.getString(R.string.url_base)
        // Each link is built once. A later change to the resources has no effect on a NetworkOps
        // instance that already exists.
        USER_LINK = "$BASE_URL${activity.getString(R.string.url_user)}"
        PERSON_LINK = "$BASE_URL${activity.getString(R.string.url_person)}"
        PAY_LINK = "$BASE_URL${activity.getString(R.string.url_payment)}"
        SETTINGS_LINK = "$BASE_URL${activity.getString(R.string.url_settings)}"
        FINGERS_LINK = "$BASE_URL${activity.getString(R.string.url_fingers)}"
        CHECKS_LINK = "$BASE_URL${activity.getString(R.string.url_checks)}"
        FILES_LINK = "$BASE_URL${activity.getString(R.string.url_files)}"
    }

    /**
     * Sends a POST with the JSON params to USER_LINK. The result arrives later through the
     * callback, not as a return value.
     */
    fun login(user: User?, params: JSONObject?, callback: NetworkRespo){
        if (!networkAvailable){
            callback.onError(IOException("Server is currently unavailable"))
            return
        }
        // Trims the link and compares it to an empty string, ignoring case. This catches a link
        // made only of whitespace before any request is built. Because the base is part of the
        // link, it is blank only when both resources are blank.
        if("".equals(USER_LINK.trim().toString(), true)){
            callback.onError(IOException("Invalid URL"))
            return
        }
        // Starts a new coroutine scope for each call, tied to no lifecycle. The coroutine only
        // builds and enqueues the request, and OkHttp runs the network exchange on its own
        // threads.
        CoroutineScope(Dispatchers.IO).launch {
            secureRequest.post(USER_LINK, user, params, callback)
        }
    }

    /**
     * Sends a DELETE to USER_LINK with no body. Only the auth headers from the user identify the
     * session being ended.
     */
    fun logout(user: User?, callback: NetworkRespo){
        if (!networkAvailable){
            callback.onError(IOException("Server is currently unavailable"))
            return
        }
        if("".equals(USER_LINK.trim().toString(), true)){
            callback.onError(IOException("Invalid URL"))
            return
        }
        CoroutineScope(Dispatchers.IO).launch {
            secureRequest.delete(USER_LINK, user, callback)
        }
    }

    /**
     * Sends a POST to USER_LINK followed by "/refresh".
     */
    fun refreshLogin(user: User?, params: JSONObject?, callback: NetworkRespo){
        if (!networkAvailable){
            callback.onError(IOException("Server is currently unavailable"))
            return
        }
        if("".equals(USER_LINK.trim().toString(), true)){
            callback.onError(IOException("Invalid URL"))
            return
        }
        CoroutineScope(Dispatchers.IO).launch {
            secureRequest.post("$USER_LINK/refresh", user, params, callback)
        }
    }

    /**
     * Sends the search params as a POST body to PERSON_LINK itself.
     */
    fun searchPerson(user: User?, params: JSONObject?, callback: NetworkRespo){
        if (!networkAvailable){
            callback.onError(IOException("Server is currently unavailable"))
            return
        }
        if("".equals(PERSON_LINK.trim().toString(), true)){
            callback.onError(IOException("Invalid URL"))
            return
        }
        CoroutineScope(Dispatchers.IO).launch {
            secureRequest.post(PERSON_LINK, user, params, callback)
        }
    }

    /**
     * Sends a GET to PERSON_LINK plus "/" plus value. The value is inserted without encoding, so a
     * value containing "/" adds extra path segments.
     */
    fun fetchPersonDetails(value:String, user: User?, callback: NetworkRespo){
        if (!networkAvailable){
            callback.onError(IOException("Server is currently unavailable"))
            return
        }
        if("".equals(PERSON_LINK.trim().toString(), true)){
            callback.onError(IOException("Invalid URL"))
            return
        }
        CoroutineScope(Dispatchers.IO).launch {
            secureRequest.get("$PERSON_LINK/$value", user, callback)
        }
    }

    /**
     * Sends a POST with the params to PAY_LINK.
     */
    fun pay(user: User?, params: JSONObject?, callback: NetworkRespo){
        if (!networkAvailable){
            callback.onError(IOException("Server is currently unavailable"))
            return
        }
        if("".equals(PAY_LINK.trim().toString(), true)){
            callback.onError(IOException("Invalid URL"))
            return
        }
        CoroutineScope(Dispatchers.IO).launch {
            secureRequest.post(PAY_LINK, user, params, callback)
        }
    }

    /**
     * Guards on FINGERS_LINK and sends a POST to its "/verify" path.
     */
    fun verifyPerson(user: User?, params: JSONObject?, callback: NetworkRespo){
        if (!networkAvailable){
            callback.onError(IOException("Server is currently unavailable"))
            return
        }
        if("".equals(FINGERS_LINK.trim().toString(), true)){
            callback.onError(IOException("Invalid URL"))
            return
        }
        CoroutineScope(Dispatchers.IO).launch {
            secureRequest.post("$FINGERS_LINK/verify", user, params, callback)
        }
    }
    /**
     * Sends a PUT to PERSON_LINK. enrollPersonBio sends the same method to the same URL, so only
     * the params tell the two requests apart.
     */
    fun addPerson(user: User?, params: JSONObject?, callback: NetworkRespo){
        if (!networkAvailable){
            callback.onError(IOException("Server is currently unavailable"))
            return
        }
        if("".equals(PERSON_LINK.trim().toString(), true)){
            callback.onError(IOException("Invalid URL"))
            return
        }
        CoroutineScope(Dispatchers.IO).launch {
            secureRequest.put(PERSON_LINK, user, params, callback)
        }
    }

    /**
     * Sends a POST, not a PUT, to PERSON_LINK followed by "/" and personId. The id is appended
     * without encoding.
     */
    fun updatePerson(user:User?, params:JSONObject?, personId:String, callback: NetworkRespo){
        if (!networkAvailable){
            callback.onError(IOException("Server is currently unavailable"))
            return
        }
        if("".equals(PERSON_LINK.trim().toString(), true)){
            callback.onError(IOException("Invalid URL"))
            return
        }
        CoroutineScope(Dispatchers.IO).launch {
            secureRequest.post("$PERSON_LINK/$personId", user, params, callback)
        }
    }

    /**
     * Sends a POST to PERSON_LINK followed by "/identify".
     */
    fun identifyPerson(user: User?, params: JSONObject?, callback: NetworkRespo){
        if (!networkAvailable){
            callback.onError(IOException("Server is currently unavailable"))
            return
        }
        if("".equals(PERSON_LINK.trim().toString(), true)){
            callback.onError(IOException("Invalid URL"))
            return
        }
        CoroutineScope(Dispatchers.IO).launch {
            secureRequest.post("$PERSON_LINK/identify", user, params, callback)
        }
    }

    /**
     * Sends a PUT with the params to PERSON_LINK itself, the same request that addPerson builds.
     */
    fun enrollPersonBio(user: User?, params: JSONObject?, callback: NetworkRespo){
        if (!networkAvailable){
            callback.onError(IOException("Server is currently unavailable"))
            return
        }
        if("".equals(PERSON_LINK.trim().toString(), true)){
            callback.onError(IOException("Invalid URL"))
            return
        }
        CoroutineScope(Dispatchers.IO).launch {
            secureRequest.put(PERSON_LINK, user, params, callback)
        }
    }

    /**
     * Sends a PUT with JSON params to PERSON_LINK followed by "/photo". uploadPhoto sends a
     * multipart file instead.
     */
    fun enrollPersonPhoto(user: User?, params: JSONObject?, callback: NetworkRespo){
        if (!networkAvailable){
            callback.onError(IOException("Server is currently unavailable"))
            return
        }
        if("".equals(PERSON_LINK.trim().toString(), true)){
            callback.onError(IOException("Invalid URL"))
            return
        }
        CoroutineScope(Dispatchers.IO).launch {
            secureRequest.put("$PERSON_LINK/photo", user, params, callback)
        }
    }

    /**
     * Sends a PUT to PERSON_LINK followed by "/fingers".
     */
    fun enrollPersonFingers(user: User?, params: JSONObject?, callback: NetworkRespo){
        if (!networkAvailable){
            callback.onError(IOException("Server is currently unavailable"))
            return
        }
        if("".equals(PERSON_LINK.trim().toString(), true)){
            callback.onError(IOException("Invalid URL"))
            return
        }
        CoroutineScope(Dispatchers.IO).launch {
            secureRequest.put("$PERSON_LINK/fingers", user, params, callback)
        }
    }

    /**
     * Sends a PUT to PERSON_LINK followed by "/bulk".
     */
    fun enrollBulk(user: User?, params: JSONObject?, callback: NetworkRespo){
        if (!networkAvailable){
            callback.onError(IOException("Server is currently unavailable"))
            return
        }
        if("".equals(PERSON_LINK.trim().toString(), true)){
            callback.onError(IOException("Invalid URL"))
            return
        }
        CoroutineScope(Dispatchers.IO).launch {
            secureRequest.put("$PERSON_LINK/bulk", user, params, callback)
        }
    }

    /**
     * Sends a multipart PUT to FILES_LINK followed by "/photo", with two text fields and one file
     * part built from the PersonPhoto.
     */
    fun uploadPhoto(user: User?, photo:PersonPhoto, callback: NetworkRespo){
        if (!networkAvailable){
            callback.onError(IOException("Server is currently unavailable"))
            return
        }
        if("".equals(FILES_LINK.trim().toString(), true)){
            callback.onError(IOException("Invalid URL"))
            return
        }
        // putFile leaves out any text field whose value is blank after trimming. For example, an
        // empty addedBy sends only personId.
        val params = ArrayList<FormDataRequest>()
        params.add(FormDataRequest("addedBy", photo.addedBy))
        params.add(FormDataRequest("personId", photo.personId))

        val files = ArrayList<FormDataRequest>()
        // photo.photo is used both as the part's file name and as the local path opened for the
        // upload. If that string is blank, putFile drops the file part.
        files.add(FormDataRequest("photo",photo.photo, File(photo.photo)))

        // Logged at error level even though it only marks the start of an upload.
        Log.e(Common.SYSTAG, "Uploading person photo")
        CoroutineScope(Dispatchers.IO).launch {
            secureRequest.putFile("$FILES_LINK/photo", user, params, files, callback)
        }
    }

    /**
     * Sends a GET to SETTINGS_LINK followed by "/countries".
     */
    fun fetchCountries(user: User?, callback: NetworkRespo){
        if (!networkAvailable){
            callback.onError(IOException("Server is currently unavailable"))
            return
        }
        if("".equals(SETTINGS_LINK.trim().toString(), true)){
            callback.onError(IOException("Invalid URL"))
            return
        }
        CoroutineScope(Dispatchers.IO).launch {
            secureRequest.get("$SETTINGS_LINK/countries", user, callback)
        }
    }

    /**
     * Sends a GET to the countries path plus "/" and the country value, inserted without encoding.
     */
    fun fetchCountry(country:String, user: User?, callback: NetworkRespo){
        if (!networkAvailable){
            callback.onError(IOException("Server is currently unavailable"))
            return
        }
        if("".equals(SETTINGS_LINK.trim().toString(), true)){
            callback.onError(IOException("Invalid URL"))
            return
        }
        CoroutineScope(Dispatchers.IO).launch {
            secureRequest.get("$SETTINGS_LINK/countries/$country", user, callback)
        }
    }

    /**
     * Sends a GET to SETTINGS_LINK followed by "/regions".
     */
    fun fetchRegions(user: User?, callback: NetworkRespo){
        if (!networkAvailable){
            callback.onError(IOException("Server is currently unavailable"))
            return
        }
        if("".equals(SETTINGS_LINK.trim().toString(), true)){
            callback.onError(IOException("Invalid URL"))
            return
        }
        CoroutineScope(Dispatchers.IO).launch {
            secureRequest.get("$SETTINGS_LINK/regions", user, callback)
        }
    }

    /**
     * Sends a GET to SETTINGS_LINK followed by "/localities".
     */
    fun fetchLocalities(user: User?, callback: NetworkRespo){
        if (!networkAvailable){
            callback.onError(IOException("Server is currently unavailable"))
            return
        }
        if("".equals(SETTINGS_LINK.trim().toString(), true)){
            callback.onError(IOException("Invalid URL"))
            return
        }
        CoroutineScope(Dispatchers.IO).launch {
            secureRequest.get("$SETTINGS_LINK/localities", user, callback)
        }
    }

    /**
     * Sends a GET to the localities path plus "/" and value, inserted as given.
     */
    fun fetchLocality(value:String, user: User?, callback: NetworkRespo){
        if (!networkAvailable){
            callback.onError(IOException("Server is currently unavailable"))
            return
        }
        if("".equals(SETTINGS_LINK.trim().toString(), true)){
            callback.onError(IOException("Invalid URL"))
            return
        }
        CoroutineScope(Dispatchers.IO).launch {
            secureRequest.get("$SETTINGS_LINK/localities/$value", user, callback)
        }
    }

    /**
     * Sends a GET to SETTINGS_LINK followed by "/fingers", which is a different link from
     * FINGERS_LINK.
     */
    fun fetchFingerTypes(user: User?, callback: NetworkRespo){
        if (!networkAvailable){
            callback.onError(IOException("Server is currently unavailable"))
            return
        }
        if("".equals(SETTINGS_LINK.trim().toString(), true)){
            callback.onError(IOException("Invalid URL"))
            return
        }
        CoroutineScope(Dispatchers.IO).launch {
            secureRequest.get("$SETTINGS_LINK/fingers", user, callback)
        }
    }
    /**
     * Sends a GET to SETTINGS_LINK followed by "/templates".
     */
    fun fetchTemplateTypes(user: User?, callback: NetworkRespo){
        if (!networkAvailable){
            callback.onError(IOException("Server is currently unavailable"))
            return
        }
        if("".equals(SETTINGS_LINK.trim().toString(), true)){
            callback.onError(IOException("Invalid URL"))
            return
        }
        CoroutineScope(Dispatchers.IO).launch {
            secureRequest.get("$SETTINGS_LINK/templates", user, callback)
        }
    }

    /**
     * Sends a PUT with the params to SETTINGS_LINK followed by "/location".
     */
    fun updateLocation(user: User?, params: JSONObject?, callback: NetworkRespo){
        if (!networkAvailable){
            callback.onError(IOException("Server is currently unavailable"))
            return
        }
        if("".equals(SETTINGS_LINK.trim().toString(), true)){
            callback.onError(IOException("Invalid URL"))
            return
        }
        CoroutineScope(Dispatchers.IO).launch {
            secureRequest.put("$SETTINGS_LINK/location", user, params, callback)
        }
    }

    /**
     * Sends a GET to SETTINGS_LINK followed by "/update". If the server answers with
     * Common.APP_INSTALL_TYPE, ResponseProcessor streams the body to a file and the callback
     * receives that file's path instead of the body text.
     */
    fun downloadLatest(user:User?, callback:NetworkRespo){
        if (!networkAvailable){
            callback.onError(IOException("Server is currently unavailable"))
            return
        }
        if("".equals(SETTINGS_LINK.trim().toString(), true)){
            callback.onError(IOException("Invalid URL"))
            return
        }
        CoroutineScope(Dispatchers.IO).launch {
            secureRequest.get("$SETTINGS_LINK/update", user, callback)
        }
    }

    /**
     * Sends a POST with the params to CHECKS_LINK followed by "/serial".
     */
    fun checkSerial(user: User?, params: JSONObject?, callback: NetworkRespo){
        if (!networkAvailable){
            callback.onError(IOException("Server is currently unavailable"))
            return
        }
        if("".equals(CHECKS_LINK.trim().toString(), true)){
            callback.onError(IOException("Invalid URL"))
            return
        }
        CoroutineScope(Dispatchers.IO).launch {
            secureRequest.post("$CHECKS_LINK/serial", user, params, callback)
        }
    }

    /**
     * Sends a POST to CHECKS_LINK followed by "/license".
     */
    fun checkLicense(user: User?, params: JSONObject?, callback: NetworkRespo){
        if (!networkAvailable){
            callback.onError(IOException("Server is currently unavailable"))
            return
        }
        if("".equals(CHECKS_LINK.trim().toString(), true)){
            callback.onError(IOException("Invalid URL"))
            return
        }
        CoroutineScope(Dispatchers.IO).launch {
            secureRequest.post("$CHECKS_LINK/license", user, params, callback)
        }
    }

    /**
     * Sends a POST to CHECKS_LINK followed by "/session".
     */
    fun checkSession(user: User?, params: JSONObject?, callback: NetworkRespo){
        if (!networkAvailable){
            callback.onError(IOException("Server is currently unavailable"))
            return
        }
        if("".equals(CHECKS_LINK.trim().toString(), true)){
            callback.onError(IOException("Invalid URL"))
            return
        }
        CoroutineScope(Dispatchers.IO).launch {
            secureRequest.post("$CHECKS_LINK/session", user, params, callback)
        }
    }

    /**
     * Sends a POST to CHECKS_LINK followed by "/version".
     */
    fun checkVersion(user: User?, params: JSONObject?, callback: NetworkRespo){
        if (!networkAvailable){
            callback.onError(IOException("Server is currently unavailable"))
            return
        }
        if("".equals(CHECKS_LINK.trim().toString(), true)){
            callback.onError(IOException("Invalid URL"))
            return
        }
        CoroutineScope(Dispatchers.IO).launch {
            secureRequest.post("$CHECKS_LINK/version", user, params, callback)
        }
    }

    /************************************************************************************************
     **********************************   NETWORK OPERATIONS ***************************************
     ***********************************************************************************************/

    inner class RequestProcessor(client: OkHttpClient){
        /**
         * Every request built by this processor is enqueued on this client, so its timeouts and
         * TLS settings apply to all of them.
         */
        private val mainClient: OkHttpClient = client

        fun get(url:String?, user: User?, callback: NetworkRespo){
            // One request per call: calls run at the same time on the IO threads.
            val mainRequest: Request
            // With a user, the Authorization header becomes "Bearer " followed by the access
            // token, and the apiuser header is added as well. Without a user, both headers are
            // left out. url!! throws if the url is null.
            if (user != null){
                mainRequest = Request.Builder()
                    .addHeader(AUTH_HEADER, "$AUTH_CONTENT${user.accesstoken}")
                    .addHeader(USER_HEADER, user.apiuser)
                    .url(url!!)
                    .get().build()
            }else{
                mainRequest = Request.Builder()
                    .url(url!!)
                    .get().build()
            }
            // enqueue returns at once. OkHttp later calls exactly one of onFailure or onResponse
            // on one of its own worker threads, so NetworkRespo handlers run off the main thread
            // and must switch threads before touching views.
            mainClient.newCall(mainRequest)
                .enqueue(object : Callback {
                    // Only transport-level failures arrive here, such as no connection or a
                    // timeout. HTTP error statuses still go to onResponse.
                    override fun onFailure(call: Call, e: IOException) {
                        callback.onError(e)
                    }

                    // A new ResponseProcessor is created for each response and sorts it into the
                    // NetworkRespo callbacks.
                    override fun onResponse(call: Call, response: Response) {
                        ResponseProcessor(call, response, callback).processResponse()
                    }
                })
        }

        /**
         * Sends a POST whose body is the JSON text of params, with the same header rule as get.
         */
        fun post(url:String?, user: User?, params: JSONObject?, callback: NetworkRespo){
            val mainRequest: Request

            // A null params becomes the literal text "null" through Kotlin's toString on a
            // nullable value, so the request is still sent with that four-character body.
            val requestBody = params.toString().toRequestBody(JSON_CONTENT_TYPE)

            // The body is the same object in both branches. Only the two auth headers differ.
            if(user != null) {
                mainRequest = Request.Builder()
                    .addHeader(AUTH_HEADER, "$AUTH_CONTENT${user.accesstoken}")
                    .addHeader(USER_HEADER, user.apiuser)
                    .url(url!!)
                    .post(requestBody).build()
            }else{
                mainRequest = Request.Builder()
                    .url(url!!)
                    .post(requestBody).build()
            }

            // Callbacks are handled the same way as in get: transport failures go to onError, and
            // every HTTP response goes to ResponseProcessor.
            mainClient.newCall(mainRequest)
                .enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        callback.onError(e)
                    }

                    override fun onResponse(call: Call, response: Response) {
                        ResponseProcessor(call, response, callback).processResponse()
                    }
                })

        }
        /**
         * Builds the same multipart form as putFile but sends it with POST. No method of
         * NetworkOps calls it.
         */
        fun postFile(url:String?, user: User?, params: ArrayList<FormDataRequest>, files:ArrayList<FormDataRequest>, callback: NetworkRespo){
            val mainRequest: Request

            //use a form builder
            val mainBuilder = MultipartBody.Builder()
            // FORM makes the body multipart/form-data, with one part per field or file.
            mainBuilder.setType(MultipartBody.FORM)

            // Text fields keep the order of the params list.
            for(i in params.indices){
                val childParam = params[i]
                // Drops fields whose data is empty or whitespace. For example, data " " is
                // skipped, while "0" is sent.
                if (!"".equals(childParam.data.trim().toString(), true)) {
                    mainBuilder.addFormDataPart(childParam.property, childParam.data)
                }
            }

            // File parts come after all the text fields, in list order.
            for(i in files.indices){
                val filePart = files[i]
                // A file part needs both a File and non-blank data, because data becomes the file
                // name in the part's header. The file's content is read only when OkHttp writes
                // the body.
                if (filePart.file != null && !"".equals(filePart.data.trim().toString(), true)) {
                    mainBuilder.addFormDataPart(
                        filePart.property, filePart.data,
                        filePart.file!!.asRequestBody(OCTET_STREAM_TYPE)
                    )
                }
            }

            // The built body carries its own multipart content type and boundary, so no
            // Content-Type header is set by hand.
            val requestBody = mainBuilder.build()

            if(user != null) {
                mainRequest = Request.Builder()
                    .addHeader(AUTH_HEADER, "$AUTH_CONTENT${user.accesstoken}")
                    .addHeader(USER_HEADER, user.apiuser)
                    .url(url!!)
                    .post(requestBody).build()
            }else{
                mainRequest = Request.Builder()
                    .url(url!!)
                    .post(requestBody).build()
            }

            mainClient.newCall(mainRequest)
                .enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        callback.onError(e)
                    }

                    override fun onResponse(call: Call, response: Response) {
                        ResponseProcessor(call, response, callback).processResponse()
                    }
                })

        }
        /**
         * Same as post except that the method is PUT. A null params is likewise sent as the text
         * "null".
         */
        fun put(url:String?, user: User?, params: JSONObject?, callback: NetworkRespo){
            val mainRequest: Request

            // The body is labelled with JSON_CONTENT_TYPE, UTF-8 JSON.
            val requestBody = params.toString().toRequestBody(JSON_CONTENT_TYPE)

            if (user != null){
                mainRequest = Request.Builder()
                    .addHeader(AUTH_HEADER, "$AUTH_CONTENT${user.accesstoken}")
                    .addHeader(USER_HEADER, user.apiuser)
                    .url(url!!)
                    .put(requestBody).build()
            }else {
                mainRequest = Request.Builder()
                    .url(url!!)
                    .put(requestBody).build()
            }

            mainClient.newCall(mainRequest)
                .enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        callback.onError(e)
                    }

                    override fun onResponse(call: Call, response: Response) {
                        ResponseProcessor(call, response, callback).processResponse()
                    }
                })
        }
        /**
         * Builds a multipart form body from the text fields, then the file parts, and sends it
         * with PUT. uploadPhoto relies on this method.
         */
        fun putFile(url:String?, user: User?, params: ArrayList<FormDataRequest>, files:ArrayList<FormDataRequest>, callback: NetworkRespo){
            val mainRequest: Request

            // The builder is local, so concurrent uploads do not share parts.
            val mainBuilder = MultipartBody.Builder()
            mainBuilder.setType(MultipartBody.FORM)

            // Skips blank text fields, the same as postFile.
            for(i in params.indices){
                val childParam = params[i]
                if (!"".equals(childParam.data.trim().toString(), true)) {
                    mainBuilder.addFormDataPart(childParam.property, childParam.data)
                }
            }

            // A part whose file is null or whose name is blank is left out rather than failing the
            // request. If every part is left out, MultipartBody.Builder.build throws because it
            // needs at least one part.
            for(i in files.indices) {
                val filePart = files[i]
                if (filePart.file != null && !"".equals(filePart.data.trim().toString(), true)) {
                    mainBuilder.addFormDataPart(
                        filePart.property, filePart.data,
                        filePart.file!!.asRequestBody(OCTET_STREAM_TYPE)
                    )
                }
            }

            val requestBody = mainBuilder.build()

            if(user != null) {
                mainRequest = Request.Builder()
                    .addHeader(AUTH_HEADER, "$AUTH_CONTENT${user.accesstoken}")
                    .addHeader(USER_HEADER, user.apiuser)
                    .url(url!!)
                    .put(requestBody).build()
            }else{
                mainRequest = Request.Builder()
                    .url(url!!)
                    .put(requestBody).build()
            }

            mainClient.newCall(mainRequest)
                .enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        callback.onError(e)
                    }

                    override fun onResponse(call: Call, response: Response) {
                        ResponseProcessor(call, response, callback).processResponse()
                    }
                })
        }
        /**
         * Sends a DELETE with no body. The braces on the else branch are missing, but it still
         * covers only the single assignment.
         */
        fun delete(url:String?, user: User?, callback: NetworkRespo){
            val mainRequest: Request
            // Adds the same two auth headers as the other verbs when a user is given.
            if (user != null){
                mainRequest = Request.Builder()
                    .addHeader(AUTH_HEADER, "$AUTH_CONTENT${user.accesstoken}")
                    .addHeader(USER_HEADER, user.apiuser)
                    .url(url!!)
                    .delete().build()
            }else
                mainRequest = Request.Builder()
                .url(url!!)
                .delete().build()

            // Responses are routed exactly as for get.
            mainClient.newCall(mainRequest)
                .enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        callback.onError(e)
                    }

                    override fun onResponse(call: Call, response: Response) {
                        ResponseProcessor(call, response, callback).processResponse()
                    }
                })
        }

    }

   /**
    * Holds a single call's response and callback. processResponse reads the body at most once,
    * because an OkHttp body is a one-shot stream.
    */
   inner class ResponseProcessor(call: Call, response: Response, callback: NetworkRespo){
        private val mainCall: Call = call
        private val mainResponse: Response = response
        private val mainCallback: NetworkRespo = callback

        /**
         * Status 400 and above is treated as a server error with a JSON body. Status below 400 is
         * split by body presence, isSuccessful (200 to 299) and Content-Type. Any IOException
         * while reading goes to onError.
         */
        fun processResponse(){
            try{
                // Interpolates the ResponseBody object, not its content, so logging does not
                // consume the stream that is read below.
                Log.e("BODY", "Code: ${mainResponse.code} THE BODY: ${mainResponse.body}")
                // For example, a 404 goes here, and its body must parse as a JSON object or
                // onJSONException is called instead of onServerError.
                if (mainResponse.code >= 400){
                    try {
                        // string() reads the whole body and closes it. If the body is null, !!
                        // throws a NullPointerException, which is not an IOException and so is not
                        // caught here.
                        val mainJsObj = JSONObject(mainResponse.body!!.string())
                        mainCallback.onServerError(mainJsObj)
                    }catch (exc:JSONException){
                        // Receives the parse error. The raw error text is not passed on.
                        mainCallback.onJSONException(exc)
                    }
                }else{
                    // Reached for status codes below 400, including 1xx and 3xx responses that
                    // reach this code.
                    val responseBody = mainResponse.body
                    // A missing body is reported as a server error with a message field of "Blank
                    // response", not as a success.
                    if (responseBody == null){
                        val mainJsObj = JSONObject()
                            mainJsObj.put("message", "Blank response")
                        mainCallback.onServerError(mainJsObj)
                    }else {
                        // isSuccessful is true only for codes 200 to 299. A 3xx response falls
                        // through to the JSON error branch below.
                        if (mainResponse.isSuccessful) {

                            val headers: Headers = mainResponse.headers

                            (0 until headers.size).forEach {
                                // Prints every response header to standard output, in order.
                                println(headers.name(it) + ": " + headers.value(it))
                            }

                            // The Content-Type must equal "application/json" exactly, ignoring
                            // case. A header of "application/json; charset=utf-8" does not match
                            // and falls through to the final else branch, which still passes the
                            // body text to onSuccess.
                            if (headers["Content-Type"]?.equals("application/json", true) == true) {
                                mainCallback.onSuccess(responseBody.string())
                            } else if (headers["Content-Type"]?.equals("image/jpeg", true) == true ||
                                headers["Content-Type"]?.equals("image/png", true) == true
                            ) {
                                // Image bodies are read whole into memory and converted by
                                // Common.bytesToString before being handed to onSuccess.
                                val rawBytes = responseBody.bytes()
                                mainCallback.onSuccess(Common.bytesToString(rawBytes))
                            } else if (headers["Content-Type"]?.equals(Common.APP_INSTALL_TYPE, true) == true) {
                                // here we handle a file so we create an input stream
                                val inputStreamLength: Long = responseBody.contentLength()
                                // The body is copied chunk by chunk instead of being read whole,
                                // so a large install file is never held in memory at once.
                                val bufferedSource: BufferedSource = responseBody.source()
                                // Kept in the app's own files, where no other app can replace it.
                                val bufferedSink: BufferedSink =
                                    File(mainActivity.filesDir, "bioreg.apk").sink().buffer()
                                // Reading straight into the sink's own buffer avoids a second
                                // copy. emit then pushes those bytes to the file.
                                val sinkBuffer: Buffer = bufferedSink.buffer
                                var totalBytesRead: Long = 0
                                // Each read asks for up to 8 KiB. read can return fewer, so the
                                // progress count uses the actual bytesRead.
                                val bufferSize: Long = 8 * 1024
                                var bytesRead = 0L
                                try {
                                // read returns -1 at end of stream, which ends the loop.
                                while (bufferedSource.read(sinkBuffer, bufferSize).also { bytesRead = it } != -1L) {
                                    // Writes the buffered bytes to the file after every chunk, so
                                    // at most one chunk waits in memory.
                                    bufferedSink.emit()

                                    totalBytesRead += bytesRead
                                    // Progress is a percentage of contentLength. For example,
                                    // 40960 bytes read of 81920 gives 40960 * 100 / 81920 = 50.
                                    val progress: Int = (totalBytesRead * 100 / inputStreamLength).toInt()
                                    Log.w(Common.SYSTAG, "Progress: ${progress} %")

                                }

                                // Flushes whatever is left in the buffer before the finally block
                                // closes both ends.
                                bufferedSink.flush()
                                } finally {
                                // Closing happens even when a read or write throws. The
                                // IOException then reaches the outer catch and onError, and
                                // onSuccess is not called.
                                bufferedSink.close()
                                bufferedSource.close()
                                }

                                // Passes the saved file's path, not its content. Each download
                                // overwrites the same file name.
                                mainCallback.onSuccess(File(mainActivity.filesDir, "bioreg.apk").path)

                            } else {
                                // Any other content type, including JSON with a charset parameter,
                                // is passed on as text.
                                mainCallback.onSuccess(responseBody.string())
                            }
                        } else {
                            // Handles codes below 400 outside the 2xx range. The body must be JSON
                            // for onServerError to receive it.
                            try {
                                val mainJsObj = JSONObject(mainResponse.body!!.string())
                                mainCallback.onServerError(mainJsObj)
                            } catch (exc: JSONException) {
                                mainCallback.onJSONException(exc)
                            }
                        }
                    }
                }
            }catch (exc: IOException){
                // Covers failures while reading the body or writing the download file. onError is
                // the same callback used for transport failures.
                mainCallback.onError(exc)
            }
        }
    }

    /**
     * Describes one multipart part. Without a file, data is the text value of the field. With a
     * file, data is the file name sent in the part's header.
     */
    class FormDataRequest{
        /**
         * Used as the form field name of the part.
         */
        var property:String
        /**
         * Blank data, after trimming, makes both postFile and putFile skip the part.
         */
        var data:String
        // if we have a file
        var file:File? = null

        /**
         * Creates a text-only field. file stays null.
         */
        constructor(property: String, data: String){
            this.property = property
            this.data = data
        }

        /**
         * Creates a file part. It is still skipped when data is blank.
         */
        constructor(property: String, data: String, file: File){
            this.property = property
            this.data = data
            this.file = file
        }

    }

    /**
     * Shared constants for request bodies and headers. The header names and the "Bearer " prefix
     * are joined in each RequestProcessor verb.
     */
    companion object{
        /**
         * The media type for the JSON bodies of post and put.
         */
        private val JSON_CONTENT_TYPE = "application/json; charset=utf-8".toMediaType()
        private val MULTIPART_CONTENT_TYPE = "application/x-www-form-urlencoded".toMediaType()
        /**
         * Sent as the content type of every uploaded file part, whatever the file actually
         * contains.
         */
        val OCTET_STREAM_TYPE = "application/octet-stream".toMediaType()
        val AUTH_HEADER = "Authorization"
        /**
         * The trailing space separates the scheme from the token when AUTH_CONTENT and the token
         * are joined.
         */
        val AUTH_CONTENT = "Bearer "
        val USER_HEADER = "apiuser"
    }
}
