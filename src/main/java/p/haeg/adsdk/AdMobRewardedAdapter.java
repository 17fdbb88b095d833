/*
 * Adapts a rewarded ad from AdSdk.ADMOB to the shared AdNetworkAdapter flow. The constructor
 * builds an AdProvider with a RewardedPlayerMuter and the network's display activity class,
 * fetches the rewarded config, then initializes with the mediator's ad. loadAd installs an
 * AdMobRewardedRenderer as identifierProvider. Load and show events are then queued through
 * dispatchAdEvent, which needs both rewardedAd and identifierProvider set. The load request calls
 * back onWebViewReady, which hands the web view to adState or reports the ad for validation on
 * display; showing starts viewability tracking, and release stops it.
 */
package p.haeg.adsdk;

import android.app.Activity;
import android.webkit.WebView;

import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdDataType;
import com.appharbr.sdk.engine.adformat.AdFormat;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.Dispatchers;

public class AdMobRewardedAdapter extends AdNetworkAdapter {

    final static String DISPLAY_ACTIVITY_CLASS = "com.google.android.gms.ads.AdActivity";

    public AdMobRewardedAd rewardedAd;
    public ViewabilityTracker viewabilityTracker;

    public AdMobRewardedAdapter(AdNetworkParams adNetworkParams) {
        super(adNetworkParams, createAdProvider(adNetworkParams), false);
        // Fetches the rewarded config before initialize, so rewardedAd is already set while
        // initialize runs.
        fetchRewardedAd();
        initialize(adNetworkParams.getAd(), adNetworkParams.getMediatorExtraData(), NativeAdKind.REWARDED_AD_HTML, null);
    }

    public static PlayerMuter createPlayerMuter(AdNetworkParams adNetworkParams) {
        // The audio track cache type also supplies the request key through toString, and both the
        // default and main dispatchers are passed in.
        return new RewardedPlayerMuter(new AdRequestConfig(
                AdSdk.ADMOB,
                AdFormat.REWARDED,
                AdDataType.UNKNOWN,
                adNetworkParams.getScope(),
                AdCacheType.ADMOB_REWARDED_AUDIO_TRACK,
                Dispatchers.getDefault(),
                Dispatchers.getMain(), AdCacheType.ADMOB_REWARDED_AUDIO_TRACK.toString(),
                PlayerConfigOwner.AD, null
        ));
    }

    public static AdProvider createAdProvider(AdNetworkParams adNetworkParams) {
        AdProviderParams params = new AdProviderParams(
                adNetworkParams.getEventBus(),
                adNetworkParams.getScope(),
                AdSdk.ADMOB,
                BackgroundRunner.loadClassByName(DISPLAY_ACTIVITY_CLASS),
                AdFormat.REWARDED,
                adNetworkParams.getMediatorExtraData().getAdapter(),
                adNetworkParams.getMediatorExtraData().getFormat(),
                createPlayerMuter(adNetworkParams),
                null
        );
        return new AdProvider(params);
    }

    @Override
    public void onShow(Activity activity) {
        // An error in the base show, the event dispatch or the tracking setup is logged and does
        // not reach the caller.
        try {
            super.onShow(activity);
            dispatchAdEvent(activity, "onAdDisplayed", null);
            startViewability(activity);
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    public final void startViewability(Activity activity) {
        // Without a rewarded config no tracker is created, and release then has nothing to stop.
        if (rewardedAd != null) {
            viewabilityTracker = new ViewabilityTracker(
                    rewardedAd.getWebView(),
                    rewardedAd.getAdKey(),
                    getAdInfo().getSdk(),
                    getAdInfo().getAdView());
            viewabilityTracker.startTracking(activity);
        }
    }

    @Override
    public void onDestroy() {
        // Re-reads the config from AdSdkManager and releases the renderer; the viewability tracker
        // is stopped in release, not here.
        fetchRewardedAd();
        if (identifierProvider != null) {
            identifierProvider.release();
        }
    }

    @Override
    public void onAdLoaded(Object ad) {
        super.onAdLoaded(ad);
        // Passing a handler makes the request carry no adState; the web view that is found goes to
        // onWebViewReady instead.
        dispatchAdEvent(ad, "onAdLoaded", this::onWebViewReady);
    }

    @Override
    public void loadAd(Object ad, AdInfo adInfo) {
        try {
            // A failure here, including a failed cast of the adapter, is logged and leaves
            // identifierProvider unchanged.
            identifierProvider = new AdMobRewardedRenderer(
                    ad,
                    getAdapterConfig(),
                    getAdCacheKey(),
                    adContext,
                    adInfo,
                    (BaseBannerAdapter) getAdInfo().getAdapter()
            );
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    public final void fetchRewardedAd() {
        rewardedAd = (AdMobRewardedAd) AdSdkManager.getInstance().getAdNetworkConfig(AdSdk.ADMOB, AdFormat.REWARDED);
    }

    public final void dispatchValidatedOnDisplay() {

        AdNetworkParams adNetworkParams = getAdNetworkParams();

        // Each missing piece ends the report silently; the identifier is null when no renderer
        // exists.
        if (adNetworkParams == null) {
            return;
        }

        AdEventDispatcher eventDispatcher = adNetworkParams.getEventDispatcher();
        AdInfo adInfo = adNetworkParams.getMediatorExtraData();

        if (eventDispatcher == null || adInfo == null) {
            return;
        }

        eventDispatcher.dispatchNotVerified(
                new AdEventPayload(
                        adInfo.getSdk(),
                        adInfo.getFormat(),
                        adInfo.getUnitId(),
                        adInfo.getCreativeId(),
                        identifierProvider != null ? identifierProvider.getIdentifier(null) : null,
                        adNetworkParams.getAhListener(),
                        DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY
                )
        );
    }

    public final Unit onWebViewReady(/* @Nullable */ WebView wv) {
        // A null web view is reported as AD_VALIDATED_ON_DISPLAY, which AdEventDispatcher turns
        // into WILL_ANALYZE_ON_DISPLAY.
        if (wv == null) {
            dispatchValidatedOnDisplay();
        } else if (adState != null) {
            adState.handle(wv);
        }
        // Returning Unit.INSTANCE lets the method serve as the Kotlin Function1 passed from
        // onAdLoaded.
        return Unit.INSTANCE;
    }

    public final void dispatchAdEvent(Object ad, String key, /* @Nullable */ Function1<WebView, Unit> handler) {
        // Needs rewardedAd and identifierProvider to be non-null, as both are dereferenced while
        // the request is built; the key names the event for the queue.
        getEventQueue().enqueue(
                new AdLoadRequest(
                        getAdNetworkParams().getScope(),
                        AdCacheType.ADMOB_REWARDED_WEBVIEW,
                        ad, rewardedAd.getAdConfig().getActualMd(identifierProvider.getContext(), AdFormat.REWARDED),
                        handler == null ? adState : null,
                        AdMobRewardedAdapter.class,
                        key,
                        paramsSource != null ? paramsSource.getParams() : null,
                        handler
                )
        );
    }


    @Override
    public void release() {
        // The tracker is stopped and dropped before the base release runs.
        if (viewabilityTracker != null) {
            viewabilityTracker.stopTracking();
            viewabilityTracker = null;
        }
        super.release();
    }
}
