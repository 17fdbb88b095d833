/*
 * Assembles an OpenRTB-style BidRequest from the caller's bid parameters plus app and device data.
 * The build entry point generates one random UUID and hands each section to a private companion
 * builder: App, Device, a single Imp, Regs and User. Where both sources carry a privacy value, the
 * value from bidParams.privacyParams is preferred and deviceData is the fallback. The media
 * objects inside the impression are present only for the ad kinds that BidParams reports, so an
 * unused kind is sent as null.
 */
package com.solrivia.bidservice

import com.solrivia.bidservice.openrtb.request.App
import com.solrivia.bidservice.openrtb.request.Banner
import com.solrivia.bidservice.openrtb.request.BidRequest
import com.solrivia.bidservice.openrtb.request.Device
import com.solrivia.bidservice.openrtb.request.Format
import com.solrivia.bidservice.openrtb.request.Geo
import com.solrivia.bidservice.openrtb.request.Imp
import com.solrivia.bidservice.openrtb.request.Native
import com.solrivia.bidservice.openrtb.request.Publisher
import com.solrivia.bidservice.openrtb.request.Regs
import com.solrivia.bidservice.openrtb.request.Source
import com.solrivia.bidservice.openrtb.request.User
import com.solrivia.bidservice.openrtb.request.Video
import com.solrivia.ktx.bool
import com.solrivia.ktx.int
import com.solrivia.ktx.oneOrNull
import com.solrivia.ktx.nullIfEmpty
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid

@OptIn(ExperimentalUuidApi::class)
internal fun BidRequest.Companion.build(
    bidParams: BidParams,
    appData: AppData,
    deviceData: DeviceData
): BidRequest {
    // The same UUID serves as the request id, the only impression's id and source.tid, tying all
    // three together.
    val uuid = Uuid.random().toString()
    // Each ext value is wrapped as a JsonPrimitive; a null or empty ext map yields an empty map
    // rather than null.
    val extensionMap = bidParams.ext?.takeIf(Map<*, *>::isNotEmpty)?.mapValues { (_, value) -> JsonPrimitive(value) }.orEmpty()
    // A test creative id is added under creative_id; since map plus replaces equal keys, it
    // overrides any creative_id already present in ext.
    val finalExtensionMap = bidParams.testCreativeId?.let { extensionMap + ("creative_id" to JsonPrimitive(it)) } ?: extensionMap
    // An empty map becomes null, so the request carries no ext object at all instead of an empty
    // one.
    val requestExtJson = finalExtensionMap.takeIf(Map<*, *>::isNotEmpty)?.let(::JsonObject)

    return BidRequest(
        id = uuid,
        app = App.build(bidParams, appData),
        device = Device.build(bidParams, deviceData),
        imps = Imp.build(uuid, bidParams),
        regs = Regs.build(bidParams, deviceData),
        user = User.build(bidParams, deviceData),
        source = Source(
            tid = uuid,
        ),
        ext = requestExtJson,
        test = when {
            // testMode takes precedence; the test creative id decides the test flag only when
            // testMode is null, and when both are null test stays null.
            bidParams.testMode != null -> bidParams.testMode?.int
            bidParams.testCreativeId != null -> bidParams.testCreativeId?.bool?.int
            else -> null
        },
    )
}

/**
 * Each regulatory value comes from privacyParams when present there, otherwise from deviceData;
 * coppa and extCoppa come from privacyParams alone and have no device fallback.
 */
private fun Regs.Companion.build(bidParams: BidParams, deviceData: DeviceData): Regs {
    // COPPA may be true only
    val coppa = bidParams.privacyParams?.coppaEnabled?.oneOrNull
    // nullIfEmpty is applied on both sides of the elvis, so the device value is used whenever the
    // param side ends up null.
    val gppString = bidParams.privacyParams?.gppString?.nullIfEmpty() ?: deviceData.gppString?.nullIfEmpty()
    val gppSid = bidParams.privacyParams?.gppSid ?: deviceData.gppSid
    val extGdpr = bidParams.privacyParams?.subjectToGdpr?.int ?: deviceData.gdprApplies
    val extUsPrivacy = bidParams.privacyParams?.usPrivacyString?.nullIfEmpty() ?: deviceData.iabusPrivacy?.nullIfEmpty()
    val extCoppa = bidParams.privacyParams?.subjectToCoppa?.int

    return Regs(
        gpp = gppString,
        gppSid = gppSid,
        coppa = coppa,
        ext = Regs.Ext(
            gdpr = extGdpr,
            usPrivacy = extUsPrivacy,
            coppa = extCoppa,
        )
    )
}

