/*
 * Checks that AdLoadData.create picks a resolver from the mediator, the network source name and
 * the ad format in an AdInfo, and that the resolver reaches the network's own ad object inside
 * whatever the mediator handed over. Each test builds AdNetworkParams, usually through the
 * resolver helper. It then asserts on getAdObject and on what createAdData or createParams
 * returns. Nested Wrapper objects model layers of mediation objects, while the LevelPlay case goes
 * through the process-wide AdapterRepository, which tearDown empties so it cannot leak into later
 * tests.
 */
package p.haeg.adsdk

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd
import com.google.ads.mediation.applovin.AppLovinMediationAdapter
import com.google.android.gms.ads.mediation.customevent.CustomEventAdapter
import com.ironsource.mediationsdk.AbstractAdapter
import com.ironsource.mediationsdk.AdapterRepository
import com.ironsource.mediationsdk.adunit.adapter.internal.BaseAdAdapter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import sg.bigo.ads.api.BannerAd
import sg.bigo.ads.api.RewardVideoAd

/** The network's ad object behind what a mediator hands over, and the handler that follows it. */
@RunWith(RobolectricTestRunner::class)
class AdObjectResolutionTest {
    @Before
    fun setUp() {
        // Process-wide SDK state outlives a single test, so each test starts from NOT_INITIALIZED
        // with an empty stored blocklist, no wrapper script and no JS version.
        resetSdk()
    }

    @After
    fun tearDown() {
        // The LevelPlay test registers an adapter under "Pangle" in this singleton; left in place,
        // it would be found by later LevelPlay resolvers.
        AdapterRepository.getInstance().adapters.clear()
    }

    /**
     * One layer of mediator wrapping, reached through its inner field; a null inner ends the
     * chain, and getAdObject then returns null.
     */
    private class Wrapper(val inner: Any?)

    /**
     * The unit id is fixed at "unit-1", and networkSourceName is set after construction so the
     * factory sees both the mediator and the underlying network.
     */
    private fun resolver(mediator: AdSdk, network: AdSdk, format: AdFormat, ad: Any): AdLoadData {
        val info = AdInfo(mediator, ad, format, "unit-1").apply { networkSourceName = network }
        /**
         * AdLoadData.create chooses the resolver subclass from these params, which is why some
         * tests check the type of what it returns.
         */
        return AdLoadData.create(AdNetworkParams(AdEventDispatcher(), info, ad, EventBus(AppGlobals.scope()), null, null))
    }

    @Test
    fun directAdIsItsOwnAdObject() {
        val ad = Any()
        // With GAM as both mediator and network there is no wrapping, so the resolver returns the
        // very object it was given and builds an AdOpenedAction.
        val resolver = resolver(AdSdk.GAM, AdSdk.GAM, AdFormat.BANNER, ad)

        assertSame(ad, resolver.getAdObject())
        assertTrue(resolver.createAdData() is AdOpenedAction)
    }

    @Test
    fun pangleInterstitialIsFoundBehindAdMob() {
        val pangle = PAGInterstitialAd()
        // Two Wrapper layers sit between AdMob's object and the Pangle ad, and the
        // InterstitialAdFinder must walk both of them.
        val resolver = resolver(AdSdk.ADMOB, AdSdk.PANGLE, AdFormat.INTERSTITIAL, Wrapper(Wrapper(pangle)))

        assertTrue(resolver is InterstitialAdFinder)
        assertSame(pangle, resolver.getAdObject())
        // A null at the end of the chain yields null rather than an exception.
        assertNull(resolver(AdSdk.ADMOB, AdSdk.PANGLE, AdFormat.INTERSTITIAL, Wrapper(null)).getAdObject())
    }

    /**
     * These classes build the chain the LevelPlay resolver is expected to follow: repository
     * adapter, then its slot map, SmashListener.base, PangleBase.adapter, and finally the inner
     * adapter's slot map, whose "slot" value is the target.
     */
    private class SmashListener(val base: BaseAdAdapter)
    private class PangleBase(val adapter: AbstractAdapter) : BaseAdAdapter()
    private class PangleAdapter(val mSlotIdToInterstitialListener: Map<String, Any>) : AbstractAdapter("Pangle")
    private class PangleNetworkAdapter(val mSlotIdToInterstitialAdListener: Map<String, Any>) : AbstractAdapter("PangleNetwork")

