/*
 * Feeds ApplicationExitInfo records into Robolectric's shadow ActivityManager and calls
 * ProcessExitInfoHandler.install repeatedly, one call per simulated launch. After each call it
 * reads the JSON-lines file the handler appends to in the activity's files directory. The tests
 * pin down which exit reasons become records and under which type label, and that an exit already
 * seen is never written again. They also cover markExpectedQuit, which excuses one matching
 * self-kill, and exits of one pid that are close in time, which merge into one record.
 */
package com.fenritro.processexithandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.content.Context;
import android.os.Process;

import com.fenritro.crashhandler.AppForegroundTracker;
import com.fenritro.crashhandler.TombstoneBytes;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowActivityManager.ApplicationExitInfoBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProcessExitInfoHandlerTest {

    private Activity activity;
    private ShadowActivityManager activityManager;
    private String folder;

    @Before
    public void setUp() {
        // Clears the static installed flag on AppForegroundTracker through reflection, so each
        // test starts as a new process would; static fields keep their values across tests run in
        // one JVM.
        ReflectionHelpers.setStaticField(AppForegroundTracker.class, "installed", false);
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        activityManager = shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE));
        folder = activity.getFilesDir().getPath();
    }

    /**
     * Every exit gets foreground importance and the same process name. A non-null trace becomes
     * the stream behind getTraceInputStream, whose text the handler writes as stack_trace.
     */
    private void exit(int pid, int reason, int status, long timestamp, byte[] trace) {
        ApplicationExitInfoBuilder builder = ApplicationExitInfoBuilder.newBuilder()
                .setPid(pid).setReason(reason).setStatus(status).setTimestamp(timestamp)
                .setImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
                .setProcessName("com.fenritro.games.android.wordpizza");
        if (trace != null) {
            builder.setTraceInputStream(new ByteArrayInputStream(trace));
        }
        activityManager.addApplicationExitInfo(builder.build());
    }

    /**
     * Each line of the file is one JSON object. A file that does not exist yet means no records,
     * not an error.
     */
    private List<JSONObject> records() throws Exception {
        List<JSONObject> records = new ArrayList<>();
        File file = new File(folder, "exits.txt");
        if (file.exists()) {
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                records.add(new JSONObject(line));
            }
        }
        return records;
    }

    @Test
    public void laterLaunchesReportNewCrashesOnce() throws Exception {
        exit(100, ApplicationExitInfo.REASON_CRASH, 1, 1_000, null);
        ProcessExitInfoHandler.install(folder, "exits.txt");
        // The first launch only seeds what is already there.
        assertTrue(records().isEmpty());

        exit(200, ApplicationExitInfo.REASON_CRASH, 1, 50_000, "java.lang.IllegalStateException: boom".getBytes(StandardCharsets.UTF_8));
        exit(300, ApplicationExitInfo.REASON_CRASH_NATIVE, 11, 60_000, TombstoneBytes.segv());
        exit(400, ApplicationExitInfo.REASON_ANR, 0, 70_000, "\"main\" prio=5 tid=1 Blocked".getBytes(StandardCharsets.UTF_8));
        exit(500, ApplicationExitInfo.REASON_SIGNALED, 9, 80_000, null);
        exit(600, ApplicationExitInfo.REASON_LOW_MEMORY, 0, 90_000, null);
        // Of the five new exits, four become records, in timestamp order; the REASON_LOW_MEMORY
        // exit at 90_000 produces none.
        ProcessExitInfoHandler.install(folder, "exits.txt");

        List<JSONObject> records = records();
        assertEquals(4, records.size());
        assertEquals("app crash(exception)", records.get(0).getString("type"));
        assertEquals("java.lang.IllegalStateException: boom", records.get(0).getString("stack_trace"));
        assertEquals("app crash(native)", records.get(1).getString("type"));
        // The native crash's stack_trace is the tombstone text read from the trace stream, which
        // begins with the asterisk header.
        assertTrue(records.get(1).getString("stack_trace").startsWith("*** *** ***"));
        assertEquals("anr", records.get(2).getString("type"));
        assertEquals("signaled", records.get(3).getString("type"));
        // background is false because every exit is built with IMPORTANCE_FOREGROUND.
        assertFalse(records.get(3).getBoolean("background"));

        // A third launch with no new exits leaves the count at 4, so exits already reported are
        // not appended again.
        ProcessExitInfoHandler.install(folder, "exits.txt");
        assertEquals(4, records().size());
    }

    @Test
    public void expectedSelfKillIsSkippedAndSameProcessExitsCollapse() throws Exception {
        ProcessExitInfoHandler.install(folder, "exits.txt");
        // The mark is set in this launch and applies to the exits the next install reads.
        ProcessExitInfoHandler.markExpectedQuit();

        int pid = Process.myPid();
        // Using this process's own pid with REASON_SIGNALED and status 9 makes this the kill that
        // the mark excuses, so it produces no record.
        exit(pid, ApplicationExitInfo.REASON_SIGNALED, 9, 10_000, null);
        // The same pid within ten seconds: one record, the crash preferred over the signal.
        exit(700, ApplicationExitInfo.REASON_SIGNALED, 6, 20_000, null);
        // This crash arrives 5 s after the signal of the same pid, so the two merge; the record
        // keeps the crash's type and its date of 25_000.
        exit(700, ApplicationExitInfo.REASON_CRASH, 1, 25_000, null);
        // Outside the window: a record of its own.
        exit(700, ApplicationExitInfo.REASON_SIGNALED, 6, 40_000, null);
        // The signal at 40_000 is 20 s after the first exit of pid 700 and 15 s after the crash,
        // beyond the ten-second window either way, so it becomes the second record.
        ProcessExitInfoHandler.install(folder, "exits.txt");

        List<JSONObject> records = records();
        assertEquals(2, records.size());
        assertEquals("app crash(exception)", records.get(0).getString("type"));
        assertEquals(25_000, records.get(0).getLong("date"));
        assertEquals(40_000, records.get(1).getLong("date"));

        // The mark excuses one death only: the next launch reports the same kind of kill.
        exit(pid, ApplicationExitInfo.REASON_SIGNALED, 9, 90_000, null);
        // With the mark used up, the same pid, reason and status at 90_000 adds a third record.
        ProcessExitInfoHandler.install(folder, "exits.txt");
        assertEquals(3, records().size());
    }
}
