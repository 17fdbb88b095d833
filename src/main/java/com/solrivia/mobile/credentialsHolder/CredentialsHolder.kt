/*
 * A single process-wide slot for the latest credentials response, which any caller can read or
 * replace.
 */
package com.solrivia.mobile.credentialsHolder

import com.solrivia.credentials.CredentialsResponse

object CredentialsHolder {
    var credentialsResponse: CredentialsResponse? = null
    fun updateIp(ip: String) {
        // When no response has been stored yet, the safe call leaves it null, so the IP is dropped
        // rather than kept.
        credentialsResponse = credentialsResponse?.copy(ip = ip)
    }
}
