/*
 * Runs the app's start-up path in Robolectric and prints one line per step instead of asserting.
 * It launches the activity the manifest names as launcher, then calls the entry points in turn:
 * the background tracker, the process-exit handler, the ANR watchdog with its recovery, and an
 * alarm whose firing posts a notification. The steps share the application context and its files
 * directory. The ANR and alarm steps rely on the paused main looper being idled by hand.
 */
package com.fenritro.games.android.wordpizza;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.fenritro.advertising.qualityservice.BackgroundTimeTracker;
import com.fenritro.anrwatchdog.ANRHandler;
import com.fenritro.notification.wordpizza.AlarmReceiver;
import com.fenritro.processexithandler.ProcessExitInfoHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app in its Android host, Robolectric: the manifest's launcher activity first, then,
 * doing the Unity scripts' part, the game code's entry points, printing what each reports.
 * Run with: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The launcher class is taken from the package's launch intent, so the test follows
        // whichever activity the manifest declares.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // The same intent is passed in, and setup() drives the activity to resumed before the
        // entry points run.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        print("launcher activity", activity.getClass().getName() + " (" + activity.getString(R.string.app_name) + ")");

        String files = context.getFilesDir().getPath();

        print("BackgroundTimeTracker.install", BackgroundTimeTracker.install()
                + ", session " + BackgroundTimeTracker.getSessionId());

        ProcessExitInfoHandler.install(files, "exit_info.txt");
        print("ProcessExitInfoHandler.install", "earlier exits seeded as processed");

        // The main looper is paused here, so the watchdog's tick stays unrun: the main thread looks
        // blocked, and the watchdog reports an ANR.
        CountDownLatch anr = new CountDownLatch(1);
        // The callback counts the latch down; only the first 160 characters of the record are
        // printed.
        ANRHandler.install(files, "anr.txt", 500, record -> {
            print("AnrCallback.onAnrDetected", record.substring(0, Math.min(160, record.length())) + "...");
            anr.countDown();
        });
        // Waits up to 10 s for the report; the run goes on after that either way.
        anr.await(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        // The recovery rewrites the record file on the handler's file thread.
        File anrFile = new File(files, "anr.txt");
        // Polls up to 50 times 100 ms, about 5 s, for the file to be removed.
        for (int i = 0; i < 50 && anrFile.exists(); i++) {
            Thread.sleep(100);
        }
        print("ANR recovered, record file left", String.valueOf(anrFile.exists()));

        // The 7 is used below as the notification id to look up.
        AlarmReceiver.startAlarm(7, 2, "Daily puzzle", "A new pizza of words is ready", 60);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        print("AlarmReceiver.startAlarm", "alarm at " + alarm.getTriggerAtMs());
        // Sending the alarm's PendingIntent fires it at once; idling the looper then delivers it
        // to the receiver, which posts the notification read next.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Notification notification = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(7);
        print("AlarmReceiver.onReceive", "notification 7 on channel " + notification.getChannelId());
    }

    private static void print(String what, String report) {
        System.out.println("[wordpizza] " + what + ": " + report);
    }
}
