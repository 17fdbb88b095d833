/*
 * Checks that ActivityLifecycleApiProvider finishes the ad's activity when a scene closes, and not
 * on a pause call. An AdActivity is built with a broadcast identifier and put into a
 * ComponentContext under "activity". A "pause" call through the provider must leave the activity
 * running. Closing a ComponentExecutor whose scene sets on_close to the finish expression must
 * then mark the activity finishing, while the callback given to the pause call stays uncalled.
 */
package com.vallania.sdk;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.vallania.sdk.flow.ComponentEventDispatcher;
import com.vallania.sdk.flow.api.ActivityLifecycleApiProvider;
import com.vallania.sdk.flow.components.AdActivity;
import com.vallania.sdk.flow.context.ComponentContext;
import com.vallania.sdk.flow.executor.ComponentExecutor;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A scene that closes runs "@{ActivityLifecycle.finish()}", which finishes the ad's activity. */
@RunWith(RobolectricTestRunner.class)
public class ActivityLifecycleApiProviderTest {

    @Test
    public void closingTheSceneFinishesTheActivity() throws Exception {
        VallaniaSdk.init(RuntimeEnvironment.getApplication());
        AdActivity activity = Robolectric.buildActivity(AdActivity.class,
                new Intent().putExtra("broadcastIdentifier", 7L)).setup().get();
        JSONObject scene = new JSONObject().put("on_close", "@{ActivityLifecycle.finish()}");
        ComponentContext context = new ComponentContext(new JSONObject(), new ComponentEventDispatcher(null));
        context.put("activity", activity);

        boolean[] answered = {false};
        // The pause call must neither finish the activity nor call back. The callback flag is
        // asserted only after the close, so the check covers the whole test.
        new ActivityLifecycleApiProvider().execute("pause", null, null, context, false, r -> answered[0] = true);
        assertFalse(activity.isFinishing());

        // Closing runs the scene's on_close expression against this context, which holds the
        // activity.
        new ComponentExecutor(context, "template_banner", scene).close();
        assertTrue(activity.isFinishing());
        assertFalse("finish answers nothing", answered[0]);
    }
}
