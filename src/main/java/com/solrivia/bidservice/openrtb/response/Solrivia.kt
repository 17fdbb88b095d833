package com.solrivia.bidservice.openrtb.response

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Serializable holder for the click tracker; click_target may be missing from the JSON, which
 * leaves clickTarget null.
 */
@Serializable
data class Solrivia(
    /**
     A tracker for click events configured to be passed to the landing page to track
     ad clicks, or other purposes that require third-party notification of a user action.
     Appropriate macros should be applied and substituted values for the respective
     parameters reflect the time of the click or user action.
     */
    @SerialName(value = "click_target")
    val clickTarget: String? = null,
)
