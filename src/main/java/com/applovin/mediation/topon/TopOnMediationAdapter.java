/*
 * Adapts the network SDK to MAX for banner, interstitial, rewarded and native ads. Each load
 * method takes placementId from the first '_' part of MAX's third-party placement id, creates the
 * network ad object, clears impressionKey and asks SdkManager to request the load. The per-format
 * load callback and event listener then call checkRevenueFloor or checkEcpmFloor, which decide
 * between a MAX load failure and load success. One adapter instance keeps a single set of ids and
 * ad objects shared by those classes, so each load overwrites the previous one's state.
 */
package com.applovin.mediation.topon;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.anythink.banner.api.ATBannerView;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdStatusInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.basead.adx.api.ATAdxSetting;
import com.anythink.core.basead.adx.api.IATAdxHandler;
import com.anythink.interstitial.api.ATInterstitial;
import com.anythink.nativead.api.ATNative;
import com.anythink.nativead.api.ATNativeAdView;
import com.anythink.nativead.api.ATNativeEventListener;
import com.anythink.nativead.api.ATNativeMaterial;
import com.anythink.nativead.api.ATNativePrepareInfo;
import com.anythink.nativead.api.NativeAd;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.adapter.MaxAdViewAdapter;
import com.applovin.mediation.adapter.MaxAdapter;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.adapter.MaxInterstitialAdapter;
import com.applovin.mediation.adapter.MaxRewardedAdapter;
import com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxAppOpenAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxNativeAdAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener;
import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters;
import com.applovin.mediation.adapter.parameters.MaxAdapterParameters;
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters;
import com.applovin.mediation.adapters.MediationAdapterBase;
import com.applovin.mediation.nativeAds.MaxNativeAd;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.mediation.topon.adapt.SdkEventAdapter;
import com.applovin.mediation.topon.common.AdSettings;
import com.applovin.mediation.topon.common.FloorPrice;
import com.applovin.mediation.topon.common.LoadContext;
import com.applovin.mediation.topon.common.SdkManager;
import com.applovin.sdk.AppLovinSdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

public class TopOnMediationAdapter extends MediationAdapterBase implements MaxAdViewAdapter, MaxInterstitialAdapter, MaxRewardedAdapter
{
    private static final String TAG = TopOnMediationAdapter.class.getSimpleName();

    /**
     * Shared by every adapter instance; it becomes true on the first initialize call and is never
     * reset, so only that first call tries to start the SDK.
     */
    private static final AtomicBoolean sdkInitialized = new AtomicBoolean();

    /**
     * Raw id from MAX, kept for log lines.
     */
    String thirdPartyPlacementId;
    /**
     * First '_'-separated part of the raw id, used as the network placement id and as the
     * AdRevenueTracker key.
     */
    String placementId;
    /**
     * Per-load impression key from the price info; null unless the price is positive.
     */
    String impressionKey;

    ATBannerView bannerView;
    ATInterstitial interstitialAd;
    ATRewardVideoAd rewardVideoAd;
    ATNative nativeAdLoader;
    private NativeAd currentNativeAd;

    /**
     * Set by the show methods and read by the event listeners for show-time callbacks; load
     * results use the listener passed to each load instead.
     */
    MaxInterstitialAdapterListener interstitialListener;
    MaxRewardedAdapterListener rewardedListener;

    public TopOnMediationAdapter(AppLovinSdk sdk)
    {
        super( sdk );

        // Network logging follows MAX's verbose logging setting, read here and passed on when the
        // SDK is initialized.
        TopOnLogger.adapterDebug = sdk.getSettings().isVerboseLoggingEnabled();
        TopOnLogger.info(TAG, "TopOnMediationAdapter, adapterDebug: " + TopOnLogger.adapterDebug);
    }

    // MAX's protected helpers, opened to the load, build and event classes of this package.
    @Override
    protected Context getApplicationContext()
    {
        return super.getApplicationContext();
    }

    @Override
    protected Future<Drawable> createDrawableFuture(String url, Resources resources)
    {
        return super.createDrawableFuture(url, resources);
    }

