/*
 * Lists every task row from the task content provider in a RecyclerView, ordered by the sort
 * choice stored in default shared preferences. onCreateView binds the views and wires the adapter,
 * swipe helper and add button, then restarts a cursor loader. onLoadFinished swaps the loader's
 * results into the adapter and uses them to choose between the list and an empty message. Adapter
 * callbacks turn list positions into row ids and write completion, priority or deletion through
 * TaskUtils, cancelling alarms and notifications where a task stops needing them. A preference
 * change restarts the loader so the new sort order is applied, and task taps are passed to the
 * host activity.
 */
package com.belneza.android.mytasks.views;

import android.app.ActivityOptions;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belneza.android.mytasks.AddTaskActivity;
import com.belneza.android.mytasks.R;
import com.belneza.android.mytasks.data.Task;
import com.belneza.android.mytasks.data.TaskAdapter;
import com.belneza.android.mytasks.data.TaskContract;
import com.belneza.android.mytasks.reminders.AlarmScheduler;
import com.belneza.android.mytasks.utils.NotificationUtils;
import com.belneza.android.mytasks.utils.RecyclerViewItemTouchHelper;
import com.belneza.android.mytasks.utils.TaskUtils;

public class AllTasksFragment extends Fragment implements TaskAdapter.TaskClickListener, RecyclerViewItemTouchHelper.RecyclerItemTouchHelperListener, LoaderManager.LoaderCallbacks<Cursor>, SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Loader id used both when the view is created and when a preference changes, so each restart
     * replaces the same loader rather than adding a second one.
     */
    private static final int ALL_TASK_MAIN_LOADER_ID = 21;
    /**
     * Host activity, set in onAttach; it receives the row id of a tapped task.
     */
    private TaskItemClickListener taskItemClickListener;
    /**
     * These five views stay null until ButterKnife.bind runs in onCreateView.
     */
    @BindView(R.id.coordinator_layout)CoordinatorLayout mCoordinatorLayout;
    @BindView(R.id.fab) FloatingActionButton mAddTaskFab;
    @BindView(R.id.recycler_view)RecyclerView mRecyclerView;
    @BindView(R.id.empty_view)TextView mEmptyView;
    @BindView(R.id.toolbar)Toolbar mToolbar;

    /**
     * Holds the loader's cursor; list positions are turned into row ids through it, so it must be
     * current before any click or swipe is handled.
     */
    private TaskAdapter mAdapter;
    /**
     * Source of the sort order, and the store whose changes restart the loader.
     */
    private SharedPreferences mSharePreferences;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement the interface fails here at attach time, with a
            // message naming it, rather than on the first tap.
            taskItemClickListener = (TaskItemClickListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement TaskItemClickListener");
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle(R.string.all_task);
        View rootView = inflater.inflate(R.layout.fragment_all_tasks, container, false);
        setRetainInstance(true);
        // Binding must come before the toolbar, list and button below are touched, as those fields
        // are empty until it runs.
        ButterKnife.bind(this, rootView);
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        // The up affordance is shown with a menu icon instead of the default arrow.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_menu);
        mAdapter = new TaskAdapter(getActivity(), this);
        mRecyclerView.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());

        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        mRecyclerView.setAdapter(mAdapter);
        // No drag directions, and swipes to the left or right: a swipe either way ends in
        // onSwiped, which deletes the task.
        RecyclerViewItemTouchHelper itemTouchHelperCallback = new RecyclerViewItemTouchHelper(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, this);
        new ItemTouchHelper(itemTouchHelperCallback).attachToRecyclerView(mRecyclerView);
        mAddTaskFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The transition bundle lets the add screen open with the activity's scene
                // transition.
                Bundle animation = ActivityOptions.makeSceneTransitionAnimation(getActivity()).toBundle();
                Intent intent = new Intent(getActivity(), AddTaskActivity.class);
                startActivity(intent, animation);
            }
        });
        // Initialize preferences
        mSharePreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // Restart the loader: one kept by the activity would hold the sort order it was created with
        getActivity().getSupportLoaderManager().restartLoader(ALL_TASK_MAIN_LOADER_ID, null, this);
        // Register listener
        mSharePreferences.registerOnSharedPreferenceChangeListener(this);

        return rootView;
    }
    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
        // Queries all columns of all rows with no filter; only the sort order varies, and it is
        // read from preferences each time a loader is created.
        return new CursorLoader(getActivity(),
                TaskContract.TaskEntry.CONTENT_URI,
                null,
                null,
                null,
                getSortPreference());
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        // The cursor is handed to the adapter before the count check, so the list already holds
        // the new rows when it becomes visible; a count of zero shows the empty message instead.
        mAdapter.swapCursor(data);
        if (data.getCount() == 0) {
            showEmptyView();
        } else {
            showRecyclerView();
        }
    }

    /**
     * INVISIBLE rather than GONE keeps each view's layout space while the other one is shown.
     */
    private void showEmptyView() {
        mEmptyView.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.INVISIBLE);
    }

    private void showRecyclerView() {
        mRecyclerView.setVisibility(View.VISIBLE);
        mEmptyView.setVisibility(View.INVISIBLE);
    }

    /**
     * Retrieve the preferred sorting order.
     *
     * @return either {@link TaskUtils#DATE_SORT} or {@link TaskUtils#PRIORITY_SORT}
     */
    public String getSortPreference() {
        // When no value is stored, the date value is the default, so sorting starts by date; any
        // stored value other than the date value falls through to priority order.
        String sortPreference = mSharePreferences.getString(getString(R.string.pref_sort_key),
                getString(R.string.pref_sort_by_date_value));
        if (sortPreference.equals(getString(R.string.pref_sort_by_date_value))) {
            return TaskUtils.DATE_SORT;
        }
        return TaskUtils.PRIORITY_SORT;
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        // Drops the adapter's cursor so it keeps no reference to data the loader is about to
        // release.
        mAdapter.swapCursor(null);
    }
    @Override
    public void onTaskItemClick(View view, int clickedPosition) {
        // The adapter maps the list position to the task's row id, and that id is all the host
        // receives.
        long id = mAdapter.getItemId(clickedPosition);
        taskItemClickListener.onTaskSelected(id);
    }

    @Override
    public void onCheckBoxToggle(boolean isChecked, int position) {
        // Checked becomes 1 and unchecked 0, the values written to the completion column.
        performTaskCompletionUpdate(isChecked ? 1 : 0, position);
    }

    @Override
    public void onPriorityImageClick(View view, int position) {
        // isPriority is the state before this click: the icon is flipped right away, then the
        // stored value is set to its opposite, so a priority task (1) ends up not priority.
        boolean isPriority = mAdapter.getTask(position).getIsPriority() == 1;
        togglePriorityView(view, isPriority);
        performTaskPriorityUpdate(isPriority, position);
    }

    /**
     * Toggle the priority view as per the priority state
     *
     * @param view     Priority ImageView
     * @param priority true if the task is currently marked priority, false otherwise
     */
    public void togglePriorityView(View view, boolean priority) {
        ((ImageView) view).setImageResource(priority ? R.drawable.ic_not_priority : R.drawable.ic_priority);
    }

    /**
     * Perform the update of the database for the completed task
     *
     * @param completedState 1 if the task is completed, 0 otherwise
     * @param position       position at which item was checked in the RecyclerView
     */
    public void performTaskCompletionUpdate(int completedState, int position) {
        long id = mAdapter.getItemId(position);
        // Only completing a task clears its notification and cancels its alarm; unchecking leaves
        // alarms as they are.
        if (completedState == 1) {
            // The task is completed, cancel the alarms for it
            NotificationUtils.clearAndRefreshNotifications(getActivity(), id);
            // The alarm is identified by the task's item URI; for example, row id 7 gives
            // CONTENT_URI with /7 appended.
            Uri taskForReminderUri = ContentUris.withAppendedId(TaskContract.TaskEntry.CONTENT_URI, id);
            AlarmScheduler.cancelAlarm(getActivity(), taskForReminderUri);
        }
        ContentValues taskContentValues = new ContentValues();
        taskContentValues.put(TaskContract.TaskEntry.COLUMN_IS_COMPLETE, completedState);
        // Set the reminder state to be off
        taskContentValues.put(TaskContract.TaskEntry.COLUMN_REMINDER_STATE, TaskUtils.REMINDER_STATE_NOT_SET);
        // Both columns go out in one update, and the reminder state is reset whether the task was
        // checked or unchecked.
        TaskUtils.performTaskUpdate(getActivity(), id, taskContentValues);
    }

    /**
     * Perform the update of the database for the task marked as priority
     *
     * @param isPriority true if the current state of the task is priority, false otherwise
     * @param position   position at which item was checked in the RecyclerView
     */
    public void performTaskPriorityUpdate(boolean isPriority, int position) {
        ContentValues priorityValue = new ContentValues();
        // Writes the negation of the current state, so true is stored as false and false as true.
        priorityValue.put(TaskContract.TaskEntry.COLUMN_IS_PRIORITY, !isPriority);
        long id = mAdapter.getItemId(position);
        TaskUtils.performTaskUpdate(getActivity(), id, priorityValue);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, final int position) {
        // The task is read from the adapter before the delete, because afterwards the row no
        // longer exists to rebuild for undo.
        final Task taskToDelete = mAdapter.getTask(position);
        long id = mAdapter.getItemId(position);
        // The notification and alarm are cleared for the same id and item URI that the delete
        // below uses.
        NotificationUtils.clearAndRefreshNotifications(getActivity(), id);
        Uri taskToDeleteUri = ContentUris.withAppendedId(TaskContract.TaskEntry.CONTENT_URI, id);
        AlarmScheduler.cancelAlarm(getActivity(), taskToDeleteUri);
        TaskUtils.performTaskDelete(getActivity(), id);
        // The snackbar is anchored to the coordinator layout, and its undo action is offered only
        // for the long display duration.
        Snackbar snackbar = Snackbar.make(mCoordinatorLayout, R.string.task_deleted, Snackbar.LENGTH_LONG);
        snackbar.setAction(R.string.snackbar_action, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Undo reinserts the captured Task object; the deleted row id is not passed.
                TaskUtils.reinsertTask(taskToDelete, getActivity());
            }
        });
        snackbar.show();
    }
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // A change to any preference key triggers a restart, not only the sort key; the new loader
        // reads the sort order again in onCreateLoader.
        getActivity().getSupportLoaderManager().restartLoader(ALL_TASK_MAIN_LOADER_ID, null, this);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the registration made in onCreateView, so the preferences stop calling back
        // into a destroyed fragment.
        mSharePreferences.unregisterOnSharedPreferenceChangeListener(this);
    }
}
