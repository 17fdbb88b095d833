/*
 * Connects AppLovin MAX mediation requests to the Solrivia mobile SDK for banner, interstitial,
 * rewarded and native ads. Each load method first calls init() with the activity. Only on an
 * InitSuccess does it build the Solrivia ad object inside UIThread.runOnUiThread, store it in a
 * field, and load it with LoadParams taken from MAX's placement id and privacy flags. A failed
 * init reports NOT_INITIALIZED and any other load result reports NO_FILL. The show methods read
 * the stored interstitial or rewarded field, so a show must follow its load on the same adapter
 * instance, and onDestroy releases what the fields hold.
 */
package com.solrivia.ads.adapter.applovin;

import android.app.Activity;
import android.net.Uri;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.adapter.MaxAdViewAdapter;
import com.applovin.mediation.adapter.MaxAdapter;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.adapter.MaxInterstitialAdapter;
import com.applovin.mediation.adapter.MaxNativeAdAdapter;
import com.applovin.mediation.adapter.MaxRewardedAdapter;
import com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxNativeAdAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener;
import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters;
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters;
import com.applovin.mediation.adapters.MediationAdapterBase;
import com.applovin.mediation.nativeAds.MaxNativeAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkUtils;
import com.solrivia.credentials.SdkPlugin;
import com.solrivia.mobile.SolriviaMobile;
import com.solrivia.mobile.InitParams;
import com.solrivia.mobile.InitResult;
import com.solrivia.mobile.InitSuccess;
import com.solrivia.mobile.LoadParams;
import com.solrivia.mobile.bannerads.BannerLoadResult;
import com.solrivia.mobile.bannerads.BannerLoadSuccess;
import com.solrivia.mobile.bannerads.BannerSize;
import com.solrivia.mobile.bannerads.BannerView;
import com.solrivia.mobile.interstitialads.InterstitialAd;
import com.solrivia.mobile.interstitialads.InterstitialLoadResult;
import com.solrivia.mobile.interstitialads.InterstitialLoadSuccess;
import com.solrivia.mobile.nativeads.BaseNativeAdItem;
import com.solrivia.mobile.nativeads.NativeAd;
import com.solrivia.mobile.nativeads.NativeAdResult;
import com.solrivia.mobile.nativeads.NativeAdSuccess;
import com.solrivia.mobile.rewardedads.RewardedAd;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class SolriviaMediationAdapter extends MediationAdapterBase implements MaxAdViewAdapter, MaxInterstitialAdapter, MaxRewardedAdapter, MaxNativeAdAdapter {

    /**
     * Returned by getAdapterVersion and taken from the generated BuildConfig constant, so it
     * follows the build's version value.
     */
    public static final String ADAPTER_VERSION = BuildConfig.ADAPTER_VERSION;

    /**
     * These fields hold the object that the latest load of each format created; a new load
     * overwrites the field without destroying the earlier object, and the show methods and
     * onDestroy read these fields.
     */
    private BannerView bannerView = null;
    private InterstitialAd interstitialAd = null;
    private RewardedAd rewardedAd = null;
    private NativeAd nativeAd = null;

    public SolriviaMediationAdapter(final AppLovinSdk sdk) {
        super(sdk);
    }

    @Override
    public void initialize(final MaxAdapterInitializationParameters parameters, final Activity activity, final OnCompletionListener onCompletionListener) {
        // Reports success at once without touching the Solrivia SDK; the SDK is initialized inside
        // every load call through init() instead.
        onCompletionListener.onCompletion(MaxAdapter.InitializationStatus.INITIALIZED_SUCCESS, "");
    }

    @Override
    public String getSdkVersion() {
        // Reports the Solrivia SDK's own version string through its Kotlin object's INSTANCE,
        // which differs from the adapter version returned below.
        return SolriviaMobile.INSTANCE.getVERSION();
    }

    @Override
    public String getAdapterVersion() {
        return ADAPTER_VERSION;
    }

    @Override
    public void onDestroy() {
        // Cleanup goes through the same UIThread.runOnUiThread wrapper that creates the ads, and
        // each field is nulled so a later show finds no ad and reports AD_NOT_READY.
        UIThread.runOnUiThread(() -> {
            if (bannerView != null) {
                bannerView.destroy();
                bannerView = null;
            }

            if (interstitialAd != null) {
                interstitialAd.destroy();
                interstitialAd = null;
            }

            if (rewardedAd != null) {
                rewardedAd.destroy();
                rewardedAd = null;
            }

            // The native ad has no destroy call here; only the reference is dropped.
            nativeAd = null;
        });
    }

    /**
     * Runs SolriviaMobile.init before every load. Java lambdas for a Kotlin Function1 returning
     * Unit must return Unit.INSTANCE explicitly, which is why every callback in this file ends
     * that way.
     */
    private void init(Activity activity, Function1<InitResult, Unit> initResultFun) {
        // Every call builds a fresh InitParams with SdkPlugin.APPLOVIN and passes the result,
        // success or not, unchanged to the caller's function.
        SolriviaMobile.INSTANCE.init(activity, new InitParams(SdkPlugin.APPLOVIN), (InitResult initResult) -> {
            initResultFun.invoke(initResult);

            return Unit.INSTANCE;
        });
    }

    /**
     * Only the third-party placement id is filled; the other four slots are null. For the privacy
     * flags, isDoNotSell TRUE gives false, FALSE gives true and null gives false. Consent passes
     * through, null included. isAgeRestrictedUser TRUE gives false, FALSE gives true and null
     * stays null.
     */
    private LoadParams getLoadParams(MaxAdapterResponseParameters parameters) {
        return new LoadParams(null, parameters.getThirdPartyAdPlacementId(), null, null, null,
                new LoadParams.PrivacyParams(
                        parameters.isDoNotSell() != null && !parameters.isDoNotSell(),
                        parameters.hasUserConsent() != null ? parameters.hasUserConsent() : null,
                        parameters.isAgeRestrictedUser() != null ? Boolean.valueOf(!parameters.isAgeRestrictedUser()) : null)
                );
    }

    /**
     * 横幅广告
     */
    @Override
    public void loadAdViewAd(final MaxAdapterResponseParameters parameters, final MaxAdFormat adFormat, Activity activity, final MaxAdViewAdapterListener listener) {
        // No view is created until init reports InitSuccess, so a failed init leaves bannerView
        // untouched.
        init(activity, (InitResult initResult) -> {
            if (initResult instanceof InitSuccess) {
                UIThread.runOnUiThread(() -> {
                    // The MAX format's size carries over unchanged, for example a 320 by 50 format
                    // gives BannerSize(320, 50).
                    AppLovinSdkUtils.Size size = adFormat.getSize();
                    BannerSize bannerSize = new BannerSize(size.getWidth(), size.getHeight());
                    bannerView = new BannerView(activity);

                    // Event callbacks are set before load so that no event from the view is
                    // missed; onFailed maps to a display failure rather than a load failure, and
                    // its message string is dropped.
                    bannerView.setOnDisplayed(() -> {
                        listener.onAdViewAdDisplayed();
                        return Unit.INSTANCE;
                    });

                    bannerView.setOnClicked(() -> {
                        listener.onAdViewAdClicked();
                        return Unit.INSTANCE;
                    });

                    bannerView.setOnClosed(() -> {
                        listener.onAdViewAdHidden();
                        return Unit.INSTANCE;
                    });

                    bannerView.setOnFailed((String s) -> {
                        listener.onAdViewAdDisplayFailed(MaxAdapterError.AD_DISPLAY_FAILED);
                        return Unit.INSTANCE;
                    });

                    // Only BannerLoadSuccess counts as loaded; every other result becomes NO_FILL.
                    // The view handed to MAX is whatever bannerView holds when the result arrives.
                    bannerView.load(bannerSize, getLoadParams(parameters), (BannerLoadResult result) -> {
                        if (result instanceof BannerLoadSuccess) {
                            listener.onAdViewAdLoaded(bannerView);
                        } else {
                            listener.onAdViewAdLoadFailed(MaxAdapterError.NO_FILL);
                        }

                        return Unit.INSTANCE;
                    });
                });
            } else {
                // This runs in the init callback itself, outside the UI-thread wrapper used on the
                // success path.
                listener.onAdViewAdLoadFailed(MaxAdapterError.NOT_INITIALIZED);
            }

            return Unit.INSTANCE;
        });
    }


    /**
     * 插屏广告
     */
    @Override
    public void loadInterstitialAd(final MaxAdapterResponseParameters parameters, Activity activity, final MaxInterstitialAdapterListener listener) {
        init(activity, (InitResult initResult) -> {
            if (initResult instanceof InitSuccess) {
                // The field is assigned in the same expression that starts the load, so it is
                // non-null from then on whatever the result, and showInterstitialAd checks only
                // for null.
                UIThread.runOnUiThread(() ->
                        (interstitialAd = new InterstitialAd(activity)).load(getLoadParams(parameters), (InterstitialLoadResult result) -> {
                            if (result instanceof InterstitialLoadSuccess) {
                                listener.onInterstitialAdLoaded();
                            } else {
                                listener.onInterstitialAdLoadFailed(MaxAdapterError.NO_FILL);
                            }

                            return Unit.INSTANCE;
                        })
                );
            } else {
                listener.onInterstitialAdLoadFailed(MaxAdapterError.NOT_INITIALIZED);
            }

            return Unit.INSTANCE;
        });
    }

    @Override
    public void showInterstitialAd(final MaxAdapterResponseParameters parameters, Activity activity, final MaxInterstitialAdapterListener listener) {
        // Callbacks are attached at show time, so each show replaces them with that call's
        // listener. If no load has run since construction or onDestroy, this returns AD_NOT_READY
        // before anything is attached.
        UIThread.runOnUiThread(() -> {
            if (interstitialAd == null) {
                listener.onInterstitialAdDisplayFailed(MaxAdapterError.AD_NOT_READY);
                return;
            }

            interstitialAd.setOnDisplayed(() -> {
                listener.onInterstitialAdDisplayed();
                return Unit.INSTANCE;
            });

            interstitialAd.setOnFailed((String s) -> {
                listener.onInterstitialAdDisplayFailed(MaxAdapterError.AD_DISPLAY_FAILED);
                return Unit.INSTANCE;
            });

            interstitialAd.setOnClicked(() -> {
                listener.onInterstitialAdClicked();
                return Unit.INSTANCE;
            });

            interstitialAd.setOnClosed(() -> {
                listener.onInterstitialAdHidden();
                return Unit.INSTANCE;
            });

            // show() comes after all four callbacks are set, so the displayed and failed events
            // reach the listener.
            interstitialAd.show();
        });
    }


    /**
     * 激励广告
     */
    @Override
    public void loadRewardedAd(final MaxAdapterResponseParameters parameters, final Activity activity, final MaxRewardedAdapterListener listener) {
        init(activity, (InitResult initResult) -> {
            if (initResult instanceof InitSuccess) {
                UIThread.runOnUiThread(() ->
                        (rewardedAd = new RewardedAd(activity)).load(getLoadParams(parameters), (InterstitialLoadResult result) -> {
                            // RewardedAd.load reports through the interstitial result types, so
                            // success is tested against InterstitialLoadSuccess here.
                            if (result instanceof InterstitialLoadSuccess) {
                                listener.onRewardedAdLoaded();
                            } else {
                                listener.onRewardedAdLoadFailed(MaxAdapterError.NO_FILL);
                            }

                            return Unit.INSTANCE;
                        })
                );
            } else {
                listener.onRewardedAdLoadFailed(MaxAdapterError.NOT_INITIALIZED);
            }

            return Unit.INSTANCE;
        });
    }

    @Override
    public void showRewardedAd(final MaxAdapterResponseParameters parameters, final Activity activity, final MaxRewardedAdapterListener listener) {
        // This follows the interstitial show path, with one extra reward callback.
        UIThread.runOnUiThread(() -> {
            if (rewardedAd == null) {
                listener.onRewardedAdDisplayFailed(MaxAdapterError.AD_NOT_READY);
                return;
            }

            rewardedAd.setOnDisplayed(() -> {
                listener.onRewardedAdDisplayed();
                return Unit.INSTANCE;
            });

            rewardedAd.setOnFailed((String s) -> {
                listener.onRewardedAdDisplayFailed(MaxAdapterError.AD_DISPLAY_FAILED);
                return Unit.INSTANCE;
            });

            rewardedAd.setOnClicked(() -> {
                listener.onRewardedAdClicked();
                return Unit.INSTANCE;
            });

            rewardedAd.setOnClosed(() -> {
                listener.onRewardedAdHidden();
                return Unit.INSTANCE;
            });

            // Each reward event sends MAX a MaxReward with an empty label and an amount of 0.
            rewardedAd.setOnRewarded(() -> {
                listener.onUserRewarded(new MaxReward() {
                    @Override
                    public String getLabel() {
                        return "";
                    }

                    @Override
                    public int getAmount() {
                        return 0;
                    }
                });
                return Unit.INSTANCE;
            });

            // show() is called only after the reward callback is attached, so a reward can reach
            // the listener.
            rewardedAd.show();
        });
    }

    @Override
    public void loadNativeAd(MaxAdapterResponseParameters parameters, Activity activity, MaxNativeAdAdapterListener listener) {
        init(activity, (InitResult initResult) -> {
            if (initResult instanceof InitSuccess) {
                // The field is set as the load starts, so it is non-null whatever the result.
                UIThread.runOnUiThread(() ->
                    (nativeAd = new NativeAd(activity)).load(getLoadParams(parameters), (NativeAdResult result) -> {
                        if (result instanceof NativeAdSuccess) {
                            // The cast is guarded by the instanceof check above; the item it
                            // yields is the one later bound to views through SolriviaNativeAd.
                            NativeAdSuccess nativeAdSuccess = (NativeAdSuccess) result;
                            BaseNativeAdItem nativeAdItem = nativeAdSuccess.getNativeAdItem();

                            // Click and impression callbacks go on the item before it is wrapped.
                            // An impression is reported to MAX as onNativeAdDisplayed with no
                            // extra data.
                            nativeAdItem.setOnAdClicked(() -> {
                                listener.onNativeAdClicked();
                                return Unit.INSTANCE;
                            });

                            nativeAdItem.setOnAdImpression(() -> {
                                listener.onNativeAdDisplayed(null);
                                return Unit.INSTANCE;
                            });

                            // Text fields are copied as they are. The icon and the main image are
                            // set only when their URL is non-null, parsed with Uri.parse; for
                            // example, a null icon URL gives setIcon(null).
                            MaxNativeAd maxNativeAd = new SolriviaNativeAd.Builder(nativeAdItem)
                                    .setAdFormat(MaxAdFormat.NATIVE)
                                    .setAdvertiser(nativeAdItem.getSponsoredBy())
                                    .setBody(nativeAdItem.getDescription())
                                    .setCallToAction(nativeAdItem.getCallToAction())
                                    .setIcon(nativeAdItem.getIconUrl() != null ? new MaxNativeAd.MaxNativeAdImage(Uri.parse(nativeAdItem.getIconUrl())) : null)
                                    .setMainImage(nativeAdItem.getImageUrl() != null ? new MaxNativeAd.MaxNativeAdImage(Uri.parse(nativeAdItem.getImageUrl())) : null)
                                    .setTitle(nativeAdItem.getTitle())
                                    .build();

                            // The second argument, MAX's extra-info Bundle, is passed as null.
                            listener.onNativeAdLoaded(maxNativeAd, null);
                        } else {
                            listener.onNativeAdLoadFailed(MaxAdapterError.NO_FILL);
                        }

                        return Unit.INSTANCE;
                    })
                );
            } else {
                // Init failure skips the UI-thread block entirely, so nativeAd keeps whatever it
                // held before.
                listener.onNativeAdLoadFailed(MaxAdapterError.NOT_INITIALIZED);
            }

            return Unit.INSTANCE;
        });
    }
}
