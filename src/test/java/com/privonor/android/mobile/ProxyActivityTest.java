/*
 * Drives ProxyActivity under Robolectric from both ends. An origin activity calls
 * ProxyActivity.open with a listener, and the intent the origin started is built into the proxy,
 * which hands itself to onProxyActivityOpened. Whatever the listener then starts for a result from
 * the proxy comes back through onProxyActivityClosed as a Result holding request code, result code
 * and data, after which the proxy finishes. The second test covers a proxy built without any open
 * call, and a proxy that is paused and resumed with no result delivered.
 */
package com.privonor.android.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * ProxyActivity hands the activity it opens to its requester, and the result of what that
 * activity starts back to it.
 */
@RunWith(RobolectricTestRunner.class)
public class ProxyActivityTest {
    @Test
    public void aRequestGetsItsActivityAndThenItsResult() throws Exception {
        final Activity origin = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Activity> opened = new ArrayList<>();
        final List<ProxyActivity.Result> closed = new ArrayList<>();
        ProxyActivity.open(origin, new ProxyActivity.IListener() {
            @Override
            public void onProxyActivityOpened(Activity activity) {
                opened.add(activity);
                // Request code 42 lets the Result be matched back to this call: the assertion
                // below expects the same 42 from getRequestCode.
                activity.startActivityForResult(new Intent("some.action"), 42);
            }

            @Override
            public void onProxyActivityClosed(ProxyActivity.Result result) {
                closed.add(result);
            }
        });
        // open does not build the proxy itself; it only starts an intent from origin. The test
        // pulls that intent from the shadow and builds the activity, and that is when
        // onProxyActivityOpened runs.
        final Intent proxyIntent = shadowOf(origin).getNextStartedActivity();
        final ProxyActivity proxy = Robolectric.buildActivity(ProxyActivity.class, proxyIntent).setup().get();
        assertSame(proxy, opened.get(0));

        final Intent data = new Intent().putExtra("answer", "yes");
        // The activity the listener started is handed a result by hand, and this is what triggers
        // onProxyActivityClosed and the proxy's finish.
        shadowOf(proxy).receiveResult(shadowOf(proxy).getNextStartedActivityForResult().intent, Activity.RESULT_OK, data);

        assertEquals(1, closed.size());
        assertEquals(42, closed.get(0).getRequestCode());
        assertEquals(Activity.RESULT_OK, closed.get(0).getCode());
        assertEquals("yes", closed.get(0).getData().getStringExtra("answer"));
        assertTrue(proxy.isFinishing());
    }

    @Test
    public void aProxyWithoutARequestClosesAtOnceAndAResumeWithoutResultReportsNone() throws Exception {
        final Activity origin = Robolectric.buildActivity(Activity.class).setup().get();
        // A proxy built from a bare intent, with no open call behind it, has no listener to serve
        // and finishes during setup.
        assertTrue(Robolectric.buildActivity(ProxyActivity.class, new Intent(origin, ProxyActivity.class)).setup().get().isFinishing());

        final List<ProxyActivity.Result> closed = new ArrayList<>();
        // Seeded with a non-null Result so that a null passed to onProxyActivityClosed shows up as
        // a change rather than as the initial value.
        closed.add(new ProxyActivity.Result(0, 0, null));
        ProxyActivity.open(origin, new ProxyActivity.IListener() {
            @Override
            public void onProxyActivityOpened(Activity activity) {
            }

            @Override
            public void onProxyActivityClosed(ProxyActivity.Result result) {
                closed.set(0, result);
            }
        });
        // Pausing and resuming with no result delivered ends the request: the listener is told
        // with null and the proxy finishes.
        final ProxyActivity proxy = Robolectric.buildActivity(ProxyActivity.class, shadowOf(origin).getNextStartedActivity())
                .setup().pause().resume().get();
        assertNull(closed.get(0));
        assertTrue(proxy.isFinishing());
    }
}
