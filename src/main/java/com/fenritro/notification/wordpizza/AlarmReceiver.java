/*
 * Schedules one-shot alarms that later post custom-layout notifications, and removes notifications
 * that were posted. startAlarm takes the current Unity activity and packs the request code,
 * notification index, title and body into a broadcast Intent aimed at this receiver, then sets a
 * wakeup alarm. When the alarm fires, onReceive turns those extras into a notification on a
 * low-importance channel; tapping it relaunches the app with the same values. The request code is
 * the PendingIntent request code for both intents and also the notification id, so cleanAlarm and
 * cleanAlarmAll act on what onReceive posted.
 */
package com.fenritro.notification.wordpizza;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.unity3d.player.UnityPlayer;

import java.util.Calendar;

public class AlarmReceiver extends BroadcastReceiver {

    /**
     * Channel id checked and created on first use in onReceive; a different id would create a new
     * channel instead of reusing the existing one.
     */
    private static final String NOTIFICATION_CHANNEL_ID_LOCATION = "notification_channel_location";

    /**
     * Entry i of each array forms one alarm, for i from 0 to count-1, so every array must hold at
     * least count entries or the loop throws ArrayIndexOutOfBoundsException.
     */
    public static void startAlarm(int[] requestCodes, int[] indexNotifications, String[] titles, String[] bodies, int[] delays, int count) {
        for (int i = 0; i < count; i++) {
            startAlarm(requestCodes[i], indexNotifications[i], titles[i], bodies[i], delays[i]);
        }
    }

    public static void startAlarm(int requestCode, int indexNotification, String title, String body, int delay) {
        // UnityPlayer.currentActivity must be set, since both the AlarmManager and the Intent's
        // component come from it.
        Activity activity = UnityPlayer.currentActivity;
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }
        Intent alarmIntent = new Intent(activity, AlarmReceiver.class);
        alarmIntent.putExtra("requestCode", requestCode);
        alarmIntent.putExtra("indexNotification", indexNotification);
        alarmIntent.putExtra("title", title);
        alarmIntent.putExtra("body", body);

        // With the same receiver and the same request code, the system matches this to any earlier
        // PendingIntent, and FLAG_UPDATE_CURRENT replaces its extras, so rescheduling a request
        // code already in use overwrites the earlier title, body and index instead of adding a
        // second alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, requestCode, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // The delay is in seconds from now; for example, delay 3600 fires one hour after the call,
        // in wall-clock time under RTC_WAKEUP, which wakes the device. set replaces any alarm
        // already scheduled for the same PendingIntent.
        Calendar alarmStartTime = Calendar.getInstance();
        alarmStartTime.add(Calendar.SECOND, delay);

        alarmManager.set(AlarmManager.RTC_WAKEUP, alarmStartTime.getTimeInMillis(), pendingIntent);
    }

    /**
     * Cancels the notification that onReceive posted under id requestCode; the alarm scheduled by
     * startAlarm is not cancelled.
     */
    public static void cleanAlarm(int requestCode) {
        Activity activity = UnityPlayer.currentActivity;
        NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }
        notificationManager.cancel(requestCode);
    }

    /**
     * Removes every notification this app has posted, whatever its id.
     */
    public static void cleanAlarmAll() {
        Activity activity = UnityPlayer.currentActivity;
        NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }
        notificationManager.cancelAll();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Stops if the app's own package info cannot be read; only the stack trace is printed.
        final PackageManager pm = context.getPackageManager();
        try {
            pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return;
        }

        // Extras missing from the intent default to 0 for the codes and null for the texts; null
        // texts are shown as empty strings below.
        int requestCode = intent.getIntExtra("requestCode", 0);
        int indexNotification = intent.getIntExtra("indexNotification", 0);
        String title = intent.getStringExtra("title");
        String body = intent.getStringExtra("body");

        // The tap target is the app's launcher activity, which receives isOnClickNotification plus
        // this alarm's request code and index as extras.
        Intent notificationIntent = pm.getLaunchIntentForPackage(context.getPackageName());

        notificationIntent.putExtra("isOnClickNotification", true);
        notificationIntent.putExtra("requestCode", requestCode);
        notificationIntent.putExtra("indexNotification", indexNotification);

        // FLAG_CANCEL_CURRENT drops any earlier pending intent with this request code, so the tap
        // carries this notification's extras and not stale ones.
        PendingIntent pendingNotifyIntent = PendingIntent.getActivity(context, requestCode, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // The collapsed and expanded layouts get the same title and body; the system shows the
        // expanded one when the user expands the notification.
        RemoteViews contentViewCollapsed = new RemoteViews(context.getPackageName(), R.layout.custom_push);
        contentViewCollapsed.setTextViewText(R.id.title_notification, title == null ? "" : title);
        contentViewCollapsed.setTextViewText(R.id.body_notification, body == null ? "" : body);

        RemoteViews contentViewExpanded = new RemoteViews(context.getPackageName(), R.layout.custom_push_expand);
        contentViewExpanded.setTextViewText(R.id.title_notification, title == null ? "" : title);
        contentViewExpanded.setTextViewText(R.id.body_notification, body == null ? "" : body);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }

        // Created only when absent, so later runs reuse the existing low-importance channel with
        // lights and vibration off.
        if (notificationManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID_LOCATION) == null) {
            NotificationChannel channelLocation = new NotificationChannel(
                    NOTIFICATION_CHANNEL_ID_LOCATION, context.getString(R.string.notification_chnnl_location),
                    NotificationManager.IMPORTANCE_LOW);

            channelLocation.setDescription(context.getString(R.string.notification_chnnl_location_descr));
            channelLocation.enableLights(false);
            channelLocation.enableVibration(false);
            notificationManager.createNotificationChannel(channelLocation);
        }

        NotificationCompat.Builder builder;
        Context applicationContextLocation = context.getApplicationContext();
        builder = new NotificationCompat.Builder(applicationContextLocation, NOTIFICATION_CHANNEL_ID_LOCATION);
        builder.setSmallIcon(R.drawable.notify_icon_small)
            .setCustomContentView(contentViewCollapsed)
            .setCustomBigContentView(contentViewExpanded)
            .setContentIntent(pendingNotifyIntent)
            .setAutoCancel(true);

        NotificationManager notificationManager2 = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager2 == null) {
            return;
        }
        // The notification id equals requestCode, so a second alarm with the same code replaces
        // the shown notification, and cleanAlarm(requestCode) removes it.
        notificationManager2.notify(requestCode, builder.build());
    }
}
