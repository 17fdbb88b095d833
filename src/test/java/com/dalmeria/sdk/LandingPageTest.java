/*
 * Opens a URL through AdActivityLauncher.openLanding, takes the intent it starts and runs that
 * intent in an AdHostActivity whose delegate is the in-app browser. An https page loads into the
 * delegate's web view, which follows the host's pause and is closed by its close button, or by
 * back when there is no history. A market URI that an installed app can handle is instead passed
 * on to that app, and the host finishes without loading a page.
 */
package com.dalmeria.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.dalmeria.sdk.core.landing.WebViewActivityImpl;
import com.dalmeria.sdk.launch.AdActivityLauncher;
import com.dalmeria.sdk.launch.AdHostActivity;
import com.dalmeria.sdk.publish.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * A clicked web page opens in the in-app browser, which pauses it with the screen; its buttons go back
 * and close it; other links go to their app.
 */
@RunWith(RobolectricTestRunner.class)
public class LandingPageTest {

    /**
     * Started from the application context, so the application's shadow holds the intent; setup()
     * then creates and resumes the host, and the page loads during that step.
     */
    private ActivityController<AdHostActivity> open(String url) {
        AdActivityLauncher.openLanding(RuntimeEnvironment.getApplication(), url);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(AdHostActivity.class, started).setup();
    }

    @Test
    public void aWebPageLoadsAndClosesWithItsButton() {
        ActivityController<AdHostActivity> host = open("https://example.com/offer");
        WebViewActivityImpl page = (WebViewActivityImpl) host.get().delegate;
        assertEquals("https://example.com/offer", shadowOf(page.webView).getLastLoadedUrl());
        // Pausing the host pauses the web view too.
        host.pause();
        assertTrue(shadowOf(page.webView).wasOnPauseCalled());
        host.get().findViewById(R.id.webview_close).performClick();
        // The close button both marks the page closed and finishes the host.
        assertTrue(page.closed);
        assertTrue(host.get().isFinishing());
    }

    @Test
    public void backWithoutHistoryCloses() {
        ActivityController<AdHostActivity> host = open("https://example.com/offer");
        // With only the first page loaded there is nothing to go back to, so back finishes the
        // host.
        host.get().findViewById(R.id.webview_back).performClick();
        assertTrue(host.get().isFinishing());
    }

    @Test
    public void anAppLinkGoesToItsApp() {
        // Registered for an ACTION_VIEW, BROWSABLE intent with this URI, so that the package
        // manager finds an app to handle it.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example"));
        view.addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.example.store";
        store.activityInfo.name = "com.example.store.Main";
        store.activityInfo.applicationInfo = new ApplicationInfo();
        store.activityInfo.applicationInfo.packageName = "com.example.store";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(view, store);
        ActivityController<AdHostActivity> host = open("market://details?id=com.example");
        // The host finishes as soon as it has handed off the link.
        assertTrue(host.get().isFinishing());
        // The forwarded intent carries the same URI.
        Intent opened = shadowOf(host.get()).getNextStartedActivity();
        assertEquals("market://details?id=com.example", opened.getDataString());
        // Either no web view was created or it loaded nothing.
        assertFalse(((WebViewActivityImpl) host.get().delegate).webView != null
                && shadowOf(((WebViewActivityImpl) host.get().delegate).webView).getLastLoadedUrl() != null);
    }
}
