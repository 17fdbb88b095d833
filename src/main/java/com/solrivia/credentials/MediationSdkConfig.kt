/*
 * Immutable set of platform, plugin, app, device and user identifiers that
 * MediationSdkConfigProvider builds.
 */
package com.solrivia.credentials

data class MediationSdkConfig(
    val platform: String,
    val plugin: String,
    val version: String,
    val bundle: String,
    val adId: String? = null,
    val userAgent: String? = null,
    val userId: String,
)