    @Override
    protected void log(String message, Throwable throwable)
    {
        super.log(message, throwable);
    }

    @Override
    protected MaxReward getReward()
    {
        return super.getReward();
    }

    @Override
    public String getSdkVersion()
    {
        return ATSDK.getSDKVersionName();
    }

    @Override
    public String getAdapterVersion() {
        return "1.1.1";
    }

    @Override
    public void initialize(MaxAdapterInitializationParameters parameters, Activity activity, MaxAdapter.OnCompletionListener onCompletionListener)
    {
        // Logs the MAX parameters at error level on every call, before the initialized check.
        Log.e(TAG, "initialize" + ":  getServerParameters -> " + parameters.getServerParameters().keySet() + "\n getCustomParameters -> " + parameters.getCustomParameters()
                + "\n getLocalExtraParameters -> " +  parameters.getLocalExtraParameters().toString() + "\n getConsentString -> " + parameters.getConsentString() + "\n hasUserConsent -> " +  parameters.hasUserConsent() +
                "\n isDoNotSell -> " + parameters.isDoNotSell() + "\n isAgeRestrictedUser -> " + parameters.isAgeRestrictedUser() );

        // compareAndSet lets only one call, even among concurrent ones, run the block; every later
        // call falls through to report success whatever the first outcome was.
        if (sdkInitialized.compareAndSet(false, true))
        {
            d("Initializing TopOn SDK...");

            // Falls back to the adapter's own context when no activity is given.
            final Context applicationContext = ( activity != null ) ? activity.getApplicationContext() : getApplicationContext();

            // Consent is applied before the SDK is started.
            applyGdprConsent(parameters, applicationContext);

            String error = null;
            try
            {
                Bundle serverParameters = parameters.getServerParameters();
                if (serverParameters != null)
                {
                    // app_id must hold exactly two '_'-separated parts, app id then key: A_B gives
                    // app id A and key B, while A or A_B_C fails.
                    String serverBundleStr = serverParameters.getString("app_id");
                    String[] lines = serverBundleStr.split("_");
                    if (lines != null && lines.length == 2)
                    {
                        String appId = lines[0];
                        String appKey = lines[1];
                        ATSDK.setNetworkLogDebug(TopOnLogger.adapterDebug);

                        SdkManager.getInstance().init(applicationContext, new SdkEventAdapter());

                        Map<String, Object> customMap = new HashMap<>();
                        customMap.put("mediation_platform", "max");
                        ATSDK.initCustomMap(customMap);

                        // SdkManager and the custom map are set up before ATSDK.init, and success
                        // is logged only when init returns without throwing.
                        ATSDK.init(applicationContext, appId, appKey);
                        d("TopOn SDK init success");
                    }
                    else
                    {
                        error = "init failed";
                    }

                }
                else
                {
                    error = "init failed";
                }
            }
            catch (Throwable th)
            {
                // Any throwable, including the one split throws when app_id is missing, becomes
                // the failure message.
                error = "init failed, " + th.getMessage();
            }

            if (error != null)
            {
                e("TopOn  SDK init failed: " + error);
                // Returns so the success report below is not also sent.
                onCompletionListener.onCompletion( MaxAdapter.InitializationStatus.INITIALIZED_FAILURE, error );
                return;
            }
        }

        // Also reached when initialization already ran in an earlier call.
        onCompletionListener.onCompletion( MaxAdapter.InitializationStatus.INITIALIZED_SUCCESS, null);
    }

    @Override
    public void onDestroy()
    {
        Log.e(TAG, "onDestroy" + ": " +  placementId);
        // Releases the native ad and banner view last held by this adapter; the interstitial and
        // rewarded objects are left as they are.
        if (currentNativeAd != null) {
            currentNativeAd.destory();
        }
        if (bannerView != null)
        {
            bannerView.destroy();
        }
    }

