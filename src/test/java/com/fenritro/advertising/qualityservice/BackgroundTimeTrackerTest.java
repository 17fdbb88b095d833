/*
 * Checks that background time is summed per session and carried into the next process as the
 * previous session's figures. A fresh process is simulated by resetting the tracker's static
 * fields, while whatever it stored elsewhere stays. The second install therefore reads what the
 * first session left. The clock is moved with ShadowSystemClock, so every interval has an exact
 * length.
 */
package com.fenritro.advertising.qualityservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTimeTrackerTest {

    /**
     * Resets only the in-memory statics: the installed flag, the running total and the start of
     * the open interval.
     */
    private static void newProcess() {
        ReflectionHelpers.setStaticField(BackgroundTimeTracker.class, "installed", false);
        ReflectionHelpers.setStaticField(BackgroundTimeTracker.class, "totalBackgroundMs", 0L);
        ReflectionHelpers.setStaticField(BackgroundTimeTracker.class, "backgroundStartElapsed", 0L);
    }

    @Test
    public void backgroundTimeIsCountedAndHandedToTheNextSession() {
        newProcess();
        UnityPlayer.currentActivity = null;
        // With no current Unity activity, install returns false.
        assertFalse(BackgroundTimeTracker.install());

        ActivityController<UnityPlayerActivity> controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        assertTrue(BackgroundTimeTracker.install());
        String firstSession = BackgroundTimeTracker.getSessionId();
        assertEquals("", BackgroundTimeTracker.getPreviousSessionId());

        controller.pause().stop();
        long wentToBackground = System.currentTimeMillis();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        // The open background interval counts while it lasts.
        assertEquals(5_000, BackgroundTimeTracker.getTotalBackgroundMs());
        controller.restart().resume();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(7));
        controller.pause().stop();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        // The first closed interval gives 5 s and the still-open one gives 2 s, 7000 ms in all;
        // the 7 s spent in the foreground between them adds nothing.
        assertEquals(7_000, BackgroundTimeTracker.getTotalBackgroundMs());

        // The process ends in the background; the next launch reads what this one left.
        newProcess();
        long sessionEnd = System.currentTimeMillis();
        assertTrue(BackgroundTimeTracker.install());
        assertEquals(firstSession, BackgroundTimeTracker.getPreviousSessionId());
        assertNotEquals(firstSession, BackgroundTimeTracker.getSessionId());
        // Only the closed 5 s interval reaches the next session; the 2 s still open at the reset
        // is not in the previous total.
        assertEquals(5_000, BackgroundTimeTracker.getPreviousSessionTotalBackgroundMs());
        long lastBackground = BackgroundTimeTracker.getPreviousSessionBackgroundTime();
        // The previous session's last background start lies after the first background began and
        // no later than the reset.
        assertTrue(lastBackground > wentToBackground && lastBackground <= sessionEnd);
        assertEquals(0, BackgroundTimeTracker.getTotalBackgroundMs());
    }
}
