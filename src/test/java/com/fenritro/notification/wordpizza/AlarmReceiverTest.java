/*
 * Checks AlarmReceiver's static scheduling methods against Robolectric's shadow AlarmManager and
 * NotificationManager. An alarm is fired by sending its PendingIntent and then draining the main
 * looper, so the receiver posts its notification before anything is asserted. Each test schedules,
 * fires by request code, and then inspects the posted Notification: its channel, its flags, its
 * two remote views and the Intent a tap would start. The second test also checks that a repeated
 * request code replaces the earlier extras, and that cleanAlarm and cleanAlarmAll remove posted
 * notifications.
 */
package com.fenritro.notification.wordpizza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

    private Activity activity;
    private ShadowAlarmManager alarms;
    private NotificationManager notificationManager;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so the AlarmManager and
        // NotificationManager shadows read below belong to a running activity.
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        notifications = shadowOf(notificationManager);
    }

    /**
     * Matches on the request code stored in each PendingIntent's shadow and returns the first
     * alarm that matches. It returns null when nothing was scheduled under that code, so fire on
     * an unknown code fails with NullPointerException.
     */
    private ScheduledAlarm alarmFor(int requestCode) {
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getRequestCode() == requestCode) {
                return alarm;
            }
        }
        return null;
    }

    /**
     * send() only queues the broadcast on the main looper; idle() runs it, so the receiver has
     * posted its notification before the caller asserts.
     */
    private void fire(int requestCode) throws Exception {
        alarmFor(requestCode).operation.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void scheduledAlarmPostsTheNotificationThatOpensTheGame() throws Exception {
        long now = System.currentTimeMillis();
        // The last argument, 2, limits scheduling to the first two entries of each array, so the
        // third "unused" entries never get an alarm. Entry index 1 gives request code 12,
        // indexNotification 2, "Title 2", "Body 2" and a delay of 120, which becomes a trigger of
        // now + 120_000 ms.
        AlarmReceiver.startAlarm(new int[] {11, 12, 13}, new int[] {1, 2, 3},
                new String[] {"Title 1", "Title 2", "unused"}, new String[] {"Body 1", "Body 2", "unused"},
                new int[] {60, 120, 180}, 2);
        List<ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(2, scheduled.size());
        ScheduledAlarm alarm = alarmFor(12);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // The 5 s tolerance covers the time between reading now and the scheduling call.
        assertTrue(Math.abs(alarm.triggerAtTime - (now + 120_000)) < 5_000);

        fire(12);

        NotificationChannel channel = notificationManager.getNotificationChannel("notification_channel_location");
        assertEquals("Reminders", channel.getName().toString());
        assertEquals(NotificationManager.IMPORTANCE_LOW, channel.getImportance());
        Notification notification = notifications.getNotification(12);
        assertEquals("notification_channel_location", notification.getChannelId());
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        // Both RemoteViews are inflated into an unattached FrameLayout parent so their title and
        // body TextViews can be read. Both show the texts of the fired entry only.
        assertViewShows(notification.contentView.apply(activity, new FrameLayout(activity)), "Title 2", "Body 2");
        assertViewShows(notification.bigContentView.apply(activity, new FrameLayout(activity)), "Title 2", "Body 2");

        // getSavedIntent returns the Intent the PendingIntent was built with. Its extras carry
        // request code 12 and indexNotification 2, which is the second array's value for that
        // entry, not its array position.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(UnityPlayerActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.getBooleanExtra("isOnClickNotification", false));
        assertEquals(12, tap.getIntExtra("requestCode", 0));
        assertEquals(2, tap.getIntExtra("indexNotification", 0));
    }

    @Test
    public void sameRequestCodeReplacesAndCleanRemovesPostedNotifications() throws Exception {
        // Scheduling twice under request code 21 keeps one alarm, and the second call's extras win
        // when it fires. Code 22 is separate, so two notifications end up posted.
        AlarmReceiver.startAlarm(21, 1, "Old", "Old body", 60);
        AlarmReceiver.startAlarm(21, 4, "New", null, 60);
        AlarmReceiver.startAlarm(22, 5, "Other", "Other body", 60);
        fire(21);
        fire(22);

        Notification notification = notifications.getNotification(21);
        // The later extras won; a missing body shows as empty text.
        assertViewShows(notification.contentView.apply(activity, new FrameLayout(activity)), "New", "");
        assertEquals(2, notifications.size());

        // cleanAlarm(21) removes only the notification posted under id 21, leaving 22;
        // cleanAlarmAll then clears what is left.
        AlarmReceiver.cleanAlarm(21);
        assertNull(notifications.getNotification(21));
        assertEquals(1, notifications.size());
        AlarmReceiver.cleanAlarmAll();
        assertEquals(0, notifications.size());
    }

    /**
     * Reads the two TextViews by their ids in the notification layout; a layout without either id
     * makes findViewById return null and the cast call throw.
     */
    private static void assertViewShows(View view, String title, String body) {
        assertEquals(title, ((TextView) view.findViewById(R.id.title_notification)).getText().toString());
        assertEquals(body, ((TextView) view.findViewById(R.id.body_notification)).getText().toString());
    }
}
