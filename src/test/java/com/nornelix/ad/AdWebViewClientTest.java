/*
 * Builds an AlxAdWebView inside an activity, with a listener that appends each host callback to
 * events as a string, runs initWebView, and takes the AdWebViewClient it installed from the
 * WebView shadow. Each test then calls that client's callbacks directly, as WebView would. It
 * checks the MRAID state on the controller's jsExecutor, the last evaluated script, the order of
 * recorded events, and the client's return values.
 */
package com.nornelix.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.nornelix.widget.AlxAdWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The ad web view's client, as WebView calls it: MRAID state and scripts, links, errors, a gone
 * render process.
 */
@RunWith(RobolectricTestRunner.class)
public class AdWebViewClientTest {
    /**
     * Holds host callbacks in arrival order; onAdEvent appends nothing, so it never appears in the
     * compared lists.
     */
    private final List<String> events = new ArrayList<>();
    private AlxAdWebView webView;
    private AdWebViewClient client;

    @Before
    public void setUp() {
        webView = new AlxAdWebView(RuntimeEnvironment.getApplication());
        Robolectric.setupActivity(Activity.class).setContentView(webView);
        webView.setEventListener(new WebViewCallback() {
            @Override
            public void onClick(String url) {
                events.add("click " + url);
            }

            @Override
            public void close() {
                events.add("close");
            }

            @Override
            public void onAdEvent() {
            }

            @Override
            public void onError(String reason) {
                events.add("error " + reason);
            }

            @Override
            public void onReady() {
                events.add("ready");
            }
        });
        webView.initWebView();
        // The client is read back from the shadow rather than constructed, so tests drive the same
        // instance that initWebView set.
        client = (AdWebViewClient) shadowOf(webView).getWebViewClient();
    }

    @Test
    public void firstPageFinishSendsTheMraidStateAndReady() {
        MraidAdController mraid = webView.mraidAdController;
        // Null url and favicon are accepted; onPageStarted moves the MRAID state to loading.
        client.onPageStarted(webView, null, null);
        assertEquals("loading", mraid.jsExecutor.state);
        // The first finish sets the state to default, measures defaultRect and evaluates
        // mraid.onReady() at once. mraid.onViewableChange(true) is only evaluated after idle(), so
        // it is posted to the main looper.
        client.onPageFinished(webView, null);
        assertEquals("default", mraid.jsExecutor.state);
        Rect defaultRect = mraid.properties.defaultRect;
        assertNotNull(defaultRect);
        assertEquals("mraid.onReady();", shadowOf(webView).getLastEvaluatedJavascript());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("mraid.onViewableChange(true);", shadowOf(webView).getLastEvaluatedJavascript());

        // A later finish reports ready to the host again but sends no MRAID scripts.
        client.onPageFinished(webView, null);
        shadowOf(Looper.getMainLooper()).idle();
        // assertSame shows defaultRect was not measured again, and the last script is still the
        // viewable change, so nothing new was evaluated; the host still receives a second "ready".
        assertSame(defaultRect, mraid.properties.defaultRect);
        assertEquals("mraid.onViewableChange(true);", shadowOf(webView).getLastEvaluatedJavascript());
        assertEquals(List.of("ready", "ready"), events);
    }

    @Test
    public void linksBecomeClicksAndErrorsReachTheHost() {
        // The String overload returns true, so the WebView does not load the market URL, and
        // reports it to the host as a click.
        assertTrue(client.shouldOverrideUrlLoading(webView, "market://details?id=a.b"));
        // A subresource request with no gesture and not for the main frame; the request overload
        // still treats it as a click on its URL.
        WebResourceRequest request = new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return Uri.parse("https://cdn.example/a.js");
            }

            @Override
            public boolean isForMainFrame() {
                return false;
            }

            @Override
            public boolean isRedirect() {
                return false;
            }

            @Override
            public boolean hasGesture() {
                return false;
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return Map.of();
            }
        };
        assertTrue(client.shouldOverrideUrlLoading(webView, request));
        // The host receives the error code and description joined by a colon: -2 and the
        // description give "-2:net::ERR_NAME_NOT_RESOLVED".
        client.onReceivedError(webView, request, new WebResourceError() {
            @Override
            public int getErrorCode() {
                return -2;
            }

            @Override
            public CharSequence getDescription() {
                return "net::ERR_NAME_NOT_RESOLVED";
            }
        });
        // A one-element array lets the anonymous handler record that cancel() ran.
        boolean[] cancelled = {false};
        // For an expired certificate the client cancels the load and passes the SslError's
        // toString() to onError.
        SslError sslError = new SslError(SslError.SSL_EXPIRED,
                new SslCertificate("a", "b", new Date(0), new Date(1)), "https://x.example/");
        client.onReceivedSslError(webView, new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        }, sslError);
        assertTrue(cancelled[0]);
        assertEquals(List.of("click market://details?id=a.b", "click https://cdn.example/a.js", "error -2:net::ERR_NAME_NOT_RESOLVED",
                "error " + sslError), events);
    }

    @Test
    public void goneRenderProcessReleasesOnlyItsOwnView() {
        // For a WebView it does not own, the client returns false and leaves its own view alone.
        // For its own view it returns true, destroys it and clears its callback.
        WebView other = new WebView(RuntimeEnvironment.getApplication());
        assertFalse(client.onRenderProcessGone(other, null));
        assertFalse(shadowOf(webView).wasDestroyCalled());
        assertTrue(client.onRenderProcessGone(webView, null));
        assertTrue(shadowOf(webView).wasDestroyCalled());
        assertNull(webView.callback);
    }
}
