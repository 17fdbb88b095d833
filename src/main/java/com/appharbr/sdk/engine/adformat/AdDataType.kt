package com.appharbr.sdk.engine.adformat

/** The kind of creative data an ad carries. */
enum class AdDataType {
    UNKNOWN,
    JSON,
    VAST,
    MRAID
}
