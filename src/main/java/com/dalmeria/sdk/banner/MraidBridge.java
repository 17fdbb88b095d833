package com.dalmeria.sdk.banner;

import android.content.Context;
import android.net.Uri;
import android.webkit.URLUtil;

import com.dalmeria.sdk.action.AdBridge;
import com.dalmeria.sdk.action.LandingOpener;
import com.dalmeria.sdk.action.LandingResult;
import com.dalmeria.sdk.interaction.ClickInfo;
import com.dalmeria.sdk.launch.AdActivityLauncher;

/**
 * What a banner's page asks of the SDK: a link it opens is the ad's click (a web page goes to the
 * in-app browser, any other link to its app), and close ends the screen it is shown on.
 */
public final class MraidBridge implements AdBridge {
    public final BannerAd ad;

    public MraidBridge(BannerAd ad) {
        this.ad = ad;
    }

    @Override
    public void open(String url) {
        Context context = ad.getContext();
        ClickInfo info;
        if (URLUtil.isNetworkUrl(url)) {
            boolean opened = AdActivityLauncher.openLanding(context, url);
            info = new ClickInfo(url, 1, 1, new LandingResult(opened, null), opened);
        } else {
            LandingResult result = LandingOpener.open(context, Uri.parse(url), null);
            info = new ClickInfo(url, 0, 1, result, result.isSuccess());
        }
        ad.recordClick(null, 0, 0, info);
    }

    @Override
    public void close() {
        if (ad.displayHandler != null) {
            ad.displayHandler.onClose();
        }
    }
}
