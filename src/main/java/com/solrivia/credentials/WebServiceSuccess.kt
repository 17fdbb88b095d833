/*
 * Successful outcome of a web call, carrying the typed response.
 */
package com.solrivia.credentials

data class WebServiceSuccess<ResponseType>(
    val response: ResponseType
): WebServiceResult<ResponseType>()
