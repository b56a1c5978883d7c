/*
 * Tests the auto clean-up switch from three sides: flipping it in SettingsActivity while a
 * MainActivity lives, the value TaskProvider finds when it starts, and a run of the clean-up job.
 * The job is looked up in GooglePlayDriver by the tag task_cleanup. It must be scheduled when the
 * switch is on and gone when it is off, and when run it must leave only the tasks that are not
 * complete.
 */
package com.belneza.android.mytasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.preference.SwitchPreferenceCompat;

import com.belneza.android.mytasks.data.TaskCleanUpFirebaseJobService;
import com.belneza.android.mytasks.data.TaskContract.TaskEntry;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.Lifetime;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndCleanUpTest {

    private static final String TAG = "task_cleanup";

    @Before
    public void setUp() {
        TestSupport.runAsyncTasksInline();
    }

    private PreferenceFragmentCompat settings() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // SettingsActivity puts its fragment in android.R.id.content, so it is found there.
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void settingsShowBothPreferencesAndTheSwitchSchedulesOrCancelsTheCleanUp() {
        // MainActivity listens for the switch while it lives.
        Robolectric.buildActivity(MainActivity.class).setup();
        PreferenceFragmentCompat fragment = settings();
        ListPreference sort = (ListPreference) fragment.findPreference(TestSupport.app().getString(R.string.pref_sort_key));
        // With nothing saved, sorting defaults to date out of two values, and the switch starts
        // off.
        assertEquals("date", sort.getValue());
        assertEquals(2, sort.getEntryValues().length);
        SwitchPreferenceCompat autoClean = (SwitchPreferenceCompat) fragment.findPreference(TestSupport.app().getString(R.string.pref_auto_clean_key));
        assertFalse(autoClean.isChecked());

        // Clicking flips the switch and saves it, and the MainActivity built above reacts by
        // scheduling the job.
        autoClean.performClick();
        assertTrue(autoClean.isChecked());
        Job job = GooglePlayDriver.getScheduledJob(TAG);
        assertNotNull(job);
        assertEquals(TaskCleanUpFirebaseJobService.class, job.getService());
        assertTrue(job.isRecurring());
        assertEquals(Lifetime.FOREVER, job.getLifetime());
        // The window is in seconds, so 10800 to 14400 is three to four hours.
        assertEquals(10800, job.getTrigger().getWindowStart());
        assertEquals(14400, job.getTrigger().getWindowEnd());

        // Turning the switch off again cancels the job.
        autoClean.performClick();
        assertNull(GooglePlayDriver.getScheduledJob(TAG));
    }

    @Test
    public void providerAppliesTheSavedSettingWhenItStarts() {
        // commit writes synchronously, so the provider created next reads the new value.
        PreferenceManager.getDefaultSharedPreferences(TestSupport.app()).edit()
                .putBoolean(TestSupport.app().getString(R.string.pref_auto_clean_key), true).commit();
        Robolectric.setupContentProvider(com.belneza.android.mytasks.data.TaskProvider.class);
        assertNotNull(GooglePlayDriver.getScheduledJob(TAG));

        PreferenceManager.getDefaultSharedPreferences(TestSupport.app()).edit()
                .putBoolean(TestSupport.app().getString(R.string.pref_auto_clean_key), false).commit();
        // A second provider created with the switch off cancels the job the first one scheduled.
        Robolectric.setupContentProvider(com.belneza.android.mytasks.data.TaskProvider.class);
        assertNull(GooglePlayDriver.getScheduledJob(TAG));
    }

    @Test
    public void cleanUpJobDeletesCompletedTasksAndRefreshesTheWidget() throws Exception {
        TestSupport.forgetWorkEnqueuers();
        long open = TestSupport.insertTask("open", Long.MAX_VALUE, 0, 0, 0, " ");
        // The fourth argument marks completion, and the two tasks with 1 there are the ones the
        // job deletes.
        TestSupport.insertTask("done", Long.MAX_VALUE, 0, 1, 0, " ");
        TestSupport.insertTask("done too", System.currentTimeMillis(), 1, 1, 0, " ");
        // Scheduling first gives the driver a job under the tag to run.
        com.belneza.android.mytasks.utils.TaskUtils.scheduleFirebaseJobDispatcherCleanUp(TestSupport.app());

        // The scheduler's turn: it starts the job's service with the job.
        assertTrue(new GooglePlayDriver(TestSupport.app()).run(TAG));
        Intent start = shadowOf(TestSupport.app()).getNextStartedService();
        ServiceController<TaskCleanUpFirebaseJobService> controller =
                Robolectric.buildService(TaskCleanUpFirebaseJobService.class, start).create().startCommand(0, 1);
        TestSupport.idle();

        // One row is left, and it is the open task.
        assertEquals(1, TestSupport.count());
        assertEquals("open", TestSupport.column(open, TaskEntry.COLUMN_TASK_DESCRIPTION));
        // jobFinished(params, false) stops the service; the recurring job stays scheduled.
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        assertNotNull(GooglePlayDriver.getScheduledJob(TAG));
        assertNotNull(TestSupport.widgetUpdateJob());
    }
}
