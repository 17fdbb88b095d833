/*
 * Tests MraidWebViewClient and the MraidController tasks by calling the client's callbacks
 * directly, as a WebView would. setUp loads HTML through a controller, makes the web view the
 * activity's content, idles the main looper and takes the client the controller installed. The
 * listener turns each ComponentListener callback into a short string in events, so tests compare
 * callback order. request builds a minimal WebResourceRequest for a URL and a main-frame flag. The
 * tests cover page finish and timeout, intercepted script and favicon requests, touch-gated
 * clicks, HTTP errors, bridge resize and close, a gone renderer, and the load, destroy and
 * visibility tasks.
 */
package com.vallania.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.widget.FrameLayout;

import com.maticoo.sdk.ad.banner.BannerAd;
import com.vallania.sdk.base.common.banner.ComponentListener;
import com.vallania.sdk.base.common.mraid.DestroyWebViewTask;
import com.vallania.sdk.base.common.mraid.LoadUrlTask;
import com.vallania.sdk.base.common.mraid.MraidController;
import com.vallania.sdk.base.common.mraid.MraidScriptHolder;
import com.vallania.sdk.base.common.mraid.MraidWebView;
import com.vallania.sdk.base.common.mraid.MraidWebViewClient;
import com.vallania.sdk.base.common.mraid.VisibilityTask;
import com.vallania.sdk.base.common.util.StreamUtils;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.flow.ComponentEventDispatcher;
import com.vallania.sdk.flow.components.banner.BannerModel;
import com.vallania.sdk.flow.components.banner.BannerPresenter;
import com.vallania.sdk.flow.components.banner.BannerViewContainer;
import com.vallania.sdk.flow.context.ComponentContext;
import com.vallania.sdk.flow.model.ComponentError;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The MRAID web client and the controller's tasks, driven as the web view would drive them. */
@RunWith(RobolectricTestRunner.class)
public class MraidWebViewClientTest {

    private final List<String> events = new ArrayList<>();
    private Activity activity;
    private MraidController controller;
    private MraidWebView webView;
    private MraidWebViewClient client;

    /**
     * Error codes and HTTP statuses are appended to the names, so whole sequences can be compared
     * as strings.
     */
    private final ComponentListener listener = new ComponentListener() {
        @Override public void onPageFinished(String url) { events.add("pageFinished"); }
        @Override public void onLoadSuccess() { events.add("loadSuccess"); }
        @Override public void onAdShow() { events.add("adShow"); }
        @Override public void onTemplateClick(String url) { events.add("click " + url); }
        @Override public void onLoadFailed(ComponentError e) { events.add("loadFailed " + e.code); }
        @Override public void onShowFailed(ComponentError e) { events.add("showFailed " + e.code); }
        @Override public void onWebViewReceivedHttpError(boolean main, String reason, String url, int status) { events.add("http " + status); }
        @Override public void onRenderProcessGone(RenderProcessGoneDetail d, boolean showing) { events.add("gone " + showing); }
    };

