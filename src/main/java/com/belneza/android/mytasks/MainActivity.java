/*
 * Hosts the task list screen, where a navigation drawer switches one frame between a today view
 * and an all-tasks view, or opens settings. Tapping a task in either fragment reaches
 * onTaskSelected, which opens TaskDetailActivity with the task id as an extra. The activity
 * listens to the default shared preferences and schedules or cancels the cleanup job when the
 * auto-clean setting changes. Each resume reloads the drawer header backdrop and re-checks the
 * drawer item that matches the fragment now in the frame.
 */
package com.belneza.android.mytasks;

import android.app.ActivityOptions;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.transition.Explode;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.PreferenceManager;
import android.view.MenuItem;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.belneza.android.mytasks.reminders.AlarmScheduler;
import com.belneza.android.mytasks.utils.TaskUtils;
import com.belneza.android.mytasks.views.AllTasksFragment;
import com.belneza.android.mytasks.views.TaskItemClickListener;
import com.belneza.android.mytasks.views.TodaysTaskFragment;

/**
 * Displays two fragments. All tasks and Today's tasks.
 */

public class MainActivity extends AppCompatActivity implements TaskItemClickListener, SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * These fields are filled by ButterKnife.bind in onCreate and are null before that call.
     */
    @BindView(R.id.drawer_layout)
    DrawerLayout mDrawerLayout;
    @BindView(R.id.nav_view)
    NavigationView mNavigationView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // This must follow setContentView, because the bound views are looked up in the inflated
        // layout.
        ButterKnife.bind(this);

        setNavViewBackdrop();

        // This runs only on first creation, because after recreation the fragment manager restores
        // the fragment already in the frame, and adding another would stack a second one. The boot
        // receiver is also enabled only on this path.
        if (savedInstanceState == null) {
            TodaysTaskFragment todaysTaskFragment = new TodaysTaskFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.tasks_frame_layout, todaysTaskFragment).commit();
            mNavigationView.setCheckedItem(R.id.nav_todays_task);
            AlarmScheduler.enableBootReceiver(this);
        }
        mNavigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                //Create transitions for setting up new fragment.
                switch (item.getItemId()) {
                    // replace, not add, removes whichever fragment fills the frame, so only one
                    // list is shown at a time. The Explode transition plays as the new fragment
                    // enters.
                    case R.id.nav_todays_task: {
                        Fragment todaysTaskFragment = new TodaysTaskFragment();
                        todaysTaskFragment.setEnterTransition(new Explode());
                        getSupportFragmentManager().beginTransaction().replace(R.id.tasks_frame_layout, todaysTaskFragment).commit();
                        break;
                    }
                    case R.id.nav_all_task: {
                        Fragment allTaskFragment = new AllTasksFragment();
                        allTaskFragment.setEnterTransition(new Explode());
                        getSupportFragmentManager().beginTransaction().replace(R.id.tasks_frame_layout, allTaskFragment).commit();
                        break;
                    }
                    case R.id.nav_settings_activity: {
                        // The scene transition options animate the opening of SettingsActivity,
                        // and the fragment frame is left unchanged.
                        Bundle bundle = ActivityOptions.makeSceneTransitionAnimation(MainActivity.this).toBundle();
                        Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
                        startActivity(intent, bundle);
                        break;
                    }
                }
                // This runs for every item, settings included; onResume corrects the check mark
                // when the user comes back.
                item.setChecked(true);
                mDrawerLayout.closeDrawers();
                return true;
            }
        });
    }

    private void setNavViewBackdrop() {
        // Header 0 gets its background from whatever drawable resource TaskUtils returns, and it
        // is refreshed on every resume.
        int resource = TaskUtils.getTimeBasedNavDrawerBackDrop();
        mNavigationView.getHeaderView(0).setBackgroundResource(resource);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The home button opens the drawer from the start edge instead of navigating up.
        if (item.getItemId() == android.R.id.home) {
            mDrawerLayout.openDrawer(GravityCompat.START);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onTaskSelected(long taskId) {
        startTaskDetailActivity(taskId);
    }

    private void startTaskDetailActivity(long taskId) {
        Bundle bundle = ActivityOptions.makeSceneTransitionAnimation(this).toBundle();
        Intent intent = new Intent(this, TaskDetailActivity.class);
        // TaskDetailActivity reads this extra with a default of 0, so a missing extra would look
        // up task 0.
        intent.putExtra(TaskDetailActivity.EXTRA_TASK_ID, taskId);
        startActivity(intent, bundle);
    }

    @Override
    public void onBackPressed() {
        //Close drawer if it is open.
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawers();
        } else {
            //Normal back press.
            super.onBackPressed();
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        //If preference is for auto clean up, schedule or cancel the clean up job.
        if (key.equals(getString(R.string.pref_auto_clean_key))) {
            // When the key has no stored value yet, the boolean resource supplies the default.
            // True schedules the cleanup job and false cancels it.
            boolean value = sharedPreferences.getBoolean(getString(R.string.pref_auto_clean_key),
                    getResources().getBoolean(R.bool.pref_set_auto_tasks_clean));
            if (value) {
                TaskUtils.scheduleFirebaseJobDispatcherCleanUp(MainActivity.this);
            } else {
                TaskUtils.cancelFirebaseCleanUp(this);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //Unregister current Activity from preference changes onDestroy.
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is registered on each resume and removed only in onDestroy.
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
        setNavViewBackdrop();
        //Check the item matching the fragment currently shown.
        mNavigationView.getMenu().getItem(2).setChecked(false);
        // This depends on menu positions: item 0 is checked when a TodaysTaskFragment fills the
        // frame and item 1 for an AllTasksFragment, after item 2 was unchecked. Reordering the
        // drawer menu would check the wrong entry.
        if (getSupportFragmentManager().findFragmentById(R.id.tasks_frame_layout) instanceof TodaysTaskFragment) {
            mNavigationView.getMenu().getItem(0).setChecked(true);
        } else if (getSupportFragmentManager().findFragmentById(R.id.tasks_frame_layout) instanceof AllTasksFragment) {
            mNavigationView.getMenu().getItem(1).setChecked(true);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // [START screen_view_hit_main]
        MyTasksApplication application = (MyTasksApplication) getApplication();
        // If the application returns no tracker, no screen view hit is sent.
        Tracker mTracker = application.getTracker();
        if (mTracker != null) {
            mTracker.setScreenName("Main Activity");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
        // [END screen_view_hit_main]
    }
}
