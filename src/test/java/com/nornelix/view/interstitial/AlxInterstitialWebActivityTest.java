/*
 * Starts AlxBaseInterstitialFullScreenWebActivity through Robolectric and drives it through page
 * loads, clicks, lifecycle changes and main looper time. It covers show, click and close
 * reporting, and the countdown before the close button appears. It also covers the close-extension
 * and invalid-click rules, which apply only once SDK_INIT_TIME is further back than delaySeconds.
 * Click and view trackers are checked against a local TrackingServer, and the measurement session
 * is checked for ads with omidData.
 */
package com.nornelix.view.interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.nornelix.api.AlxInterstitialADListener;
import com.nornelix.entity.AlxExtCloseBean;
import com.nornelix.entity.AlxExtTrackBean;
import com.nornelix.entity.AlxInterstitialUIData;
import com.nornelix.entity.AlxTracker;
import com.nornelix.entity.AlxVideoExtBean;
import com.nornelix.stub.TrackingServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The interstitial as the SDK starts it: its listener in the activity's map under the ad id, then
 * an Intent with the "data", "tracker" and "orientation" extras.
 */
@RunWith(RobolectricTestRunner.class)
public class AlxInterstitialWebActivityTest {
    /**
     * A page with one link; the click tests use the same landing URL.
     */
    private static final String HTML = "<html><head></head><body><a href='https://landing.example/p'>ad</a></body></html>";

