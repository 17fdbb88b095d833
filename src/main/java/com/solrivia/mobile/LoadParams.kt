/*
 * Carries optional per-load settings such as bid floor, placement, test options and user id, with
 * privacy flags in a nested class that converts to the bid service's privacy type.
 */
package com.solrivia.mobile

data class LoadParams(
    val bidFloor: Double? = null,
    val placementName: String? = null,
    val testMode: Boolean? = null,
    val testCreativeId: Int? = null,
    val userId: String? = null,
    val privacyParams: PrivacyParams? = null
) {
    data class PrivacyParams(
        val coppaEnabled: Boolean = false,
        val subjectToGdpr: Boolean? = null,
        val subjectToCoppa: Boolean? = null,
    ) {
        internal fun toRequestPrivacyParams() =
            com.solrivia.bidservice.PrivacyParams(
                coppaEnabled = coppaEnabled,
                subjectToGdpr = subjectToGdpr,
                subjectToCoppa = subjectToCoppa
            )
    }
}
