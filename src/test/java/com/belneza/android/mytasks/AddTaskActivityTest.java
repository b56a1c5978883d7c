/*
 * Robolectric tests that drive AddTaskActivity through its views, dialogs and options menu, then
 * check the task provider, the scheduled alarms, toasts and whether the activity is finishing.
 * Each test gets a fresh activity from setUp, built after TestSupport.runAsyncTasksInline is
 * called. pickDueDate enters a due time the way a user would: the date dialog first, then the time
 * dialog that the date dialog's OK opens. The save test then reads back the one stored row and
 * matches the next scheduled alarm against it.
 */
package com.belneza.android.mytasks;

import static com.belneza.android.mytasks.TestSupport.DAY;
import static com.belneza.android.mytasks.TestSupport.HOUR;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.widget.EditText;
import android.widget.Spinner;

import com.belneza.android.mytasks.data.TaskContract.TaskEntry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AddTaskActivityTest {

    private AddTaskActivity mActivity;

    @Before
    public void setUp() {
        TestSupport.runAsyncTasksInline();
        // setup() takes the activity through create, start and resume, so its views and options
        // menu exist before the tests touch them.
        mActivity = Robolectric.buildActivity(AddTaskActivity.class).setup().get();
    }

    /** Picks the due date and time through the two dialogs, as a user does. */
    private void pickDueDate(long when) {
        // Only the year, month, day, hour and minute are fed to the dialogs, so the seconds and
        // milliseconds of when are lost.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(when);
        mActivity.findViewById(R.id.date_picker_layout).performClick();
        TestSupport.idle();
        // The idle before this lets the click's dialog appear, so getLatestDialog returns the date
        // dialog and not an older one.
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        timePicker.updateTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
        timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
    }

    private void type(String description) {
        ((EditText) mActivity.findViewById(R.id.text_input_task_description)).setText(description);
    }

    @Test
    public void saveInsertsTheTaskSetsItsReminderAndUpdatesTheWidget() throws Exception {
        TestSupport.forgetWorkEnqueuers();
        // Two days after todayAt(10), which is far enough ahead that the one-hour reminder chosen
        // below also lies in the future.
        long due = TestSupport.todayAt(10) + 2 * DAY;
        type("Water the plants");
        ((SwitchCompat) mActivity.findViewById(R.id.priority_switch)).setChecked(true);
        pickDueDate(due);
        ((Spinner) mActivity.findViewById(R.id.reminder_value_spinner)).setSelection(2);
        TestSupport.idle();

        shadowOf(mActivity).clickMenuItem(R.id.action_save);
        TestSupport.idle();

        assertTrue(mActivity.isFinishing());
        Cursor cursor = TestSupport.app().getContentResolver().query(TaskEntry.CONTENT_URI, null, null, null, null);
        assertTrue(cursor.moveToFirst());
        assertEquals("Water the plants", cursor.getString(cursor.getColumnIndex(TaskEntry.COLUMN_TASK_DESCRIPTION)));
        assertEquals(1, cursor.getInt(cursor.getColumnIndex(TaskEntry.COLUMN_IS_PRIORITY)));
        assertEquals(0, cursor.getInt(cursor.getColumnIndex(TaskEntry.COLUMN_IS_COMPLETE)));
        // The picked minute is kept; seconds come from the time of picking.
        long savedDue = cursor.getLong(cursor.getColumnIndex(TaskEntry.COLUMN_DUE_DATE));
        // Dropping the remainder modulo a minute strips the seconds: a saved time of 10:00:37.5
        // loses 37500 ms and becomes 10:00:00, which must equal due, so this holds only when due
        // falls on a whole minute.
        assertEquals(due, savedDue - savedDue % TestSupport.MINUTE);
        assertEquals(2, cursor.getInt(cursor.getColumnIndex(TaskEntry.COLUMN_REMINDER_STATE)));
        // With no picture taken, the image path column holds a single space.
        assertEquals(" ", cursor.getString(cursor.getColumnIndex(TaskEntry.COLUMN_IMAGE_PATH)));
        long id = cursor.getLong(cursor.getColumnIndex(TaskEntry._ID));
        cursor.close();

        ShadowAlarmManager alarms = shadowOf((AlarmManager) mActivity.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // State 2 gives an alarm one hour before the stored due time, so a due of 10:00 fires at
        // 09:00.
        assertEquals(savedDue - HOUR, alarm.triggerAtTime);
        assertEquals(ContentUris.withAppendedId(TaskEntry.CONTENT_URI, id),
                shadowOf(alarm.operation).getSavedIntent().getData());
        assertNotNull(TestSupport.widgetUpdateJob());
    }

    @Test
    public void blankDescriptionIsRefusedAndNothingIsSaved() {
        type("   ");
        shadowOf(mActivity).clickMenuItem(R.id.action_save);
        TestSupport.idle();
        // A description of only spaces is refused like an empty one, with a toast and no insert.
        assertEquals(mActivity.getString(R.string.description_error_message), ShadowToast.getTextOfLatestToast());
        assertEquals(0, TestSupport.count());
        assertFalse(mActivity.isFinishing());
    }

    @Test
    public void pastDueTimeIsRefusedAndNoDateIsKept() {
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // The date dialog refuses past days, so the date comes straight to its listener.
        mActivity.onDateSet(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
        TestSupport.idle();
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Whatever time the dialog shows, on yesterday's date it is in the past.
        TestSupport.idle();
        assertEquals(mActivity.getString(R.string.invalid_time), ShadowToast.getTextOfLatestToast());
        // The refused time also clears the date: the label goes back to no_date_set and the
        // reminder spinner stays disabled.
        assertEquals(mActivity.getString(R.string.no_date_set),
                ((android.widget.TextView) mActivity.findViewById(R.id.date_value_tv)).getText().toString());
        assertFalse(mActivity.findViewById(R.id.reminder_value_spinner).isEnabled());
    }

    @Test
    public void remindersThatWouldBePastAreDisabled() {
        // With the task due in two hours, the one-day reminder at position 3 would fall 22 hours
        // in the past, so it alone is disabled, while ten minutes and one hour before still lie
        // ahead.
        pickDueDate(System.currentTimeMillis() + 2 * HOUR);
        Spinner spinner = mActivity.findViewById(R.id.reminder_value_spinner);
        assertTrue(spinner.isEnabled());
        android.widget.ListAdapter options = (android.widget.ListAdapter) spinner.getAdapter();
        assertTrue(options.isEnabled(0));
        assertTrue(options.isEnabled(1));
        assertTrue(options.isEnabled(2));
        assertFalse(options.isEnabled(3));
    }

    @Test
    public void backOrUpWithTextAsksToDiscard() {
        type("half typed");
        mActivity.onBackPressed();
        TestSupport.idle();
        // With unsaved text, back shows a discard dialog instead of finishing.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(mActivity.isFinishing());
        // Dismissing it means the isShowing check after Up passes only if Up shows a new dialog.
        dialog.dismiss();

        shadowOf(mActivity).clickMenuItem(android.R.id.home);
        TestSupport.idle();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The positive button discards the text and finishes the activity.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertTrue(mActivity.isFinishing());
    }
}
