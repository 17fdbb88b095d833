/*
 * Holds the details of a failed call: an optional exception and an optional message.
 */
package com.solrivia.credentials

data class WebServiceError(
    val exception: Throwable? = null,
    val message: String? = null,
)