    @Override
    public void loadInterstitialAd(MaxAdapterResponseParameters parameters, Activity activity, MaxInterstitialAdapterListener listener)
    {
        thirdPartyPlacementId = parameters.getThirdPartyAdPlacementId();
        TopOnLogger.debug("loadInterstitialAd: " + "thirdPartyAdPlacementId -> " +  thirdPartyPlacementId );
        // placementId is not cleared first, so a null raw id keeps the value from an earlier load;
        // abc_xyz gives abc, and an empty raw id gives an empty id that fails below.
        if (thirdPartyPlacementId != null)
        {
            String[] lines = thirdPartyPlacementId.split("_");
            if (lines != null && lines.length > 0) {
                placementId = lines[0];
            }
        }

        // An empty id fails the load with INTERNAL_ERROR and network code 0 without touching the
        // SDK.
        if (TextUtils.isEmpty(placementId)) {
            if (listener != null) {
                MaxAdapterError error = MaxAdapterError.INTERNAL_ERROR;
                listener.onInterstitialAdLoadFailed(new MaxAdapterError(error.getErrorCode(), error.getErrorMessage(), 0, "error params: placement id"));
            }
            return;
        }

        // openAdxNetworkMode is called for the placement before the ad object exists; every load
        // method does this.
        ATAdxSetting.getInstance().openAdxNetworkMode(placementId);
        interstitialAd = new ATInterstitial(activity.getApplicationContext(), placementId);
        // Cleared so only this load's price info, in InterstitialLoadCallback, can set it.
        impressionKey = null;

        // The load continues in InterstitialLoadCallback.onLoadReady once SdkManager has a load
        // context.
        SdkManager.getInstance().requestLoad(activity.getApplicationContext(), parameters.getAdUnitId(), placementId, listener, null, new InterstitialLoadCallback(this, listener, parameters, activity));
    }

    @Override
    public void showInterstitialAd(MaxAdapterResponseParameters parameters, Activity activity, MaxInterstitialAdapterListener listener) {
        TopOnLogger.info(TAG + " showAd" + " -- " + "placementId: " + thirdPartyPlacementId);
        // Only a ready ad is shown; the listener is stored first so the show's callbacks reach it
        // through InterstitialEventListener.
        if (interstitialAd != null && interstitialAd.isAdReady()) {
            interstitialListener = listener;
            interstitialAd.show(activity);
        } else {
            // An ad that is not ready, or was never loaded, reports AD_NOT_READY with code 2.
            listener.onInterstitialAdDisplayFailed(new MaxAdapterError(MaxAdapterError.AD_NOT_READY, 2, "not ready"));
        }
    }

    @Override
    public void loadRewardedAd(MaxAdapterResponseParameters parameters, Activity activity, MaxRewardedAdapterListener listener)
    {
        thirdPartyPlacementId = parameters.getThirdPartyAdPlacementId();
        // Sets up the reward that RewardedEventListener later hands to MAX through getReward.
        configureReward(parameters);
        TopOnLogger.debug("loadRewardedAd: " + "thirdPartyAdPlacementId -> " +  thirdPartyPlacementId );

        if (thirdPartyPlacementId != null)
        {
            String[] lines = thirdPartyPlacementId.split("_");
            if (lines != null && lines.length > 0) {
                placementId = lines[0];
            }
        }

        if (TextUtils.isEmpty(placementId)) {
            if (listener != null) {
                MaxAdapterError error = MaxAdapterError.INTERNAL_ERROR;
                listener.onRewardedAdLoadFailed(new MaxAdapterError(error.getErrorCode(), error.getErrorMessage(), 0, "error params: placement id"));
            }
            return;
        }

        ATAdxSetting.getInstance().openAdxNetworkMode(placementId);
        rewardVideoAd = new ATRewardVideoAd(activity.getApplicationContext(), placementId);
        impressionKey = null;

        SdkManager.getInstance().requestLoad(activity.getApplicationContext(), parameters.getAdUnitId(), placementId, listener, null, new RewardedLoadCallback(this, listener, parameters, activity));
    }

    @Override
    public void showRewardedAd(MaxAdapterResponseParameters parameters, Activity activity, MaxRewardedAdapterListener listener)
    {
        TopOnLogger.info("showRewardedAd -- : " + thirdPartyPlacementId);
        // As with interstitials, the listener is stored before show so playback events and the
        // reward reach it.
        if (rewardVideoAd != null && rewardVideoAd.isAdReady())
        {
            rewardedListener = listener;
            rewardVideoAd.show(activity);
        }
        else
        {
            listener.onRewardedAdDisplayFailed(new MaxAdapterError(MaxAdapterError.AD_NOT_READY, 2, "not ready"));
        }
    }

