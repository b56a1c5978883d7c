/*
 * Schedules and cancels exact wall-clock reminder alarms that broadcast to ReminderAlarmReceiver,
 * and turns on the boot receiver component. Each alarm is told apart only by the receiver class
 * plus the task URI set as intent data. So cancelAlarm must get the same URI that was passed to
 * setAlarm, or its PendingIntent will not match and the alarm stays set.
 */
package com.belneza.android.mytasks.reminders;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * My Tasks
 * Class that schedules and cancels alarms through the AlarmManager
 */

public class AlarmScheduler {


    public static void setAlarm(Context context, long alarmTime, Uri data) {

        Intent reminderIntent = new Intent(context, ReminderAlarmReceiver.class);
        reminderIntent.setData(data);
        // Request code 0 and flags 0 are shared by every reminder, so distinct alarms differ only
        // by the data URI, which intent matching compares. Rebuilding the same intent yields the
        // existing PendingIntent, and setting an alarm again for one task replaces its earlier
        // one.
        PendingIntent reminderPendingIntent = PendingIntent.getBroadcast(context, 0, reminderIntent, 0);
        AlarmManager am = AlarmManagerProvider.getAlarmManager(context);
        // RTC_WAKEUP uses wall-clock milliseconds and wakes a sleeping device.
        am.setExact(AlarmManager.RTC_WAKEUP, alarmTime, reminderPendingIntent);

    }

    public static void cancelAlarm(Context context, Uri data) {
        Intent reminderIntent = new Intent(context, ReminderAlarmReceiver.class);
        reminderIntent.setData(data);
        PendingIntent reminderPendingIntent = PendingIntent.getBroadcast(context, 0, reminderIntent, 0);
        AlarmManager am = AlarmManagerProvider.getAlarmManager(context);
        // Only an alarm whose PendingIntent matches this one, with the same receiver and data URI,
        // is removed; with no match nothing happens.
        am.cancel(reminderPendingIntent);
    }

    public static void enableBootReceiver(Context context) {

        ComponentName componentName = new ComponentName(context, MyTasksBootReceiver.class);
        PackageManager packageManager = context.getPackageManager();

        // DONT_KILL_APP keeps the running process alive while the component state changes.
        packageManager.setComponentEnabledSetting(componentName,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }
}