/**
 * Always returns a list with exactly one impression, identified by the request UUID; the tag id,
 * floor, interstitial and rewarded flags are copied from bidParams.
 */
private fun Imp.Companion.build(uuid: String, bidParams: BidParams): List<Imp> =
    listOf(
        Imp(
            id = uuid,
            banner = Banner.build(bidParams),
            video = Video.build(bidParams),
            native = Native.build(bidParams),
            instl = bidParams.isInterstitial().int,
            tagId = bidParams.impTagId,
            secure = (!bidParams.adFormats.contains(AdFormat.VAST)).oneOrNull,
            bidFloor = bidParams.bidFloor,
            rwdd = bidParams.isRewarded.int
        )
    )

private fun Native.Companion.build(bidParams: BidParams): Native? {
    // Native carries no fields here; it is a marker object present when isNative() is true and
    // null otherwise.
    return (bidParams.isNative()).takeIf { it }?.let { Native() }
}

private fun Banner.Companion.build(bidParams: BidParams): Banner? {
    // Built only for banner requests; the single Format and the top-level width and height all
    // repeat adSize, and with no adSize they are all null.
    return bidParams.isBanner().takeIf { it }?.let {
        val adSize = bidParams.adSize
        Banner(
            formats = listOf(Format(adSize?.width, adSize?.height)),
            width = adSize?.width,
            height = adSize?.height,
        )
    }
}

/**
 * The consent string prefers privacyParams.userConsentString and falls back to the device
 * tcString; purpose consents come from deviceData only.
 */
private fun User.Companion.build(bidParams: BidParams, deviceData: DeviceData): User {
    val tcString = bidParams.privacyParams?.userConsentString?.nullIfEmpty() ?: deviceData.tcString?.nullIfEmpty()
    val axi = deviceData.purposeConsents?.nullIfEmpty()

    return User(
        id = bidParams.userId,
        ext = User.Ext(
            consent = tcString,
            purposeConsents = axi,
        )
    )
}

/**
 * Splits bidParams.ip by the presence of ':' so exactly one of ip and ipv6 is set, or neither when
 * no ip is given; apart from the geo country, every other field is copied from deviceData.
 */
private fun Device.Companion.build(bidParams: BidParams, deviceData: DeviceData): Device {
    // addresses containing ':' are treated as IPv6
    val (ip, ipv6) =
        bidParams.ip?.let { ip -> if (ip.indexOf(':') < 0) ip to null else null to ip } ?: (null to null)

    // Device.Ext is built only when lastTimeRefreshIpTimestamp is known, so without it ext is
    // null.
    return Device(
        geo = Geo(
            country = bidParams.countryAlpha3,
        ),
        ip = ip,
        ipv6 = ipv6,
        lmt = deviceData.limitAdTrackingEnabled?.int,
        pxratio = deviceData.pxRatio,
        w = deviceData.width,
        h = deviceData.height,
        ifa = deviceData.adId,
        make = deviceData.manufacturer,
        model = deviceData.model,
        hwv = deviceData.hardware,
        os = deviceData.os,
        osv = deviceData.osVersion,
        language = deviceData.language,
        ua = deviceData.userAgent,
        carrier = deviceData.carrier?.nullIfEmpty(),
        mccmnc = deviceData.mccMnc?.nullIfEmpty(),
        connectiontype = deviceData.connectionType,
        ext = deviceData.lastTimeRefreshIpTimestamp?.let { lastTimeRefreshIpTimestamp ->
            Device.Ext(
                lastTimeRefreshIpTimestamp = lastTimeRefreshIpTimestamp,
            )
        }
    )
}

/**
 * App identity comes from appData, while the store URL and publisher id come from bidParams.
 */
private fun App.Companion.build(bidParams: BidParams, appData: AppData): App {
    return App(
        name = appData.name,
        bundle = appData.bundle,
        storeurl = bidParams.appStoreUrl,
        ver = appData.version,
        publisher = Publisher(
            id = bidParams.publisherId
        )
    )
}

private fun Video.Companion.build(bidParams: BidParams): Video? {
    // Like the banner builder, this returns null unless isVideo() is true, and sizes the video
    // from adSize.
    return (bidParams.isVideo()).takeIf { it }?.let {
        val adSize = bidParams.adSize
        Video(
            width = adSize?.width,
            height = adSize?.height,
        )
    }
}
