package com.appharbr.sdk.adapter

/** Why an ad of a directly wrapped network was passed on without being verified at load. */
enum class DirectMediationAdNotVerifyReason {
    TIMEOUT,
    AD_VALIDATED_ON_DISPLAY,
    NOT_ANALYZED_HOUSE_CAMPAIGN,
    NOT_ANALYZED_SDK_NOT_INITIALIZED,
    NOT_ANALYZED_INITIALIZATION_IN_PROGRESS,
    NOT_ANALYZED_POLICY_UNAVAILABLE,
    /** The remote config excludes the ad's network. */
    NOT_ANALYZED_AD_NETWORK_EXCLUDED
}
