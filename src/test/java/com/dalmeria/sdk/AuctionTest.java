package com.dalmeria.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalmeria.sdk.banner.BannerAd;
import com.dalmeria.sdk.bid.AdFormat2;
import com.dalmeria.sdk.bid.AdRequest2;
import com.dalmeria.sdk.bid.App;
import com.dalmeria.sdk.bid.Limit;
import com.dalmeria.sdk.bid.Tracker;
import com.dalmeria.stub.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/**
 * The mediation layer tells an auction ad that it won or lost; the ad tells its trackers, with the
 * auction's figures in their macros.
 */
@RunWith(RobolectricTestRunner.class)
public class AuctionTest {
    private StandInServer server;
    private Sdk sdk;

    @Before
    public void start() throws Exception {
        server = new StandInServer(Collections.emptyMap());
        sdk = new Sdk(server);
    }

    @After
    public void stop() {
        server.stop();
    }

    private BannerAd auctionAd(int timeout) {
        AdRequest2 data = new AdRequest2();
        data.adType = AdFormat2.BANNER.getNumber();
        // count is the ad's lifetime in ms, as the expiry case in BannerShowTest shows; 3600000 is
        // one hour, so the ad stays valid for the test.
        data.count = 3600000;
        // The tests show that a non-zero timeout makes this an auction ad with a price, and that 0
        // leaves it outside the auction.
        data.timeout = timeout;
        data.app = new App();
        data.nativeAd = new Limit();
        data.nativeAd.price = 2.5;
        // The win tracker's macros are the notice number, the price needed to win and the bidder.
        data.nativeAd.winLimits = Collections.singletonList(tracker("/win?n=__NUMBER__&p=__AUCTION_MIN_TO_WIN__&b=__MIN_BIDDER__"));
        data.nativeAd.lossLimits = Collections.singletonList(
                tracker("/loss?n=__NUMBER__&p=__AUCTION_PRICE__&b=__WIN_BIDDER__&r=__AUCTION_LOSS__&w=__MIN_BIDDER__"));
        return new BannerAd(sdk.context, sdk.params("p", AdFormat2.BANNER), data, sdk.trackers, sdk.queue, sdk.reporter,
                System.currentTimeMillis());
    }

    private Tracker tracker(String path) {
        Tracker tracker = new Tracker();
        tracker.url = server.url(path);
        return tracker;
    }

    @Test
    public void winAndLossFillTheirMacros() {
        BannerAd ad = auctionAd(2);
        assertEquals(2.5, ad.getPrice(), 0);
        ad.notifyAdWin("alpha", 1.5);
        Sdk.await(() -> server.requestsTo("/win").size() == 1);
        // Notice 1, the price 1.5 with four decimals and the bidder "alpha" replace the three
        // macros.
        assertEquals("n=1&p=1.5000&b=alpha", server.requestsTo("/win").get(0).query);
        ad.notifyAdLoss("beta", 3.25, 102);
        Sdk.await(() -> server.requestsTo("/loss").size() == 1);
        // The loss view leaves out the win's macros.
        assertEquals("n=1&p=3.2500&b=beta&r=102&w=__MIN_BIDDER__", server.requestsTo("/loss").get(0).query);
    }

    @Test
    public void anAdOutsideTheAuctionHasNoPriceNorNotices() throws Exception {
        BannerAd ad = auctionAd(0);
        // With timeout 0 the ad has no price, and the 300 ms sleep gives any win notice time to
        // arrive before its absence is checked.
        assertEquals(0, ad.getPrice(), 0);
        ad.notifyAdWin("alpha", 1.5);
        Thread.sleep(300);
        assertTrue(server.requestsTo("/win").isEmpty());
    }

    @Test
    public void aShownAdIgnoresNotices() throws Exception {
        BannerAd ad = auctionAd(2);
        // Once an impression is marked, the ad ignores the loss notice, so the server gets no
        // /loss request.
        ad.eventLog.markEvent("ad_impression", true);
        ad.notifyAdLoss("beta", 3.25, 102);
        Thread.sleep(300);
        assertTrue(server.requestsTo("/loss").isEmpty());
    }
}
