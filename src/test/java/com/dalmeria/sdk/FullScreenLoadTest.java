/*
 * Loads full-screen ads against a local server that answers from the ads map and serves the
 * /video.mp4 bytes. Each test puts one answer under a placement id and starts an
 * InterstitialAdLoader or RewardVideoLoader with that id. It then waits until the Sdk handler has
 * recorded either a loaded ad or an error. The checks cover the ad class the loader returns, the
 * single download of the media file into the media cache, and the errors for a video that is too
 * short and for a media URL on plain http.
 */
package com.dalmeria.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalmeria.sdk.bid.AdFormat2;
import com.dalmeria.sdk.bid.AdRequest2;
import com.dalmeria.sdk.bid.AdResponse2;
import com.dalmeria.sdk.bid.App;
import com.dalmeria.sdk.bid.Device;
import com.dalmeria.sdk.bid.ImpType;
import com.dalmeria.sdk.interstitial.BannerInterstitialAd;
import com.dalmeria.sdk.interstitial.InterstitialAdLoader;
import com.dalmeria.sdk.interstitial.VideoInterstitialAd;
import com.dalmeria.sdk.reward.RewardVideoAdImpl;
import com.dalmeria.sdk.reward.RewardVideoLoader;
import com.dalmeria.stub.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * Interstitials (HTML and VAST video) and rewarded videos load from the ad server; a video is
 * ready once its media file is downloaded.
 */
@RunWith(RobolectricTestRunner.class)
public class FullScreenLoadTest {
    /**
     * Served at /video.mp4 and compared byte for byte with the downloaded file, so its content
     * need not be playable; FullScreenShowTest serves the same bytes.
     */
    static final byte[] VIDEO = "not really a video".getBytes(StandardCharsets.UTF_8);

    /**
     * Answers the server gives, keyed by the same placement id that each test later passes to
     * sdk.params; an entry must be in place before startRequest.
     */
    private final Map<String, AdResponse2> ads = new HashMap<>();
    private StandInServer server;
    private Sdk sdk;

