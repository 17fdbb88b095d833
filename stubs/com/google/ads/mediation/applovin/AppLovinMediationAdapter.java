// Stand-in for Google's AppLovin mediation adapter (looked up by type inside AdMob's mediation objects).
package com.google.ads.mediation.applovin;

public class AppLovinMediationAdapter {
    public Object rewardedAd;
}
