package com.belneza.android.mytasks.reminders;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belneza.android.mytasks.asynctasks.SetAlarmOnBootAsyncTask;

/**
 * My Tasks
 * Alarms do not survive a reboot: after BOOT_COMPLETED this sets again the reminder of every task
 * that still needs one. Disabled in the manifest until AlarmScheduler.enableBootReceiver runs.
 */
public class MyTasksBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            new SetAlarmOnBootAsyncTask(context).execute();
        }
    }
}
