/*
 * Tests of TaskUtils: today's bounds as selection arguments, the DATE_SORT and PRIORITY_SORT
 * orders applied by the provider, the backdrops picked for the hour, with the default time zone
 * swapped to set the local time, and reinsertTask restoring reminder alarms.
 */
package com.belneza.android.mytasks.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.database.Cursor;

import com.belneza.android.mytasks.R;
import com.belneza.android.mytasks.TestSupport;
import com.belneza.android.mytasks.data.Task;
import com.belneza.android.mytasks.data.TaskContract.TaskEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class TaskUtilsTest {

    @Test
    public void todayRunsFromMidnightToOneSecondBeforeTheNextDay() {
        Calendar start = Calendar.getInstance();
        // The bounds come back as strings of epoch milliseconds, so they are parsed before being
        // read as calendar fields.
        start.setTimeInMillis(Long.parseLong(TaskUtils.getTodaysStartTimeArg()));
        Calendar end = Calendar.getInstance();
        end.setTimeInMillis(Long.parseLong(TaskUtils.getTodaysEndTimeArg()));
        Calendar now = Calendar.getInstance();

        assertEquals(now.get(Calendar.DAY_OF_YEAR), start.get(Calendar.DAY_OF_YEAR));
        assertEquals(0, start.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, start.get(Calendar.MINUTE));
        // A task due at 00:00 and some seconds is today's, whatever the clock's seconds are now.
        assertEquals(0, start.get(Calendar.SECOND));
        assertEquals(0, start.get(Calendar.MILLISECOND));
        assertEquals(now.get(Calendar.DAY_OF_YEAR), end.get(Calendar.DAY_OF_YEAR));
        assertEquals(23, end.get(Calendar.HOUR_OF_DAY));
        assertEquals(59, end.get(Calendar.MINUTE));
        // The end's milliseconds are not checked.
        assertEquals(59, end.get(Calendar.SECOND));
    }

    /**
     * Queries the whole table in the given order and gives each row's description, in cursor
     * order.
     */
    private static List<String> sorted(String sortOrder) {
        List<String> descriptions = new ArrayList<>();
        try (Cursor cursor = TestSupport.app().getContentResolver().query(TaskEntry.CONTENT_URI, null, null, null, sortOrder)) {
            while (cursor.moveToNext()) {
                descriptions.add(new Task(cursor).getDescription());
            }
        }
        return descriptions;
    }

    @Test
    public void dateSortPutsOpenTasksByDueDateAndPrioritySortStarredFirst() {
        long noon = TestSupport.todayAt(12);
        TestSupport.insertTask("done soonest", noon - TestSupport.DAY, 1, 1, 0, " ");
        TestSupport.insertTask("later starred", noon + 2 * TestSupport.DAY, 1, 0, 0, " ");
        TestSupport.insertTask("soon", noon, 0, 0, 0, " ");
        TestSupport.insertTask("soon starred", noon, 1, 0, 0, " ");
        TestSupport.insertTask("undated", Long.MAX_VALUE, 0, 0, 0, " ");

        // Open tasks come first, by due date, with the starred one ahead at equal noon dates. The
        // undated one (Long.MAX_VALUE) is last among open tasks, and the completed one is last
        // overall despite the earliest date.
        assertEquals("[soon starred, soon, later starred, undated, done soonest]", sorted(TaskUtils.DATE_SORT).toString());
        // Open starred tasks come first, by date, then the other open ones, with undated last; the
        // completed task is still last.
        assertEquals("[soon starred, later starred, soon, undated, done soonest]", sorted(TaskUtils.PRIORITY_SORT).toString());
    }

    @Test
    public void backdropsFollowTheTimeOfDay() {
        int[] drawerAt = new int[24];
        int[] listAt = new int[24];
        TimeZone home = TimeZone.getDefault();
        // Minutes since midnight UTC right now, from 0 to 1439.
        long minuteOfDayUtc = System.currentTimeMillis() / TestSupport.MINUTE % (24 * 60);
        try {
            for (int hour = 0; hour < 24; hour++) {
                // A zone in which it is now half past this hour.
                long offset = (hour * 60 + 30 - minuteOfDayUtc + 36 * 60) % (24 * 60) - 12 * 60;
                TimeZone.setDefault(new SimpleTimeZone((int) (offset * TestSupport.MINUTE), "test"));
                listAt[hour] = TaskUtils.getTimeBasedFragmBackdrop();
                drawerAt[hour] = TaskUtils.getTimeBasedNavDrawerBackDrop();
            }
        } finally {
            // Puts back the real zone even if a call throws, so later tests see local time again.
            TimeZone.setDefault(home);
        }
        // Hours 0 to 11 give the morning image, 12 to 16 the afternoon one, and 17 on the evening
        // one. The drawer turns dark from 17; only the listed hours are checked.
        assertEquals(R.drawable.img_morning, listAt[0]);
        assertEquals(R.drawable.img_morning, listAt[11]);
        assertEquals(R.drawable.img_afternoon, listAt[12]);
        assertEquals(R.drawable.img_afternoon, listAt[16]);
        assertEquals(R.drawable.img_evening, listAt[17]);
        assertEquals(R.drawable.img_nav_drawer_light, drawerAt[16]);
        assertEquals(R.drawable.img_nav_drawer_dark, drawerAt[17]);
    }

    @Test
    public void reinsertRestoresOnlyAFutureReminderAtItsOffset() {
        // reinsertTask's AsyncTask work then runs within the call; the idle below runs the
        // completion they post.
        TestSupport.runAsyncTasksInline();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) TestSupport.app().getSystemService(Context.ALARM_SERVICE));
        long due = System.currentTimeMillis() + 3 * TestSupport.DAY;
        int[] states = {1, 2, 3};
        long[] offsets = {10 * TestSupport.MINUTE, TestSupport.HOUR, TestSupport.DAY};
        for (int i = 0; i < states.length; i++) {
            // Ids 10 to 12 with reminder states 1 to 3. Each state's alarm is due minus its
            // offset; for example, state 2 gives due minus one hour.
            TaskUtils.reinsertTask(new Task(10 + i, "restored", 0, 0, due, states[i], " ", 1L), TestSupport.app());
            // getNextScheduledAlarm also removes the alarm it returns, so every check sees only
            // this call's alarm, and the list is empty before the next part.
            assertEquals(due - offsets[i], alarms.getNextScheduledAlarm().triggerAtTime);
        }
        TestSupport.idle();
        // The row is found under id 12, the id given to the last Task, so reinsertTask keeps the
        // task's own id.
        assertEquals("restored", TestSupport.column(12, TaskEntry.COLUMN_TASK_DESCRIPTION));

        // A reminder already past, or none, is not set again.
        TaskUtils.reinsertTask(new Task(20, "past", 0, 0, System.currentTimeMillis() + 30 * TestSupport.MINUTE, 3, " ", 1L), TestSupport.app());
        TaskUtils.reinsertTask(new Task(21, "none", 0, 0, due, 0, " ", 1L), TestSupport.app());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }
}
