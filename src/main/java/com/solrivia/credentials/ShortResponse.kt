/*
 * Holds a status that decodes as null when the field is absent, with STATUS_OK holding "ok" for
 * comparison.
 */
package com.solrivia.credentials

import kotlinx.serialization.Serializable

@Serializable
data class ShortResponse(
    val status: String? = null
) {
    companion object {
        const val STATUS_OK = "ok"
    }
}
