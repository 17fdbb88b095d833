/*
 * Tries three targets in order and reports the first outcome as a ClickInfo with the caller's
 * action. The ad's deep link goes through LandingOpener and returns only on success, with page
 * type 0. Otherwise the clickThrough URL of a BaseAdView's AdData is used. An http or https URL
 * opens through AdActivityLauncher as page type 1, and any other non-empty URL goes through
 * LandingOpener as page type 0.
 */
package com.dalmeria.sdk.click;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.dalmeria.sdk.action.LandingOpener;
import com.dalmeria.sdk.action.LandingResult;
import com.dalmeria.sdk.event.MediaCallback;
import com.dalmeria.sdk.event.MediaLoadTask;
import com.dalmeria.sdk.event.MediaRequest;
import com.dalmeria.sdk.interaction.ClickInfo;
import com.dalmeria.sdk.launch.AdActivityLauncher;
import com.dalmeria.sdk.parse.AdData;
import com.dalmeria.sdk.render.AbstractNativeAd;
import com.dalmeria.sdk.render.BaseAdView;

/**
 * Opens what a click on an ad leads to: its deep link in the app that takes it, else its landing
 * page, a web page in the in-app browser and any other link in its app.
 */
public final class ClickHandler {
    private ClickHandler() {
    }

    public static ClickInfo handle(Context context, AbstractNativeAd ad, int action, long time, MediaCallback callback,
                                   MediaRequest request, MediaLoadTask task) {
        String deeplink = ad.adData.deeplink;
        // A deep link that fails to open does not end the click; it falls through to the landing
        // page.
        if (!TextUtils.isEmpty(deeplink)) {
            LandingResult result = LandingOpener.open(context, Uri.parse(deeplink), task);
            if (result.isSuccess()) {
                return clickInfo(deeplink, 0, result, true, action);
            }
        }
        // Only BaseAdView ads supply AdData here. Any other ad gets an empty landing and ends in
        // the "no landing page" result.
        AdData data = ad instanceof BaseAdView ? ((BaseAdView) ad).getAdData() : null;
        String landing = data != null ? data.clickThrough : "";
        // isNetworkUrl is true only for http and https URLs. Other schemes, such as app links, go
        // on to LandingOpener below.
        if (URLUtil.isNetworkUrl(landing)) {
            boolean opened = AdActivityLauncher.openLanding(context, landing);
            return clickInfo(landing, 1, new LandingResult(opened, null), opened, action);
        }
        if (!TextUtils.isEmpty(landing)) {
            LandingResult result = LandingOpener.open(context, Uri.parse(landing), task);
            return clickInfo(landing, 0, result, result.isSuccess(), action);
        }
        return clickInfo("", 0, new LandingResult(false, "no landing page"), false, action);
    }

    private static ClickInfo clickInfo(String url, int pageType, LandingResult result, boolean opened, int action) {
        ClickInfo info = new ClickInfo(url, pageType, 1, result, opened);
        // The action code the caller passed is kept as the info's index.
        info.index = action;
        return info;
    }
}
