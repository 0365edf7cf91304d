/*
 * Rejects a null hostname or null session outright, and otherwise gives the decision to the
 * platform's default HttpsURLConnection hostname verifier.
 */
package com.solvevia.cementaid.service

import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLSession

class RelaxedHostNameVerifier : HostnameVerifier{
    override fun verify(hostname: String?, session: SSLSession?): Boolean {
        if (hostname == null || session == null) {
            return false
        }
        return platformVerifier.verify(hostname, session)
    }

    /**
     * The default verifier is fetched once, when the companion object is initialised.
     */
    private companion object {
        private val platformVerifier: HostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier()
    }

}
