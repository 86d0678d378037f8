/*
 * Pairs two OkHttpClient instances so both travel together as one value.
 */
package io.dallalin.bioreg.mining.data.model.remote

import okhttp3.OkHttpClient

data class HttpClient(
    val secureClient: OkHttpClient,
    val unsecureClient: OkHttpClient
)
