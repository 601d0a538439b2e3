/*
 * Schedules and cancels repeating AlarmManager alarms that start a service through a PendingIntent
 * with request code 0 and FLAG_IMMUTABLE. Both start methods first look that PendingIntent up with
 * FLAG_NO_CREATE, which yields null when no matching one exists. A second start for the same
 * intent therefore schedules nothing and returns false until cancelAlarmTask has cancelled it.
 */
package com.melvolor.sdk.internal.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Utilites for alarms
 *
 */
public class AlarmUtils {
    public static boolean startAlarmTask(final Context context, final Intent intent, final long interval) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent alarmIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        if (alarmIntent == null) {
            Log.d("ALARM", "alarm created");
            // ELAPSED_REALTIME counts from boot and does not wake the device; interval is passed
            // both as the first trigger time and as the repeat period.
            am.setRepeating(AlarmManager.ELAPSED_REALTIME, interval, interval, PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_IMMUTABLE));
            return true;
        } else {
            Log.d("ALARM", "alarm already has been set");
            return false;
        }
    }

    public static boolean startRTCAlarmTask(final Context context, final Intent intent, final long time, final long interval) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent alarmIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        if (alarmIntent == null) {
            Log.d("ALARM", "alarm created");
            // Unlike startAlarmTask, time is a wall-clock trigger in epoch milliseconds, and
            // RTC_WAKEUP wakes the device.
            am.setRepeating(AlarmManager.RTC_WAKEUP, time, interval, PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_IMMUTABLE));
            return true;
        } else {
            Log.d("ALARM", "alarm already has been set");
            return false;
        }
    }

    public static void cancelAlarmTask(final Context context, final Intent intent) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent alarmIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        if (alarmIntent != null) {
            am.cancel(alarmIntent);
            // Cancelling the PendingIntent as well as the alarm lets a later FLAG_NO_CREATE lookup
            // return null, so a start call can schedule again.
            alarmIntent.cancel();
        }
    }
}
