/*
 * Receives the reminder alarm broadcast and passes the task URI, carried as intent data, to
 * NotificationUtils, which posts that task's notification.
 */
package com.belneza.android.mytasks.reminders;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belneza.android.mytasks.utils.NotificationUtils;

/**
 * My Tasks
 * Alarm Broadcast Receiver Class that posts notifications
 */

public class ReminderAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationUtils.setReminderForTask(context, intent.getData());
    }
}