    @Override
    public void loadAppOpenAd(MaxAdapterResponseParameters parameters, Activity activity, MaxAppOpenAdapterListener listener)
    {
        super.loadAppOpenAd(parameters, activity, listener);
    }

    @Override
    public void showAppOpenAd(MaxAdapterResponseParameters parameters, Activity activity, MaxAppOpenAdapterListener listener)
    {
        super.showAppOpenAd(parameters, activity, listener);
    }

    @Override
    public void loadAdViewAd(MaxAdapterResponseParameters parameters, MaxAdFormat adFormat, Activity activity, MaxAdViewAdapterListener listener)
    {
        thirdPartyPlacementId = parameters.getThirdPartyAdPlacementId();
        TopOnLogger.debug("loadAdViewAd: " + "thirdPartyAdPlacementId -> " +  thirdPartyPlacementId );

        if (thirdPartyPlacementId != null)
        {
            String[] lines = thirdPartyPlacementId.split("_");
            if (lines != null && lines.length > 0) {
                placementId = lines[0];
            }
        }

        if (TextUtils.isEmpty(placementId)) {
            if (listener != null) {
                MaxAdapterError error = MaxAdapterError.INTERNAL_ERROR;
                listener.onAdViewAdLoadFailed(new MaxAdapterError(error.getErrorCode(), error.getErrorMessage(), 0, "error params: placement id"));
            }
            return;
        }

        ATAdxSetting.getInstance().openAdxNetworkMode(placementId);
        // No view is created and impressionKey is not cleared here; BannerLoadTask does both on
        // the UI thread.
        SdkManager.getInstance().requestLoad(activity.getApplicationContext(), parameters.getAdUnitId(), placementId, listener, null, new BannerLoadCallback(this, activity, listener, adFormat, parameters));
    }

    @Override
    public void loadNativeAd( MaxAdapterResponseParameters parameters, Activity activity, MaxNativeAdAdapterListener listener )
    {
        thirdPartyPlacementId = parameters.getThirdPartyAdPlacementId();
        TopOnLogger.debug("loadNativeAd: " + "thirdPartyAdPlacementId -> " +  thirdPartyPlacementId );

        if (thirdPartyPlacementId != null)
        {
            String[] lines = thirdPartyPlacementId.split("_");
            if (lines != null && lines.length > 0) {
                placementId = lines[0];
            }
        }

        if (TextUtils.isEmpty(placementId)) {
            if (listener != null) {
                MaxAdapterError error = MaxAdapterError.INTERNAL_ERROR;
                listener.onNativeAdLoadFailed(new MaxAdapterError(error.getErrorCode(), error.getErrorMessage(), 0, "error params: placement id"));
            }
            return;
        }

        ATAdxSetting.getInstance().openAdxNetworkMode(placementId);
        // Built with the activity and without a listener; NativeLoadCallback installs the
        // NativeNetworkListener before the request.
        nativeAdLoader = new ATNative(activity, placementId, null);
        impressionKey = null;

        SdkManager.getInstance().requestLoad(activity.getApplicationContext(), parameters.getAdUnitId(), placementId, listener, null, new NativeLoadCallback(this, listener, parameters));
    }

    static String getTag() {
        return TAG;
    }

    /**
     * Maps the MAX view format to its size in dp: BANNER 320x50, MREC 300x250, LEADER 728x90; any
     * other format, native included, throws IllegalArgumentException.
     */
    static int[] getAdSize(MaxAdFormat adFormat) {

        int[] size;
        if (adFormat == MaxAdFormat.BANNER) {
            size = new int[]{320, 50};
        } else if (adFormat == MaxAdFormat.MREC) {
            size = new int[]{300, 250};
        } else if (adFormat == MaxAdFormat.LEADER) {
            size = new int[]{728, 90};
        } else {
            throw new IllegalArgumentException("Invalid ad format: " + adFormat);
        }
        return size;
    }

