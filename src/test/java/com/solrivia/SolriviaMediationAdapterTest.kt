package com.solrivia

import android.app.Activity
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.adapter.MaxAdapter
import com.applovin.mediation.adapter.MaxAdapterError
import com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener
import com.applovin.mediation.adapter.listeners.MaxNativeAdAdapterListener
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener
import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters
import com.applovin.mediation.nativeAds.MaxNativeAd
import com.applovin.sdk.AppLovinSdk
import com.solrivia.SolriviaTestSupport.bid
import com.solrivia.SolriviaTestSupport.html
import com.solrivia.SolriviaTestSupport.nativeAdm
import com.solrivia.SolriviaTestSupport.waitFor
import com.solrivia.ads.adapter.applovin.SolriviaMediationAdapter
import com.solrivia.stubserver.SolriviaServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import android.widget.Button
import java.lang.reflect.Proxy

/** The adapter as AppLovin MAX drives it: created from the real SDK, its calls answered through MAX's listeners. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [LoadingWebViewShadow::class])
class SolriviaMediationAdapterTest {

    /**
     * setup() takes the activity through create, start and resume, so a live activity is passed as
     * the adapter's context.
     */
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val adapter = SolriviaMediationAdapter(AppLovinSdk.getInstance(activity))
    private var server: SolriviaServer? = null
    /**
     * calls keeps every callback name in arrival order, duplicates included. args keeps only the
     * latest arguments for each name. Both are written under the calls lock, which waitForCall
     * also takes to read.
     */
    private val calls = mutableListOf<String>()
    private val args = mutableMapOf<String, List<Any?>>()

    @After
    fun tearDown() {
        server?.close()
        SolriviaTestSupport.resetSdk()
    }

    /** MAX's listener of this type, keeping each call. */
    private fun <T> listener(type: Class<T>): T = type.cast(Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { proxy, method, arguments ->
        when (method.name) {
            "hashCode" -> System.identityHashCode(proxy)
            "equals" -> proxy === arguments?.get(0)
            "toString" -> type.simpleName
            else -> synchronized(calls) {
                // hashCode, equals and toString are answered above without recording anything, so
                // only listener callbacks reach calls.
                calls += method.name
                args[method.name] = arguments?.toList().orEmpty()
                null
            }
        }
    })

    /** The response parameters MAX passes: the placement "main", nothing else set. */
    private val parameters = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(MaxAdapterResponseParameters::class.java)) { _, method, _ ->
        when {
            method.name == "getThirdPartyAdPlacementId" -> "main"
            // For a primitive return type, a one-element array of that type is created and its
            // element read, which gives the type's default (false, 0 or 0.0). Returning null here
            // would make the proxy throw when it unboxes the value.
            method.returnType.isPrimitive -> java.lang.reflect.Array.get(java.lang.reflect.Array.newInstance(method.returnType, 1), 0)
            else -> null
        }
    } as MaxAdapterResponseParameters

    private fun waitForCall(name: String) = waitFor(name) { synchronized(calls) { name in calls } }

    @Test
    fun initializesTellsItsVersionsAndLoadsABanner() {
        server = SolriviaTestSupport.startSdk(activity) { bid(2.0, html(it), it) }
        var status: MaxAdapter.InitializationStatus? = null
        adapter.initialize(listener(MaxAdapterInitializationParameters::class.java), activity) { s, _ -> status = s }
        // Asserted straight after initialize returns, so the completion callback must already have
        // run by then.
        assertEquals(MaxAdapter.InitializationStatus.INITIALIZED_SUCCESS, status)
        assertEquals("0.2.3", adapter.sdkVersion)
        assertEquals("1.3.1", adapter.adapterVersion)

        adapter.loadAdViewAd(parameters, MaxAdFormat.BANNER, activity, listener(MaxAdViewAdapterListener::class.java))

        waitForCall("onAdViewAdLoaded")
        waitForCall("onAdViewAdDisplayed")
        // single() also requires exactly one bid request for this load. The height of 50 is what
        // the request carried for MaxAdFormat.BANNER.
        val request = org.json.JSONObject(server!!.requests("/bid").single().body).getJSONArray("imp").getJSONObject(0)
        assertEquals("main", request.getString("tagid"))
        assertEquals(50, request.getJSONObject("banner").getInt("h"))
        adapter.onDestroy()
    }

    @Test
    fun loadsAndShowsAnInterstitialAndARewardedAd() {
        server = SolriviaTestSupport.startSdk(activity) { bid(2.0, html(it), it) }
        val interstitial = listener(MaxInterstitialAdapterListener::class.java)
        adapter.loadInterstitialAd(parameters, activity, interstitial)
        waitForCall("onInterstitialAdLoaded")
        adapter.showInterstitialAd(parameters, activity, interstitial)
        waitForCall("onInterstitialAdDisplayed")
        // Closing the dialog is what leads to onInterstitialAdHidden.
        closeLatestDialog()
        waitForCall("onInterstitialAdHidden")

        val rewarded = listener(MaxRewardedAdapterListener::class.java)
        adapter.loadRewardedAd(parameters, activity, rewarded)
        waitForCall("onRewardedAdLoaded")
        adapter.showRewardedAd(parameters, activity, rewarded)
        waitForCall("onRewardedAdDisplayed")
        closeLatestDialog()
        waitForCall("onUserRewarded")
        // The filter removes the interstitial callbacks from the shared list. In what remains,
        // onUserRewarded must come after onRewardedAdHidden.
        assertEquals(listOf("onRewardedAdLoaded", "onRewardedAdDisplayed", "onRewardedAdHidden", "onUserRewarded"),
            calls.filter { it.startsWith("onRewarded") || it == "onUserRewarded" })
    }

    @Test
    fun loadsANativeAd() {
        server = SolriviaTestSupport.startSdk(activity) { bid(1.5, nativeAdm(it), it) }

        adapter.loadNativeAd(parameters, activity, listener(MaxNativeAdAdapterListener::class.java))

        waitForCall("onNativeAdLoaded")
        // The first argument of onNativeAdLoaded is the MaxNativeAd. In nativeAdm, the title asset
        // gives "Pizza Palace", the data asset of type 12 gives "Install" and the one of type 1
        // gives "Fenritro".
        val ad = args.getValue("onNativeAdLoaded")[0] as MaxNativeAd
        assertEquals("Pizza Palace", ad.title)
        assertEquals("Install", ad.callToAction)
        assertEquals("Fenritro", ad.advertiser)
    }

    @Test
    fun aLoadWithoutABidIsNoFillAndAShowWithoutALoadIsNotReady() {
        // The bid builder returns null, so no /bid answer is registered and any load gets no bid.
        server = SolriviaTestSupport.startSdk(activity) { null }

        adapter.loadAdViewAd(parameters, MaxAdFormat.BANNER, activity, listener(MaxAdViewAdapterListener::class.java))
        // No rewarded ad was loaded before this show.
        adapter.showRewardedAd(parameters, activity, listener(MaxRewardedAdapterListener::class.java))

        waitForCall("onAdViewAdLoadFailed")
        assertEquals(MaxAdapterError.NO_FILL, args.getValue("onAdViewAdLoadFailed")[0])
        // Read without waiting, so the display failure must already be recorded by the time the
        // banner's load failure has arrived.
        assertEquals(MaxAdapterError.AD_NOT_READY, args.getValue("onRewardedAdDisplayFailed")[0])
    }

    private fun closeLatestDialog() {
        // Takes the dialog that the last show opened. single() below requires exactly one
        // touchable Button in its decor view, so any other count fails the test here.
        val decor = ShadowDialog.getLatestDialog().window!!.decorView
        val buttons = decor.touchables.filterIsInstance<Button>()
        buttons.single().performClick()
    }
}
