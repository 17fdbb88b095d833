/*
 * Failed outcome of a web call, carrying a WebServiceError instead of a response.
 */
package com.solrivia.credentials

data class WebServiceFailure<ResponseType>(
    val error: WebServiceError
): WebServiceResult<ResponseType>()
