/*
 * Tests the end card scenes of the default flow inside an AdActivity built by Robolectric. setUp
 * wires the flow to the activity and to broadcast id 41, and events collects what the dispatcher
 * sends. showEndCard stores an ad under show_ad, navigates to endcard1_display (the router that
 * picks one of three card components) and drains pending work with TestAds.idle. The activity's
 * lifecycleListener shows which card took over, and the container's first child is that card's
 * view.
 */
package com.vallania.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.vallania.cdn.CdnStandIn;
import com.vallania.sdk.base.common.download.FileDownloadManager;
import com.vallania.sdk.base.common.view.AdViewController;
import com.vallania.sdk.flow.ComponentEventDispatcher;
import com.vallania.sdk.flow.components.AdActivity;
import com.vallania.sdk.flow.components.EndCardBannerComponent;
import com.vallania.sdk.flow.components.EndCardComponent2;
import com.vallania.sdk.flow.components.EndCardNativeComponent;
import com.vallania.sdk.flow.context.ComponentContext;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The end card scenes of the default flow, in the ad's activity. */
@RunWith(RobolectricTestRunner.class)
public class EndCardComponentTest {

    private final TestAds.Events events = new TestAds.Events();
    private AdActivity activity;
    private ComponentContext flow;

    @Before
    public void setUp() throws Exception {
        VallaniaSdk.init(RuntimeEnvironment.getApplication());
        // The intent extra and the flow's broadcast_id carry the same value, 41.
        activity = Robolectric.buildActivity(AdActivity.class, new Intent().putExtra("broadcastIdentifier", 41L)).setup().get();
        flow = new ComponentContext(VallaniaSdk.defaultFlow(activity), new ComponentEventDispatcher(events));
        flow.put("activity", activity);
        flow.put("broadcast_id", 41L);
    }

    private void showEndCard(JSONObject ad) {
        flow.put("show_ad", TestAds.ad(ad));
        flow.navigate("endcard1_display");
        TestAds.idle();
    }

    @Test
    public void theRouterPicksTheCardThatCanShow() throws Exception {
        // With no cached image and no loaded web view, the router picks EndCardComponent2.
        showEndCard(TestAds.video("v1", "reward", "https://cdn.example/v.mp4"));
        assertTrue("no image: the icon card", activity.lifecycleListener instanceof EndCardComponent2);

        // A loaded end card web view is shown as it is.
        AdViewController loaded = new AdViewController(activity, (com.vallania.sdk.base.common.banner.WebViewComponentListener) null);
        loaded.load("<p>card</p>", false);
        // Marking the controller as ready is what lets the router treat this web view as loaded.
        loaded.controller.readyNotified = true;
        flow.put("view_control", loaded);
        activity.endCardShown = false;
        showEndCard(TestAds.video("v2", "reward", "https://cdn.example/v.mp4"));
        assertTrue(activity.lifecycleListener instanceof EndCardBannerComponent);
        // The banner card shows the given web view itself, as the container's first child.
        assertSame(loaded.getWebView(), activity.container.getChildAt(0));

        // A cached image gets the big image card.
        try (CdnStandIn cdn = CdnStandIn.start(Map.of("/card.png", CdnStandIn.Answer.file("image/png", new byte[]{1, 2, 3})))) {
            CountDownLatch cached = new CountDownLatch(1);
            // The latch is released on completion whatever the result, so the download has ended
            // before the card is routed.
            FileDownloadManager.downloadFile(cdn.url("/card.png"), (file, error) -> cached.countDown());
            assertTrue(cached.await(10, TimeUnit.SECONDS));
            // view_control is cleared so the web view loaded in the previous step cannot be chosen
            // again.
            flow.put("view_control", null);
            JSONObject ad = TestAds.video("v3", "reward", "https://cdn.example/v.mp4");
            ad.getJSONObject("json_body").put("image_url", cdn.url("/card.png"));
            flow.put("show_ad", TestAds.ad(ad));
            flow.navigate("endcard1_display");
            // Polls for up to about 2 seconds, because picking the image card may finish off the
            // main thread.
            for (int i = 0; i < 100 && !(activity.lifecycleListener instanceof EndCardNativeComponent); i++) {
                Thread.sleep(20);
                TestAds.idle();
            }
            assertTrue(activity.lifecycleListener instanceof EndCardNativeComponent);
        }
    }

    @Test
    public void theImageCardClosesAfterItsCountdownAndItsButtonClicks() throws Exception {
        flow.put("show_ad", TestAds.ad(TestAds.video("v4", "interstitial-video", "https://cdn.example/v.mp4")));
        // Navigates straight to endcard1_native, bypassing the router.
        flow.navigate("endcard1_native");
        TestAds.idle();
        View card = activity.container.getChildAt(0);
        assertEquals("Pizza Words", ((TextView) card.findViewById(R.id.title)).getText().toString());
        View close = card.findViewById(R.id.ad_close);
        // The close button stays hidden until 3000 ms of countdown have passed, and onEndCardShow
        // has fired exactly once by then.
        assertEquals(View.GONE, close.getVisibility());
        TestAds.advance(3000);
        assertEquals(View.VISIBLE, close.getVisibility());
        assertEquals(1, events.count("onEndCardShow"));

        // One CTA click dispatches adClick, records a click track for the ad and starts the
        // advertiser's URL.
        card.findViewById(R.id.ctaView).performClick();
        assertEquals(1, events.count("adClick"));
        assertTrue("the click went to the advertiser", TestAds.tracked("v4").contains("click"));
        assertEquals("https://advertiser.example/card", org.robolectric.Shadows.shadowOf(activity.getApplication())
                .getNextStartedActivity().getDataString());

        close.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theIconCardClicksOnItsAreaAndBacksOutOnlyWhenClosable() throws Exception {
        flow.put("show_ad", TestAds.ad(TestAds.video("v5", "reward", "https://cdn.example/v.mp4")));
        // endcard2_display shows the icon card directly.
        flow.navigate("endcard2_display");
        TestAds.idle();
        View card = activity.container.getChildAt(0);
        card.findViewById(R.id.fra_container).performClick();
        assertEquals(1, events.count("adClick"));
        // Back is ignored before the countdown ends; after 3000 ms the same press finishes the
        // activity.
        activity.onBackPressed();
        assertTrue(!activity.isFinishing());
        TestAds.advance(3000);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
