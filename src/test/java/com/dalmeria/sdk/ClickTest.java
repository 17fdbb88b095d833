/*
 * Tests how taps on a bound view become clicks. It builds a VideoInterstitialAd with one click
 * tracker and a config whose filter lets CLICK reports through. TouchBinder binds touches on a
 * laid-out target to the ad, and the test taps twice. The test expects two CLICK reports, one
 * click event, one click tracker request and one onAdClicked, so only the first tap reaches the
 * tracker, the event and the app.
 */
package com.dalmeria.sdk;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.dalmeria.sdk.bid.AdFormat2;
import com.dalmeria.sdk.bid.AdRequest2;
import com.dalmeria.sdk.bid.EventRequest;
import com.dalmeria.sdk.bid.EventType;
import com.dalmeria.sdk.bid.ReportType;
import com.dalmeria.sdk.bid.SdkConfig;
import com.dalmeria.sdk.bid.Tracker;
import com.dalmeria.sdk.interstitial.VideoInterstitialAd;
import com.dalmeria.sdk.message.ReportFilterSet;
import com.dalmeria.sdk.proto.AdConfig;
import com.dalmeria.sdk.proto.ReportRequest;
import com.dalmeria.sdk.render.TouchBinder;
import com.dalmeria.stub.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/**
 * A tap on a bound view is a click: the click trackers and the click event go out on the first one,
 * a CLICK report on each, and the app hears of it once.
 */
@RunWith(RobolectricTestRunner.class)
public class ClickTest {
    private StandInServer server;

    @After
    public void stop() {
        server.stop();
    }

    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // An ACTION_DOWN followed by an ACTION_UP 50 ms later at the same point makes one tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void tapsBecomeClicks() throws Exception {
        server = new StandInServer(Collections.emptyMap());
        Sdk sdk = new Sdk(server);
        SdkConfig config = new SdkConfig();
        config.adConfig = new AdConfig();
        config.adConfig.reportFilters = new ReportFilterSet();
        config.adConfig.reportFilters.codes = Collections.singletonList(ReportType.CLICK.code);
        sdk.config.config = config;
        AdRequest2 data = new AdRequest2();
        data.adType = AdFormat2.INSTL.getNumber();
        // The ad must not expire during the test; one hour is ample.
        data.count = 3600000;
        Tracker click = new Tracker();
        click.url = server.url("/click");
        data.clickTrackers = Collections.singletonList(click);
        VideoInterstitialAd ad = new VideoInterstitialAd(sdk.context, sdk.params("p", AdFormat2.INSTL), data, sdk.trackers,
                sdk.queue, sdk.reporter, System.currentTimeMillis(), sdk.media);
        int[] clicks = {0};
        ad.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClicked() {
                clicks[0]++;
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdDisplayFailed(AdError error) {
            }
        });
        FrameLayout anchor = new FrameLayout(sdk.context);
        View target = new View(sdk.context);
        anchor.addView(target, new FrameLayout.LayoutParams(200, 100));
        // Both views are laid out to 200 × 100, so the tap points fall inside their bounds and the
        // touches are delivered.
        anchor.layout(0, 0, 200, 100);
        target.layout(0, 0, 200, 100);
        TouchBinder.bindTouch(anchor, target, 2, ad, 1);

        tap(target, 20, 30);
        // The second tap, at another point, still gives a CLICK report, but no second tracker
        // request, event or listener call.
        tap(target, 40, 50);

        // The test waits for both reports and the event first, then reads the tracker count and
        // the listener count.
        Sdk.await(() -> server.requestsTo("/report").size() == 2 && server.requestsTo("/event").size() == 1);
        assertEquals(1, server.requestsTo("/click").size());
        assertEquals(1, clicks[0]);
        assertEquals(ReportType.CLICK.code, ReportRequest.parser().parseFrom(server.requestsTo("/report").get(0).body).type);
        assertEquals(EventType.CLICK.getNumber(), EventRequest.parser().parseFrom(server.requestsTo("/event").get(0).body).eventType);
    }
}
