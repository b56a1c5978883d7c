/*
 * Checks the main screen's task lists against rows inserted before the activity starts. It covers
 * the today list, the all-tasks list picked from the navigation drawer, their empty views, row
 * colours and icons, and the sort order from the stored preference. It also covers what a row's
 * tap, checkbox, star and swipe do to the stored task and its alarm. Helpers read the RecyclerView
 * through its TaskAdapter and its laid-out children. The lists load asynchronously, so each step
 * waits for the counts or the layout to settle before looking up a row by its description.
 */
package com.belneza.android.mytasks;

import static com.belneza.android.mytasks.TestSupport.DAY;
import static com.belneza.android.mytasks.TestSupport.HOUR;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Paint;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.TextView;

import com.belneza.android.mytasks.data.TaskAdapter;
import com.belneza.android.mytasks.data.TaskContract.TaskEntry;
import com.belneza.android.mytasks.reminders.AlarmScheduler;
import com.belneza.android.mytasks.reminders.MyTasksBootReceiver;
import com.belneza.android.mytasks.views.AllTasksFragment;
import com.belneza.android.mytasks.views.EnhancedTaskTextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TaskListsTest {

    /**
     * Built inside each test after its rows are inserted, so the first load already sees them;
     * every helper needs it set.
     */
    private MainActivity mActivity;

    @Before
    public void setUp() {
        TestSupport.runAsyncTasksInline();
    }

    private RecyclerView list() {
        return mActivity.findViewById(R.id.recycler_view);
    }

    /**
     * Descriptions in adapter order, compared through the list's toString, such as [a, b].
     */
    private List<String> shown() {
        TaskAdapter adapter = (TaskAdapter) list().getAdapter();
        List<String> descriptions = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            descriptions.add(adapter.getTask(i).getDescription());
        }
        return descriptions;
    }

    private void awaitShown(final int count) throws Exception {
        // Both counts must match, because the adapter can hold the data before the RecyclerView
        // has laid out child views, and row looks only among children.
        TestSupport.await(count + " rows", () -> list().getAdapter().getItemCount() == count && list().getChildCount() == count);
    }

    /** Rows hold no adapter position until the list has laid out the last change. */
    private void awaitLaidOut() throws Exception {
        TestSupport.await("layout", () -> !list().hasPendingAdapterUpdates() && !list().isLayoutRequested());
    }

    private View row(String description) {
        // Scans only laid-out children, so the row must be on screen; an unknown description fails
        // the test with an AssertionError.
        for (int i = 0; i < list().getChildCount(); i++) {
            View row = list().getChildAt(i);
            if (description.equals(((TextView) row.findViewById(R.id.task_description_enhanced_view)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + description);
    }

    private void showAllTasks() {
        showFromDrawer(R.id.nav_all_task);
    }

    private void showFromDrawer(int item) {
        ((NavigationView) mActivity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // The drawer action swaps the list fragment, and idling lets that change run before the
        // test reads the list.
        TestSupport.idle();
    }

    @Test
    public void emptyListsShowTheEmptyView() throws Exception {
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no rows, the empty view shows and the list is made INVISIBLE, not GONE.
        TestSupport.await("today's empty view", () -> mActivity.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, list().getVisibility());
        showAllTasks();
        TestSupport.await("all tasks' empty view", () -> mActivity.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
    }

    @Test
    public void todayShowsOnlyTasksDueTodayAndAllShowsEveryRowInItsState() throws Exception {
        // Start of today as the utility returns it, parsed from its string form; one hour before
        // it falls on yesterday.
        long start = Long.parseLong(com.belneza.android.mytasks.utils.TaskUtils.getTodaysStartTimeArg());
        // The numbers after the due time set priority, completion and reminder state, and the last
        // argument is the image path; a single space counts as no image, as the attachment icon
        // checks show.
        TestSupport.insertTask("today noon", TestSupport.todayAt(12));
        TestSupport.insertTask("tomorrow", TestSupport.todayAt(12) + DAY);
        TestSupport.insertTask("yesterday done", start - HOUR, 0, 1, 0, " ");
        TestSupport.insertTask("no date", Long.MAX_VALUE, 1, 0, 0, "/pictures/x.jpg");

        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Only the noon task falls in today; tomorrow, yesterday and the undated task are left
        // out.
        awaitShown(1);
        assertEquals("[today noon]", shown().toString());

        showAllTasks();
        // Long.MAX_VALUE places the undated task after every dated open task, and the done task
        // comes after all open ones.
        awaitShown(4);
        // Date sort: open tasks first by due date, then the done ones.
        assertEquals("[today noon, tomorrow, no date, yesterday done]", shown().toString());

        EnhancedTaskTextView done = row("yesterday done").findViewById(R.id.task_description_enhanced_view);
        // A done task is black with strike-through, while an open task due later is green.
        assertEquals(ContextCompat.getColor(mActivity, R.color.black), done.getCurrentTextColor());
        assertTrue((done.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        TextView pending = row("tomorrow").findViewById(R.id.task_description_enhanced_view);
        assertEquals(ContextCompat.getColor(mActivity, R.color.green), pending.getCurrentTextColor());
        // Only strike-through follows the state; anti-aliasing stays on.
        assertEquals(Paint.ANTI_ALIAS_FLAG, done.getPaintFlags() & pending.getPaintFlags() & Paint.ANTI_ALIAS_FLAG);
        assertEquals(mActivity.getString(R.string.no_due_date_set),
                ((TextView) row("no date").findViewById(R.id.date_value_tv)).getText().toString());
        assertTrue(((TextView) row("tomorrow").findViewById(R.id.date_value_tv)).getText().toString()
                .startsWith(mActivity.getString(R.string.due_text) + " "));
        // The '/pictures/x.jpg' path shows the attachment icon, while the ' ' path leaves it GONE.
        assertEquals(View.VISIBLE, row("no date").findViewById(R.id.attachment_iv).getVisibility());
        assertEquals(View.GONE, row("tomorrow").findViewById(R.id.attachment_iv).getVisibility());
        assertEquals(R.drawable.ic_priority, shadowOf(((android.widget.ImageView) row("no date").findViewById(R.id.priority_iv))
                .getDrawable()).getCreatedFromResId());
        assertTrue(((android.widget.CheckBox) row("yesterday done").findViewById(R.id.checkbox)).isChecked());
    }

    @Test
    public void overdueOpenTaskIsRed() throws Exception {
        // Due a day ago and still open, so its description turns red.
        TestSupport.insertTask("missed", System.currentTimeMillis() - DAY);
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        showAllTasks();
        awaitShown(1);
        assertEquals(ContextCompat.getColor(mActivity, R.color.red),
                ((TextView) row("missed").findViewById(R.id.task_description_enhanced_view)).getCurrentTextColor());
    }

    @Test
    public void sortPreferenceReordersTheList() throws Exception {
        TestSupport.insertTask("soon", TestSupport.todayAt(12) + DAY);
        // 'later starred' is starred but due later, and 'done starred' is starred and complete.
        TestSupport.insertTask("later starred", TestSupport.todayAt(12) + 2 * DAY, 1, 0, 0, " ");
        TestSupport.insertTask("done starred", TestSupport.todayAt(12), 1, 1, 0, " ");
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        showAllTasks();
        // Date order lists open tasks by due date and puts the done one last.
        TestSupport.await("date order", () -> shown().toString().equals("[soon, later starred, done starred]"));

        // Chosen on the Settings screen, as its list dialog does.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The preference is reached through the Settings fragment, so setValue stores the value
        // and notifies listeners just as a user's choice would.
        ListPreference sort = (ListPreference) ((PreferenceFragmentCompat) settings.getSupportFragmentManager()
                .findFragmentById(android.R.id.content)).findPreference(mActivity.getString(R.string.pref_sort_key));
        sort.setValue("priority");
        // Priority order puts the open starred task first, then the other open tasks; done tasks
        // stay last even when starred.
        TestSupport.await("priority order", () -> shown().toString().equals("[later starred, soon, done starred]"));
        sort.setValue("date");
        TestSupport.await("date order again", () -> shown().toString().equals("[soon, later starred, done starred]"));
    }

    @Test
    public void listOpenedAgainFromTheDrawerLoadsTheSortStoredNow() throws Exception {
        TestSupport.insertTask("soon", TestSupport.todayAt(12) + DAY);
        TestSupport.insertTask("later starred", TestSupport.todayAt(12) + 2 * DAY, 1, 0, 0, " ");
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        showAllTasks();
        TestSupport.await("date order", () -> shown().toString().equals("[soon, later starred]"));

        // Switching to today first replaces the all-tasks list, so the next one is created anew.
        showFromDrawer(R.id.nav_todays_task);
        PreferenceManager.getDefaultSharedPreferences(mActivity).edit()
                .putString(mActivity.getString(R.string.pref_sort_key), "priority").commit();
        showAllTasks();
        // The recreated list reads the sort stored at that moment, not the one in force when the
        // activity started.
        TestSupport.await("priority order", () -> shown().toString().equals("[later starred, soon]"));
    }

    @Test
    public void taskTickedInAllTasksDropsItsReminderSoBootSetsNone() throws Exception {
        // Reminder state 1 is stored, but no alarm is queued here.
        long id = TestSupport.insertTask("dentist", System.currentTimeMillis() + DAY, 0, 0, 1, " ");
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        showAllTasks();
        awaitShown(1);
        row("dentist").findViewById(R.id.checkbox).performClick();
        TestSupport.await("done", () -> "1".equals(TestSupport.column(id, TaskEntry.COLUMN_IS_COMPLETE)));
        // Ticking the box clears the reminder state as well as setting complete.
        assertEquals("0", TestSupport.column(id, TaskEntry.COLUMN_REMINDER_STATE));

        // The intent names the boot receiver explicitly, so that receiver handles the broadcast;
        // with the state cleared, no alarm is queued.
        TestSupport.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED)
                .setComponent(new ComponentName(TestSupport.app(), MyTasksBootReceiver.class)));
        TestSupport.idle();
        assertTrue(shadowOf((AlarmManager) TestSupport.app().getSystemService(android.content.Context.ALARM_SERVICE))
                .getScheduledAlarms().isEmpty());
    }

    @Test
    public void rowTapCheckboxStarAndSwipeActOnTheirTask() throws Exception {
        long due = System.currentTimeMillis() + 2 * DAY;
        // Reminder state 2, with an alarm at due - HOUR that the swipe and undo must restore.
        long id = TestSupport.insertTask("chore", due, 0, 0, 2, " ");
        AlarmManager alarmManager = (AlarmManager) TestSupport.app().getSystemService(android.content.Context.ALARM_SERVICE);
        AlarmScheduler.setAlarm(TestSupport.app(), due - HOUR, ContentUris.withAppendedId(TaskEntry.CONTENT_URI, id));
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        showAllTasks();
        awaitShown(1);

        // Tapping the priority icon flips the stored priority from 0 to 1.
        row("chore").findViewById(R.id.priority_iv).performClick();
        TestSupport.await("priority set", () -> "1".equals(TestSupport.column(id, TaskEntry.COLUMN_IS_PRIORITY)));

        // A swipe deletes the task; the Snackbar's undo puts it back with its id and reminder.
        awaitLaidOut();
        // The swipe handler is called directly on the fragment with the row's ViewHolder, which
        // needs an adapter position; that is why the layout is awaited first.
        AllTasksFragment fragment = (AllTasksFragment) mActivity.getSupportFragmentManager().findFragmentById(R.id.tasks_frame_layout);
        fragment.onSwiped(list().getChildViewHolder(row("chore")), ItemTouchHelper.LEFT, 0);
        // The check treats a null description as the row being deleted.
        TestSupport.await("deleted", () -> TestSupport.column(id, TaskEntry.COLUMN_TASK_DESCRIPTION) == null);
        // The Snackbar's action button is found by the design library's id.
        View undo = mActivity.findViewById(android.support.design.R.id.snackbar_action);
        assertEquals(mActivity.getString(R.string.snackbar_action), ((TextView) undo).getText().toString());
        undo.performClick();
        TestSupport.await("restored", () -> "chore".equals(TestSupport.column(id, TaskEntry.COLUMN_TASK_DESCRIPTION)));
        // Undo puts back exactly one alarm, at the same due - HOUR time.
        assertEquals(1, shadowOf(alarmManager).getScheduledAlarms().size());
        assertEquals(due - HOUR, shadowOf(alarmManager).getScheduledAlarms().get(0).triggerAtTime);

        // Ticking it done cancels that alarm.
        awaitLaidOut();
        row("chore").findViewById(R.id.checkbox).performClick();
        TestSupport.await("done", () -> "1".equals(TestSupport.column(id, TaskEntry.COLUMN_IS_COMPLETE)));
        // Completing cancels the alarm restored above; unticking in the next step opens the task
        // again.
        assertTrue(shadowOf(alarmManager).getScheduledAlarms().isEmpty());
        awaitLaidOut();
        row("chore").findViewById(R.id.checkbox).performClick();
        TestSupport.await("open again", () -> "0".equals(TestSupport.column(id, TaskEntry.COLUMN_IS_COMPLETE)));

        // Last: the scene transition it starts holds the list's layout until the next screen.
        awaitLaidOut();
        row("chore").performClick();
        // The row tap starts the detail screen with the task id; the default of -1 would reveal a
        // missing extra.
        Intent detail = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(TaskDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(id, detail.getLongExtra(TaskDetailActivity.EXTRA_TASK_ID, -1));
    }
}
