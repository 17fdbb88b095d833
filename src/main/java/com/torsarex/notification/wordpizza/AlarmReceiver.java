/*
 * Schedules and shows local reminder notifications for a Unity game. startAlarm sets a wake-up
 * alarm that later broadcasts to AlarmReceiver. onReceive then posts a notification with a random
 * body text, and tapping it opens the app's launch activity. The request code runs through the
 * whole path: alarm PendingIntent, intent extra, tap PendingIntent and notification id. cleanAlarm
 * uses that same code to remove a posted notification.
 */
package com.torsarex.notification.wordpizza;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.RemoteViews;

import com.unity3d.player.UnityPlayer;

import java.util.Calendar;
import java.util.Random;

public class AlarmReceiver extends BroadcastReceiver {
    private final static String NOTIFICATION_CHANNEL_ID_LOCATION = "notification_channel_location";

    /**
     * Uses Unity's current activity as the context, so it must be called while that activity
     * exists. For example, startAlarm(3, 60) fires one minute from now, and calling it again with
     * code 3 replaces the earlier pending alarm because FLAG_UPDATE_CURRENT makes both calls share
     * one PendingIntent.
     */
    public static void startAlarm(int requestCode, int delay_seconds){
        Activity activity = UnityPlayer.currentActivity;
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null){
            return;
        }
        Intent intent = new Intent(activity, AlarmReceiver.class);
        intent.putExtra("requestCode", requestCode);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Calendar currentTime = Calendar.getInstance();
        currentTime.add(Calendar.SECOND, delay_seconds);
        alarmManager.set(AlarmManager.RTC_WAKEUP, currentTime.getTimeInMillis(), pendingIntent);
    }

    /**
     * Removes the notification already posted under this request code; onReceive posts with that
     * code as the notification id.
     */
    public static void cleanAlarm(int requestCode){
        Activity activity = UnityPlayer.currentActivity;
        NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null){
            return;
        }
        notificationManager.cancel(requestCode);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final PackageManager packageManager = context.getPackageManager();
        try {
            // Stops without posting anything if the package's own info cannot be looked up.
            packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return;
        }
        // Code 0 is used when the broadcast carries no requestCode extra.
        int requestCode = intent.getIntExtra("requestCode", 0);
        Intent launchIntent = packageManager.getLaunchIntentForPackage(context.getPackageName());
        // These extras let the launched activity tell that it was opened from this notification,
        // and which one.
        launchIntent.putExtra("isOnClickNotification", true);
        launchIntent.putExtra("requestCode", requestCode);
        // FLAG_CANCEL_CURRENT discards any older tap intent with the same code, so the extras
        // always match this notification.
        PendingIntent contentIntent = PendingIntent.getActivity(context, requestCode, launchIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        // pick one of the ';'-separated body texts at random
        String[] bodyCandidates = context.getResources().getString(R.string.notification_body).split(";");
        Random rand = new Random();
        // nextInt(length) stays in range: a resource "a;b;c" splits into three entries, and the
        // index is 0, 1 or 2.
        int seed = rand.nextInt(bodyCandidates.length);
        String body = bodyCandidates[seed];
        RemoteViews contentView= new RemoteViews(context.getPackageName(), R.layout.custom_push);
        contentView.setTextViewText(R.id.text_notification, body);

        Notification.Builder notificationBuilder;
        // On API 26 and above a notification needs a channel, which is created only when it does
        // not already exist.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager == null){
                return;
            }
            // location
            if (notificationManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID_LOCATION) == null) {
                // Low importance with no lights or vibration, so these notifications arrive
                // quietly.
                NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID_LOCATION, context.getString(R.string.notification_chnnl_location), NotificationManager.IMPORTANCE_LOW);
                mChannel.setDescription(context.getString(R.string.notification_chnnl_location_descr));
                mChannel.enableLights(false);
                mChannel.enableVibration(false);
                notificationManager.createNotificationChannel(mChannel);
            }
            notificationBuilder = new Notification.Builder(context.getApplicationContext(), NOTIFICATION_CHANNEL_ID_LOCATION);

        } else {
            notificationBuilder = new Notification.Builder(context.getApplicationContext());
        }
        // Auto-cancel dismisses the notification once it is tapped.
        notificationBuilder
        .setSmallIcon(R.drawable.notify_icon_small)
        .setContent(contentView)
        .setContentIntent(contentIntent)
        .setAutoCancel(true);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null){
            return;
        }

        // Posting again under the same request code replaces the earlier notification instead of
        // adding a second one.
        notificationManager.notify(requestCode, notificationBuilder.build());
    }

}
