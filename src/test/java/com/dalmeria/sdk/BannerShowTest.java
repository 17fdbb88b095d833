/*
 * Tests showing a banner. The first test sets a config that lets IMPRESSION reports through and
 * turns on revenue reporting with the AppMetrica flag. It builds a banner whose bid floor and
 * impression tracker are set, puts its container in an activity and calls onDisplayed. Then it
 * waits until the web view has loaded and the impression event is logged. It checks the markup and
 * base URL given to the web view, the tracker and report requests, and the revenue sent to
 * AppMetrica. The second test shows that an expired banner gives no container and reports EXPIRED
 * to its listener.
 */
package com.dalmeria.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.dalmeria.sdk.banner.BannerAd;
import com.dalmeria.sdk.bid.AdFormat2;
import com.dalmeria.sdk.bid.AdRequest2;
import com.dalmeria.sdk.bid.ReportType;
import com.dalmeria.sdk.bid.ReportingConfig;
import com.dalmeria.sdk.bid.SdkConfig;
import com.dalmeria.sdk.bid.Tracker;
import com.dalmeria.sdk.common.FeatureFlags;
import com.dalmeria.sdk.message.ReportFilterSet;
import com.dalmeria.sdk.proto.AdConfig;
import com.dalmeria.sdk.proto.ReportRequest;
import com.dalmeria.stub.StandInServer;

import io.appmetrica.analytics.AppMetrica;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/**
 * A loaded banner is shown: its view holds a web view with the markup, and once it is on screen
 * the impression is counted, reported and told to the page.
 */
@RunWith(RobolectricTestRunner.class)
public class BannerShowTest {
    private StandInServer server;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void theShownBannerCountsItsImpression() throws Exception {
        server = new StandInServer(Collections.emptyMap());
        Sdk sdk = new Sdk(server);
        SdkConfig config = new SdkConfig();
        config.adConfig = new AdConfig();
        config.adConfig.reportFilters = new ReportFilterSet();
        // With IMPRESSION in the filter codes, the test expects exactly one /report request, typed
        // IMPRESSION.
        config.adConfig.reportFilters.codes = Collections.singletonList(ReportType.IMPRESSION.code);
        config.reporting = new ReportingConfig();
        // Revenue mode 1 together with the appMetricaReady flag below leads to the revenue entry
        // that the test reads from AppMetrica.
        config.reporting.revenueMode = 1;
        sdk.config.config = config;
        FeatureFlags.appMetricaReady.set(true);
        AdRequest2 data = Sdk.bannerAnswer("<html><body>banner</body></html>").extra;
        // The bid floor of 0.5 is the revenue expected in AppMetrica's last entry.
        data.bidFloor = 0.5f;
        Tracker impression = new Tracker();
        impression.url = server.url("/imp");
        data.impTrackers = Collections.singletonList(impression);
        com.dalmeria.sdk.load.AdBaseParams params = sdk.params("banner-1", AdFormat2.BANNER);
        // The params carry this Sdk's config, so the ad sees the filters and revenue mode set
        // above.
        params.config = sdk.config;
        BannerAd ad = new BannerAd(sdk.context, params, data, sdk.trackers, sdk.queue, sdk.reporter, System.currentTimeMillis());

        Activity activity = Robolectric.setupActivity(Activity.class);
        FrameLayout container = ad.getAdContainer();
        // The container is attached to a window before onDisplayed, so the view is on screen when
        // the impression is counted.
        activity.setContentView(container);
        ad.onDisplayed();
        Sdk.await(() -> ad.viewHolder.loaded && ad.eventLog.hasEvent("ad_impression"));

        WebView webView = ad.viewHolder.webView;
        assertEquals("<html><body>banner</body></html>", shadowOf(webView).getLastLoadDataWithBaseURL().data);
        assertEquals("https://mraid.adhost.example", shadowOf(webView).getLastLoadDataWithBaseURL().baseUrl);
        Sdk.await(() -> server.requestsTo("/imp").size() == 1 && server.requestsTo("/report").size() == 1);
        assertEquals(ReportType.IMPRESSION.code, ReportRequest.parser().parseFrom(server.requestsTo("/report").get(0).body).type);
        // Reads the last entry, so revenue recorded earlier in the process does not affect the
        // check.
        assertEquals(0.5, AppMetrica.reportedAdRevenue.get(AppMetrica.reportedAdRevenue.size() - 1).adRevenue.doubleValue(), 0);
        assertTrue(ad.viewHolder.impressionSent);
    }

    @Test
    public void anExpiredBannerGivesNoView() {
        try {
            // The server's constructor throws a checked exception and this method declares none,
            // so it is rethrown as an assertion error.
            server = new StandInServer(Collections.emptyMap());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        Sdk sdk = new Sdk(server);
        AdRequest2 data = Sdk.bannerAnswer("<html/>").extra;
        // A lifetime of 1000 ms against a creation time 5000 ms ago makes the ad expired before it
        // is shown.
        data.count = 1000;
        BannerAd ad = new BannerAd(sdk.context, sdk.params("banner-1", AdFormat2.BANNER), data, sdk.trackers, sdk.queue,
                sdk.reporter, System.currentTimeMillis() - 5000);
        // A one-element array lets the anonymous listener store the error it receives.
        AdError[] failure = {null};
        ad.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdDisplayFailed(AdError error) {
                failure[0] = error;
            }
        });
        // The expired ad returns no container and reports EXPIRED through onAdDisplayFailed within
        // the same call.
        assertNull(ad.getAdContainer());
        assertEquals(AdError.EXPIRED, failure[0]);
    }
}
