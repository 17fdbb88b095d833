/*
 * Tests the main-thread watchdog end to end. Install starts a watchdog thread; when the paused
 * main looper fails to run its tick within the timeout, the thread writes one JSON record to a
 * file and passes the same text to the callback. After the looper is idled, it handles recovery.
 * With relaunch turned on, a performed relaunch stores self-kill details in the anr_watchdog
 * preferences, starts ProcessPhoenix and kills the process, while restart limits read from those
 * preferences can skip the relaunch with a reason. Each test resets the static installed flags and
 * stops every watchdog thread afterwards.
 */
package com.fenritro.anrwatchdog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;

import com.fenritro.crashhandler.AppForegroundTracker;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The main looper stays paused, so the watchdog's tick is never run until the test idles it: to the
 * watchdog the main thread is blocked.
 */
@RunWith(RobolectricTestRunner.class)
public class ANRHandlerTest {

    /**
     * Callback texts arrive on the watchdog's thread; the blocking queue hands them to the test
     * thread and lets it wait with a timeout.
     */
    private final BlockingQueue<String> records = new LinkedBlockingQueue<>();
    private Activity activity;
    private String folder;

    @Before
    public void setUp() {
        ReflectionHelpers.setStaticField(ANRHandler.class, "installed", false);
        ReflectionHelpers.setStaticField(AppForegroundTracker.class, "installed", false);
        ReflectionHelpers.setStaticField(AppForegroundTracker.class, "isInBackground", false);
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        folder = activity.getFilesDir().getPath();
        ShadowProcess.clearKilledProcesses();
    }