    /**
     * Sets the network's upload data level from MAX consent: consent true gives 0, false gives 1,
     * and unknown consent (null) leaves the SDK setting untouched.
     */
    private void applyGdprConsent(MaxAdapterParameters parameters, Context applicationContext) {
        Boolean hasUserConsent = parameters.hasUserConsent();
        if (hasUserConsent != null) {
            ATSDK.setGDPRUploadDataLevel(applicationContext, hasUserConsent ? 0 : 1);
        }
    }

    /**
     * Reports a load as NO_FILL with internal code 1 and the given message. adType selects the
     * listener type, so the listener must match it (a MaxAdViewAdapterListener for banner, and so
     * on) or the cast throws; an unknown adType reports nothing, and a null listener throws.
     */
    void notifyLoadFailed(Object listener, String adType, String message) {
        MaxAdapterError error = MaxAdapterError.NO_FILL;
        MaxAdapterError maxAdapterError = new MaxAdapterError(error.getErrorCode(), error.getErrorMessage(), 1, message);
        switch (adType) {
            case "banner":
                ((MaxAdViewAdapterListener) listener).onAdViewAdLoadFailed(maxAdapterError);
                break;
            case "native":
                ((MaxNativeAdAdapterListener) listener).onNativeAdLoadFailed(maxAdapterError);
                break;
            case "rv":
                ((MaxRewardedAdapterListener) listener).onRewardedAdLoadFailed(maxAdapterError);
                break;
            case "inter":
                ((MaxInterstitialAdapterListener) listener).onInterstitialAdLoadFailed(maxAdapterError);
                break;
        }
    }

    /**
     * Decides a non-bidding load by comparing the top ad's publisher revenue with the revenue in
     * the price info taken at load time. A lower network revenue fails the load with NO_FILL. An
     * equal or higher one tells AdRevenueTracker the floor was met and reports success, for native
     * through notifyNativeAdLoaded. Example: 0.002 against 0.003 fails, 0.003 against 0.003
     * passes. The ad object for adType must already exist, and the listener must be non-null and
     * of the matching type.
     */
    void checkRevenueFloor(PriceInfo priceInfo, String adType, Object listener) {

        double topOnRevenue = 0;
        ATAdStatusInfo adStatusInfo = null;
        switch (adType) {
            case "inter":
                adStatusInfo = interstitialAd.checkAdStatus();
                break;
            case "native":
                adStatusInfo = nativeAdLoader.checkAdStatus();
                break;
            case "rv":
                adStatusInfo = rewardVideoAd.checkAdStatus();
                break;
            case "banner":
                adStatusInfo = bannerView.checkAdStatus();
                break;
        }
        // Without status or top ad info the revenue stays 0, and a null price info also gives a
        // threshold of 0, so such a load passes only when the threshold is 0 or less.
        if (adStatusInfo != null) {
            ATAdInfo atAdInfo = adStatusInfo.getATTopAdInfo();
            if (atAdInfo != null) {
                topOnRevenue = atAdInfo.getPublisherRevenue();
            }
        }

        double nowAdRevenue = priceInfo != null ? priceInfo.revenue : 0;
        if (topOnRevenue < nowAdRevenue) {

            // Revenue figures appear in the log only when AdRevenueTracker.logDetail is on.
            TopOnLogger.info(TAG + " placementId: " + thirdPartyPlacementId + ", check price, no meet ecpm floor -- \n" + (AdRevenueTracker.logDetail ? "checkRevenue: " + topOnRevenue + ", impressionRevenue: " + nowAdRevenue : ""));
            MaxAdapterError error = MaxAdapterError.NO_FILL;
            MaxAdapterError maxAdapterError = new MaxAdapterError(error.getErrorCode(), error.getErrorMessage(), 1, "no meet ecpm floor");
            switch (adType) {
                case "inter":
                    ((MaxInterstitialAdapterListener) listener).onInterstitialAdLoadFailed(maxAdapterError);
                    break;
                case "native":
                    ((MaxNativeAdAdapterListener) listener).onNativeAdLoadFailed(maxAdapterError);
                    break;
                case "rv":
                    ((MaxRewardedAdapterListener) listener).onRewardedAdLoadFailed(maxAdapterError);
                    break;
                case "banner":
                    ((MaxAdViewAdapterListener) listener).onAdViewAdLoadFailed(maxAdapterError);
                    break;
            }
        } else {
            TopOnLogger.info(TAG + " placementId: " + thirdPartyPlacementId + ", check price, meet ecpm floor -- \n" + (AdRevenueTracker.logDetail ? "checkRevenue: " + topOnRevenue + ", impressionRevenue: " + nowAdRevenue : ""));
            switch (adType) {
                case "inter":
                    AdRevenueTracker.onFloorMet(placementId, "inter");
                    ((MaxInterstitialAdapterListener) listener).onInterstitialAdLoaded();
                    break;
                case "native":
                    AdRevenueTracker.onFloorMet(placementId, "native");
                    notifyNativeAdLoaded((MaxNativeAdAdapterListener) listener);
                    break;
                case "rv":
                    AdRevenueTracker.onFloorMet(placementId, "rv");
                    ((MaxRewardedAdapterListener) listener).onRewardedAdLoaded();
                    break;
                // Banner success hands MAX the bannerView created by the latest BannerLoadTask.
                case "banner":
                    AdRevenueTracker.onFloorMet(placementId, "banner");
                    bannerView.timeUpRefreshView();
                    ((MaxAdViewAdapterListener) listener).onAdViewAdLoaded(bannerView);
                    break;
            }
        }
    }

