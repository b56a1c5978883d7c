/*
 * Tests the reminder path end to end. AlarmScheduler sets RTC_WAKEUP alarms keyed by task URI, and
 * fire hands an alarm's broadcast to ReminderAlarmReceiver. The receiver posts a notification with
 * id 2000 plus the task id, along with one whose id is 2000 itself. The Done action runs
 * TaskIntentService to complete the task. Further tests cover replacing and cancelling alarms per
 * URI, an alarm for a missing task, and a boot broadcast that sets again only future reminders, at
 * ten minutes, one hour or one day before due for states 1, 2 and 3.
 */
package com.belneza.android.mytasks;

import static com.belneza.android.mytasks.TestSupport.DAY;
import static com.belneza.android.mytasks.TestSupport.HOUR;
import static com.belneza.android.mytasks.TestSupport.MINUTE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.belneza.android.mytasks.data.TaskContract.TaskEntry;
import com.belneza.android.mytasks.reminders.AlarmScheduler;
import com.belneza.android.mytasks.reminders.ReminderAlarmReceiver;
import com.belneza.android.mytasks.reminders.TaskIntentService;
import com.belneza.android.mytasks.utils.NotificationUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RemindersTest {

    private ShadowAlarmManager mAlarms;
    private ShadowNotificationManager mNotifications;

    @Before
    public void setUp() {
        TestSupport.runAsyncTasksInline();
        // The shadows are taken once per test and read the alarms and notifications that the code
        // under test posts.
        mAlarms = shadowOf((AlarmManager) TestSupport.app().getSystemService(Context.ALARM_SERVICE));
        mNotifications = shadowOf((NotificationManager) TestSupport.app().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private static Uri uri(long id) {
        return ContentUris.withAppendedId(TaskEntry.CONTENT_URI, id);
    }

    /** Delivers the alarm's broadcast to the receiver it names, as AlarmManager does. */
    private void fire(ShadowAlarmManager.ScheduledAlarm alarm) {
        // The saved intent is the one the alarm's PendingIntent was built from.
        Intent broadcast = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(ReminderAlarmReceiver.class.getName(), broadcast.getComponent().getClassName());
        // Calling onReceive directly with the app context delivers the broadcast without any
        // broadcast queue.
        new ReminderAlarmReceiver().onReceive(TestSupport.app(), broadcast);
    }

    @Test
    public void alarmPostsTheReminderWhoseDoneActionCompletesTheTask() throws Exception {
        long due = System.currentTimeMillis() + DAY;
        // The fifth argument, reminder state 2, stands for one hour before due, which matches the
        // alarm set at due minus HOUR.
        long id = TestSupport.insertTask("Pay rent", due, 0, 0, 2, " ");
        AlarmScheduler.setAlarm(TestSupport.app(), due - HOUR, uri(id));

        fire(mAlarms.getNextScheduledAlarm());

        // Each reminder's notification id is 2000 plus the task id, so task 5 would use 2005.
        Notification reminder = mNotifications.getNotification(2000 + (int) id);
        assertNotNull(reminder);
        assertEquals("Pay rent", shadowOf(reminder).getContentText().toString());
        assertEquals(TestSupport.app().getString(R.string.notification_title), shadowOf(reminder).getContentTitle().toString());
        // A second notification, whose id is 2000 itself, is posted beside the reminder.
        assertNotNull(mNotifications.getNotification(2000));
        // On Android 8 and later, a notification needs its channel to exist.
        assertNotNull(((NotificationManager) TestSupport.app().getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotificationChannel("my_tasks_channel_01"));
        Intent detail = shadowOf(reminder.contentIntent).getSavedIntent();
        assertEquals(TaskDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The default of -1 makes a missing extra fail the check.
        assertEquals(id, detail.getLongExtra(TaskDetailActivity.EXTRA_TASK_ID, -1));

        // The Done action starts TaskIntentService; run it as Android does.
        assertEquals(TestSupport.app().getString(R.string.done), reminder.actions[0].title.toString());
        Intent done = shadowOf(reminder.actions[0].actionIntent).getSavedIntent();
        assertEquals(TaskIntentService.class.getName(), done.getComponent().getClassName());
        // buildIntentService(...).create().handleIntent() runs the service's onHandleIntent with
        // the Done intent on the test thread.
        Robolectric.buildIntentService(TaskIntentService.class, done).create().handleIntent();
        TestSupport.await("task done", () -> "1".equals(TestSupport.column(id, TaskEntry.COLUMN_IS_COMPLETE)));
        // Completing the task also resets its reminder state to 0 and clears every notification,
        // including the one with id 2000.
        assertEquals("0", TestSupport.column(id, TaskEntry.COLUMN_REMINDER_STATE));
        assertEquals(0, mNotifications.getActiveNotifications().length);
    }

    @Test
    public void theReminderLeftOnItsOwnStaysWhenAnotherTaskIsDone() {
        long due = System.currentTimeMillis() + DAY;
        long first = TestSupport.insertTask("Pay rent", due, 0, 0, 2, " ");
        long second = TestSupport.insertTask("Call mum", due, 0, 0, 2, " ");
        long other = TestSupport.insertTask("Water plants", due);
        AlarmScheduler.setAlarm(TestSupport.app(), due - HOUR, uri(first));
        AlarmScheduler.setAlarm(TestSupport.app(), due - HOUR, uri(second));
        fire(mAlarms.getNextScheduledAlarm());
        fire(mAlarms.getNextScheduledAlarm());
        // Two fired reminders plus the notification with id 2000 make three.
        assertEquals(3, mNotifications.getActiveNotifications().length);

        NotificationUtils.clearAndRefreshNotifications(TestSupport.app(), first);
        NotificationUtils.clearAndRefreshNotifications(TestSupport.app(), other);
        // After both calls only the second task's reminder remains: the first's is gone and so is
        // id 2000, although no call named the second task.
        assertEquals(1, mNotifications.getActiveNotifications().length);
        assertEquals(2000 + (int) second, mNotifications.getActiveNotifications()[0].getId());
    }

    @Test
    public void alarmOfADeletedTaskPostsNothing() {
        // No row was inserted in this test, so task 404 has no data and the receiver posts
        // nothing.
        AlarmScheduler.setAlarm(TestSupport.app(), System.currentTimeMillis() + HOUR, uri(404));
        fire(mAlarms.getNextScheduledAlarm());
        assertEquals(0, mNotifications.size());
    }

    @Test
    public void settingAgainReplacesAndCancelLeavesOtherTasksAlarms() {
        long now = System.currentTimeMillis();
        AlarmScheduler.setAlarm(TestSupport.app(), now + HOUR, uri(1));
        AlarmScheduler.setAlarm(TestSupport.app(), now + 2 * HOUR, uri(2));
        AlarmScheduler.setAlarm(TestSupport.app(), now + 3 * HOUR, uri(1));
        // The second alarm for task 1 replaced its first, so three calls leave two alarms.
        assertEquals(2, mAlarms.getScheduledAlarms().size());

        AlarmScheduler.cancelAlarm(TestSupport.app(), uri(1));
        List<ShadowAlarmManager.ScheduledAlarm> left = mAlarms.getScheduledAlarms();
        assertEquals(1, left.size());
        // Cancelling by URI removed only task 1's alarm.
        assertEquals(uri(2), shadowOf(left.get(0).operation).getSavedIntent().getData());
        assertEquals(AlarmManager.RTC_WAKEUP, left.get(0).type);
    }

    @Test
    public void bootSetsAgainTheRemindersStillDueAtTheirOffsets() {
        // The boot receiver is off until MainActivity enables it.
        Robolectric.buildActivity(MainActivity.class).setup();
        ComponentName receiver = new ComponentName(TestSupport.app(), "com.belneza.android.mytasks.reminders.MyTasksBootReceiver");
        assertEquals(android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                TestSupport.app().getPackageManager().getComponentEnabledSetting(receiver));

        long due = TestSupport.todayAt(12) + 3 * DAY;
        long tenMinutes = TestSupport.insertTask("ten minutes", due, 0, 0, 1, " ");
        long oneHour = TestSupport.insertTask("one hour", due + MINUTE, 0, 0, 2, " ");
        long oneDay = TestSupport.insertTask("one day", due + 2 * MINUTE, 0, 0, 3, " ");
        // Neither state 0 nor a due date ten days back gets an alarm, so five tasks yield three
        // alarms.
        TestSupport.insertTask("no reminder", due, 0, 0, 0, " ");
        TestSupport.insertTask("last week", due - 10 * DAY, 0, 0, 2, " ");

        // The explicit component sends the broadcast to the boot receiver alone.
        TestSupport.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setComponent(receiver));
        TestSupport.idle();

        // The map is keyed by each alarm's data URI, so every task's trigger time can be looked
        // up.
        Map<Uri, Long> alarms = new HashMap<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : mAlarms.getScheduledAlarms()) {
            alarms.put(shadowOf(alarm.operation).getSavedIntent().getData(), alarm.triggerAtTime);
        }
        assertEquals(3, alarms.size());
        // States 1, 2 and 3 subtract ten minutes, one hour and one day, so for a due of 12:00 the
        // alarms fire at 11:50, at 11:01, and at 12:02 the day before.
        assertEquals(Long.valueOf(due - 10 * MINUTE), alarms.get(uri(tenMinutes)));
        assertEquals(Long.valueOf(due + MINUTE - HOUR), alarms.get(uri(oneHour)));
        assertEquals(Long.valueOf(due + 2 * MINUTE - DAY), alarms.get(uri(oneDay)));
    }
}
