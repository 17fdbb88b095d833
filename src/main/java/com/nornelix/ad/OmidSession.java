package com.nornelix.ad;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.iab.omid.library.algorixco.Omid;
import com.iab.omid.library.algorixco.adsession.AdSession;
import com.iab.omid.library.algorixco.adsession.AdSessionConfiguration;
import com.iab.omid.library.algorixco.adsession.AdSessionContext;
import com.iab.omid.library.algorixco.adsession.FriendlyObstructionPurpose;
import com.iab.omid.library.algorixco.adsession.Owner;
import com.iab.omid.library.algorixco.adsession.Partner;

/**
 * Open Measurement session of an HTML ad shown in a web view. The creative's scripts report
 * the impression, so the session only tells the measurement SDK which view shows the ad, what
 * covers it on purpose, and when the show starts and ends.
 */
public final class OmidSession {
    static final String PARTNER_NAME = "Nornelix";
    static final String PARTNER_VERSION = "1.0";

    private final AdSession adSession;

    public OmidSession(Context context, WebView webView) {
        Omid.activate(context.getApplicationContext());
        AdSessionContext sessionContext = AdSessionContext.createHtmlAdSessionContext(
                Partner.createPartner(PARTNER_NAME, PARTNER_VERSION), webView, "");
        AdSessionConfiguration configuration = AdSessionConfiguration.createAdSessionConfiguration(
                Owner.JAVASCRIPT, Owner.NONE, false);
        adSession = AdSession.createAdSession(configuration, sessionContext);
        adSession.registerAdView(webView);
    }

    /** Measured when the ad names a verification script. */
    public static boolean isEnabled(String omidData) {
        return !TextUtils.isEmpty(omidData);
    }

    public void addFriendlyObstruction(View view, FriendlyObstructionPurpose purpose, String reason) {
        adSession.addFriendlyObstruction(view, purpose, reason);
    }

    public void start() {
        adSession.start();
    }

    public void finishSession() {
        adSession.finish();
    }
}
