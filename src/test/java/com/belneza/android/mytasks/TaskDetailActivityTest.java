/*
 * Drives the task detail screen through Robolectric. Each test inserts a task row and may queue
 * its alarm, then opens the activity with the row id and waits for the asynchronous load to fill
 * the views. It then checks the views and the toolbar menu, triggers menu actions, and reads back
 * the stored columns and the shadow AlarmManager's queue to confirm the effect. The helpers share
 * the mActivity and mAlarms fields, and open must run before menu or text are used.
 */
package com.belneza.android.mytasks;

import static com.belneza.android.mytasks.TestSupport.DAY;
import static com.belneza.android.mytasks.TestSupport.HOUR;
import static com.belneza.android.mytasks.TestSupport.MINUTE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.belneza.android.mytasks.data.TaskContract.TaskEntry;
import com.belneza.android.mytasks.reminders.AlarmScheduler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TaskDetailActivityTest {

    /**
     * Replaced on every open call, so the helpers always act on the screen opened last; this code
     * does not destroy the earlier ones.
     */
    private TaskDetailActivity mActivity;
    private ShadowAlarmManager mAlarms;

    @Before
    public void setUp() {
        // Called first in each test, before any activity exists, so it is in place for the loads
        // and writes the activity starts.
        TestSupport.runAsyncTasksInline();
        // Shadow of the alarm service, so a test can list what AlarmScheduler queued and see what
        // the activity cancelled.
        mAlarms = shadowOf((AlarmManager) TestSupport.app().getSystemService(Context.ALARM_SERVICE));
    }

    private void open(long id) throws Exception {
        // The extra carries the row id; every test in this class starts the screen through open.
        Intent intent = new Intent(TestSupport.app(), TaskDetailActivity.class).putExtra(TaskDetailActivity.EXTRA_TASK_ID, id);
        mActivity = Robolectric.buildActivity(TaskDetailActivity.class, intent).setup().get();
        // Waiting until the creation-time text is non-empty means the row's data has reached the
        // views before any assertion reads them.
        TestSupport.await("task shown", () -> ((TextView) mActivity.findViewById(R.id.task_creation_time_tv)).length() > 0);
    }

    /** The toolbar is the action bar, so it holds the options menu. */
    private Menu menu() {
        return ((Toolbar) mActivity.findViewById(R.id.toolbar)).getMenu();
    }

    private String text(int id) {
        return ((TextView) mActivity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheTaskAndMarksItDone() throws Exception {
        // Due two days out, the alarm at due - HOUR lies in the future, so it is really queued and
        // the done action has something to cancel.
        long due = System.currentTimeMillis() + 2 * DAY;
        // The numbers after the due time set priority, completion and reminder state, and the path
        // makes the image view show; the priority and image checks below depend on them.
        long id = TestSupport.insertTask("Renew passport", due, 1, 0, 2, "/sdcard/passport.jpg");
        AlarmScheduler.setAlarm(TestSupport.app(), due - HOUR, ContentUris.withAppendedId(TaskEntry.CONTENT_URI, id));
        open(id);

        assertEquals("Renew passport", text(R.id.task_description_enhanced_view));
        // Only the prefix is checked, since the formatted date after it depends on the clock at
        // run time.
        assertTrue(text(R.id.date_value_tv).startsWith(mActivity.getString(R.string.due_text) + " "));
        assertTrue(text(R.id.task_creation_time_tv).startsWith(mActivity.getString(R.string.created) + " "));
        assertEquals(R.drawable.ic_priority, shadowOf(((android.widget.ImageView) mActivity.findViewById(R.id.priority_iv))
                .getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.task_detail_iv).getVisibility());
        assertTrue(menu().findItem(R.id.action_done).isVisible());
        assertTrue(menu().findItem(R.id.action_remind).isVisible());

        // Marking done writes asynchronously, so the column is polled rather than read at once.
        shadowOf(mActivity).clickMenuItem(R.id.action_done);
        TestSupport.await("done", () -> "1".equals(TestSupport.column(id, TaskEntry.COLUMN_IS_COMPLETE)));
        // Completing the task clears its reminder state to 0 and drops the alarm queued above.
        assertEquals("0", TestSupport.column(id, TaskEntry.COLUMN_REMINDER_STATE));
        assertTrue(mAlarms.getScheduledAlarms().isEmpty());
        // The menu changes only after the write, so its visibility is awaited too; once the task
        // is done, neither done nor remind is offered.
        TestSupport.await("menu without done", () -> !menu().findItem(R.id.action_done).isVisible());
        assertFalse(menu().findItem(R.id.action_remind).isVisible());
    }

    @Test
    public void taskWithoutDateOrImageHidesThemAndOffersNoReminder() throws Exception {
        // Long.MAX_VALUE is the due time these tests use for a task with no date, and no image
        // path is given.
        open(TestSupport.insertTask("Someday", Long.MAX_VALUE));
        assertEquals(mActivity.getString(R.string.no_due_date_set), text(R.id.date_value_tv));
        assertEquals(View.GONE, mActivity.findViewById(R.id.task_detail_iv).getVisibility());
        assertFalse(menu().findItem(R.id.action_remind).isVisible());
    }

    @Test
    public void remindOffersWhatTheTimeLeftAllowsAndSetsOrCancelsTheAlarm() throws Exception {
        // Five hours left is enough for the options up to one hour before, but not for one day
        // before.
        long due = System.currentTimeMillis() + 5 * HOUR;
        long id = TestSupport.insertTask("Call back", due);
        open(id);

        shadowOf(mActivity).clickMenuItem(R.id.action_remind);
        TestSupport.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListAdapter options = dialog.getListView().getAdapter();
        // Five hours left: no "1 day before".
        assertEquals(3, options.getCount());
        // Position 2 is chosen; the stored state 2 and the alarm at due - HOUR below show that
        // this item means one hour before the due time.
        dialog.getListView().performItemClick(null, 2, 2);
        // The choice is applied on the positive button, after which the state is written and the
        // alarm queued.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        TestSupport.await("state stored", () -> "2".equals(TestSupport.column(id, TaskEntry.COLUMN_REMINDER_STATE)));
        // getNextScheduledAlarm consumes the alarm from the shadow queue, while
        // peekNextScheduledAlarm below only looks.
        ShadowAlarmManager.ScheduledAlarm alarm = mAlarms.getNextScheduledAlarm();
        assertEquals(due - HOUR, alarm.triggerAtTime);
        // The PendingIntent's saved intent carries the task Uri, which ties the alarm to this row.
        assertEquals(ContentUris.withAppendedId(TaskEntry.CONTENT_URI, id), shadowOf(alarm.operation).getSavedIntent().getData());

        // None cancels the reminder and sets no other.
        mActivity.onRemindStateSet(0);
        // State 0 is passed straight to the callback the dialog would use, without opening the
        // dialog.
        TestSupport.await("state cleared", () -> "0".equals(TestSupport.column(id, TaskEntry.COLUMN_REMINDER_STATE)));
        assertNull(mAlarms.peekNextScheduledAlarm());
    }

    @Test
    public void reminderOptionsFollowTheTimeLeft() throws Exception {
        // Thirty minutes left gives two options, while a week gives four.
        open(TestSupport.insertTask("Soon", System.currentTimeMillis() + 30 * MINUTE));
        assertTrue(menu().findItem(R.id.action_remind).isVisible());
        shadowOf(mActivity).clickMenuItem(R.id.action_remind);
        TestSupport.idle();
        assertEquals(2, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter().getCount());

        // open replaces mActivity while the first screen stays alive, and getLatestDialog returns
        // the dialog opened last.
        open(TestSupport.insertTask("Next week", System.currentTimeMillis() + 7 * DAY));
        shadowOf(mActivity).clickMenuItem(R.id.action_remind);
        TestSupport.idle();
        assertEquals(4, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter().getCount());

        // Ten minutes or less before the due time the reminder action goes away.
        open(TestSupport.insertTask("Now", System.currentTimeMillis() + 5 * MINUTE));
        assertFalse(menu().findItem(R.id.action_remind).isVisible());
    }

    @Test
    public void deleteAsksThenDeletesAndCloses() throws Exception {
        // Reminder state 1 and a queued alarm let the test check that delete drops both the row
        // and its alarm.
        long id = TestSupport.insertTask("Old idea", System.currentTimeMillis() + DAY, 0, 0, 1, " ");
        AlarmScheduler.setAlarm(TestSupport.app(), System.currentTimeMillis() + HOUR, ContentUris.withAppendedId(TaskEntry.CONTENT_URI, id));
        open(id);

        shadowOf(mActivity).clickMenuItem(R.id.action_delete);
        TestSupport.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The warning dialog appears first, and the row count stays 1 until the positive button is
        // pressed.
        assertEquals(mActivity.getString(R.string.delete_warning),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(1, TestSupport.count());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertEquals(0, TestSupport.count());
        assertTrue(mAlarms.getScheduledAlarms().isEmpty());
        // After confirming, the row and the alarm are gone and the activity finishes itself.
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void shareSendsDescriptionAndDueTextAsPlainText() throws Exception {
        // A handler for plain-text SEND is registered, so a lookup for the activity's share intent
        // finds an app.
        ResolveInfo sharer = new ResolveInfo();
        sharer.activityInfo = new ActivityInfo();
        sharer.activityInfo.packageName = "org.example.share";
        sharer.activityInfo.name = "org.example.share.Send";
        shadowOf(TestSupport.app().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("text/plain"), sharer);
        open(TestSupport.insertTask("Buy milk", System.currentTimeMillis() + DAY));

        shadowOf(mActivity).clickMenuItem(R.id.action_share);
        // The shared text must start with the notification title, a newline, the description, a
        // newline and the due label plus a space; the date after it is not checked.
        Intent share = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith(mActivity.getString(R.string.notification_title) + "\nBuy milk\n"
                + mActivity.getString(R.string.due_text) + " "));
    }
}
