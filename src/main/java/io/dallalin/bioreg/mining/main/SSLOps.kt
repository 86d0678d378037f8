package io.dallalin.bioreg.mining.main

import android.content.Context
import io.dallalin.bioreg.mining.data.model.SSLItem
import java.security.KeyStore
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

/**
 * Builds the TLS socket factory and trust manager of the secure HTTP client.
 */
class SSLOps {

    /**
     * Trusts the certificates of trustStore, or the platform's default trust when it is null.
     */
    fun getSSLFactory(ctx: Context, trustStore: KeyStore?): SSLItem {
        val tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        tmf.init(trustStore)
        val trustManager = tmf.trustManagers.filterIsInstance<X509TrustManager>().first()
        val sslContext = SSLContext.getInstance("TLS")
        sslContext.init(null, arrayOf(trustManager), null)
        return SSLItem(sslContext.socketFactory, trustManager)
    }
}
