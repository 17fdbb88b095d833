/*
 * Calls UserConfig's static rules with plain entity objects and the application context. The age
 * of SDK initialisation is set by writing SDK_INIT_TIME into the "ALX-AD" SharedPreferences.
 */
package com.nornelix.ad;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.nornelix.entity.AlxExtCloseBean;
import com.nornelix.entity.AlxVideoExtBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The sampling and delay rules behind invalid clicks and the close extension.
 */
@RunWith(RobolectricTestRunner.class)
public class UserConfigTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void ratesZeroAndOneAreNeverAndAlways() {
        // Repeating 200 times requires rate 0 and rate 1 to give the same answer on every call,
        // not just on one.
        for (int i = 0; i < 200; i++) {
            assertFalse(UserConfig.isSampled(0));
            assertTrue(UserConfig.isSampled(1));
        }
    }

    @Test
    public void delayCountsFromTheStoredInitTime() {
        AlxVideoExtBean videoExt = new AlxVideoExtBean();
        videoExt.delaySwitch = 1;
        videoExt.delaySeconds = 30;
        videoExt.closeExt = new AlxExtCloseBean();
        // Without a stored init time the delay never counts as passed, even with the switch on.
        assertFalse("no init time", UserConfig.isDelayedAfterInit(context, videoExt));

        // With delaySeconds 30, an init 29 s ago is still within the delay and one 31 s ago is
        // past it.
        setInitTime(System.currentTimeMillis() - 29_000);
        assertFalse(UserConfig.isDelayedAfterInit(context, videoExt));
        setInitTime(System.currentTimeMillis() - 31_000);
        assertTrue(UserConfig.isDelayedAfterInit(context, videoExt));
        // The close extension is enabled once the delay has passed and closeExt is set.
        assertTrue(UserConfig.isCloseExtEnabled(context, videoExt));

        // Switching delaySwitch to 0 turns off both rules, and a null videoExt disables the close
        // extension.
        videoExt.delaySwitch = 0;
        assertFalse(UserConfig.isDelayedAfterInit(context, videoExt));
        assertFalse(UserConfig.isCloseExtEnabled(context, videoExt));
        assertFalse(UserConfig.isCloseExtEnabled(context, null));
    }

    private void setInitTime(long time) {
        // commit() writes synchronously, so the next UserConfig call reads the new time.
        context.getSharedPreferences("ALX-AD", Context.MODE_PRIVATE).edit().putLong("SDK_INIT_TIME", time).commit();
    }
}
