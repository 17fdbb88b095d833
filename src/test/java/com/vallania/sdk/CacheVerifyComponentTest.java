/*
 * Tests the cache_verify scene, which checks for a usable cached ad before a load. Each test
 * builds a ComponentContext whose cache_verify scene sends on_success and on_fail to a registered
 * Probe API. It then navigates to the scene and reads from a blocking queue which Probe method
 * ran. A hit also leaves the chosen AdResponse in the context under cached_ad_response. Banners
 * come from ResponseCache, the other formats come from the host's answer to
 * custom_obtain_current_ad_sessions, and auto loads or bid tokens go straight to on_fail.
 */
package com.vallania.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.vallania.sdk.base.common.ResponseCache;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.flow.ComponentEventDispatcher;
import com.vallania.sdk.flow.api.ApiCallConfig;
import com.vallania.sdk.flow.api.ApiRegistry;
import com.vallania.sdk.flow.api.ApiResultCallback;
import com.vallania.sdk.flow.context.ComponentContext;
import com.vallania.sdk.mobileads.adflow.DefaultAdModel;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The cache check before a load: a usable cached ad ends the scene with success. */
@RunWith(RobolectricTestRunner.class)
public class CacheVerifyComponentTest {

    /**
     * Probe may be called on another thread, so its results go into a blocking queue that
     * outcome() polls.
     */
    private final LinkedBlockingQueue<String> outcomes = new LinkedBlockingQueue<>();

    @Before
    public void setUp() {
        VallaniaSdk.init(RuntimeEnvironment.getApplication());
        // Probe records only its method name, so "@{Probe.hit()}" yields "hit" and
        // "@{Probe.miss()}" yields "miss". The registration is redone before every test.
        ApiRegistry.INSTANCE.register("Probe", (method, data, message, context, prior, callback) -> outcomes.add(method));
    }

    /**
     * The host receives the dispatcher's events and is null where no events are expected. The
     * model is put under default_ad_model before navigate, so it is already in the context when
     * the scene runs.
     */
    private ComponentContext check(DefaultAdModel model, com.vallania.sdk.flow.model.EventListener host) throws Exception {
        JSONObject scenes = new JSONObject().put("cache_verify", new JSONObject()
                .put("on_success", "@{Probe.hit()}").put("on_fail", "@{Probe.miss()}"));
        ComponentContext context = new ComponentContext(scenes, new ComponentEventDispatcher(host));
        context.put("default_ad_model", model);
        context.navigate("cache_verify");
        return context;
    }

    private String outcome() throws InterruptedException {
        // Waits at most 10 seconds, so a scene that never fires on_success or on_fail fails with
        // "no outcome" instead of hanging.
        String outcome = outcomes.poll(10, TimeUnit.SECONDS);
        assertTrue("no outcome", outcome != null);
        return outcome;
    }

    /**
     * Builds a banner response with markup, a unit id and an absolute expire time in epoch
     * milliseconds.
     */
    private static AdResponse cached(String id, String unit, long expireTime) throws Exception {
        return TestAds.ad(TestAds.json(id, "banner").put("adm", "<p>ad</p>").put("unit_id", unit).put("expire_time", expireTime));
    }

    @Test
    public void aCachedBannerIsUsedOnce() throws Exception {
        long later = System.currentTimeMillis() + 60_000;
        // Two entries are saved under unit-b: one that expired a millisecond ago and one that is
        // valid for another minute.
        ResponseCache.Companion.getInstance().save("unit-b", cached("old", "unit-b", System.currentTimeMillis() - 1));
        ResponseCache.Companion.getInstance().save("unit-b", cached("fresh", "unit-b", later));
        ComponentContext first = check(new DefaultAdModel("unit-b", "p", 1), null);
        assertEquals("hit", outcome());
        assertEquals("fresh", ((AdResponse) first.get("cached_ad_response")).getId());
        // The expired one was cleared, and the fresh one is now handed out.
        assertEquals(1, ResponseCache.Companion.getInstance().queryResponses(10, "unit-b").size());
        // One entry is still stored, yet a second check of unit-b misses and leaves
        // cached_ad_response unset, so a cached banner is handed out only once.
        ComponentContext second = check(new DefaultAdModel("unit-b", "p", 1), null);
        assertEquals("miss", outcome());
        assertNull(second.get("cached_ad_response"));
    }

    @Test
    public void otherFormatsAskTheHostForItsSessions() throws Exception {
        // Both sessions have expire_time 0, and the matching one is still taken, so an expire time
        // of 0 does not stop a host-supplied session from matching.
        AdResponse mine = cached("reward-1", "unit-r", 0);
        AdResponse other = cached("reward-2", "unit-x", 0);
        // The host answers by calling the ApiResultCallback passed as the event value. The other
        // unit comes first in the list, so the hit shows that selection is by unit id, not by
        // position.
        ComponentContext context = check(new DefaultAdModel("unit-r", "p", 3), (event, value) -> {
            if ("custom_obtain_current_ad_sessions".equals(event)) {
                ((ApiResultCallback) value).onResult(List.of(other, mine));
            }
        });
        assertEquals("hit", outcome());
        assertEquals("reward-1", ((AdResponse) context.get("cached_ad_response")).getId());
    }

    @Test
    public void autoLoadsAndBidsSkipTheCache() throws Exception {
        // The scene has no on_success entry, so both runs below must end in on_fail.
        ComponentContext context = new ComponentContext(new JSONObject().put("cache_verify", new JSONObject()
                .put("on_fail", "@{Probe.miss()}")), new ComponentEventDispatcher(null));
        context.put("default_ad_model", new DefaultAdModel("unit-a", "p", 1));
        context.put("is_auto_load", Boolean.TRUE);
        context.navigate("cache_verify");
        assertEquals("miss", outcome());
        // is_auto_load is reset to false, so the second miss is caused by the bid token alone.
        context.put("is_auto_load", Boolean.FALSE);
        context.put("bidToken", "token");
        context.navigate("cache_verify");
        assertEquals("miss", outcome());
    }

    @Test
    public void aProviderThatThrowsIsStillAnsweredWithNull() {
        // The provider throws synchronously, to see what execute passes to its callback.
        ApiRegistry.INSTANCE.register("Boom", (method, data, message, context, prior, callback) -> {
            throw new IllegalStateException("boom");
        });
        List<Object> answers = new ArrayList<>();
        ComponentContext context = new ComponentContext(new JSONObject(), new ComponentEventDispatcher(null));
        // The callback runs exactly once, with null, and the exception never reaches the test.
        ApiRegistry.INSTANCE.execute(new ApiCallConfig("@{Boom.go()}", false), context, answers::add);
        assertEquals(Arrays.asList((Object) null), answers);
    }
}
