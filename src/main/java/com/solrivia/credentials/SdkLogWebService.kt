/*
 * Sends a batch of SDK logs and returns a WebServiceResult whose success payload is a nullable
 * string.
 */
package com.solrivia.credentials

interface SdkLogWebService {
    suspend fun sendLogs(logs: List<SdkLog>): WebServiceResult<String?>
}
