/*
 * Posts one reminder notification when its broadcast arrives, unless the notificationsActive
 * preference is off. On Android 8.0 and later it first registers the channel the notification is
 * posted to. Tapping the notification opens SplashActivity_ and dismisses the notification.
 */
package com.callafen.halas.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.callafen.halas.R;
import com.callafen.halas.SplashActivity_;

/**
 * Fired by the alarm of Tools.setAlarmManager: posts the reminder, which opens the app, only while
 * notifications are on.
 */
public class ReminderReceiver extends BroadcastReceiver {
    private static final String CHANNEL_ID = "reminder";

    @Override
    public void onReceive(Context context, Intent intent) {
        // The preference is read when each broadcast arrives, so turning notifications off stops
        // later reminders without cancelling the alarm.
        if (!new AppPreferences_(context).notificationsActive().get()) {
            return;
        }
        NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26. Creating a channel whose id already exists is allowed,
        // so repeating it on every broadcast does no harm.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // A receiver has no activity task, so the activity must be started in a new task.
        Intent open = new Intent(context, SplashActivity_.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The fixed id 1 makes each reminder replace the previous one instead of adding another.
        manager.notify(1, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_info)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.reminder_text))
                .setContentIntent(PendingIntent.getActivity(context, 0, open,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .setAutoCancel(true)
                .build());
    }
}
