/*
 * Serializable OpenRTB device description. Every field is nullable with a null default, so a
 * Device can be built from only the values that are known. Nested objects such as geo and ext are
 * encoded inside it.
 */
package com.solrivia.bidservice.openrtb.request

import kotlinx.serialization.Serializable

/** Device object of an OpenRTB request. */
@Serializable
data class Device(
    val geo: Geo? = null,
    val ip: String? = null,
    val ipv6: String? = null,
    val lmt: Int? = null,
    val pxratio: Float? = null,
    val w: Int? = null,
    val h: Int? = null,
    val ifa: String? = null,
    val make: String? = null,
    val model: String? = null,
    val hwv: String? = null,
    val os: String? = null,
    val osv: String? = null,
    val language: String? = null,
    val ua: String? = null,
    val carrier: String? = null,
    val mccmnc: String? = null,
    val connectiontype: Int? = null,
    val ext: Ext? = null,
) {
    /**
     * Extension object placed in ext. Its one optional field holds the timestamp of the last IP
     * refresh.
     */
    @Serializable
    data class Ext(val lastTimeRefreshIpTimestamp: Long? = null)
}
