/*
 * Bundles an SSLSocketFactory and an X509TrustManager so both travel together as one immutable
 * value.
 */
package io.dallalin.bioreg.mining.data.model

import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.X509TrustManager

data class SSLItem (val sslSocketFactory: SSLSocketFactory, val trustManager: X509TrustManager)
