/*
 * Carries device, network, ad-identifier and privacy signals as one immutable value; being a data
 * class, it gets structural equality and copy() for making changed variants.
 */
package com.solrivia.bidservice

/**
 * Every field defaults to null except limitAdTrackingEnabled, which defaults to true when the
 * caller gives no value.
 */
data class DeviceData(
    val pxRatio: Float? = null,
    val width: Int? = null,
    val height: Int? = null,
    val manufacturer: String? = null,
    val model: String? = null,
    val hardware: String? = null,
    val os: String? = null,
    val osVersion: String? = null,
    val language: String? = null,
    val userAgent: String? = null,
    val mccMnc: String? = null,
    val carrier: String? = null,
    val connectionType: Int? = null,
    val adId: String? = null,
    val limitAdTrackingEnabled: Boolean? = true,
    val lastTimeRefreshIpTimestamp: Long? = null,
    val iabusPrivacy: String? = null,
    val gdprApplies: Int? = null,
    val tcString: String? = null,
    val purposeConsents: String? = null,
    val gppString: String? = null,
    val gppSid: List<Int>? = null
)
