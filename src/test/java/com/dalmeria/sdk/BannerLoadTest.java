package com.dalmeria.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalmeria.sdk.banner.BannerAd;
import com.dalmeria.sdk.banner.BannerAdFactory;
import com.dalmeria.sdk.bid.AdFormat2;
import com.dalmeria.sdk.bid.LoadConfig;
import com.dalmeria.sdk.bid.SdkConfig;
import com.dalmeria.stub.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.Collections;

/**
 * The start of the SDK: the app loads a banner from the ad server (a stand-in here).
 */
@RunWith(RobolectricTestRunner.class)
public class BannerLoadTest {
    private StandInServer server;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void loadsTheBannerTheServerAnswers() throws Exception {
        // The server answers placement "banner-1" with this banner markup; the placement must
        // match the one passed to sdk.params below.
        server = new StandInServer(Collections.singletonMap("banner-1", Sdk.bannerAnswer("<html><body>ad</body></html>")));
        Sdk sdk = new Sdk(server);
        new BannerAdFactory(sdk.context, sdk.trackers, sdk.queue, sdk.reporter, sdk.media, sdk.executor, 5000,
                sdk.params("banner-1", AdFormat2.BANNER), sdk).startRequest();
        sdk.awaitResult();
        assertNull(sdk.error);
        assertTrue(sdk.loaded instanceof BannerAd);
        // The banner answer gives the standard 320 × 50 size.
        assertEquals(320, sdk.loaded.getAdSize().width);
        assertEquals(50, sdk.loaded.getAdSize().height);
    }

    @Test
    public void aLoadPastItsTimeoutFailsOnce() throws Exception {
        server = new StandInServer(Collections.emptyMap());
        Sdk sdk = new Sdk(server);
        SdkConfig config = new SdkConfig();
        config.loadConfig = new LoadConfig();
        // A 100 timeout in the load config makes the request fail long before the factory's own
        // 5000 limit.
        config.loadConfig.timeout = 100;
        sdk.config.config = config;
        // The socket is bound to a free port but never read or answered, so the ad request hangs
        // until the timeout fires.
        try (ServerSocket silent = new ServerSocket(0)) {
            // Points the ad request at the silent socket.
            System.setProperty("dalmeria.ad.url", "http://127.0.0.1:" + silent.getLocalPort() + "/ad");
            new BannerAdFactory(sdk.context, sdk.trackers, sdk.queue, sdk.reporter, sdk.media, sdk.executor, 5000,
                    sdk.params("banner-1", AdFormat2.BANNER), sdk).startRequest();
            sdk.awaitResult();
            // The sleep and the final await give a second failure callback time to arrive, so
            // errors == 1 shows the timeout is reported once.
            Thread.sleep(300);
            Sdk.await(() -> true);
        }
        assertEquals(AdError.TIMEOUT.code, sdk.error.code);
        assertEquals(1, sdk.errors);
    }
}