    @Test
    fun pangleInterstitialListenerIsFoundBehindLevelPlay() {
        val target = Any()
        val inner = PangleNetworkAdapter(mapOf("slot" to target))
        /**
         * The resolver is given a plain Any, so the target can be found only through the adapter
         * registered under "Pangle".
         */
        AdapterRepository.getInstance().adapters["Pangle"] = PangleAdapter(mapOf("slot" to SmashListener(PangleBase(inner))))

        assertSame(target, resolver(AdSdk.LEVELPLAY, AdSdk.PANGLE, AdFormat.INTERSTITIAL, Any()).getAdObject())
    }

    @Test
    fun appLovinRewardedIsFoundBehindAdMobAdapter() {
        val appLovin = AppLovinMediationAdapter()
        val ad = Wrapper(appLovin)
        // This AdInfo has no unit id. The AdMob adapter class name in adapterName, together with
        // ADMOB, APPLOVIN and REWARDED, is expected to select ApplovinRewardedAdNetwork.
        val info = AdInfo(AdSdk.ADMOB, ad, AdFormat.REWARDED).apply { networkSourceName = AdSdk.APPLOVIN }
        val params = AdNetworkParams(AdEventDispatcher(), info, ad, EventBus(AppGlobals.scope()), null, null)
        params.adapterName = "com.google.ads.mediation.applovin.AppLovinMediationAdapter"
        val resolver = AdLoadData.create(params)

        assertTrue(resolver is ApplovinRewardedAdNetwork)
        assertSame(appLovin, resolver.getAdObject())
        assertTrue(resolver.createAdData() is AdHandler)
    }

    @Test
    fun bigoBannerIsFoundBehindMaxAndBehindAdMobsAdapter() {
        val banner = BannerAd()
        // Behind MAX, a single Wrapper layer hides the Bigo banner.
        assertSame(banner, resolver(AdSdk.MAX, AdSdk.BIGO_ADS, AdFormat.BANNER, Wrapper(banner)).getAdObject())

        // Behind AdMob, the banner sits inside a CustomEventAdapter's customEvent, itself wrapped
        // once more. The same banner must still come out, and createParams must yield
        // BannerParams.
        val custom = CustomEventAdapter().apply { customEvent = Wrapper(banner) }
        val resolver = resolver(AdSdk.ADMOB, AdSdk.BIGO_ADS, AdFormat.BANNER, Wrapper(custom))
        assertSame(banner, resolver.getAdObject())
        assertTrue(resolver.createParams() is BannerParams)
    }

    /**
     * Carries VAST XML alongside the rewarded ad, so the object the resolver sees contains VAST
     * data.
     */
    private class VastCarrier(val ad: RewardVideoAd, val xml: String)

    @Test
    fun bigoRewardedIsFoundAndItsHandlerFollowsItsData() {
        val video = RewardVideoAd()
        val plain = resolver(AdSdk.ADMOB, AdSdk.BIGO_ADS, AdFormat.REWARDED, Wrapper(video))
        assertSame(video, plain.getAdObject())
        /**
         * Compares the exact class, so a subclass of DefaultAdAdapter2 would fail this check.
         */
        assertEquals(DefaultAdAdapter2::class.java, plain.createAdData()!!.javaClass)

        /**
         * Same network and format, but with GRAVITE as mediator and a VastCarrier, so the handler
         * must switch to VastAdAdapter.
         */
        val vast = resolver(AdSdk.GRAVITE, AdSdk.BIGO_ADS, AdFormat.REWARDED, VastCarrier(video, "<VAST version=\"4.0\"/>"))
        assertTrue(vast.createAdData() is VastAdAdapter)
    }

    @Test
    fun gamBannerGetsTheListenerOfItsDataType() {
        val info = AdInfo(AdSdk.GAM, Any(), AdFormat.BANNER)
        val params = AdNetworkParams(AdEventDispatcher(), info, Any(), EventBus(AppGlobals.scope()), null, null)

        // The factory must return exactly a GamBannerListener, and after that call the params must
        // hold a GamBannerAdapter.
        assertEquals(GamBannerListener::class.java, AdNetworkStrategyFactory().createAdapter(params)!!.javaClass)
        assertTrue(params.getAdapter() is GamBannerAdapter)
    }
}