    /**
     * Decides a bidding load by comparing the top ad's eCPM with the floor price in the load
     * context's AdSettings, using the same strict comparison as checkRevenueFloor: an eCPM of 1.2
     * under a floor of 1.5 fails, and 1.5 passes. On failure it may send a loss notice before
     * reporting NO_FILL. On success it signals loaded without touching AdRevenueTracker.
     */
    void checkEcpmFloor(LoadContext loadContext, String adType, Object listener) {

        double ecpm = 0;
        ATAdInfo atAdInfo = null;
        ATAdStatusInfo adStatusInfo = null;
        switch (adType) {
            case "inter":
                adStatusInfo = interstitialAd.checkAdStatus();
                break;
            case "native":
                adStatusInfo = nativeAdLoader.checkAdStatus();
                break;
            case "rv":
                adStatusInfo = rewardVideoAd.checkAdStatus();
                break;
            case "banner":
                adStatusInfo = bannerView.checkAdStatus();
                break;
        }
        if (adStatusInfo != null) {
            atAdInfo = adStatusInfo.getATTopAdInfo();
            if (atAdInfo != null) {
                ecpm = atAdInfo.getEcpm();
            }
        }

        AdSettings adSettings = loadContext.getAdSettings();
        // getAdSettings must not return null here; a null floor price means a floor of 0, so any
        // eCPM of 0 or more passes.
        FloorPrice floorPrice = adSettings.getFloorPrice();
        double nowEcpm = floorPrice != null ? floorPrice.getEcpm() : 0;
        if (ecpm < nowEcpm) {
            TopOnLogger.info(TAG + " placementId: " + thirdPartyPlacementId + ", check price, no meet ecpm floor -- \n" + (AdRevenueTracker.logDetail ? "checkEcpm: " + ecpm + ", impressionEcpm: " + nowEcpm : ""));
            // A loss notice goes out only for group type 1, when the network returned top ad info
            // and getLossPrice gives a positive price for this eCPM; otherwise the failure is
            // reported with no notice.
            if (atAdInfo != null && loadContext.getGroupType() == 1) {
                double lossPrice = loadContext.getLossPrice(ecpm);
                if (lossPrice > 0) {
                    TopOnLogger.info(TAG + " placementId: " + thirdPartyPlacementId + ", " + "send loss");
                    IATAdxHandler adxHandler = atAdInfo.getAdxHandler();
                    if (adxHandler != null) {
                        adxHandler.notifyLose(IATAdxHandler.LOSS_REASON.LOSS_TO_AUCTION_FLOOR, lossPrice, null);
                    }
                }
            }

            MaxAdapterError error = MaxAdapterError.NO_FILL;
            MaxAdapterError maxAdapterError = new MaxAdapterError(error.getErrorCode(), error.getErrorMessage(), 1, "no meet ecpm floor");
            switch (adType) {
                case "inter":
                    ((MaxInterstitialAdapterListener) listener).onInterstitialAdLoadFailed(maxAdapterError);
                    break;
                case "native":
                    ((MaxNativeAdAdapterListener) listener).onNativeAdLoadFailed(maxAdapterError);
                    break;
                case "rv":
                    ((MaxRewardedAdapterListener) listener).onRewardedAdLoadFailed(maxAdapterError);
                    break;
                case "banner":
                    ((MaxAdViewAdapterListener) listener).onAdViewAdLoadFailed(maxAdapterError);
                    break;
            }
        } else {

            // On a pass the eCPM is reported to SdkManager with the context's AdSettings before
            // MAX hears of the load.
            SdkManager.getInstance().reportEcpm(adSettings, ecpm);
            TopOnLogger.info(TAG + " placementId: " + thirdPartyPlacementId + ", check price, meet ecpm floor -- \n" + (AdRevenueTracker.logDetail ? "checkEcpm: " + ecpm + ", impressionEcpm: " + nowEcpm : ""));
            switch (adType) {
                case "inter":
                    ((MaxInterstitialAdapterListener) listener).onInterstitialAdLoaded();
                    break;
                case "native":
                    notifyNativeAdLoaded((MaxNativeAdAdapterListener) listener);
                    break;
                case "rv":
                    ((MaxRewardedAdapterListener) listener).onRewardedAdLoaded();
                    break;
                case "banner":
                    bannerView.timeUpRefreshView();
                    ((MaxAdViewAdapterListener) listener).onAdViewAdLoaded(bannerView);
                    break;
            }
        }

    }

