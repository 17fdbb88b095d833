package com.appharbr.sdk.engine

/** Why an ad was blocked or reported. */
enum class AdBlockReason {
    MALICIOUS_REDIRECT,
    BLOCKED_DOMAIN,
    UNWANTED_CONTENT
}
