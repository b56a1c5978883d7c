/*
 * Robolectric tests of MainActivity's launch state, its navigation drawer, and the screen-view
 * hits that MainActivity, AddTaskActivity and TaskDetailActivity log. On launch the activity must
 * show TodaysTaskFragment under the todays_task title, use the backdrops TaskUtils picks for the
 * time of day, and enable the boot receiver. settle and slide advance the main looper's clock so
 * that posted work, fragment changes and the drawer's movement complete before each check.
 */
package com.belneza.android.mytasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.widget.ImageView;

import com.belneza.android.mytasks.reminders.MyTasksBootReceiver;
import com.belneza.android.mytasks.utils.TaskUtils;
import com.belneza.android.mytasks.views.AllTasksFragment;
import com.belneza.android.mytasks.views.TodaysTaskFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launchShowsTodaysTasksWithBackdropsAndEnablesBootReceiver() {
        PackageManager packageManager = TestSupport.app().getPackageManager();
        ComponentName bootReceiver = new ComponentName(TestSupport.app(), MyTasksBootReceiver.class);
        // Before any MainActivity is built, the receiver is in its manifest default state, so the
        // ENABLED check below shows that launching changed it.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, packageManager.getComponentEnabledSetting(bootReceiver));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.tasks_frame_layout) instanceof TodaysTaskFragment);
        assertEquals(activity.getString(R.string.todays_task), activity.getTitle());
        ImageView backdrop = activity.findViewById(R.id.backdrop_iv);
        // Drawables are compared by the resource they were created from, with the expected id
        // taken from TaskUtils at test time.
        assertEquals(TaskUtils.getTimeBasedFragmBackdrop(), shadowOf(backdrop.getDrawable()).getCreatedFromResId());
        NavigationView navigationView = activity.findViewById(R.id.nav_view);
        assertEquals(TaskUtils.getTimeBasedNavDrawerBackDrop(),
                shadowOf(navigationView.getHeaderView(0).getBackground()).getCreatedFromResId());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, packageManager.getComponentEnabledSetting(bootReceiver));
    }

    @Test
    public void drawerSwapsListsOpensSettingsAndClosesOnBack() {
        // The controller is kept so the activity can later be paused and resumed, as after
        // returning from Settings.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();

        // The toolbar's home button opens the drawer; back closes it without leaving.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        slide(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        activity.onBackPressed();
        slide(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // Back only closed the drawer, so the activity must not be finishing.
        assertFalse(activity.isFinishing());

        // performIdentifierAction runs the navigation listener just as a tap on the item does.
        menu.performIdentifierAction(R.id.nav_all_task, 0);
        settle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.tasks_frame_layout) instanceof AllTasksFragment);
        assertEquals(activity.getString(R.string.all_task), activity.getTitle());

        menu.performIdentifierAction(R.id.nav_settings_activity, 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());

        // Back from Settings: the item of the list shown is checked again.
        controller.pause().resume();
        assertTrue(menu.getItem(1).isChecked());
        assertFalse(menu.getItem(2).isChecked());

        menu.performIdentifierAction(R.id.nav_todays_task, 0);
        settle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.tasks_frame_layout) instanceof TodaysTaskFragment);
        assertEquals(activity.getString(R.string.todays_task), activity.getTitle());
    }

    @Test
    public void mainAddTaskAndDetailScreensSendScreenViews() {
        // Clearing the log first leaves only the hits from the three activities built below.
        ShadowLog.clear();
        Robolectric.buildActivity(MainActivity.class).setup();
        Robolectric.buildActivity(AddTaskActivity.class).setup();
        Robolectric.buildActivity(TaskDetailActivity.class).setup();

        List<String> hits = new ArrayList<>();
        // Only messages under the Tracker tag are collected, and they are matched as whole
        // strings.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Tracker")) {
            hits.add(item.msg);
        }
        // Passing hits.toString() as the message prints every hit collected when an assert fails.
        assertTrue(hits.toString(), hits.contains("hit screenview Main Activity"));
        assertTrue(hits.toString(), hits.contains("hit screenview Add Task Activity"));
        assertTrue(hits.toString(), hits.contains("hit screenview Task Detail Activity"));
    }

    private static void settle() {
        // idleFor moves the main looper's clock two seconds ahead, running each task posted for
        // that span, delayed ones included.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** The drawer slides in computeScroll, which only drawing calls. */
    private static void slide(DrawerLayout drawer) {
        // Settling before and after computeScroll runs the work posted on either side of the
        // drawer's step.
        settle();
        drawer.computeScroll();
        settle();
    }
}
