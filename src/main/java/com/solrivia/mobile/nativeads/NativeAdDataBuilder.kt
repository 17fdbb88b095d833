package com.solrivia.mobile.nativeads

import com.solrivia.bidservice.openrtb.response.BidResponse
import com.solrivia.ktx.replace
import com.solrivia.serialization.json.DefaultJson
import kotlinx.serialization.builtins.nullable

fun NativeAdData.Companion.build(bidResponse: BidResponse): NativeAdData? {
  // Returns null when there is no winning bid, no adm, or the adm decodes to JSON null or fails to decode.
  val adm = (bidResponse.winningBid?.adm ?: return null).let {
    try {
      DefaultJson.decodeFromString(NativeAdm.serializer().nullable, it)
    } catch (e: IllegalArgumentException) {
      null
    }
  } ?: return null

  // The key is the price macro as the URLs carry it (ktx.replace matches it literally)
  val replacements = bidResponse.winningBid?.price?.let {
    // For example, price 1.5 turns every ${AUCTION_PRICE} into 1.5; with no price, URLs stay
    // unchanged.
    mapOf("\${AUCTION_PRICE}" to "$it")
  } ?: emptyMap()

  val link = adm.actualLink

  return NativeAdData(
    title = adm.title,
    description = adm.description,
    iconUrl = adm.iconUrl,
    imageUrl = adm.imageUrl,
    callToAction = adm.callToAction,
    sponsoredBy = adm.sponsoredBy,
    clickUrl = link?.url?.replace(replacements),
    clickTrackers = link?.clickTrackers?.map { it.replace(replacements) },
    impTrackers = adm.actualEventTrackers?.asSequence()?.filter { it.url != null }?.map {
      // Never null here, because the filter above drops trackers without a URL.
      it.url!!.replace(replacements)
    }?.toList(),
  )
}
