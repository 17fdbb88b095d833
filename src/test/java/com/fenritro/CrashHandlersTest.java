/*
 * Exercises the crash-reporting pieces in a Robolectric process. The uncaught-exception handler
 * must record a JSON line and then hand the throwable to the handler it replaced. The QA helpers
 * must throw, block and kill. The foreground tracker must decide whether the app is in the
 * background, and the marker must record one expected self-kill when the Unity activity quits.
 * AppForegroundTracker's static state is reset before each test, and the process-wide default
 * handler and the SDK level are restored after each test, because the tests change both.
 */
package com.fenritro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Process;

import com.fenritro.crashforce.CrashForceHandler;
import com.fenritro.crashhandler.AppForegroundTracker;
import com.fenritro.crashhandler.CustomNativeCrashHandler;
import com.fenritro.crashhandler.ExpectedSelfKillMarker;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlersTest {

    /**
     * Captured when the test instance is created, before any test replaces it, so tearDown can put
     * it back.
     */
    private final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    /**
     * Kept so tearDown can undo the SDK_INT override that the first test sets.
     */
    private final int sdk = Build.VERSION.SDK_INT;
    private ActivityController<UnityPlayerActivity> controller;

    @Before
    public void setUp() {
        // The tracker's static flags outlive a test; resetting them lets install run again and
        // start from the foreground state.
        ReflectionHelpers.setStaticField(AppForegroundTracker.class, "installed", false);
        ReflectionHelpers.setStaticField(AppForegroundTracker.class, "isInBackground", false);
        // setup() takes the activity through create, start and resume, so every test begins with
        // one started activity.
        controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }

    @Test
    public void uncaughtExceptionBelowApi30IsRecordedAndPassedOn() throws Exception {
        String folder = controller.get().getFilesDir().getPath();
        // A one-element array lets the lambda store the throwable it receives.
        Throwable[] passedOn = new Throwable[1];
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> passedOn[0] = e);

        // API 30 and above are left to ProcessExitInfoHandler.
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        CustomNativeCrashHandler.install(folder, "crash.txt");
        assertSame(previous, Thread.getDefaultUncaughtExceptionHandler());

        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 29);
        // At SDK 29, install replaces the default handler; the handler it replaces is the lambda
        // above, which the crash must reach.
        CustomNativeCrashHandler.install(folder, "crash.txt");
        Thread.UncaughtExceptionHandler installed = Thread.getDefaultUncaughtExceptionHandler();
        // A second install at the same level keeps the handler already set, so the handler is not
        // installed twice.
        CustomNativeCrashHandler.install(folder, "crash.txt");
        assertSame(installed, Thread.getDefaultUncaughtExceptionHandler());

        // A second activity is built after install, so its creation and resumption happen while
        // the handler is in place; the record's activity_log is expected to list both.
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        IllegalStateException crash = new IllegalStateException("boom");
        // The handler is called directly instead of throwing, so the test thread survives and can
        // read the record file afterwards.
        installed.uncaughtException(Thread.currentThread(), crash);

        assertSame(crash, passedOn[0]);
        List<String> lines = Files.readAllLines(new File(folder, "crash.txt").toPath(), StandardCharsets.UTF_8);
        JSONObject record = new JSONObject(lines.get(0));
        assertEquals("uncaught_exception", record.getString("source"));
        assertEquals("java.lang.IllegalStateException", record.getString("exception_type"));
        assertEquals("boom", record.getString("message"));
        assertTrue(record.getString("activity_log").contains("UnityPlayerActivity created\n"));
        assertTrue(record.getString("activity_log").contains("UnityPlayerActivity resumed\n"));
    }

    @Test
    public void qaTriggersCrashBlockAndKill() throws InterruptedException {
        // forceCrash must throw a RuntimeException with this fixed message.
        RuntimeException crash = assertThrows(RuntimeException.class, CrashForceHandler::forceCrash);
        assertEquals("Forced crash by Fenritro.CrashHandler", crash.getMessage());

        long before = System.nanoTime();
        CrashForceHandler.forceAnr(50);
        // 50 ms is 50_000_000 ns, so forceAnr must block the calling thread at least that long.
        assertTrue(System.nanoTime() - before >= 50_000_000L);

        // ShadowProcess records kills instead of performing them; clearing it first keeps an
        // earlier kill from passing the check.
        ShadowProcess.clearKilledProcesses();
        CrashForceHandler.forceSignaledKill(-5);
        // The kill is polled for up to 100 times 20 ms, about 2 s, since it need not happen before
        // forceSignaledKill returns.
        for (int i = 0; i < 100 && !ShadowProcess.wasKilled(Process.myPid()); i++) {
            Thread.sleep(20);
        }
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void foregroundStateFollowsStartedActivitiesAndProcessImportance() {
        AppForegroundTracker.install(controller.get());
        assertFalse(AppForegroundTracker.isInBackground());
        // Stopping the only started activity flips the tracker to background, and restarting it
        // flips the tracker back.
        controller.pause().stop();
        assertTrue(AppForegroundTracker.isInBackground());
        controller.restart().resume();
        assertFalse(AppForegroundTracker.isInBackground());

        ActivityManager.RunningAppProcessInfo cached = new ActivityManager.RunningAppProcessInfo();
        cached.pid = Process.myPid();
        cached.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        // An activity is still started here, yet a CACHED importance for this pid must make the
        // tracker report background, so process importance is checked as well.
        shadowOf((ActivityManager) controller.get().getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(cached));
        assertTrue(AppForegroundTracker.isInBackground());
    }

    @Test
    public void quittingTheUnityActivityMarksOneExpectedSelfKill() {
        AppForegroundTracker.install(controller.get());
        UnityPlayerActivity activity = controller.get();
        // finish() is called before the lifecycle is driven to destroy, as when the activity
        // quits.
        activity.finish();
        controller.pause().stop().destroy();

        ExpectedSelfKillMarker.Mark mark = ExpectedSelfKillMarker.consume(activity);
        assertEquals(ExpectedSelfKillMarker.REASON_APP_QUIT, mark.reason);
        // The mark matches only this pid together with SIGKILL; another signal or another pid
        // fails.
        assertTrue(mark.matches(Process.myPid(), ExpectedSelfKillMarker.SIGKILL));
        assertFalse(mark.matches(Process.myPid(), 6));
        assertFalse(mark.matches(Process.myPid() + 1, ExpectedSelfKillMarker.SIGKILL));

        // consume clears the mark: a second call returns one with NO_PID, which matches nothing,
        // not even NO_PID itself.
        ExpectedSelfKillMarker.Mark again = ExpectedSelfKillMarker.consume(activity);
        assertEquals(ExpectedSelfKillMarker.NO_PID, again.pid);
        assertFalse(again.matches(ExpectedSelfKillMarker.NO_PID, ExpectedSelfKillMarker.SIGKILL));
        // A null argument still yields a Mark object, with a null reason, rather than null.
        assertNull(ExpectedSelfKillMarker.consume(null).reason);
    }
}
