package com.belneza.android.mytasks.asynctasks;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.belneza.android.mytasks.data.TaskContract.TaskEntry;
import com.belneza.android.mytasks.reminders.AlarmScheduler;
import com.belneza.android.mytasks.utils.TaskUtils;

/**
 * This Async task is to set the alarm on boot .
 * Alarms are set only for the tasks in the db that have a reminder set for them and
 * whose due date is after the start of today
 */
public class SetAlarmOnBootAsyncTask extends AsyncTask {

    private Context mContext;

    public SetAlarmOnBootAsyncTask(Context context){
        mContext=context;
    }
    @Override
    protected Object doInBackground(Object[] objects) {

        // Matches tasks due after the start of today whose reminder state is not 0, the value for
        // no reminder.
        String selection = TaskEntry.COLUMN_DUE_DATE + " > ? AND " +
                TaskEntry.COLUMN_REMINDER_STATE + " != ?";
        String[] selectionArgs = new String[]{TaskUtils.getTodaysStartTimeArg(), String.valueOf(TaskUtils.REMINDER_STATE_NOT_SET)};

        Cursor cursor = mContext.getContentResolver().query(
                TaskEntry.CONTENT_URI,
                null,
                selection,
                selectionArgs,
                null);

        // The cursor is closed in finally, so it is released even if scheduling an alarm throws.
        try {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(cursor.getColumnIndex(TaskEntry._ID));
                    long dueDate = cursor.getLong(cursor.getColumnIndex(TaskEntry.COLUMN_DUE_DATE));
                    int state = cursor.getInt(cursor.getColumnIndex(TaskEntry.COLUMN_REMINDER_STATE));

                    /* Based on the state, decide the time of reminder and set the alarm
                    based on dueDate
                     */
                    // Any state other than 1, 2 or 3 keeps the reminder at the due time.
                    long timeOfReminder = dueDate;

                    // States 1, 2 and 3 fire ten minutes, an hour or a day early. Example: due at
                    // 10:00 with state 2 gives 09:00.
                    switch (state) {
                        case TaskUtils.REMINDER_STATE_TEN_MIN:
                            timeOfReminder = dueDate - TaskUtils.REMIND_TEN_MINUTES_SPAN;
                            break;
                        case TaskUtils.REMINDER_STATE_ONE_HOUR:
                            timeOfReminder = dueDate - TaskUtils.REMIND_ONE_HOUR_SPAN;
                            break;
                        case TaskUtils.REMINDER_STATE_ONE_DAY:
                            timeOfReminder = dueDate - TaskUtils.REMIND_ONE_DAY_SPAN;
                            break;
                    }

                    // Each alarm carries the task's own row URI, e.g. tasks/42 for id 42.
                    AlarmScheduler.setAlarm(mContext,timeOfReminder,
                            ContentUris.withAppendedId(TaskEntry.CONTENT_URI, id));
                }
            }
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
