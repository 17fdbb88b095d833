/*
 * Exercises the user actions on two creatives: the HTML interstitial in AdActivity and the video
 * banner inside a BannerAd. The interstitial test reaches the template's click callback through
 * the AdViewController stored under "view_control". It also checks that back is refused until the
 * ad's countdown of 2 seconds, set by TestAds.json, has passed. The banner test drives the
 * close-reason panel: back hides it, and picking a reason shows the closed view and fires one
 * close event.
 */
package com.vallania.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.maticoo.sdk.ad.banner.BannerAd;
import com.vallania.sdk.base.common.view.AdViewController;
import com.vallania.sdk.flow.components.AdActivity;
import com.vallania.sdk.flow.context.ComponentContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The HTML interstitial and the video banner: their clicks and their close. */
@RunWith(RobolectricTestRunner.class)
public class TemplateBannerComponentTest {

    private final TestAds.Events events = new TestAds.Events();

    @Before
    public void setUp() {
        VallaniaSdk.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void theInterstitialOpensClicksAndClosesAfterItsCountdown() throws Exception {
        ComponentContext flow = VallaniaSdk.show(TestAds.ad(TestAds.json("h1", "interstitial-banner")
                .put("adm", "<a href='https://advertiser.example/h'>go</a>")), null, events);
        AdActivity activity = TestAds.startedAdActivity().get();
        AdViewController adView = (AdViewController) flow.get("view_control");

        // Invoking the component listener directly supplies the click with its URL; one adClick
        // event and a started activity whose data is that URL must follow.
        adView.controller.componentListener.onTemplateClick("https://advertiser.example/h");
        assertEquals(1, events.count("adClick"));
        assertEquals("https://advertiser.example/h", shadowOf(activity.getApplication()).getNextStartedActivity().getDataString());

        // At time zero the 2-second countdown is still running, so back must leave the activity
        // open.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        // 2100 ms passes the 2000 ms countdown with a margin, so the second back press finishes
        // the activity.
        TestAds.advance(2100);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theVideoBannerClosesThroughItsReasons() throws Exception {
        String media = "https://cdn.example/b.mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(media), new ShadowMediaPlayer.MediaInfo(8000, 0));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BannerAd bannerAd = new BannerAd(host);
        host.setContentView(bannerAd);
        VallaniaSdk.show(TestAds.ad(TestAds.video("b1", "banner-video", media)), bannerAd, events);
        TestAds.idle();
        ViewGroup banner = (ViewGroup) bannerAd.getChildAt(0);

        // The close button opens the reason panel rather than closing the banner at once.
        banner.findViewById(R.id.banner_close).performClick();
        assertEquals(View.VISIBLE, banner.findViewById(R.id.closeReasonView).getVisibility());
        // The panel's back button only hides the panel; the banner stays and no close event is
        // counted yet.
        banner.findViewById(R.id.iv_close_reason_back).performClick();
        assertEquals(View.GONE, banner.findViewById(R.id.closeReasonView).getVisibility());
        banner.findViewById(R.id.banner_close).performClick();
        // The panel is reopened first, because the reason views are only reached through it;
        // choosing one shows the closed view and counts exactly one onAdClose.
        banner.findViewById(R.id.tv_close_not_interested).performClick();
        assertEquals(View.VISIBLE, banner.findViewById(R.id.bannerClosedView).getVisibility());
        assertEquals(1, events.count("onAdClose"));
    }
}