    /**
     * Fetches the loaded native ad after the floor check passes and starts building the MAX ad
     * from its material. The ad is kept in currentNativeAd for prepareForInteraction and
     * onDestroy, and a null ad fails the load with NO_FILL code 1. Impressions and clicks are
     * forwarded as displayed and clicked with no view, and video events are ignored. The icon
     * fetch and the rest of the build run on MAX's caching executor through NativeAdBuildTask,
     * which delivers the ad on the UI thread.
     */
    private void notifyNativeAdLoaded(final MaxNativeAdAdapterListener nativeListener)
    {
        currentNativeAd = nativeAdLoader.getNativeAd();
        if (currentNativeAd == null) {
            TopOnLogger.debug( TAG + " onNativeAdLoadFail, placementId: " + thirdPartyPlacementId + ", nativeAd = null");
            MaxAdapterError error = MaxAdapterError.NO_FILL;
            if (nativeListener != null) {
                nativeListener.onNativeAdLoadFailed(new MaxAdapterError(error.getErrorCode(), error.getErrorMessage(), 1, "getNativeAd = null"));
            }
            return;
        }

        currentNativeAd.setNativeEventListener(new ATNativeEventListener() {
            @Override
            public void onAdImpressed(ATNativeAdView view, ATAdInfo unitGroupInfo) {
                if (nativeListener != null) {
                    nativeListener.onNativeAdDisplayed(null);
                }
            }

            @Override
            public void onAdClicked(ATNativeAdView view, ATAdInfo unitGroupInfo) {
                if (nativeListener != null) {
                    nativeListener.onNativeAdClicked(null);
                }
            }

            @Override
            public void onAdVideoStart(ATNativeAdView view) {
            }

            @Override
            public void onAdVideoEnd(ATNativeAdView view) {
            }

            @Override
            public void onAdVideoProgress(ATNativeAdView view, int progress) {
            }
        });


        final ATNativeMaterial nativeAd = currentNativeAd.getAdMaterial();
        final View mediaView = nativeAd.getAdMediaView();
        TopOnLogger.info(nativeAd);

        // mediaView may be null here; NativeAdBuildTask then replaces it with an image view when a
        // main image URL exists.
        final MaxNativeAd.Builder builder = new MaxNativeAd.Builder().setAdFormat( MaxAdFormat.NATIVE ).setTitle( nativeAd.getTitle() )
                .setBody( nativeAd.getDescriptionText() ).setCallToAction( nativeAd.getCallToActionText())
                .setMediaView(mediaView);

        final String iconUrl = nativeAd.getIconImageUrl();
        final String mainImageUrl = nativeAd.getMainImageUrl();

        // Fetch the icon and finish building the ad off the main thread
        getCachingExecutorService().submit( new NativeAdBuildTask(this, iconUrl, builder, mediaView, mainImageUrl, nativeAd, nativeListener) );
    }