    private final List<String> events = new ArrayList<>();
    /**
     * Each callback appends its name to events, so tests compare the exact sequence the activity
     * reported.
     */
    private final AlxInterstitialADListener listener = new AlxInterstitialADListener() {
        @Override
        public void onInterstitialAdShow() {
            events.add("show");
        }

        @Override
        public void onInterstitialAdClicked() {
            events.add("click");
        }

        @Override
        public void onInterstitialAdClose() {
            events.add("close");
        }
    };
    /**
     * Only the tracker test creates a server; tearDown closes it when one exists.
     */
    private TrackingServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.close();
        }
    }

    /**
     * Every ad gets id ad-1 and renderType 1; a null videoExt means no countdown, delay or close
     * rules.
     */
    private static AlxInterstitialUIData uiData(AlxVideoExtBean videoExt) {
        AlxInterstitialUIData data = new AlxInterstitialUIData();
        data.id = "ad-1";
        data.html = HTML;
        data.renderType = 1;
        data.videoExt = videoExt;
        return data;
    }

    private ActivityController<AlxBaseInterstitialFullScreenWebActivity> start(AlxInterstitialUIData data) {
        // The map is static, so the entry stays after a test; each test's put under ad-1 replaces
        // the previous listener.
        AlxBaseInterstitialFullScreenWebActivity.interstitialListeners.put(data.id, listener);
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(context, AlxBaseInterstitialFullScreenWebActivity.class);
        intent.putExtra("data", data);
        intent.putExtra("tracker", new AlxTracker());
        intent.putExtra("orientation", 1);
        // setup() runs the activity through resume, so the page is already loaded when the
        // controller returns.
        return Robolectric.buildActivity(AlxBaseInterstitialFullScreenWebActivity.class, intent).setup();
    }

    /** The page finishing in the ad web view, as WebView reports it to its client. */
    private static void finishPage(AlxBaseInterstitialFullScreenWebActivity activity) {
        // onPageStarted then onPageFinished, the order WebView uses; the show event depends on the
        // finish.
        shadowOf(activity.alxAdWebView).getWebViewClient().onPageStarted(activity.alxAdWebView, null, null);
        shadowOf(activity.alxAdWebView).getWebViewClient().onPageFinished(activity.alxAdWebView, null);
    }

    /** SDK init this long ago, so that the delayed rules apply. */
    private static void initSdk(long agoMs) {
        RuntimeEnvironment.getApplication().getSharedPreferences("ALX-AD", Context.MODE_PRIVATE).edit()
                .putLong("SDK_INIT_TIME", System.currentTimeMillis() - agoMs).commit();
    }

    private static void idle(long ms) {
        // idleFor runs every main looper task due within the given time, which drives countdowns
        // and delayed finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void showsTheHtmlAndReportsShowClickAndClose() {
        AlxBaseInterstitialFullScreenWebActivity activity = start(uiData(null)).get();

        // Without omidData the HTML is loaded unchanged, and without a countdown the close button
        // is visible at once.
        assertEquals(HTML, shadowOf(activity.alxAdWebView).getLastLoadDataWithBaseURL().data);
        assertEquals(View.VISIBLE, activity.closeButton.getVisibility());
        finishPage(activity);
        // A second page finish does not report show again.
        finishPage(activity);
        assertEquals(Collections.singletonList("show"), events);

        // A link in the page is a click: the WebView does not follow it, the landing page opens outside.
        assertTrue(shadowOf(activity.alxAdWebView).getWebViewClient()
                .shouldOverrideUrlLoading(activity.alxAdWebView, "https://landing.example/p"));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://landing.example/p", opened.getDataString());

        // Back is ignored while the ad is shown; only the close button finishes the activity.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.closeButton.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(List.of("show", "click", "close"), events);
    }

    @Test
    public void countdownShowsTheCloseButtonWhenItEnds() {
        AlxVideoExtBean videoExt = new AlxVideoExtBean();
        videoExt.countdownEnabled = 1;
        // A countdown of 2 shows "2" with the close button GONE; each second of looper time lowers
        // it by one, and at zero the text hides and the button appears.
        videoExt.countdown = 2;
        AlxBaseInterstitialFullScreenWebActivity activity = start(uiData(videoExt)).get();

        assertEquals(View.VISIBLE, activity.tvFront.getVisibility());
        assertEquals("2", activity.tvFront.getText().toString());
        assertEquals(View.GONE, activity.closeButton.getVisibility());
        idle(1000);
        assertEquals("1", activity.tvFront.getText().toString());
        idle(1000);
        assertEquals(View.GONE, activity.tvFront.getVisibility());
        assertEquals(View.VISIBLE, activity.closeButton.getVisibility());
    }

    private static AlxVideoExtBean closeRules() {
        AlxExtCloseBean closeExt = new AlxExtCloseBean();
        // scale 1.5 enlarges the close button, position 2 moves it to the top start corner, and
        // clickTimes 3 is the number of clicks needed to close.
        closeExt.scale = 1.5;
        closeExt.position = 2;
        closeExt.clickTimes = 3;
        closeExt.limitConfig = 1.0;
        AlxVideoExtBean videoExt = new AlxVideoExtBean();
        videoExt.delaySwitch = 1;
        videoExt.delaySeconds = 30;
        videoExt.closeExt = closeExt;
        return videoExt;
    }

    @Test
    public void closeRulesApplyOnlyAfterTheDelaySinceInit() {
        initSdk(60_000);
        // The init was 60 s ago, past the 30 s delay, so the close rules apply.
        AlxBaseInterstitialFullScreenWebActivity activity = start(uiData(closeRules())).get();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) activity.closeButton.getLayoutParams();
        FrameLayout.LayoutParams timeParams = (FrameLayout.LayoutParams) activity.tvFront.getLayoutParams();
        float density = activity.getResources().getDisplayMetrics().density;
        // The base size of 32 dp is truncated to pixels and then scaled: at density 1 that gives
        // 32 and then 48.
        assertEquals((int) ((int) (32 * density) * 1.5), params.width);
        // With the button at START|TOP, the countdown text moves to END|TOP.
        assertEquals(Gravity.START | Gravity.TOP, params.gravity);
        assertEquals(Gravity.END | Gravity.TOP, timeParams.gravity);
        // The first two clicks do not finish; the third does.
        activity.closeButton.performClick();
        activity.closeButton.performClick();
        assertFalse(activity.isFinishing());
        activity.closeButton.performClick();
        assertTrue(activity.isFinishing());

        // Within the delay the first click closes and the button keeps its size.
        initSdk(10_000);
        // An init only 10 s ago is within the delay, so the button keeps its 32 dp width and one
        // click closes.
        AlxBaseInterstitialFullScreenWebActivity early = start(uiData(closeRules())).get();
        assertEquals((int) (32 * density), early.closeButton.getLayoutParams().width);
        early.closeButton.performClick();
        assertTrue(early.isFinishing());
    }

    @Test
    public void sampledClickAfterTheDelayClosesInsteadOfOpening() {
        initSdk(60_000);
        AlxVideoExtBean videoExt = new AlxVideoExtBean();
        videoExt.delaySwitch = 1;
        videoExt.delaySeconds = 30;
        videoExt.clkInvalidSwitch = 1;
        // A rate of 1.0 samples every click.
        videoExt.clkInvalidRate = 1.0;
        AlxBaseInterstitialFullScreenWebActivity activity = start(uiData(videoExt)).get();
        // The sampled click closes the activity without opening the landing page and reports only
        // "close", not "click".
        activity.alxAdWebView.callback.onClick("https://landing.example/p");
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(List.of("close"), events);

        // With the switch off the same click opens.
        videoExt.clkInvalidSwitch = 0;
        // A new activity with clkInvalidSwitch 0 opens the landing page and stays open.
        AlxBaseInterstitialFullScreenWebActivity normal = start(uiData(videoExt)).get();
        normal.alxAdWebView.callback.onClick("https://landing.example/p");
        assertFalse(normal.isFinishing());
        assertNotNull(shadowOf(normal).getNextStartedActivity());
    }

    @Test
    public void clickFiresItsTrackersAndTheViewTimeOnReturn() throws Exception {
        // The server listens on loopback, and url() builds absolute URLs to it whose paths
        // nextRequest returns.
        server = new TrackingServer("127.0.0.1");
        AlxVideoExtBean videoExt = new AlxVideoExtBean();
        videoExt.trackExt = new AlxExtTrackBean();
        // {VIEW_TIME} is replaced with a number, expected to be nonzero after the 20 ms sleep
        // between stop and restart.
        videoExt.trackExt.urls = List.of(server.url("/view?t={VIEW_TIME}"));
        AlxInterstitialUIData data = uiData(videoExt);
        // clickInfo URLs are requested when the ad is clicked.
        data.clickInfo = List.of(server.url("/click"));
        ActivityController<AlxBaseInterstitialFullScreenWebActivity> controller = start(data);
        // Leaving and coming back without a click tracks nothing.
        controller.pause().stop().restart().start().resume();
        assertNull(server.nextRequest(300));

        // The click sends /click to the server.
        controller.get().alxAdWebView.callback.onClick("https://landing.example/p");
        assertEquals("/click", server.nextRequest(5000));
        controller.pause().stop();
        Thread.sleep(20);
        controller.restart().start().resume();
        String viewTime = server.nextRequest(5000);
        // The path must be /view?t= followed by digits and must not be t=0, so the macro is filled
        // with a measured value.
        assertTrue(viewTime, viewTime.matches("/view\\?t=\\d+") && !viewTime.equals("/view?t=0"));
        // Tracking stays armed for the next return.
        controller.pause().stop().restart().start().resume();
        // A further leave and return, with no new click, sends the view tracker again.
        assertTrue(server.nextRequest(5000).startsWith("/view?t="));
    }

    @Test
    public void measuredAdStartsItsSessionAndFinishesAfterIt() {
        AlxInterstitialUIData data = uiData(null);
        // With omidData set, a script tag for that URL is placed at the start of head before the
        // page loads.
        data.omidData = "https://verify.example/v.js";
        AlxBaseInterstitialFullScreenWebActivity activity = start(data).get();
        String loaded = shadowOf(activity.alxAdWebView).getLastLoadDataWithBaseURL().data;
        assertTrue(loaded, loaded.startsWith("<html><head><script src=\"https://verify.example/v.js\"></script>"));
        finishPage(activity);
        assertNotNull(activity.helper);

        // mraid.close() from the creative: the close callback at once, the activity after the session ends.
        activity.alxAdWebView.mraidAdController.close();
        idle(0);
        assertEquals(List.of("show", "close"), events);
        assertFalse(activity.isFinishing());
        idle(1100);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aSecondPageFinishKeepsTheRunningSession() {
        AlxInterstitialUIData data = uiData(null);
        data.omidData = "https://verify.example/v.js";
        AlxBaseInterstitialFullScreenWebActivity activity = start(data).get();
        finishPage(activity);
        // A second page finish keeps the same helper instance rather than starting a new session.
        Object session = activity.helper;
        assertNotNull(session);
        finishPage(activity);
        assertSame(session, activity.helper);
    }
}
