/*
 * Callback contract for a network call: a raw success string, or an I/O, JSON-format or
 * server-error report.
 */
package io.dallalin.bioreg.mining.main

import java.io.IOException

import org.json.JSONException
import org.json.JSONObject

interface NetworkRespo {

    @Throws(JSONException::class)
    fun onSuccess(response: String?)

    fun onError(error: IOException?)

    fun onJSONException(responseFormatError: JSONException?)

    @Throws(JSONException::class)
    fun onServerError(serverResponseError: JSONObject?)


}
