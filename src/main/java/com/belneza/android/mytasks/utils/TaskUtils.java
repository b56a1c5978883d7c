/*
 * Shared helpers for task sort orders, time-of-day values, database writes, reminder alarms,
 * widget refresh and a recurring clean-up job. Insert, update and delete run in async tasks whose
 * callbacks refresh the home screen widgets only when a row was affected. reinsertTask writes a
 * task back with its original id and, if its reminder time is still ahead, sets the alarm again
 * through AlarmScheduler. Day boundaries come from Calendar.getInstance, in the default time zone.
 */
package com.belneza.android.mytasks.utils;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.Lifetime;
import com.firebase.jobdispatcher.Trigger;
import com.belneza.android.mytasks.R;
import com.belneza.android.mytasks.asynctasks.DeleteTaskAsyncTask;
import com.belneza.android.mytasks.asynctasks.InsertTaskAsyncTask;
import com.belneza.android.mytasks.asynctasks.UpdateTaskAsyncTask;
import com.belneza.android.mytasks.data.Task;
import com.belneza.android.mytasks.data.TaskCleanUpFirebaseJobService;
import com.belneza.android.mytasks.data.TaskContract;
import com.belneza.android.mytasks.reminders.AlarmScheduler;
import com.belneza.android.mytasks.reminders.TaskIntentService;
import com.belneza.android.mytasks.reminders.TaskJobIntentService;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * My Tasks.
 * static class that holds various constants and time utilities used by the entirety of the app
 */

public class TaskUtils {


    // Default sort order for querying - incomplete tasks first, then by due date, then by priority status
     public static final String DATE_SORT = String.format("%s ASC, %s ASC, %s DESC", TaskContract.TaskEntry.COLUMN_IS_COMPLETE,TaskContract.TaskEntry.COLUMN_DUE_DATE,TaskContract.TaskEntry.COLUMN_IS_PRIORITY);
    // Sort order for querying - incomplete tasks first, then by their priority status and then by due date
    public static final String PRIORITY_SORT = String.format("%s ASC, %s DESC, %s ASC", TaskContract.TaskEntry.COLUMN_IS_COMPLETE,TaskContract.TaskEntry.COLUMN_IS_PRIORITY,TaskContract.TaskEntry.COLUMN_DUE_DATE);

    // Constants for due date reminder alarms and notifications
    public static final int REMINDER_STATE_NOT_SET = 0;
    /**
     * Stored in the task's reminder column; each non-zero state maps to one lead span below.
     */
    public static final int REMINDER_STATE_TEN_MIN = 1;
    public static final int REMINDER_STATE_ONE_HOUR = 2;
    public static final int REMINDER_STATE_ONE_DAY = 3;
    /**
     * 86,400,000 fits in int, so the int product is exact before it widens to long.
     */
    public static final long REMIND_ONE_DAY_SPAN = 1000*60*60*24;
    public static final long REMIND_ONE_HOUR_SPAN = 1000*60*60;
    public static final long REMIND_TEN_MINUTES_SPAN = 1000*60*10;


    /**
     * 172,800,000 ms is also within int range before widening.
     */
    public static final long DUE_DATE_MAX_TIME_SPAN = 1000*60*60*48; // 2 days in milliseconds


    // The clean-up job runs every 3 hours
    private static final int CLEAN_INTERVAL_HOURS = 3;
    /**
     * 3 hours is 10,800 seconds; the flex third below is 3,600.
     */
    private static final int CLEAN_INTERVAL_SECONDS = (int) TimeUnit.HOURS.toSeconds(CLEAN_INTERVAL_HOURS);

    // we give a flex window of third the interval time
    private static final int CLEAN_FLEXTIME_SECONDS = CLEAN_INTERVAL_SECONDS / 3;
    /**
     * Scheduling replaces the job by this tag, and cancelling finds it by the same tag.
     */
    private static final String TASK_CLEANUP_TAG = "task_cleanup";

    // Intent constants for the Home Screen Widget
    public static final String ACTION_UPDATE_TASK_WIDGET = "com.belneza.android.mytasks.action.update_task_widgets";



    /**
     * Returns 23:59:59 today as epoch milliseconds in a string, for query selection arguments. The
     * millisecond field is left as read from the clock, unlike in getTodaysStartTime.
     */
    public static String getTodaysEndTimeArg(){
        Calendar todaysDate = Calendar.getInstance();
        int year = todaysDate.get(Calendar.YEAR);
        int month = todaysDate.get(Calendar.MONTH);
        int day = todaysDate.get(Calendar.DAY_OF_MONTH);
        // set calendar to end of today
        todaysDate.set(year,month,day,23,59,59);
        long endTime = todaysDate.getTimeInMillis(); //returns time in milliseconds
        return Long.toString(endTime);
    }