    @After
    public void stopWatchdogs() {
        // Watchdog threads are found among all live threads and interrupted, so none carries over
        // into the next test.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof ANRWatchDog) {
                thread.interrupt();
            }
        }
    }

    @Test
    public void blockedMainThreadGivesOneRecordAndRecoveryClearsIt() throws Exception {
        ANRHandler.install(folder, "anr.txt", 200, records::add);

        // poll waits up to 10 s for the watchdog's first report.
        JSONObject record = new JSONObject(records.poll(10, TimeUnit.SECONDS));
        assertEquals("anr_watchdog", record.getString("source"));
        assertEquals("anr_potential", record.getString("type"));
        assertEquals(200, record.getLong("duration"));
        assertFalse(record.getBoolean("background"));
        // Robolectric runs the main looper on the test thread, so the first thread listed carries
        // the test thread's name.
        assertEquals(Thread.currentThread().getName(),
                record.getJSONArray("threads").getJSONObject(0).getString("name"));
        assertTrue(record.getString("stack_trace").contains("\tat "));
        // The four-argument install does not request a relaunch, so relaunch_requested is absent.
        assertFalse(record.has("relaunch_requested"));
        assertEquals(record.toString(), lines("anr.txt").get(0));
        // One block gives one report, however long it lasts.
        assertEquals(null, records.poll(600, TimeUnit.MILLISECONDS));

        shadowOf(Looper.getMainLooper()).idle();
        // Idling runs the pending tick; recovery then removes the file on another thread, so its
        // absence is polled for.
        assertTrue(waitUntil(() -> !new File(folder, "anr.txt").exists()));
    }

    /**
     * Notes, when the rebirth activity is started, whether the record is on disk already.
     */
    public static class RebirthWatchingApp extends Application {
        /**
         * Written on the thread that starts the activity and read by the test thread; null means
         * no PhoenixActivity start was seen.
         */
        volatile Boolean recordOnDiskAtRebirth;

        @Override
        public void startActivity(Intent intent) {
            // Only starts whose class name ends in .PhoenixActivity are checked; every start still
            // goes on to the framework.
            if (intent.getComponent() != null && intent.getComponent().getClassName().endsWith(".PhoenixActivity")) {
                recordOnDiskAtRebirth = new File(getFilesDir(), "anr.txt").exists();
            }
            super.startActivity(intent);
        }
    }

    @Test
    @Config(application = RebirthWatchingApp.class)
    public void relaunchGoesThroughProcessPhoenixAndKillsTheProcess() throws Exception {
        SecurityManager previous = System.getSecurityManager();
        // Every permission is allowed except exit, which throws, so a System.exit during the
        // relaunch cannot end the test JVM; finally puts the old manager back.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // Relaunch is on, with limits 0 and 3; under these the later test sees hourly_limit
            // and cooldown skips rather than session_too_short.
            ANRHandler.install(folder, "anr.txt", 200, records::add, true, 0, 3);

            JSONObject record = new JSONObject(records.poll(10, TimeUnit.SECONDS));
            assertTrue(record.getBoolean("relaunch_requested"));
            assertTrue(record.getBoolean("relaunch_performed"));
            assertEquals("anr_relaunch", prefs().getString("self_kill_reason", null));
            assertEquals(Process.myPid(), prefs().getInt("anr_self_kill_pid", -1));
            // The history is expected to be -1; followed by the current elapsed time; the two
            // match because the clock only advances when the test moves it.
            assertEquals("-1;" + SystemClock.elapsedRealtime(), prefs().getString("anr_restart_history", null));
            assertTrue(waitUntil(() -> ShadowProcess.wasKilled(Process.myPid())));
            // The rebirth starts only once the record is written.
            Intent rebirth = shadowOf(activity.getApplication()).getNextStartedActivity();
            assertEquals("com.jakewharton.processphoenix.PhoenixActivity", rebirth.getComponent().getClassName());
            assertEquals(Boolean.TRUE, ((RebirthWatchingApp) activity.getApplication()).recordOnDiskAtRebirth);
        } finally {
            System.setSecurityManager(previous);
        }
    }

    @Test
    public void relaunchLimitsKeepTheProcessAndTheRecordSurvivesRecovery() throws Exception {
        // Default limits: the session is younger than a minute.
        ANRHandler.install(folder, "anr.txt", 200, records::add, true);
        assertSkipped("session_too_short");
        shadowOf(Looper.getMainLooper()).idle();
        // With the relaunch skipped, recovery rewrites the single line with recovered set to true
        // instead of removing the file.
        assertTrue(waitUntil(() -> lines("anr.txt").get(0).contains("\"recovered\":true")));
        assertEquals(1, lines("anr.txt").size());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        // Called directly to end the first watchdog before the history is faked.
        stopWatchdogs();

        long now = SystemClock.elapsedRealtime();
        // Three restarts one to three ms ago reach the limit of 3 passed by reinstall; commit
        // writes synchronously, so install sees the value.
        prefs().edit().putString("anr_restart_history", "-1;" + (now - 3) + "," + (now - 2) + "," + (now - 1)).commit();
        reinstall();
        assertSkipped("hourly_limit");

        // One recent restart stays under the hourly limit, but the last restart 1 ms ago falls
        // inside the cooldown.
        prefs().edit().putString("anr_restart_history", "-1;" + (now - 2))
                .putLong("anr_last_restart_elapsed_ms", now - 1).commit();
        reinstall();
        assertSkipped("cooldown");
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
    }

    private void reinstall() {
        // The old watchdog is stopped and the looper idled first, so the earlier block ends before
        // the new install.
        stopWatchdogs();
        shadowOf(Looper.getMainLooper()).idle();
        ReflectionHelpers.setStaticField(ANRHandler.class, "installed", false);
        ANRHandler.install(folder, "anr.txt", 200, records::add, true, 0, 3);
    }

    private void assertSkipped(String reason) throws Exception {
        // Waits up to 10 s; assertNotNull turns a missing report into a clear failure.
        String text = records.poll(10, TimeUnit.SECONDS);
        assertNotNull(text);
        JSONObject record = new JSONObject(text);
        assertFalse(record.getBoolean("relaunch_performed"));
        assertEquals(reason, record.getString("restart_skipped_reason"));
    }

    private SharedPreferences prefs() {
        return activity.getApplicationContext().getSharedPreferences("anr_watchdog", Context.MODE_PRIVATE);
    }

    /**
     * Wraps IO errors in an AssertionError so this can be called inside waitUntil's
     * BooleanSupplier, which cannot throw checked exceptions.
     */
    private List<String> lines(String name) {
        try {
            return Files.readAllLines(new File(folder, name).toPath(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Checks the condition up to 100 times, 50 ms apart, about 5 s; it returns false instead of
     * failing, so each caller asserts the result.
     */
    private static boolean waitUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }
}
