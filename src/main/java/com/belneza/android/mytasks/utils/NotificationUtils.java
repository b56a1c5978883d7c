/*
 * Builds and posts task reminder notifications grouped under one summary, and tidies the group
 * when a task is marked done. setReminderForTask loads the task from its content URI and posts it
 * under id 2000 plus the task id; on API 24+ it also posts the group summary under 2000 itself.
 * clearAndRefreshNotifications cancels one task's notification and, going by the active
 * notifications, either removes a lone summary or reposts the single remaining task without it.
 * The same base-plus-id value is the request code of each task's PendingIntents, which keeps their
 * extras apart per task.
 */
package com.belneza.android.mytasks.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.belneza.android.mytasks.MainActivity;
import com.belneza.android.mytasks.R;
import com.belneza.android.mytasks.TaskDetailActivity;
import com.belneza.android.mytasks.data.Task;
import com.belneza.android.mytasks.data.TaskContract;
import com.belneza.android.mytasks.reminders.TaskIntentService;

/**
 * My Tasks.
 * Utility class meant to work with notifications
 */

public class NotificationUtils {

    // ID for the notification channel
    private static final String CHANNEL_ID = "my_tasks_channel_01";

    // Base notification ID; task notification IDs are offset from it, the group summary uses it directly

    private static final int MY_TASKS_NOTIFICATION_BASE_ID = 2000;
    /**
     * Shared by the task notifications and the summary so the system bundles them together.
     */
    private static final String GROUP_KEY_MY_TASKS = "com.belneza.android.mytasks.GROUP_KEY";
    /**
     * TaskIntentService checks for this action to run mark-done.
     */
    public static final String ACTION_MARK_DONE = "mark_done";

