/*
 * Requests a native bid from BidService, builds NativeAdData from the winning bid, and accepts it
 * only if its price meets the native config's bid floor. Request values come from LoadParams and
 * the cached credentials response, with LoadParams winning for test mode.
 */
package com.solrivia.mobile.nativeads

import com.solrivia.bidservice.AdFormat
import com.solrivia.bidservice.BidParams
import com.solrivia.bidservice.BidService
import com.solrivia.bidservice.openrtb.BidFailure
import com.solrivia.bidservice.openrtb.BidSuccess
import com.solrivia.mobile.LoadParams
import com.solrivia.mobile.credentialsHolder.CredentialsHolder
import com.solrivia.mobile.getBidFloorIncludingFee
import com.solrivia.mobile.isActualPriceSatisfiesBidFloor

internal class NativeAdService(
  private val bidService: BidService,
  private val credentialsHolder: CredentialsHolder
) {

  suspend fun load(loadParams: LoadParams): NativeAdServiceResult {
    val credentialsResponse = credentialsHolder.credentialsResponse
    // Called only when credentials with a native config exist, and before getBid is issued.
    credentialsResponse?.nativeConfig?.applyLoadTimeoutMs()

    // The bid cache is used only when useBidFloorCache equals 1; with no credentials, every
    // credential-derived field is null and useCache is false.
    val result = bidService.getBid(
      bidParams = BidParams(
        adFormats = listOf(AdFormat.NATIVE),
        publisherId = credentialsResponse?.nativeConfig?.publisherId,
        bidFloor = loadParams.bidFloor,
        impTagId = loadParams.placementName,
        testMode = loadParams.testMode ?: credentialsResponse?.testMode,
        testCreativeId = loadParams.testCreativeId,
        countryAlpha3 = credentialsResponse?.countryAlpha3,
        ip = credentialsResponse?.ip,
        userId = loadParams.userId,
        ext = credentialsResponse?.nativeConfig?.openRtbExt,
        privacyParams = loadParams.privacyParams?.toRequestPrivacyParams(),
        requestTimeoutMs = credentialsResponse?.nativeConfig?.requestTimeoutMs
      ),
      useCache = credentialsResponse?.useBidFloorCache == 1
    )

    return when (result) {
      is BidFailure -> NativeAdServiceFailure(result.error)
      is BidSuccess -> {
        // A bid with no adm, JSON null, or adm that fails to decode gives null here and is
        // reported as Invalid response.
        val nativeAdData = NativeAdData.build(result.bidResponse)
        if (nativeAdData != null) {

          ///////////     BID FLOOR  CHECK   ///////////////
          val bidFloor =
            credentialsResponse?.nativeConfig?.getBidFloorIncludingFee(loadParams.placementName)
          // The floor is looked up per placement name; a price below it turns a valid ad into a no
          // fill failure.
          if (result.bidResponse.isActualPriceSatisfiesBidFloor(bidFloor))
            NativeAdServiceSuccess(loadParams, result.bidResponse, nativeAdData)
          else NativeAdServiceFailure("no fill")
          /////////////////////////////////////////////////

        } else NativeAdServiceFailure("Invalid response")
      }

    }
  }

}
