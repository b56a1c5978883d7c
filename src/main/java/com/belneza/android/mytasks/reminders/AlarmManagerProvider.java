package com.belneza.android.mytasks.reminders;

import android.app.AlarmManager;
import android.content.Context;

/**
 * My Tasks
 * Hands AlarmScheduler the system AlarmManager.
 */
public class AlarmManagerProvider {

    public static AlarmManager getAlarmManager(Context context) {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }
}
