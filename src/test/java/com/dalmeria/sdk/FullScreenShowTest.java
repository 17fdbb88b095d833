package com.dalmeria.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalmeria.sdk.bid.AdFormat2;
import com.dalmeria.sdk.bid.AdRequest2;
import com.dalmeria.sdk.bid.AdResponse2;
import com.dalmeria.sdk.bid.App;
import com.dalmeria.sdk.bid.ImpType;
import com.dalmeria.sdk.feedback.VideoControllerImpl;
import com.dalmeria.sdk.interstitial.BannerInterstitialAd;
import com.dalmeria.sdk.interstitial.BannerInterstitialView;
import com.dalmeria.sdk.interstitial.InterstitialAdLoader;
import com.dalmeria.sdk.interstitial.VideoInterstitialAd;
import com.dalmeria.sdk.interstitial.VideoInterstitialView;
import com.dalmeria.sdk.launch.AdDialogActivity;
import com.dalmeria.sdk.launch.AdHostActivity;
import com.dalmeria.sdk.publish.R;
import com.dalmeria.sdk.reward.RewardRetainDialog;
import com.dalmeria.sdk.reward.RewardVideoAdImpl;
import com.dalmeria.sdk.reward.RewardVideoLoader;
import com.dalmeria.sdk.reward.RewardVideoView;
import com.dalmeria.stub.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Full-screen ads are shown in the host activity: the HTML ad in its web view, the video with its
 * player, end card and close countdown, and the rewarded video with its reward and retain dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class FullScreenShowTest {
    private final Map<String, AdResponse2> ads = new HashMap<>();
    /**
     * Callback names in arrival order; tests compare the whole list, so both missing and extra
     * events fail them.
     */
    private final List<String> events = new ArrayList<>();
    private StandInServer server;
    private Sdk sdk;
    private Activity app;

    @Before
    public void start() throws Exception {
        server = new StandInServer(ads, Sdk.standInTls());
        server.files.put("/video.mp4", FullScreenLoadTest.VIDEO);
        sdk = new Sdk(server);
        // The show calls start from this activity, so its shadow holds the intents the tests pick
        // up.
        app = Robolectric.setupActivity(Activity.class);
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Each callback appends one word; a display failure appends its error code, as in "failed
     * 20045".
     */
    private final RewardAdListener listener = new RewardAdListener() {
        @Override
        public void onAdOpened() {
            events.add("opened");
        }

        @Override
        public void onAdClicked() {
            events.add("clicked");
        }

        @Override
        public void onAdClosed() {
            events.add("closed");
        }

        @Override
        public void onAdDisplayFailed(AdError error) {
            events.add("failed " + error.code);
        }

        @Override
        public void onVideoCompleted() {
            events.add("completed");
        }

        @Override
        public void onRewarded() {
            events.add("rewarded");
        }
    };

    /**
     * The host activity the ad's show started, created and resumed.
     */
    private ActivityController<? extends AdHostActivity> hostStarted(Class<? extends AdHostActivity> type) {
        // Takes the next intent recorded by Robolectric, so each started screen is taken once; if
        // nothing was started, started is null and getComponent throws.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        // setup() runs the activity through create, start and resume, which is where the delegate
        // view is built.
        return Robolectric.buildActivity(type, started).setup();
    }

    /**
     * A host whose inflaters, its own and its application's, fail on the SDK's full-screen layouts.
     */
    public static class BrokenHost extends AdHostActivity {
        @Override
        public Object getSystemService(String name) {
            // Services other than the layout inflater come from the normal activity.
            if (!LAYOUT_INFLATER_SERVICE.equals(name)) {
                return super.getSystemService(name);
            }
            LayoutInflater real = (LayoutInflater) super.getSystemService(name);
            return new LayoutInflater(this) {
                @Override
                public LayoutInflater cloneInContext(Context context) {
                    // Returns the same wrapper, so an inflater cloned for another context fails in
                    // the same way.
                    return this;
                }

                @Override
                public View inflate(int id, ViewGroup root, boolean attach) {
                    // Only the retain dialog and interstitial layouts fail; any other layout
                    // inflates through the real inflater, so the rest of the host still works.
                    if (id == R.layout.dalmeria_ad_dialog_reward_retain || id == R.layout.dalmeria_ad_activity_interstitial) {
                        throw new InflateException("test");
                    }
                    return real.inflate(id, root, attach);
                }
            };
        }

        @Override
        public Context getApplicationContext() {
            return this; // so the fallback inflation fails too
        }
    }

    /**
     * The screen the ad's show started, run in a {@link BrokenHost}.
     */
    private ActivityController<BrokenHost> brokenHostStarted() {
        // Runs the started intent in BrokenHost whatever component it names, and does not check
        // the class as hostStarted does.
        return Robolectric.buildActivity(BrokenHost.class, shadowOf(app).getNextStartedActivity()).setup();
    }

    @Test
    public void htmlInterstitial() {
        AdRequest2 data = new AdRequest2();
        data.adType = AdFormat2.INSTL.getNumber();
        data.impType = ImpType.IMP_TYPE_BANNER.getNumber();
        data.count = 3600000;
        data.app = new App();
        data.app.markup = "<html>full</html>";
        ads.put("inter", Sdk.answer(data));
        new InterstitialAdLoader(sdk.context, sdk.trackers, sdk.queue, sdk.reporter, sdk.media, sdk.executor, 5000,
                sdk.params("inter", AdFormat2.INSTL), sdk).startRequest();
        sdk.awaitResult();
        BannerInterstitialAd ad = (BannerInterstitialAd) sdk.loaded;
        ad.setAdListener(listener);
        ad.show(app);
        ActivityController<? extends AdHostActivity> host = hostStarted(AdHostActivity.class);
        // The host's delegate is the ad's view object, so its fields can be read directly.
        BannerInterstitialView view = (BannerInterstitialView) host.get().delegate;
        // The impression is logged by the time the host is up.
        assertTrue(ad.eventLog.hasEvent("ad_impression"));
        // The ad's web view is placed straight into the host's ad container.
        assertTrue(ad.viewHolder.getView().getParent() == view.adView);
        // The close button is not available at first.
        assertFalse(view.closeable);
        // Waits until the view holder reports the page loaded, because the markup loads through
        // the looper.
        Sdk.await(() -> ad.viewHolder.loaded);
        // The markup goes into the web view through loadDataWithBaseURL unchanged.
        assertEquals("<html>full</html>", shadowOf(ad.viewHolder.webView).getLastLoadDataWithBaseURL().data);
        // Destroying the host is what produces the closed callback.
        host.destroy();
        assertEquals(List.of("opened", "closed"), events);
        // A closed ad is destroyed and is not shown again.
        ad.show(app);
        // A second show starts no activity.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    /**
     * Puts a 10 s VAST answer under "video" and loads it with the loader matching the format. The
     * cast relies on RewardVideoAdImpl being a VideoInterstitialAd; a failed load leaves loaded
     * null and returns null.
     */
    private VideoInterstitialAd loadVideo(AdFormat2 format) {
        ads.put("video", Sdk.answer(FullScreenLoadTest.videoAd(format,
                FullScreenLoadTest.vast(server.url("/video.mp4"), "00:00:10"))));
        if (format == AdFormat2.RW_VIDEO) {
            new RewardVideoLoader(sdk.context, sdk.trackers, sdk.queue, sdk.reporter, sdk.media, sdk.executor, 5000,
                    sdk.params("video", format), sdk).startRequest();
        } else {
            new InterstitialAdLoader(sdk.context, sdk.trackers, sdk.queue, sdk.reporter, sdk.media, sdk.executor, 5000,
                    sdk.params("video", format), sdk).startRequest();
        }
        sdk.awaitResult();
        return (VideoInterstitialAd) sdk.loaded;
    }

    @Test
    public void videoInterstitial() {
        VideoInterstitialAd ad = loadVideo(AdFormat2.INSTL);
        ad.setAdListener(listener);
        ad.show(app);
        ActivityController<? extends AdHostActivity> host = hostStarted(AdHostActivity.class);
        VideoInterstitialView view = (VideoInterstitialView) host.get().delegate;
        assertNotNull(ad.mediaView);
        // The player plays the downloaded cache file, not the remote URL.
        assertTrue(view.mediaPresenter.player.getVideoURI().getPath().endsWith(sdk.media.entry.payload.getName()));
        // The title from the VAST AdTitle is shown in the ad view.
        assertEquals("Pizza", ((TextView) view.adView.findViewById(R.id.dalmeria_ad_title)).getText().toString());
        // The video ends: the end card takes the screen.
        view.mediaPresenter.onCompleted();
        // Once the video completes, no end card show is left pending.
        assertFalse(view.endCardPresenter.pendingShow);
        // Kept before destroy so its player can be checked afterwards.
        VideoControllerImpl controller = (VideoControllerImpl) ad.mediaView.getVideoController();
        host.destroy();
        // Only open and close are recorded, so completion of an interstitial video adds no
        // completed event.
        assertEquals(List.of("opened", "closed"), events);
        // The released ad's video controller lets go of the player.
        assertNull(controller.player);
    }

    @Test
    public void anInterstitialWhoseLayoutCannotBeInflatedFailsToOpen() {
        VideoInterstitialAd ad = loadVideo(AdFormat2.INSTL);
        ad.setAdListener(listener);
        ad.show(app);
        // The interstitial layout throws on inflation in this host.
        ActivityController<BrokenHost> host = brokenHostStarted();
        // The host finishes itself instead of showing a partial screen.
        assertTrue(host.get().isFinishing());
        host.destroy();
        // The failure reaches the listener as onAdDisplayFailed with code 20045.
        assertTrue(events.contains("failed 20045"));
    }

    @Test
    public void rewardedVideo() {
        RewardVideoAdImpl ad = (RewardVideoAdImpl) loadVideo(AdFormat2.RW_VIDEO);
        ad.setAdListener(listener);
        ad.show(app);
        ActivityController<? extends AdHostActivity> host = hostStarted(AdHostActivity.class);
        RewardVideoView view = (RewardVideoView) host.get().delegate;
        // Closing early asks first; going on keeps the reward to be earned.
        assertTrue(view.retain());
        ActivityController<? extends AdHostActivity> dialog = hostStarted(AdDialogActivity.class);
        assertTrue(dialog.get().delegate instanceof RewardRetainDialog);
        // Resume finishes only the dialog; the video host keeps running.
        dialog.get().findViewById(R.id.dalmeria_ad_btn_resume).performClick();
        assertTrue(dialog.get().isFinishing());
        assertFalse(host.get().isFinishing());
        view.mediaPresenter.onCompleted();
        // Completion brings completed and then rewarded; closed is absent because the host is
        // never destroyed here.
        assertEquals(List.of("opened", "completed", "rewarded"), events);
        // Once the reward is earned, retain() returns false and starts no dialog.
        assertFalse(view.retain());
    }

    @Test
    public void aPlayerErrorClosesTheVideoWithoutReward() {
        RewardVideoAdImpl ad = (RewardVideoAdImpl) loadVideo(AdFormat2.RW_VIDEO);
        ad.setAdListener(listener);
        ad.show(app);
        ActivityController<? extends AdHostActivity> host = hostStarted(AdHostActivity.class);
        ((RewardVideoView) host.get().delegate).mediaPresenter.player.onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertTrue(host.get().isFinishing());
        // The host finishes with no completed or rewarded event.
        assertEquals(List.of("opened"), events);
    }

    @Test
    public void skippingTheRewardClosesTheVideo() {
        RewardVideoAdImpl ad = (RewardVideoAdImpl) loadVideo(AdFormat2.RW_VIDEO);
        ad.setAdListener(listener);
        ad.show(app);
        ActivityController<? extends AdHostActivity> host = hostStarted(AdHostActivity.class);
        ((RewardVideoView) host.get().delegate).retain();
        ActivityController<? extends AdHostActivity> dialog = hostStarted(AdDialogActivity.class);
        // Skip finishes the video host as well as the dialog, so no reward is given.
        dialog.get().findViewById(R.id.dalmeria_ad_btn_skip).performClick();
        assertTrue(host.get().isFinishing());
        assertFalse(events.contains("rewarded"));
    }

    @Test
    public void aRetainDialogWhoseLayoutCannotBeInflatedLetsTheVideoPlayOn() {
        RewardVideoAdImpl ad = (RewardVideoAdImpl) loadVideo(AdFormat2.RW_VIDEO);
        ad.setAdListener(listener);
        ad.show(app);
        ActivityController<? extends AdHostActivity> host = hostStarted(AdHostActivity.class);
        RewardVideoView view = (RewardVideoView) host.get().delegate;
        assertTrue(view.retain());
        // The dialog intent runs in BrokenHost, whose retain layout fails, so the dialog finishes
        // at once.
        assertTrue(brokenHostStarted().get().isFinishing());
        // The failed dialog leaves the video host open, and the video goes on to earn its reward.
        assertFalse(host.get().isFinishing());
        view.mediaPresenter.onCompleted();
        assertEquals(List.of("opened", "completed", "rewarded"), events);
    }
}