    @Before
    public void start() throws Exception {
        // A new server per test, stopped in stop(), so requestsTo counts only this test's traffic.
        server = new StandInServer(ads, Sdk.standInTls());
        server.files.put("/video.mp4", VIDEO);
        // Created after the server because the Sdk constructor points the ad, report and event URL
        // properties at this server.
        sdk = new Sdk(server);
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Builds a VAST 3.0 document with one inline linear creative holding a single mp4 media file
     * at mediaUrl; its AdTitle "Pizza" is what the title assertions expect, and duration decides
     * the short-video case.
     */
    static String vast(String mediaUrl, String duration) {
        return "<VAST version=\"3.0\"><Ad id=\"vast-1\"><InLine><AdTitle>Pizza</AdTitle>"
                + "<Impression>https://127.0.0.1/imp</Impression><Creatives><Creative><Linear>"
                + "<Duration>" + duration + "</Duration><MediaFiles>"
                + "<MediaFile type=\"video/mp4\" width=\"1280\" height=\"720\">" + mediaUrl + "</MediaFile>"
                + "</MediaFiles><VideoClicks><ClickThrough>https://example.com/</ClickThrough></VideoClicks>"
                + "</Linear></Creative></Creatives></InLine></Ad></VAST>";
    }

    /**
     * The VAST text travels in ad.device.markup and the impression type is video; the format
     * decides between interstitial and rewarded.
     */
    static AdRequest2 videoAd(AdFormat2 format, String vast) {
        AdRequest2 ad = new AdRequest2();
        ad.adType = format.getNumber();
        ad.impType = ImpType.IMP_TYPE_VIDEO.getNumber();
        ad.count = 3600000;
        ad.device = new Device();
        ad.device.markup = vast;
        return ad;
    }

    @Test
    public void htmlInterstitial() {
        AdRequest2 ad = new AdRequest2();
        ad.adType = AdFormat2.INSTL.getNumber();
        ad.impType = ImpType.IMP_TYPE_BANNER.getNumber();
        ad.count = 3600000;
        ad.app = new App();
        ad.app.markup = "<html><body>full screen</body></html>";
        // Sdk.answer wraps the ad in a response with code 1.
        ads.put("inter", Sdk.answer(ad));
        // The final sdk argument is the handler whose onAdLoaded or onAdLoadError fills sdk.loaded
        // or sdk.error.
        new InterstitialAdLoader(sdk.context, sdk.trackers, sdk.queue, sdk.reporter, sdk.media, sdk.executor, 5000,
                sdk.params("inter", AdFormat2.INSTL), sdk).startRequest();
        // Runs the main looper until the handler records a result, failing after 10 s.
        sdk.awaitResult();
        assertNull(sdk.error);
        // A banner impression type yields the HTML interstitial class, not the video one.
        assertTrue(sdk.loaded instanceof BannerInterstitialAd);
    }

    @Test
    public void videoInterstitialDownloadsItsMedia() throws Exception {
        ads.put("video", Sdk.answer(videoAd(AdFormat2.INSTL, vast(server.url("/video.mp4"), "00:00:10"))));
        new InterstitialAdLoader(sdk.context, sdk.trackers, sdk.queue, sdk.reporter, sdk.media, sdk.executor, 5000,
                sdk.params("video", AdFormat2.INSTL), sdk).startRequest();
        sdk.awaitResult();
        assertNull(sdk.error);
        VideoInterstitialAd ad = (VideoInterstitialAd) sdk.loaded;
        assertEquals("Pizza", ad.getAdData().title);
        // Exactly one download of the media file.
        assertEquals(1, server.requestsTo("/video.mp4").size());
        // The cache entry the downloader filled holds the served bytes unchanged.
        assertArrayEquals(VIDEO, Files.readAllBytes(sdk.media.entry.payload.toPath()));
    }

    @Test
    public void rewardedVideo() {
        ads.put("reward", Sdk.answer(videoAd(AdFormat2.RW_VIDEO, vast(server.url("/video.mp4"), "00:00:10"))));
        new RewardVideoLoader(sdk.context, sdk.trackers, sdk.queue, sdk.reporter, sdk.media, sdk.executor, 5000,
                sdk.params("reward", AdFormat2.RW_VIDEO), sdk).startRequest();
        sdk.awaitResult();
        assertNull(sdk.error);
        assertTrue(sdk.loaded instanceof RewardVideoAdImpl);
    }

    @Test
    public void aRewardedVideoShorterThanFiveSecondsFails() {
        // A duration of 4.9 s, against the 10 s that loads in rewardedVideo, ends in onAdLoadError
        // with DURATION_TOO_SHORT.
        ads.put("reward", Sdk.answer(videoAd(AdFormat2.RW_VIDEO, vast(server.url("/video.mp4"), "00:00:04.900"))));
        new RewardVideoLoader(sdk.context, sdk.trackers, sdk.queue, sdk.reporter, sdk.media, sdk.executor, 5000,
                sdk.params("reward", AdFormat2.RW_VIDEO), sdk).startRequest();
        sdk.awaitResult();
        assertEquals(AdError.DURATION_TOO_SHORT.code, sdk.error.code);
    }

    @Test
    public void plainHttpMediaIsRefused() {
        // The media URL uses plain http instead of server.url, and the load ends with
        // NO_MEDIA_FILE instead of a loaded ad.
        ads.put("video", Sdk.answer(videoAd(AdFormat2.INSTL, vast("http://127.0.0.1/video.mp4", "00:00:10"))));
        new InterstitialAdLoader(sdk.context, sdk.trackers, sdk.queue, sdk.reporter, sdk.media, sdk.executor, 5000,
                sdk.params("video", AdFormat2.INSTL), sdk).startRequest();
        sdk.awaitResult();
        assertEquals(AdError.NO_MEDIA_FILE.code, sdk.error.code);
    }
}
