/*
 * Shows one task, loaded by id through a CursorLoader on the task content URI, and offers actions
 * on it from the toolbar menu. Each finished load copies the row into fields, fills the views and
 * invalidates the menu, and onPrepareOptionsMenu then decides from those same fields which actions
 * to show. Marking the task complete, changing its reminder and deleting it each cancel the task's
 * alarm before writing through TaskUtils. Delete waits for a confirmation dialog whose positive
 * callback does the work, and the reminder dialog reports its choice to onRemindStateSet.
 */
package com.belneza.android.mytasks;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.app.ShareCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.belneza.android.mytasks.data.TaskContract;
import com.belneza.android.mytasks.reminders.AlarmScheduler;
import com.belneza.android.mytasks.utils.NotificationUtils;
import com.belneza.android.mytasks.utils.TaskUtils;
import com.belneza.android.mytasks.views.EnhancedTaskTextView;
import com.belneza.android.mytasks.views.ReminderStateFragment;
import com.belneza.android.mytasks.views.TwoBtnAlertDialogFragment;

import java.text.DateFormat;
import java.util.Date;

/**
 * Displays details of a task.
 */
public class TaskDetailActivity extends AppCompatActivity implements TwoBtnAlertDialogFragment.TwoBtnAlertDialogListener, ReminderStateFragment.ReminderStateListener, LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * This is the single loader in this activity, so initLoader and restartLoader must use the
     * same id to reach it.
     */
    private static final int TASK_DETAIL_LOADER_ID = 21;
    /**
     * The remind action is hidden unless the due date lies more than this many milliseconds after
     * now.
     */
    private final long SHOW_REMINDER_BUFFER = 660000L;
    /**
     * Callers pass the task id as a long under this key.
     */
    public static final String EXTRA_TASK_ID = "com.belneza.android.mytasks.extra_task_id";

    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    /**
     * This field and the ones below are copied from the cursor in setUpView, and they keep Java
     * defaults (null or 0) until the first load finishes.
     */
    private String mTaskDescription;
    private int mIsComplete;
    private long mDueDate;
    private int mCurrentTaskRemindState;
    /**
     * Built from mCurrentTaskId in onCreate, this URI is the loader's query and is also passed to
     * AlarmScheduler to set and cancel this task's alarm.
     */
    private Uri mCurrentTaskUri;
    @BindView(R.id.task_description_enhanced_view)
    EnhancedTaskTextView taskDescriptionView;
    @BindView(R.id.priority_iv)
    ImageView priorityImageView;
    @BindView(R.id.date_value_tv)
    TextView dateView;
    @BindView(R.id.task_detail_iv)
    ImageView taskImageView;
    @BindView(R.id.task_creation_time_tv)
    TextView creationTimeTextView;
    private long mCurrentTaskId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_detail);
        ButterKnife.bind(this);

        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A missing extra gives id 0, and so a URI for task 0.
        mCurrentTaskId = getIntent().getLongExtra(EXTRA_TASK_ID, 0);
        mCurrentTaskUri = ContentUris.withAppendedId(TaskContract.TaskEntry.CONTENT_URI, mCurrentTaskId);
        // initLoader reuses an existing loader with this id across configuration changes, so
        // rotation does not rerun the query, and results still arrive through onLoadFinished.
        getSupportLoaderManager().initLoader(TASK_DETAIL_LOADER_ID, null, this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_task_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_remind: {
                showReminderFragment();
                return true;
            }
            case R.id.action_done: {
                toggleIsComplete();
                return true;
            }
            case R.id.action_delete: {
                showDeleteConfirmationDialog();
                return true;
            }
            case R.id.action_share: {
                shareTask();
                return true;
            }
            case android.R.id.home: {
                // Up runs finishAfterTransition, so any activity transition plays on exit and no
                // parent activity is launched.
                finishAfterTransition();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    private void shareTask() {
        // This stays empty when mDueDate is Long.MAX_VALUE, the value this class treats as no due
        // date, so the shared text then ends right after the description line.
        String text = "";
        if (mDueDate != Long.MAX_VALUE) {
            DateFormat dateTimeInstance = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
            String dueDate = dateTimeInstance.format(new Date(mDueDate));
            text = getString(R.string.due_text) + " " + dueDate;
        }

        Intent shareIntent = ShareCompat.IntentBuilder.from(this)
                .setType("text/plain")
                .setChooserTitle(R.string.app_name)
                .setText(getString(R.string.notification_title) + "\n" + mTaskDescription + "\n" + text)
                .getIntent();
        // If no app can handle a plain-text send, resolveActivity returns null and nothing is
        // shared.
        if (shareIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(shareIntent);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem reminderItem = menu.findItem(R.id.action_remind);
        MenuItem doneItem = menu.findItem(R.id.action_done);

        // A completed task shows neither the done action nor the remind action.
        if (mIsComplete == 1) {
            doneItem.setVisible(false);
            reminderItem.setVisible(false);
        }
        // Example with now = T: a due date of T + 600000 ms falls inside T + 660000 and hides
        // remind, while T + 700000 keeps it. Tasks with no due date never show remind, and before
        // the first load mDueDate is 0, which hides it as well.
        if (mDueDate <= System.currentTimeMillis() + SHOW_REMINDER_BUFFER || mDueDate == Long.MAX_VALUE) {
            reminderItem.setVisible(false);
        }
        return true;
    }

    private void toggleIsComplete() {
        //Only an incomplete task can be marked complete here
        if (mIsComplete == 0) {
            // Completing a task also sets its reminder state back to not set, calls
            // clearAndRefreshNotifications for this id and cancels its alarm before the row is
            // updated.
            ContentValues values = new ContentValues();
            values.put(TaskContract.TaskEntry.COLUMN_IS_COMPLETE, 1);
            //If reminder state is set dismiss it
            values.put(TaskContract.TaskEntry.COLUMN_REMINDER_STATE, TaskUtils.REMINDER_STATE_NOT_SET);
            NotificationUtils.clearAndRefreshNotifications(this, mCurrentTaskId);
            AlarmScheduler.cancelAlarm(this, mCurrentTaskUri);
            TaskUtils.performTaskUpdate(this, mCurrentTaskId, values);
            // The loader restarts so the views and the menu are rebuilt from the row as it is
            // after the update.
            getSupportLoaderManager().restartLoader(TASK_DETAIL_LOADER_ID, null, this);
        }
    }

    private void showReminderFragment() {
        // The dialog starts with the current state and due date, and it returns the user's choice
        // through onRemindStateSet.
        ReminderStateFragment.newInstance(mCurrentTaskRemindState, mDueDate).show(getSupportFragmentManager(), "reminder_fragment");
    }

    private void showDeleteConfirmationDialog() {
        // The dialog answers through onPositive and onNegative, which this activity implements.
        TwoBtnAlertDialogFragment.newInstance(getString(R.string.delete_warning), getString(R.string.delete_alert_button),
                getString(R.string.cancel_alert_button)).show(getSupportFragmentManager(), "task_delete_alert");
    }
    
    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
        // Projection, selection and sort order are all left out, because the URI already names the
        // one row, so every column is returned.
        return new CursorLoader(this, mCurrentTaskUri, null, null, null, null);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        // The menu is prepared again through onPrepareOptionsMenu, which reads the mIsComplete and
        // mDueDate values that setUpView sets.
        invalidateOptionsMenu();
        setUpView(data);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
    }

    private void setUpView(Cursor data) {

        // An empty cursor, as after the task was deleted, leaves all fields and views as they
        // were.
        if (data.moveToFirst()) {
            //Retrieve columns values
            mTaskDescription = data.getString(data.getColumnIndex(TaskContract.TaskEntry.COLUMN_TASK_DESCRIPTION));
            mIsComplete = data.getInt(data.getColumnIndex(TaskContract.TaskEntry.COLUMN_IS_COMPLETE));
            // Priority, image path and creation time are used only for display and are not kept in
            // fields.
            int isImportant = data.getInt(data.getColumnIndex(TaskContract.TaskEntry.COLUMN_IS_PRIORITY));
            mDueDate = data.getLong(data.getColumnIndex(TaskContract.TaskEntry.COLUMN_DUE_DATE));
            mCurrentTaskRemindState = data.getInt(data.getColumnIndex(TaskContract.TaskEntry.COLUMN_REMINDER_STATE));
            String imagePath = data.getString(data.getColumnIndex(TaskContract.TaskEntry.COLUMN_IMAGE_PATH));
            //A single space marks a task without an image
            if (imagePath.equals(" ")) {
                taskImageView.setVisibility(View.GONE);
            } else {
                taskImageView.setVisibility(View.VISIBLE);
                // Glide loads the image from the stored path into the view.
                Glide.with(this).load(imagePath).into(taskImageView);
            }

            long creationTime = data.getLong(data.getColumnIndex(TaskContract.TaskEntry.COLUMN_CREATION_TIME));
            // The phrase is measured from now, so a creation time three hours earlier reads as a
            // relative phrase such as three hours ago.
            String createdString = getString(R.string.created) + " " + DateUtils.getRelativeTimeSpanString(creationTime);
            creationTimeTextView.setText(createdString);

            //Set retrieved values to views
            taskDescriptionView.setText(mTaskDescription);
            //If task is completed don't highlight it
            if (mIsComplete == 1) {
                taskDescriptionView.setTextState(EnhancedTaskTextView.TASK_DONE);
            } else if (mDueDate != Long.MAX_VALUE && mDueDate < System.currentTimeMillis()) {
                taskDescriptionView.setTextState(EnhancedTaskTextView.TASK_MISSED);
            } else {
                taskDescriptionView.setTextState(EnhancedTaskTextView.TASK_PENDING);
            }
            //If task does not have due date do not show it.
            if (mDueDate == Long.MAX_VALUE) {
                dateView.setText(R.string.no_due_date_set);
            } else {
                // The phrase uses minute resolution. For dates more than two days away it switches
                // from a relative phrase to an absolute date, and the time is shown in both cases.
                String temp = getString(R.string.due_text) + " " + DateUtils.getRelativeDateTimeString(this, mDueDate, DateUtils.MINUTE_IN_MILLIS,
                        DateUtils.DAY_IN_MILLIS * 2, DateUtils.FORMAT_SHOW_TIME);
                dateView.setText(temp);
            }
            //If isPriority is true put differently
            int priorityDrawable = isImportant == 1 ? R.drawable.ic_priority : R.drawable.ic_not_priority;
            priorityImageView.setImageResource(priorityDrawable);
        }
    }

    @Override
    public void onPositive(DialogInterface dialog, int which) {
        //Perform delete if positive is clicked.
        NotificationUtils.clearAndRefreshNotifications(this, mCurrentTaskId);
        // The alarm and notifications are cleared before the row is deleted, and the screen then
        // closes.
        AlarmScheduler.cancelAlarm(this, mCurrentTaskUri);
        TaskUtils.performTaskDelete(this, mCurrentTaskId);
        finishAfterTransition();
    }

    @Override
    public void onNegative(DialogInterface dialog, int which) {
        //handle negative.
        if (dialog != null) {
            // Cancel only closes the dialog, and the null check skips this when no dialog is
            // passed.
            dialog.dismiss();
        }
    }

    /**
     * Choosing the state already stored does nothing. For any other choice, the old alarm is
     * cancelled and a new one is set unless the state is REMINDER_STATE_NOT_SET. The new state is
     * then written to the row.
     */
    @Override
    public void onRemindStateSet(int state) {
        //If user has selected a diffent state.
        if (mCurrentTaskRemindState != state) {
            //remove previous alarm set
            AlarmScheduler.cancelAlarm(this, mCurrentTaskUri);

            // Any state other than 0 (none) and 1 to 3 keeps the reminder at the due time itself.
            long remindTime = mDueDate;

            // Worked example with mDueDate = 90000000 ms: ten minutes gives 89400000, one hour
            // gives 86400000 and one day gives 3600000.
            switch (state) {
                case TaskUtils.REMINDER_STATE_TEN_MIN: {
                    remindTime = mDueDate - 10 * DateUtils.MINUTE_IN_MILLIS;
                    break;
                }
                case TaskUtils.REMINDER_STATE_ONE_HOUR: {
                    remindTime = mDueDate - DateUtils.HOUR_IN_MILLIS;
                    break;
                }
                case TaskUtils.REMINDER_STATE_ONE_DAY: {
                    remindTime = mDueDate - DateUtils.DAY_IN_MILLIS;
                    break;
                }
                default: {
                    // do nothing
                    break;
                }
            }
            //Set new reminder at remindTime for mCurrentTaskUri. None only cancels the old one.
            if (state != TaskUtils.REMINDER_STATE_NOT_SET) {
                // When the offset is larger than the time left, remindTime is already in the past,
                // and it is still passed to setAlarm unchanged.
                AlarmScheduler.setAlarm(this, remindTime, mCurrentTaskUri);
            }
            //Save the set state
            mCurrentTaskRemindState = state;
            //Update database.
            ContentValues values = new ContentValues();
            // The field and the row now hold the same state, so picking the same choice again is
            // ignored by the check above.
            values.put(TaskContract.TaskEntry.COLUMN_REMINDER_STATE, mCurrentTaskRemindState);
            TaskUtils.performTaskUpdate(this, mCurrentTaskId, values);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // [START screen_view_hit_task_detail]
        MyTasksApplication application = (MyTasksApplication) getApplication();
        Tracker mTracker = application.getTracker();
        // If the application returns no tracker, the screen view hit is skipped.
        if (mTracker != null) {
            mTracker.setScreenName("Task Detail Activity");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
        // [END screen_view_hit_task_detail]
    }
}