    @Before
    public void setUp() {
        VallaniaSdk.init(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        controller = new MraidController(activity, listener, true);
        webView = controller.load("<html><body>ad</body></html>", true);
        activity.setContentView(webView);
        shadowOf(Looper.getMainLooper()).idle();
        client = (MraidWebViewClient) webView.getWebViewClient();
    }

    /**
     * Every request reports a user gesture and GET, so only the URL and the frame flag vary
     * between calls.
     */
    private static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return mainFrame; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return true; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    @Test
    public void aFinishedPageLoadsOnceAndShowsWhenVisible() {
        client.onPageFinished(webView, MraidController.HTML_BASE_URL);
        client.onPageFinished(webView, MraidController.HTML_BASE_URL);
        // The first finish fires loadSuccess and adShow at once, and the second adds only
        // pageFinished. Idling 30 seconds afterwards shows that no timeout failure is still
        // pending.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(30));
        assertEquals(List.of("pageFinished", "loadSuccess", "adShow", "pageFinished"), events);
        assertTrue(webView.pageFinished);
    }

    @Test
    public void anUnfinishedPageTimesOut() {
        // Without onPageFinished, the load reports code 40001 within 30 seconds of looper time,
        // and nothing else.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(30));
        assertEquals(List.of("loadFailed 40001"), events);
    }

    @Test
    public void servesTheMraidScriptAndABlankFavicon() throws Exception {
        // A path ending in mraid.js is answered with the bundled script while injectMraid is true,
        // and with an empty body once it is false.
        WebResourceResponse script = client.shouldInterceptRequest(webView, request("https://cdn.example/ad/mraid.js", false));
        assertEquals(MraidScriptHolder.MRAID_JS, StreamUtils.readToString(script.getData()));
        webView.injectMraid = false;
        script = client.shouldInterceptRequest(webView, request("https://cdn.example/mraid.js", false));
        assertEquals("", StreamUtils.readToString(script.getData()));
        assertEquals("image/png", client.shouldInterceptRequest(webView, request("https://cdn.example/favicon.ico", false)).getMimeType());
    }

    @Test
    public void aLinkOpensAsAClickOnlyAfterATouch() {
        // Before any touch, the link is still intercepted (true is returned) but no click reaches
        // the listener.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://advertiser.example/a"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.isEmpty());
        // onTouched lets the next link count as a user click.
        client.onTouched();
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://advertiser.example/b"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("click https://advertiser.example/b"), events);
    }

    @Test
    public void onlyTheFirstMainFrameHttpErrorFailsTheAd() {
        WebResourceResponse error = new WebResourceResponse("text/html", "UTF-8", 500, "Server Error", Map.of(),
                new ByteArrayInputStream(new byte[0]));
        client.onReceivedHttpError(webView, request("https://localhost/a.js", false), error);
        client.onReceivedHttpError(webView, request("https://localhost/", true), error);
        // The sub-resource error leaves the one chance to the main frame's error, which fails the ad.
        assertEquals(List.of("http 500", "http 500", "showFailed 40000"), events);

        MraidController second = new MraidController(activity, listener, true);
        // A second controller loads a URL instead of HTML, so errors can be matched against the
        // creative's host.
        MraidWebView view = second.load("https://creative.example/ad.html", true);
        ((FrameLayout) activity.findViewById(android.R.id.content)).addView(view);
        events.clear();
        MraidWebViewClient viewClient = (MraidWebViewClient) view.getWebViewClient();
        // Errors of other hosts than the creative's are not its own.
        viewClient.onReceivedHttpError(view, request("https://elsewhere.example/", true), error);
        viewClient.onReceivedHttpError(view, request("https://creative.example/ad.html", true), error);
        // The other host's error is still reported as http 500 but does not fail the ad; the
        // creative's own error does.
        assertEquals(List.of("http 500", "showFailed 40000"), events);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aResizedCreativeGoesBackToItsSlotOnClose() throws Exception {
        // The parent the web view was placed in by setUp, where it must return on close.
        ViewGroup slot = (ViewGroup) webView.getParent();
        // The bridge is the JavaScript interface registered under BRIDGE_NAME; its methods are
        // invoked by reflection, as page script would call them.
        Object bridge = shadowOf(webView).getJavascriptInterface(MraidController.BRIDGE_NAME);
        Method resize = bridge.getClass().getMethod("resize", int.class, int.class);
        resize.setAccessible(true);
        // Resizing to 300 × 250 moves the web view into controller.expandOverlay.
        resize.invoke(bridge, 300, 250);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(webView.getParent() == controller.expandOverlay);
        Method close = bridge.getClass().getMethod("close");
        close.setAccessible(true);
        close.invoke(bridge);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(webView.getParent() == slot);
    }

    @Test
    public void aGoneRendererIsHandledAndStopsLaterEvents() {
        // Returning true tells the WebView the crash was handled. "gone false" shows the showing
        // flag was false, since no adShow had happened.
        assertTrue(client.onRenderProcessGone(webView, null));
        assertTrue(controller.renderProcessGone);
        // Once the renderer is gone, a later onPageFinished adds no events.
        client.onPageFinished(webView, MraidController.HTML_BASE_URL);
        assertEquals(List.of("gone false"), events);
    }

    @Test
    public void tasksLoadDestroyAndHideTheBanner() throws Exception {
        new LoadUrlTask(webView, "https://creative.example/x").run();
        assertEquals("https://creative.example/x", shadowOf(webView).getLastLoadedUrl());
        // Destroying clears controller.webView and marks the view destroyed, after which a
        // LoadUrlTask on it loads nothing.
        new DestroyWebViewTask(controller).run();
        assertNull(controller.webView);
        assertTrue(webView.destroyed);
        new LoadUrlTask(webView, "https://creative.example/y").run();
        assertEquals("https://creative.example/x", shadowOf(webView).getLastLoadedUrl());

        // A creative may hide its banner (4) and bring it back (0) once it has loaded.
        ComponentContext context = new ComponentContext(new JSONObject(), new ComponentEventDispatcher(null));
        BannerPresenter presenter = new BannerPresenter(new BannerModel(null, context, -1), context,
                new AdResponse(new JSONObject()), null, null);
        BannerViewContainer container = new BannerViewContainer(activity);
        presenter.container = container;
        BannerAd bannerAd = new BannerAd(activity);
        FrameLayout middle = new FrameLayout(activity);
        middle.addView(container.contentView);
        // The BannerAd sits two parents above the container's content view, and the tasks change
        // its visibility rather than the content view's.
        bannerAd.addView(middle);
        // The presenter becomes the controller's listener, which is how the visibility tasks reach
        // the banner.
        controller.componentListener = presenter;
        new VisibilityTask(controller, 0).run();
        assertEquals(View.VISIBLE, bannerAd.getVisibility());
        new VisibilityTask(controller, 4).run();
        assertEquals(View.GONE, bannerAd.getVisibility());
        new VisibilityTask(controller, 0).run();
        assertEquals(View.VISIBLE, bannerAd.getVisibility());
        // Visibility changes alone leave loadDone false.
        assertFalse(presenter.loadDone);
    }
}
