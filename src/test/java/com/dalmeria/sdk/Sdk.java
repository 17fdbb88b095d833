package com.dalmeria.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.dalmeria.sdk.bid.AdFormat2;
import com.dalmeria.sdk.bid.AdRequest2;
import com.dalmeria.sdk.bid.AdResponse2;
import com.dalmeria.sdk.bid.App;
import com.dalmeria.sdk.config.AdConfigStore;
import com.dalmeria.sdk.config.ConfigManager;
import com.dalmeria.sdk.core.AdExecutor;
import com.dalmeria.sdk.core.RequestClient;
import com.dalmeria.sdk.download.DownloadRegistry;
import com.dalmeria.sdk.load.AdBaseParams;
import com.dalmeria.sdk.load.AdHandler;
import com.dalmeria.sdk.media.MediaDownloader;
import com.dalmeria.sdk.report.AdEventReporter;
import com.dalmeria.sdk.request.RequestQueue;
import com.dalmeria.stub.StandInServer;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.security.KeyStore;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * What the app sets up to load ads, pointed at a stand-in server, and a recording AdHandler.
 */
final class Sdk implements AdHandler {
    /**
     * The Robolectric application, which provides the cache directory used below.
     */
    final Context context = RuntimeEnvironment.getApplication();
    final StandInServer server;
    /**
     * Tests replace config.config to change what the reporter, queue and executor see.
     */
    final ConfigManager config = new ConfigManager();
    final AdEventReporter reporter = new AdEventReporter(config, RequestClient.forReports());
    final RequestQueue queue = new RequestQueue(config, reporter, RequestClient.forEvents());
    final AdConfigStore trackers = new AdConfigStore();
    /**
     * Downloads land in the media folder of the cache directory; tests read its entry to find the
     * downloaded file.
     */
    final MediaDownloader media = new MediaDownloader(new File(context.getCacheDir(), "media"), new DownloadRegistry());
    final AdExecutor executor = new AdExecutor(config);
    /**
     * Set by onAdLoaded; awaitResult stops once this or error is non-null.
     */
    com.dalmeria.sdk.auction.Ad loaded;
    AdError error;
    /**
     * Counts every load error, not only the last one kept in error.
     */
    int errors;

    Sdk(StandInServer server) {
        this.server = server;
        // These are process-wide properties, so the Sdk created last decides where all requests
        // go.
        System.setProperty("dalmeria.ad.url", server.url("/ad"));
        System.setProperty("dalmeria.report.url", server.url("/report"));
        System.setProperty("dalmeria.event.url", server.url("/event"));
    }

    AdBaseParams params(String placementId, AdFormat2 format) {
        // Unit id and request id are fixed; only the placement and format vary.
        return new AdBaseParams("unit-1", placementId, format, "req-1", null);
    }

    @Override
    public void onAdLoaded(com.dalmeria.sdk.auction.Ad ad) {
        loaded = ad;
    }

    @Override
    public void onAdLoadError(AdError error) {
        this.error = error;
        errors++;
    }

    /**
     * TLS with the stand-in server's own certificate, trusted by this process's connections.
     */
    static SSLContext standInTls() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream input = Sdk.class.getResourceAsStream("/com/dalmeria/standin.p12")) {
            keys.load(input, "standin".toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, "standin".toCharArray());
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keys);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), trust.getTrustManagers(), null);
        // Sets the default for every later HttpsURLConnection in the process, not only this
        // context's sockets.
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        return tls;
    }

    /**
     * Runs the main looper, its clock going with the real one, until the condition holds, for at most
     * 10 s.
     */
    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Each round moves the looper clock 10 ms and sleeps 10 ms of real time, so looper
            // timers and background threads both progress; up to about 1000 rounds fit in the 10 s
            // limit.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Returns on the first load result, successful or failed.
     */
    void awaitResult() {
        await(() -> loaded != null || error != null);
    }

    /**
     * An answer of the ad server carrying one banner ad.
     */
    static AdResponse2 bannerAnswer(String markup) {
        AdRequest2 ad = new AdRequest2();
        ad.adType = AdFormat2.BANNER.getNumber();
        ad.impType = 1;
        ad.count = 3600000;
        ad.app = new App();
        ad.app.markup = markup;
        ad.app.width = 320;
        ad.app.height = 50;
        return answer(ad);
    }

    /**
     * Sets code 1 and the ad in extra, as every load test's answer does.
     */
    static AdResponse2 answer(AdRequest2 ad) {
        AdResponse2 response = new AdResponse2();
        response.code = 1;
        response.extra = ad;
        return response;
    }
}
