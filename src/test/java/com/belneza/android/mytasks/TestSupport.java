package com.belneza.android.mytasks;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.JobIntentService;

import com.belneza.android.mytasks.data.TaskContract.TaskEntry;
import com.belneza.android.mytasks.reminders.TaskJobIntentService;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.Callable;

/** Shared by the tests: tasks written through the app's provider, and waiting for loaders. */
public final class TestSupport {

    public static final long MINUTE = 60000L;
    public static final long HOUR = 60 * MINUTE;
    public static final long DAY = 24 * HOUR;

    private TestSupport() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** AsyncTasks run on the calling thread; their onPostExecute still goes through the looper. */
    public static void runAsyncTasksInline() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** JobIntentService keeps, across Robolectric's applications, the JobScheduler it first got. */
    public static void forgetWorkEnqueuers() throws Exception {
        Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        enqueuers.setAccessible(true);
        ((Map<?, ?>) enqueuers.get(null)).clear();
    }

    /** The job under which TaskJobIntentService's widget update is queued, or null. */
    public static JobInfo widgetUpdateJob() {
        return ((JobScheduler) app().getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(TaskJobIntentService.JOB_ID);
    }

    public static long todayAt(int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static long insertTask(String description, long dueDate, int isPriority, int isComplete,
                           int reminderState, String imagePath) {
        ContentValues values = new ContentValues();
        values.put(TaskEntry.COLUMN_TASK_DESCRIPTION, description);
        values.put(TaskEntry.COLUMN_IS_PRIORITY, isPriority);
        values.put(TaskEntry.COLUMN_IS_COMPLETE, isComplete);
        values.put(TaskEntry.COLUMN_DUE_DATE, dueDate);
        values.put(TaskEntry.COLUMN_REMINDER_STATE, reminderState);
        values.put(TaskEntry.COLUMN_IMAGE_PATH, imagePath);
        values.put(TaskEntry.COLUMN_CREATION_TIME, System.currentTimeMillis() - HOUR);
        return ContentUris.parseId(app().getContentResolver().insert(TaskEntry.CONTENT_URI, values));
    }

    public static long insertTask(String description, long dueDate) {
        return insertTask(description, dueDate, 0, 0, 0, " ");
    }

    /** One column of one row, as a string; null when the row is gone. */
    public static String column(long id, String column) {
        try (Cursor cursor = app().getContentResolver().query(
                ContentUris.withAppendedId(TaskEntry.CONTENT_URI, id), null, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex(column)) : null;
        }
    }

    public static int count() {
        try (Cursor cursor = app().getContentResolver().query(TaskEntry.CONTENT_URI, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    /** Runs what is due, and the next frames: views lay out on Choreographer frames. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Idles the main looper until the condition holds: loaders query on their own threads. */
    public static void await(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(10);
        }
    }
}
