/*
 * Tests ComponentRegistry's mapping from scene keys to component classes, and the thread that a
 * component's start runs on. Probe is annotated as scene "probe" with background thread mode and
 * records the thread it runs on. Unnamed has no annotation and is found under its simple class
 * name. Navigating a context to "probe" must start Probe on a thread other than the main looper's.
 */
package com.vallania.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.vallania.sdk.flow.ComponentEventDispatcher;
import com.vallania.sdk.flow.ComponentRegistry;
import com.vallania.sdk.flow.components.BaseComponent;
import com.vallania.sdk.flow.components.SceneComponent;
import com.vallania.sdk.flow.components.TemplatePlayComponent;
import com.vallania.sdk.flow.context.ComponentContext;
import com.vallania.sdk.flow.executor.ComponentExecutor;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Scene keys map to components, which run on the thread their annotation names. */
@RunWith(RobolectricTestRunner.class)
public class ComponentRegistryTest {

    /**
     * Static, because the test never holds the Probe instance that the registry starts; ranOn is
     * volatile because start runs on another thread.
     */
    static final CountDownLatch ran = new CountDownLatch(1);
    static volatile Thread ranOn;

    @SceneComponent(value = "probe", threadMode = SceneComponent.ThreadMode.BACKGROUND)
    public static class Probe extends BaseComponent {
        @Override
        public void start(ComponentContext context, ComponentExecutor executor, JSONObject config) {
            ranOn = Thread.currentThread();
            ran.countDown();
        }
    }

    public static class Unnamed extends BaseComponent {
    }

    @Test
    public void scenesRunTheirRegisteredComponent() throws Exception {
        VallaniaSdk.init(RuntimeEnvironment.getApplication());
        ComponentRegistry registry = ComponentRegistry.getInstance();
        assertEquals(TemplatePlayComponent.class, registry.getComponent("template_play"));
        registry.registerComponent(Unnamed.class);
        // Without a SceneComponent annotation, the key is the class's simple name.
        assertEquals(Unnamed.class, registry.getComponent("Unnamed"));
        // Unknown keys and null keys both return null rather than throwing.
        assertNull(registry.getComponent("no_such_scene"));
        assertNull(registry.getComponent(null));

        registry.registerComponent(Probe.class);
        new ComponentContext(new JSONObject().put("probe", new JSONObject()), new ComponentEventDispatcher(null))
                .navigate("probe");
        // Waits up to 5 seconds; the latch counts down only once, so it covers a single
        // navigation.
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        assertNotEquals(Looper.getMainLooper().getThread(), ranOn);
    }
}
