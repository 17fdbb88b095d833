/*
 * Plays full-screen video ads in AdActivity, using a media file registered for the shadow player.
 * The reward test advances the main looper in steps. Back is refused at the start, and after just
 * over the 3-second reward time the reward is paid once and the close button shows. Once the
 * clip's end is passed, the video completes and the activity's lifecycle listener becomes the end
 * card component. The second test fires the player's first-frame callback and then the web view
 * client's page-finished callback by hand. It then checks the end card load events recorded in
 * TrackManager.
 */
package com.vallania.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.vallania.sdk.base.common.mraid.MraidWebViewClient;
import com.vallania.sdk.base.common.video.view.VideoPlayerView;
import com.vallania.sdk.base.common.view.AdViewController;
import com.vallania.sdk.flow.components.AdActivity;
import com.vallania.sdk.flow.components.EndCardComponent2;
import com.vallania.sdk.flow.components.TemplatePlayComponent;
import com.vallania.sdk.flow.context.ComponentContext;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.List;

/** A full-screen video in the ad activity: countdowns, the reward, the end card after it. */
@RunWith(RobolectricTestRunner.class)
public class TemplatePlayComponentTest {

    private static final String MEDIA = "https://cdn.example/reward.mp4";
    private final TestAds.Events events = new TestAds.Events();

    @Before
    public void setUp() {
        VallaniaSdk.init(RuntimeEnvironment.getApplication());
        // Both tests play MEDIA, so it is registered here; this 5000 ms, not the JSON's
        // video_duration of 10, sets when playback ends: 3100 + 3000 = 6100 ms passes it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MEDIA), new ShadowMediaPlayer.MediaInfo(5000, 0));
    }

    @Test
    public void aRewardVideoPaysOnceThenShowsItsEndCard() throws Exception {
        ComponentContext flow = VallaniaSdk.show(TestAds.ad(TestAds.video("r1", "reward", MEDIA)), null, events);
        AdActivity activity = TestAds.startedAdActivity().get();
        assertTrue(activity.lifecycleListener instanceof TemplatePlayComponent);
        View screen = activity.container.getChildAt(0);
        assertTrue(((android.view.ViewGroup) screen.findViewById(R.id.container_video_view)).getChildAt(0) instanceof VideoPlayerView);
        View close = screen.findViewById(R.id.ad_close);
        // The close button stays hidden until the reward time has passed.
        assertEquals(View.GONE, close.getVisibility());

        activity.onBackPressed();
        assertTrue("back waits for the countdown", !activity.isFinishing());
        // 3100 ms passes the reward_time of 3 seconds set by TestAds.video, with a 100 ms margin.
        TestAds.advance(3100);
        assertEquals(1, events.count("adReward"));
        assertEquals(Boolean.TRUE, flow.get("reward_available"));
        assertEquals(View.VISIBLE, close.getVisibility());
        // The reward time text must be filled in once the countdown has run.
        assertTrue(((TextView) screen.findViewById(R.id.tvRewardTime)).getText().length() > 0);

        // A total of 6100 ms passes the 5000 ms clip, so completion fires, but the reward count
        // must stay at 1.
        TestAds.advance(3000);
        assertEquals(1, events.count("onVideoComplete"));
        assertEquals("the end of the video pays no second reward", 1, events.count("adReward"));
        // On completion the activity's lifecycle listener is replaced by the end card component.
        assertTrue(activity.lifecycleListener instanceof EndCardComponent2);
        assertTrue(TestAds.tracked("r1").contains("video_start"));
        assertTrue(TestAds.tracked("r1").contains("reward"));
    }

    @Test
    public void theFirstFrameLoadsTheWebEndCardAndItsLoadIsTracked() throws Exception {
        JSONObject ad = TestAds.video("r2", "interstitial-video", MEDIA);
        // Gives the companion a template URL and the mraid and type settings, so the end card is
        // loaded as a web page in an AdViewController.
        ad.getJSONObject("video").getJSONObject("companion").put("end_card_template_url", "https://cdn.example/card.html")
                .put("end_card_mraid", 1).put("end_card_type", 2);
        ComponentContext flow = VallaniaSdk.show(TestAds.ad(ad), null, events);
        TestAds.startedAdActivity();
        VideoPlayerView player = (VideoPlayerView) flow.get("video_player");
        // Calling the first-frame listener by hand starts what the test name ties to the first
        // frame: the show event and the end card load.
        player.firstFrameListener.onFirstFrame(player);
        TestAds.idle();
        assertEquals(1, events.count("onAdShow"));
        AdViewController endCard = (AdViewController) flow.get("view_control");
        MraidWebViewClient client = (MraidWebViewClient) endCard.getWebView().getWebViewClient();
        // Calling onPageFinished by hand completes the load, and the web_page_finished and
        // endcard_load_success events and isWebViewShown depend on it.
        client.onPageFinished(endCard.getWebView(), "https://cdn.example/card.html");
        List<String> names = TestAds.tracked("r2");
        assertTrue(names.contains("endcard_load_start"));
        assertTrue(names.contains("web_load_start"));
        assertTrue(names.contains("web_page_finished"));
        assertTrue(names.contains("endcard_load_success"));
        assertTrue(endCard.isWebViewShown());
    }
}