    public static void setReminderForTask(Context context, Uri data) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only on API 26+; creating one with an existing id does not add a second
        // channel, so running this on every reminder is fine.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = context.getString(R.string.channel_name);
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(mChannel);
        }
        // Only continue if the database query returns a task
        Task task = queryTask(context,data);
        // If the URI matches no row, nothing is posted.
        if(task != null) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setColor(ContextCompat.getColor(context, R.color.colorPrimary))
                    .setContentTitle(context.getString(R.string.notification_title))
                    .setContentText(task.getDescription())
                    .setSmallIcon(R.drawable.ic_calendar_clock)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setContentIntent(getSingleTaskPendingIntent(context, task.getId()))
                    .addAction(markAsDoneReminderAction(context,task.getId(),task.getIsComplete()))
                    .setGroup(GROUP_KEY_MY_TASKS)
                    .setOnlyAlertOnce(true)
                    .setAutoCancel(true);
            // On API 26+, GROUP_ALERT_SUMMARY lets only the summary make sound or vibration. On
            // older versions the task notification itself gets the default sound, vibration and
            // lights.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder.setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_SUMMARY);
            } else {
                builder.setDefaults(Notification.DEFAULT_ALL);
            }
            Notification notification = builder.build();

            // Build summary notification
             Notification summaryNotification = new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setColor(ContextCompat.getColor(context, R.color.colorPrimary))
                    .setContentTitle(context.getString(R.string.app_name))
                    .setContentIntent(getAllTasksPendingIntent(context))
                    .setSmallIcon(R.drawable.ic_calendar_clock)
                    .setStyle(new NotificationCompat.InboxStyle())
                    .setGroup(GROUP_KEY_MY_TASKS)
                    .setGroupSummary(true)
                    .setAutoCancel(true)
                    .build();
            // For example, task 7 posts as 2007, so each task has its own slot and posting it
            // again replaces it.
            notificationManager.notify(getNotificationId(task.getId()),notification);
            // The summary goes up only on API 24+, where grouped notifications are bundled under
            // it.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                notificationManager.notify(MY_TASKS_NOTIFICATION_BASE_ID,summaryNotification);
            }

        }
    }

    /**
     * Returns the first row of the query as a Task, or null when the cursor is null or empty; the
     * cursor is closed either way.
     */
    private static Task queryTask(Context context, Uri data) {
        Task task = null;
        Cursor cursor = context.getContentResolver().query(data, null, null, null, null);
        try {
            if (cursor != null && cursor.moveToFirst())
                task = new Task(cursor);
        } finally {
            if (cursor != null) cursor.close();
        }
        return task;
    }

    /**
     * The action starts TaskIntentService with the task id and its current completion state. Using
     * the task's notification id as the request code gives each task its own PendingIntent, and
     * FLAG_UPDATE_CURRENT refreshes its extras.
     */
    private static NotificationCompat.Action markAsDoneReminderAction(Context context, long taskId, int isComplete) {
       Intent markAsDoneIntent = new Intent(context, TaskIntentService.class);
       markAsDoneIntent.setAction(ACTION_MARK_DONE);
       markAsDoneIntent.putExtra("task_id",taskId);
       markAsDoneIntent.putExtra("is_completed",isComplete);
       PendingIntent markAsDonePendingIntent = PendingIntent.getService(context,getNotificationId(taskId),markAsDoneIntent,PendingIntent.FLAG_UPDATE_CURRENT);
       return new NotificationCompat.Action(R.drawable.ic_done,
               context.getString(R.string.done),markAsDonePendingIntent);
    }

    public static void clearAndRefreshNotifications(Context context, long taskId) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The task's notification is cancelled first so the active list below holds only what
        // remains.
        notificationManager.cancel(getNotificationId(taskId));
        // Regrouping runs only on API 24+, the versions where the summary is posted; with three or
        // more notifications still active, nothing else changes.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StatusBarNotification[] notifications = notificationManager.getActiveNotifications();
            // Only the summary (id 2000) is left, so every notification of the app is cancelled.
            if (notifications.length == 1 && notifications[0].getId() == MY_TASKS_NOTIFICATION_BASE_ID) {
                notificationManager.cancelAll();
            } else if (notifications.length == 2) {
                // The one that is not the summary is the remaining task; its id minus the base
                // gives the task id, e.g. 2007 gives task 7.
                int id = notifications[notifications[1].getId() == MY_TASKS_NOTIFICATION_BASE_ID ? 0 : 1].getId();
                // Subtracting the base undoes getNotificationId to get the row id back.
                Task task = queryTask(context, ContentUris.withAppendedId(TaskContract.TaskEntry.CONTENT_URI, id - MY_TASKS_NOTIFICATION_BASE_ID));
                if (task != null) {
                    // The remaining task is rebuilt with the same look and action as in
                    // setReminderForTask.
                    Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                            .setColor(ContextCompat.getColor(context, R.color.colorPrimary))
                            .setContentTitle(context.getString(R.string.notification_title))
                            .setContentText(task.getDescription())
                            .setSmallIcon(R.drawable.ic_calendar_clock)
                            .setPriority(NotificationCompat.PRIORITY_HIGH)
                            .setContentIntent(getSingleTaskPendingIntent(context, task.getId()))
                            .addAction(markAsDoneReminderAction(context, task.getId(), task.getIsComplete()))
                            .setAutoCancel(true)
                            .setOnlyAlertOnce(true)
                            .setGroup(GROUP_KEY_MY_TASKS)
                            .build();
                    // The summary is removed before the last task is reposted, so that task shows
                    // on its own.
                    notificationManager.cancel(MY_TASKS_NOTIFICATION_BASE_ID);
                    notificationManager.notify(id, notification);
                }
            }
        }
    }

    /**
     * The detail activity is opened on top of its declared parent stack, so Back leads to the
     * parent. The per-task request code keeps each task's extras separate.
     */
    private static PendingIntent getSingleTaskPendingIntent(Context context, long taskId) {
        Intent detailIntent = new Intent(context, TaskDetailActivity.class);
        detailIntent.putExtra(TaskDetailActivity.EXTRA_TASK_ID, taskId);
       return TaskStackBuilder.create(context)
                .addNextIntentWithParentStack(detailIntent)
                .getPendingIntent(getNotificationId(taskId),PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static PendingIntent getAllTasksPendingIntent(Context context) {
        Intent listIntent = new Intent(context, MainActivity.class);
        // A single request code 0 is enough, since only one summary opens the list.
        return PendingIntent.getActivity(context,0,listIntent,PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * The long id is narrowed to int and added to 2000; task 7 gives 2007.
     */
    private static int getNotificationId(long taskId){
        return MY_TASKS_NOTIFICATION_BASE_ID+(int)taskId;
    }

}
