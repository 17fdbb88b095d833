// Stand-in for PubMatic OpenWrap's POBRewardedAd (the SDK is not served).
package com.pubmatic.sdk.rewardedad;

import com.pubmatic.sdk.common.POBError;
import com.pubmatic.sdk.openwrap.core.POBRequest;

/**
 * Unlike PubMatic's POBRewardedAd, which loads and shows ads, this stub only holds its request.
 */
public class POBRewardedAd {
    private final POBRequest adRequest;

    public POBRewardedAd(POBRequest adRequest) { this.adRequest = adRequest; }

    public POBRequest getAdRequest() { return adRequest; }

    public abstract static class POBRewardedAdListener {
        public void onAdReceived(POBRewardedAd ad) {}

        public void onAdFailedToLoad(POBRewardedAd ad, POBError error) {}

        public void onAdFailedToShow(POBRewardedAd ad, POBError error) {}

        public void onAppLeaving(POBRewardedAd ad) {}

        public void onAdOpened(POBRewardedAd ad) {}

        public void onAdClosed(POBRewardedAd ad) {}

        public void onAdClicked(POBRewardedAd ad) {}

        public void onAdExpired(POBRewardedAd ad) {}

        public void onAdImpression(POBRewardedAd ad) {}
    }
}
