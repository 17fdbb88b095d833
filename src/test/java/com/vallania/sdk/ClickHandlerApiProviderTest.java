/*
 * Tests the ClickHandler API through a "video" scene whose messages map three event names to
 * handleVideoClick, handleUrlClick and handleAdChoicesClick. click() sends a ComponentMessage
 * through the ComponentExecutor and collects whatever the message's resultCallback receives. Each
 * test then checks the list of ClickEvents and the activities Robolectric recorded as started. The
 * ad stored under show_ad supplies the click-through URL from its video object. Redirect following
 * is bounded by redirectTimes in the shared app settings, and tearDown sets that back to 0 after
 * every test.
 */
package com.vallania.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.vallania.cdn.CdnStandIn;
import com.vallania.sdk.base.common.model.api.ClickEvent;
import com.vallania.sdk.base.common.setting.SettingsRegistry;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.flow.ComponentEventDispatcher;
import com.vallania.sdk.flow.context.ComponentContext;
import com.vallania.sdk.flow.executor.ComponentExecutor;
import com.vallania.sdk.flow.model.ComponentMessage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** Clicks as a scene's messages reach the click API: one ClickEvent per click. */
@RunWith(RobolectricTestRunner.class)
public class ClickHandlerApiProviderTest {

    /**
     * A thread-safe list, since the redirect test reads it while polling for an answer that
     * arrives late.
     */
    private final List<Object> results = new CopyOnWriteArrayList<>();
    private ComponentContext context;
    private ComponentExecutor executor;

    @Before
    public void setUp() throws Exception {
        VallaniaSdk.init(RuntimeEnvironment.getApplication());
        JSONObject scene = new JSONObject().put("messages", new JSONObject()
                .put("template_click", "@{ClickHandler.handleVideoClick()}")
                .put("url_click", "@{ClickHandler.handleUrlClick()}")
                .put("choices_click", "@{ClickHandler.handleAdChoicesClick()}"));
        context = new ComponentContext(new JSONObject().put("video", scene), new ComponentEventDispatcher(null));
        // The executor is built for the "video" scene from the same JSON, so event names resolve
        // through that scene's messages map.
        executor = new ComponentExecutor(context, "video", scene);
    }

    @After
    public void tearDown() {
        // redirectTimes is shared static settings state; resetting it stops the redirect test's
        // value of 3 from leaking into other tests.
        SettingsRegistry.appSettings.config.redirectConfig.redirectTimes = 0;
    }

    private void click(String name, Map<String, Object> params) {
        ComponentMessage message = new ComponentMessage();
        message.eventName = name;
        message.params.putAll(params);
        // Every answer to this message, success or failure, is added to results, so the size of
        // results counts answers.
        message.resultCallback = (event, result) -> results.add(result);
        executor.sendMessage(message);
    }

    /**
     * The click URL is read from video.click_through_url; passing an empty string gives an ad with
     * no usable URL.
     */
    private static AdResponse ad(String clickUrl) throws Exception {
        return new AdResponse(new JSONObject().put("id", "ad1").put("ad_type", "reward")
                .put("video", new JSONObject().put("click_through_url", clickUrl)));
    }

    @Test
    public void aVideoClickOpensTheBrowserWithOneEvent() throws Exception {
        context.put("show_ad", ad("https://advertiser.example/landing"));
        click("template_click", Map.of());
        assertEquals(1, results.size());
        ClickEvent event = (ClickEvent) results.get(0);
        assertTrue(event.success);
        assertEquals("OPEN_NATIVE_BROWSER", event.action);
        assertTrue(event.leavesApp);
        // Robolectric records started activities instead of launching them; this one is the
        // ACTION_VIEW intent for the landing page.
        Intent started = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://advertiser.example/landing", started.getDataString());
    }

    @Test
    public void aStoreLinkWithoutTheStoreAppFallsBackToTheBrowser() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Main");
        // Registers a browser activity for https VIEW intents. checkActivities(true) then makes
        // startActivity fail for any intent that nothing resolves, such as one aimed at a store
        // app that is not installed.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter links = new IntentFilter(Intent.ACTION_VIEW);
        links.addDataScheme("https");
        links.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, links);
        shadowOf(app).checkActivities(true);
        context.put("show_ad", ad("https://play.google.com/store/apps/details?id=com.advertiser.game"));
        click("template_click", Map.of());
        assertEquals("OPEN_NATIVE_BROWSER", ((ClickEvent) results.get(0)).action);
        // Only one started intent is recorded, and it carries no package, so it went to whatever
        // handles https links.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(null, started.getPackage());
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void clicksThatCannotOpenStillAnswerOnce() throws Exception {
        // This first click comes before any show_ad is set; the next one uses an ad whose click
        // URL is empty.
        click("template_click", Map.of());
        context.put("show_ad", ad(""));
        click("template_click", Map.of());
        click("url_click", Map.of());
        click("choices_click", Map.of());
        // Four clicks produce four answers, all unsuccessful, so a click that cannot open still
        // replies exactly once.
        assertEquals(4, results.size());
        for (Object result : results) {
            assertFalse(((ClickEvent) result).success);
        }
        // Index 2 is the url_click answer, because answers arrive here in the order the clicks
        // were sent.
        assertEquals("handleUrlClick, but clickUrl is null", ((ClickEvent) results.get(2)).errorMsg);
    }

    @Test
    public void redirectsAreFollowedToTheStore() throws Exception {
        // Allows three hops, one more than the two redirects the server gives.
        SettingsRegistry.appSettings.config.redirectConfig.redirectTimes = 3;
        try (CdnStandIn server = CdnStandIn.start(Map.of(
                "/click", CdnStandIn.Answer.redirect("/track"),
                "/track", CdnStandIn.Answer.redirect("market://details?id=com.advertiser.game")))) {
            context.put("show_ad", ad(server.url("/click")));
            click("template_click", Map.of());
            // Waits up to about 2 seconds for the redirect chain to resolve, idling the main
            // looper on each pass in case the answer is delivered through it.
            for (int i = 0; i < 100 && results.isEmpty(); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(1, results.size());
            ClickEvent event = (ClickEvent) results.get(0);
            // The final market: URL selects OPEN_APP_MARKET, and the event keeps both the original
            // clickUrl and the resolved finalUrl.
            assertEquals("OPEN_APP_MARKET", event.action);
            assertEquals("market://details?id=com.advertiser.game", event.finalUrl);
            assertEquals(server.url("/click"), event.clickUrl);
            // The intermediate /track hop is fetched exactly once.
            assertEquals(1, server.count("/track"));
        }
    }
}
