/*
 * Handles two intent actions on a worker thread: marking a task done from its notification action,
 * and refreshing every home screen widget instance. Mark-done writes to the database through
 * TaskUtils and then clears or regroups the notifications through NotificationUtils.
 */
package com.belneza.android.mytasks.reminders;

import android.app.IntentService;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.belneza.android.mytasks.data.TaskContract.TaskEntry;
import com.belneza.android.mytasks.utils.NotificationUtils;
import com.belneza.android.mytasks.utils.TaskUtils;
import com.belneza.android.mytasks.widget.TaskWidgetProvider;

/**
 * My Tasks.
 * An IntentService subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 * Responsible for actions such as updating home screen widget and marking task as complete
 */

public class TaskIntentService extends IntentService {

    public TaskIntentService()
    {
        // The string is the name of the worker thread.
        super("TaskIntentService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        if(intent.getAction().equals(NotificationUtils.ACTION_MARK_DONE)) {
            // These keys must match the extras put by NotificationUtils.markAsDoneReminderAction;
            // -1 is what is read when an extra is missing.
            long itemId = intent.getLongExtra("task_id", -1L);
            int completionState = intent.getIntExtra("is_completed", -1);
            // Only a task still incomplete (0) is written, and its reminder state is reset at the
            // same time; the notification is cleared below in either case.
            if(completionState ==0) {
                ContentValues cv = new ContentValues();
                cv.put(TaskEntry.COLUMN_IS_COMPLETE, 1);
                cv.put(TaskEntry.COLUMN_REMINDER_STATE, TaskUtils.REMINDER_STATE_NOT_SET);
                TaskUtils.performTaskUpdate(this,itemId,cv);
            }
            NotificationUtils.clearAndRefreshNotifications(this,itemId);

        } else if(intent.getAction().equals(TaskUtils.ACTION_UPDATE_TASK_WIDGET)){
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
            // Collects the ids of all TaskWidgetProvider instances so that each one is refreshed.
            int [] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(this, TaskWidgetProvider.class));
            TaskWidgetProvider.updateTaskWidgets(this,appWidgetManager,appWidgetIds);
        }
    }
}