    public static String getTodaysStartTimeArg(){

        // Today's midnight as a string, for selection arguments.
        return Long.toString(getTodaysStartTime());

    }
    //returns Resource ID of drawable based on time of day
    public static int getTimeBasedFragmBackdrop(){
        // From midnight to noon gives morning, from noon to 5 PM afternoon, and anything else
        // evening.
        long now = System.currentTimeMillis();
        int backDropImage;
        if(now >= getTodaysStartTime() && now < getTodaysNoonTime()){
            backDropImage = R.drawable.img_morning;
        } else if (now >= getTodaysNoonTime() && now < getTodaysDuskTime()){
            backDropImage = R.drawable.img_afternoon;
        } else
            backDropImage = R.drawable.img_evening;

        return backDropImage;
    }

    public static int getTimeBasedNavDrawerBackDrop(){
        long now = System.currentTimeMillis();
        int backDropImage;
        // Light image from midnight until 5 PM, dark from 5 PM on.
        if(now >= getTodaysStartTime() && now < getTodaysDuskTime()){
            backDropImage = R.drawable.img_nav_drawer_light;
        } else
            backDropImage = R.drawable.img_nav_drawer_dark;

        return backDropImage;
    }


    private static long getTodaysStartTime(){
        Calendar todaysDate = Calendar.getInstance();
        int year = todaysDate.get(Calendar.YEAR);
        int month = todaysDate.get(Calendar.MONTH);
        int day = todaysDate.get(Calendar.DAY_OF_MONTH);
        // set calendar to start of today
        todaysDate.set(year,month,day,0,0,0);
        // Clearing milliseconds makes the value exactly midnight.
        todaysDate.set(Calendar.MILLISECOND,0);
        return todaysDate.getTimeInMillis(); //returns time in milliseconds
    }

    private static long getTodaysNoonTime(){
        Calendar todaysDate = Calendar.getInstance();
        int year = todaysDate.get(Calendar.YEAR);
        int month = todaysDate.get(Calendar.MONTH);
        int day = todaysDate.get(Calendar.DAY_OF_MONTH);
        // set calendar to noon today
        todaysDate.set(year,month,day,12,0);
        return todaysDate.getTimeInMillis(); //returns time in milliseconds
    }

    private static long getTodaysDuskTime(){
        Calendar todaysDate = Calendar.getInstance();
        int year = todaysDate.get(Calendar.YEAR);
        int month = todaysDate.get(Calendar.MONTH);
        int day = todaysDate.get(Calendar.DAY_OF_MONTH);
        // set calendar to 5 PM today
        todaysDate.set(year,month,day,17,0);
        return todaysDate.getTimeInMillis(); //returns time in milliseconds
    }
    // insert into database and (update the widget)
    public static void performTaskInsert(final Context context, ContentValues cv){
        // Runs after the insert. A null or empty result URI counts as failure, and the widgets are
        // refreshed only on success.
        InsertTaskAsyncTask insertTaskAsyncTask = new InsertTaskAsyncTask(context, new InsertTaskAsyncTask.InsertTaskListener() {
            @Override
            public void onTaskPostExecute(Uri result) {
                if(result != null && !result.toString().isEmpty()){
                    updateTasksWidget(context);
                    Timber.d("Insertion successful");
                } else {
                    Timber.d("Insertion error");
                }
            }
        });
        insertTaskAsyncTask.execute(cv);
    }

    // update by ID in database and (update the widget)
    public static void performTaskUpdate(final Context context, long taskId,ContentValues updateValues){
        // Appending the id to the content URI targets that single row.
        Uri uri = ContentUris.withAppendedId(TaskContract.TaskEntry.CONTENT_URI,taskId);
        UpdateTaskAsyncTask updateAsync = new UpdateTaskAsyncTask(context, uri, new UpdateTaskAsyncTask.UpdateTaskListener() {
            @Override
            public void onTaskPostExecute(int result) {
                // The result is the number of rows updated; 0 means no row had that id.
                if(result != 0){
                    updateTasksWidget(context);
                    Timber.d("Update successful");
                } else {
                    Timber.d("Update error");
                }
            }
        });
        updateAsync.execute(updateValues);
    }

    // delete by ID and (Update the widget)
    public static void performTaskDelete(final Context context, long taskId){
        Uri uri = ContentUris.withAppendedId(TaskContract.TaskEntry.CONTENT_URI,taskId);
        DeleteTaskAsyncTask deleteAsync = new DeleteTaskAsyncTask(context, new DeleteTaskAsyncTask.DeleteTaskListener() {
            @Override
            public void onTaskPostExecute(int result) {
                // The result is the number of rows deleted; 0 means nothing was removed.
                if(result != 0){
                    updateTasksWidget(context);
                    Timber.d("Deletion Successful");
                } else {
                    Timber.d("Deletion error");
                }
            }
        });
        deleteAsync.execute(uri);
    }

