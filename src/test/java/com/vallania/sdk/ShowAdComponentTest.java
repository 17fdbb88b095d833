/*
 * Checks the two ways a shown ad reaches the screen once the SDK is initialised against the
 * Robolectric application. With no banner view, the flow records an intent for AdActivity, and the
 * test builds that activity from the intent. It then checks the creative and what the shared
 * ComponentContext holds before and after the screen is destroyed. With a BannerAd already set as
 * a host activity's content, the video creative is drawn inside that view instead. Results are
 * read back through ComponentContext keys and the recording Events listener.
 */
package com.vallania.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;

import com.maticoo.sdk.ad.banner.BannerAd;
import com.vallania.sdk.base.common.mraid.MraidWebView;
import com.vallania.sdk.base.common.video.view.VideoPlayerView;
import com.vallania.sdk.flow.api.OMSDKApiProvider;
import com.vallania.sdk.flow.components.AdActivity;
import com.vallania.sdk.flow.components.TemplateBannerComponent;
import com.vallania.sdk.flow.context.ComponentContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The part's start, as the README shows it: the app starts the SDK and shows an ad through its
 * scene flow. A full-screen ad opens the AdActivity; a banner draws into the app's BannerAd.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowAdComponentTest {

    /**
     * JUnit makes a new test instance for each test method, so each test starts with empty event
     * counts.
     */
    private final TestAds.Events events = new TestAds.Events();

    @Before
    public void setUp() {
        // Runs before each test so that show always finds an initialised SDK bound to the
        // Robolectric application.
        VallaniaSdk.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void aFullscreenAdOpensTheAdActivityAndReleasesOnClose() throws Exception {
        // Null in place of a BannerAd is what makes this ad take the activity path checked on the
        // next lines.
        ComponentContext flow = VallaniaSdk.show(TestAds.ad(TestAds.json("ad-1", "interstitial-banner")
                .put("adm", "<html><body>Pizza Words</body></html>")), null, events);

        // peekNextStartedActivity leaves the intent queued, because TestAds.startedAdActivity
        // takes it with getNextStartedActivity afterwards.
        Intent started = shadowOf((Application) RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals(AdActivity.class.getName(), started.getComponent().getClassName());
        // The flow's broadcast id must travel as the intent extra; the -1 default only appears if
        // the extra is missing, and then the comparison fails.
        assertEquals(flow.get("broadcast_id"), started.getLongExtra("broadcastIdentifier", -1));

        ActivityController<AdActivity> screen = TestAds.startedAdActivity();
        AdActivity activity = screen.get();
        // The activity must have put itself into the flow under "activity" by the time setup and
        // idle finish.
        assertSame(activity, flow.get("activity"));
        assertTrue(activity.lifecycleListener instanceof TemplateBannerComponent);
        ViewGroup creative = (ViewGroup) activity.container.getChildAt(0);
        assertTrue(creative.getChildAt(0) instanceof MraidWebView);
        // Kept in a local so its finished flag can still be read after the close has cleared the
        // flow's entries.
        OMSDKApiProvider om = (OMSDKApiProvider) flow.get("om_sdk");

        // Ends the activity's lifecycle; the idle that follows runs the main-looper work posted by
        // the close before anything is asserted.
        screen.pause().stop().destroy();
        TestAds.idle();
        assertEquals(1, events.count("onAdClose"));
        assertNull(flow.get("activity"));
        assertNull(flow.get("view_control"));
        assertTrue(om.finished);
    }

    @Test
    public void aVideoBannerPlaysInTheBannerAd() throws Exception {
        String media = "https://cdn.example/banner.mp4";
        // Robolectric's media player only prepares sources that have registered info, so the URL
        // gets an 8000 ms clip before show uses it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(media), new ShadowMediaPlayer.MediaInfo(8000, 0));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BannerAd bannerAd = new BannerAd(host);
        // The BannerAd is attached to a live activity's content, so the banner has a view
        // hierarchy to draw into.
        host.setContentView(bannerAd);

        ComponentContext flow = VallaniaSdk.show(TestAds.ad(TestAds.video("ad-2", "banner-video", media)), bannerAd, events);
        // Lets posted work run so the banner layout and the video player exist before the lookups
        // below.
        TestAds.idle();

        ViewGroup banner = (ViewGroup) bannerAd.getChildAt(0);
        assertEquals(R.id.rela_main, banner.getId());
        ViewGroup video = banner.findViewById(R.id.banner_video_container);
        assertTrue(video.getChildAt(0) instanceof VideoPlayerView);
        // The first OM SDK event recorded for the video must be "init".
        assertEquals("init", ((OMSDKApiProvider) flow.get("om_sdk")).events.get(0));
    }
}