    /**
     * MAX native ad that registers the views MAX rendered with the network's native ad held in
     * currentNativeAd.
     */
    class TopOnNativeAd extends MaxNativeAd {

        public TopOnNativeAd(Builder builder) {
            super(builder);
        }

        @Override
        public boolean prepareForInteraction(List<View> clickableViews, ViewGroup container) {

            // Fails before any native load, and after a load in which getNativeAd returned null,
            // since currentNativeAd is then null.
            if (currentNativeAd == null) {
                e("Failed to register native ad views: native ad is null.");
                return false;
            }

            // Only a MaxNativeAdView container is wired up; any other container registers nothing
            // yet still returns true.
            if (container instanceof MaxNativeAdView) {
                MaxNativeAdView maxNativeAdView = (MaxNativeAdView) container;
                ATNativeAdView adView = new ATNativeAdView(maxNativeAdView.getContext());

                // The main view is taken out of the container and a new ATNativeAdView added in
                // its place; renderAdContainer then receives both.
                View refMainView = maxNativeAdView.getMainView();
                maxNativeAdView.removeView(refMainView);
                maxNativeAdView.addView(adView);

                try
                {
                    currentNativeAd.renderAdContainer(adView, refMainView);
                } catch (Throwable e)
                {
                    // A render failure is rethrown unchecked after the main view has already been
                    // removed from the container.
                    throw new RuntimeException(e);
                }

                // Each MAX subview is mapped to its role in the network's prepare info, with the
                // options and media view groups serving as ad logo and main image.
                ATNativePrepareInfo nativePrepareInfo = new ATNativePrepareInfo();
                nativePrepareInfo.setTitleView(maxNativeAdView.getTitleTextView());
                nativePrepareInfo.setDescView(maxNativeAdView.getBodyTextView());
                nativePrepareInfo.setCtaView(maxNativeAdView.getCallToActionButton());
                nativePrepareInfo.setAdLogoView(maxNativeAdView.getOptionsContentViewGroup());
                nativePrepareInfo.setParentView(refMainView);
                nativePrepareInfo.setMainImageView(maxNativeAdView.getMediaContentViewGroup());
                nativePrepareInfo.setIconView(maxNativeAdView.getIconImageView());
                if (clickableViews != null)
                {
                    nativePrepareInfo.setClickViewList(clickableViews);
                }
                currentNativeAd.prepare(adView, nativePrepareInfo);
            }
            return true;
        }

        @Override
        public void prepareViewForInteraction(final MaxNativeAdView maxNativeAdView) {

            // Collects, in this order, whichever of the title, advertiser, body, call to action
            // and icon views exist, at most five, as clickable views.
            final List<View> clickableViews = new ArrayList<>( 5 );
            if ( maxNativeAdView.getTitleTextView() != null )
            {
                clickableViews.add( maxNativeAdView.getTitleTextView() );
            }
            if ( maxNativeAdView.getAdvertiserTextView() != null )
            {
                clickableViews.add( maxNativeAdView.getAdvertiserTextView() );
            }
            if ( maxNativeAdView.getBodyTextView() != null )
            {
                clickableViews.add( maxNativeAdView.getBodyTextView() );
            }
            if ( maxNativeAdView.getCallToActionButton() != null )
            {
                clickableViews.add( maxNativeAdView.getCallToActionButton() );
            }
            if ( maxNativeAdView.getIconImageView() != null )
            {
                clickableViews.add( maxNativeAdView.getIconImageView() );
            }

            prepareForInteraction(clickableViews, maxNativeAdView );
        }

    }
}