    public static void reinsertTask(Task task,Context context){
        // Insert the task again and restore its reminder alarm if it is still in the future
        ContentValues values = new ContentValues();
        // The original _ID is written explicitly so the restored row keeps the id that its alarm
        // URI and notification id are built from.
        values.put(TaskContract.TaskEntry._ID,task.getId());
        values.put(TaskContract.TaskEntry.COLUMN_TASK_DESCRIPTION,task.getDescription());
        values.put(TaskContract.TaskEntry.COLUMN_IS_COMPLETE,task.getIsComplete());
        values.put(TaskContract.TaskEntry.COLUMN_IS_PRIORITY,task.getIsPriority());
        values.put(TaskContract.TaskEntry.COLUMN_DUE_DATE,task.getDueDate());
        values.put(TaskContract.TaskEntry.COLUMN_REMINDER_STATE,task.getReminderState());
        values.put(TaskContract.TaskEntry.COLUMN_IMAGE_PATH,task.getImagePath());
        values.put(TaskContract.TaskEntry.COLUMN_CREATION_TIME,task.getCreationTime());
        // The insert is asynchronous; the alarm below is set without waiting for it to finish.
        performTaskInsert(context,values);
        if(task.getReminderState() != REMINDER_STATE_NOT_SET) {
            // The switch subtracts the lead span from the due date; for example, due at 15:00 with
            // REMINDER_STATE_ONE_HOUR gives 14:00. Any other non-zero state keeps the due date
            // itself.
            long alarmTime = task.getDueDate();
            switch (task.getReminderState()) {
                case REMINDER_STATE_TEN_MIN:
                    alarmTime = task.getDueDate() - REMIND_TEN_MINUTES_SPAN;
                    break;
                case REMINDER_STATE_ONE_HOUR:
                    alarmTime = task.getDueDate() - REMIND_ONE_HOUR_SPAN;
                    break;
                case REMINDER_STATE_ONE_DAY:
                    alarmTime = task.getDueDate() - REMIND_ONE_DAY_SPAN;
                    break;
            }
            // A reminder time already past sets no alarm.
            if(alarmTime > System.currentTimeMillis()){
                Uri data = ContentUris.withAppendedId(TaskContract.TaskEntry.CONTENT_URI,task.getId());
                AlarmScheduler.setAlarm(context,alarmTime,data);
            }
        }
    }


    /* update widget using the following methods */

    // Android O (API 26) and above use the JobIntentService, older versions the IntentService
    public static void updateTasksWidget(Context context) {
        // JobIntentService handles every intent it gets by refreshing the widgets, so an empty
        // Intent is enough here.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            TaskJobIntentService.enqueueWork(context, new Intent());
        } else {
            Intent intent = new Intent(context, TaskIntentService.class);
            intent.setAction(ACTION_UPDATE_TASK_WIDGET);
            context.startService(intent);
        }
    }


    /* methods used to schedule and cancel the recurring clean-up job */

    synchronized public static void scheduleFirebaseJobDispatcherCleanUp(Context context){
        GooglePlayDriver driver = new GooglePlayDriver(context);
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(driver);
        // The window of 10,800 to 14,400 seconds lets each run happen 3 to 4 hours after the
        // previous one. Lifetime.FOREVER keeps the job across reboots, and setReplaceCurrent swaps
        // out a job with the same tag.
        Job cleanUpJob = dispatcher.newJobBuilder().setService(TaskCleanUpFirebaseJobService.class).setTag(TASK_CLEANUP_TAG)
                .setLifetime(Lifetime.FOREVER)
                .setRecurring(true)
                .setTrigger(Trigger.executionWindow(CLEAN_INTERVAL_SECONDS,
                        CLEAN_INTERVAL_SECONDS + CLEAN_FLEXTIME_SECONDS))
                .setReplaceCurrent(true)
                .build();
        // mustSchedule throws when scheduling fails instead of returning a result code.
        dispatcher.mustSchedule(cleanUpJob);

    }


    /**
     * Both methods are synchronized on the TaskUtils class, so scheduling and cancelling never
     * overlap; only the job with the clean-up tag is cancelled.
     */
    synchronized public static void cancelFirebaseCleanUp(Context context){
        GooglePlayDriver driver = new GooglePlayDriver(context);
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(driver);
        dispatcher.cancel(TASK_CLEANUP_TAG);

    }



}
