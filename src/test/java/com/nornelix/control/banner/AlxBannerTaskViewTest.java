/*
 * Creates an AlxBannerTaskView with a listener that records each callback as a string, and loads a
 * small HTML page. The outcome is then driven either through the web view's client
 * (onPageFinished) or through its callback (onError, then onReady). Tests compare the recorded
 * events and check whether DAU_FILL_TIME appears in the "ALX-AD" preferences. That value may not
 * be written yet when the callback returns, so the tests wait before reading it.
 */
package com.nornelix.control.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.WebViewClient;

import com.nornelix.api.AlxBannerViewAdListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * A banner loaded into its task view: the load listener tells the host and stores the fill time.
 */
@RunWith(RobolectricTestRunner.class)
public class AlxBannerTaskViewTest {
    private final List<String> events = new ArrayList<>();
    private final Context context = RuntimeEnvironment.getApplication();

    private AlxBannerTaskView load() {
        AlxBannerTaskView view = new AlxBannerTaskView(context);
        view.setBannerViewListener(new AlxBannerViewAdListener() {
            @Override
            public void onAdLoaded() {
                events.add("loaded");
            }

            @Override
            public void onAdError(int errorCode, String message) {
                events.add("error " + errorCode + " " + message);
            }

            @Override
            public void onAdClicked() {
                events.add("clicked");
            }

            @Override
            public void onAdShow() {
                events.add("show");
            }

            @Override
            public void onAdClose() {
                events.add("close");
            }
        });
        view.loadHtml("<html><body>banner</body></html>");
        return view;
    }

    @Test
    public void loadedBannerShowsAndStoresItsFillTime() throws Exception {
        AlxBannerTaskView view = load();
        // The web view stays INVISIBLE until its page finishes.
        assertEquals(View.INVISIBLE, view.webView.getVisibility());
        long before = System.currentTimeMillis();
        WebViewClient client = shadowOf(view.webView).getWebViewClient();
        // A finished page reports "loaded" and then "show", in that order, and makes the web view
        // VISIBLE.
        client.onPageFinished(view.webView, null);
        assertEquals(List.of("loaded", "show"), events);
        assertEquals(View.VISIBLE, view.webView.getVisibility());

        SharedPreferences prefs = context.getSharedPreferences("ALX-AD", Context.MODE_PRIVATE);
        // Polls for up to 100 × 20 ms = 2 s for the value to appear.
        for (int i = 0; i < 100 && prefs.getString("DAU_FILL_TIME", null) == null; i++) {
            Thread.sleep(20);
        }
        String fillTime = prefs.getString("DAU_FILL_TIME", null);
        assertNotNull(fillTime);
        // The stored string parses as milliseconds no earlier than the time read before the page
        // finished.
        assertEquals(true, Long.parseLong(fillTime) >= before);
    }

    @Test
    public void failedPageIsAnErrorAndNoFill() throws Exception {
        AlxBannerTaskView view = load();
        // The error reaches the host as code 1 with the message unchanged, and the onReady that
        // follows adds no "loaded".
        view.webView.callback.onError("-2:net::ERR_NAME_NOT_RESOLVED");
        view.webView.callback.onReady();
        assertEquals(List.of("error 1 -2:net::ERR_NAME_NOT_RESOLVED"), events);
        // Waits 200 ms so that a late write of the fill time would show up before the check that
        // none was stored.
        Thread.sleep(200);
        assertNull(context.getSharedPreferences("ALX-AD", Context.MODE_PRIVATE).getString("DAU_FILL_TIME", null));
    }
}
