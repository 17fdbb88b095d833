/*
 * Immutable holder of privacy flags and consent strings; coppaEnabled defaults to false, and every
 * other field defaults to null.
 */
package com.solrivia.bidservice

data class PrivacyParams(
    // for coppa
    val coppaEnabled: Boolean = false,

    // for GDPR
    val subjectToGdpr: Boolean? = null,

    val usPrivacyString: String? = null,
    val subjectToCoppa: Boolean? = null,
    val gppString: String? = null,
    val gppSid: List<Int>? = null,
    val userConsentString: String? = null,
)
