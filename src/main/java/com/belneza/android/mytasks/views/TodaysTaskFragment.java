package com.belneza.android.mytasks.views;

import android.app.ActivityOptions;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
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
import android.support.v4.widget.NestedScrollView;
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

/**
 * Fragment shows the tasks due today.
 * Swiping a task row deletes it.
 */

public class TodaysTaskFragment extends Fragment
		implements TaskAdapter.TaskClickListener,
		RecyclerViewItemTouchHelper.RecyclerItemTouchHelperListener,
		LoaderManager.LoaderCallbacks<Cursor>,
		SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Unique within the host activity's loader manager, since loaders are started through the
	 * activity rather than the fragment.
	 */
	private static final int TODAYS_TASK_MAIN_LOADER_ID = 20;
	private TaskItemClickListener taskItemClickListener;
	private TaskAdapter mAdapter;
	private SharedPreferences mSharePreferences;
	@BindView(R.id.toolbar) Toolbar mToolbar;
	@BindView(R.id.recycler_view) RecyclerView mRecyclerView;
	@BindView(R.id.empty_view) NestedScrollView mEmptyView;
	@BindView(R.id.fab) FloatingActionButton mAddTaskFab;
	@BindView(R.id.coordinator_layout) CoordinatorLayout mCoordinatorLayout;
	@BindView(R.id.backdrop_iv) ImageView mBackdrop;

	@Override public void onAttach(Context context) {
		super.onAttach(context);
		try {
			// Fails at attach time so onTaskItemClick can call the host without further checks;
			// the host activity must implement TaskItemClickListener.
			taskItemClickListener = (TaskItemClickListener) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(context.toString() + " must implement "
					+ "TaskItemClickListener");
		}
	}

	@Override public View onCreateView(@NonNull LayoutInflater layoutInflater,
			final ViewGroup container, Bundle savedInstanceState) {

		getActivity().setTitle(R.string.todays_task);

		View todaysTaskView = layoutInflater
				.inflate(R.layout.fragment_todays_task, container, false);
		// The instance survives configuration changes, but onCreateView still runs again, so
		// views, adapter and toolbar are rebuilt each time.
		setRetainInstance(true);
		ButterKnife.bind(this, todaysTaskView);

		((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
		ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		// Not null here because the toolbar was just installed as the support action bar.
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeAsUpIndicator(R.drawable.ic_menu);

		setUpBackdropImage();

		mAdapter = new TaskAdapter(getActivity(), this);
		mRecyclerView.setHasFixedSize(true);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		mRecyclerView.setItemAnimator(new DefaultItemAnimator());
		mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(),
				LinearLayoutManager.VERTICAL));
		mRecyclerView.setAdapter(mAdapter);


		// Calling ItemTouchHelper constructor with ItemTouchHelper.SimpleCallback
		// 0 for drag directions and ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT for swipe directions
		ItemTouchHelper.SimpleCallback itemTouchHelperCallback = new
				RecyclerViewItemTouchHelper(0, ItemTouchHelper.LEFT
				| ItemTouchHelper.RIGHT, this);

		ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemTouchHelperCallback);
		itemTouchHelper.attachToRecyclerView(mRecyclerView);

		/*
		 * launches AddTaskActivity, helps in adding the task.
		 */
		mAddTaskFab.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				// Transition options for the launched activity; passing them with startActivity
				// enables the scene transition.
				Bundle options = ActivityOptions
						.makeSceneTransitionAnimation(getActivity()).toBundle();

				Intent addTaskIntent = new Intent(getActivity(), AddTaskActivity.class);
				startActivity(addTaskIntent, options);
			}
		});

		// Set up shared preference change
		mSharePreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

		// Start loading today's tasks, restarting a loader kept by the activity with an old sort order
		getActivity().getSupportLoaderManager()
				.restartLoader(TODAYS_TASK_MAIN_LOADER_ID, null, this);

		// Any key change in the default preferences restarts the loader; paired with the
		// unregister call in onDestroy.
		mSharePreferences.registerOnSharedPreferenceChangeListener(this);

		return todaysTaskView;
	}

	private void setUpBackdropImage() {

		// Backdrop image depends on the time of day
		int imageId = TaskUtils.getTimeBasedFragmBackdrop();
		mBackdrop.setImageResource(imageId);

	}

	@NonNull @Override
	public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
		// Select tasks due between today's start and end
		String selection = "due_date > ? AND due_date < ?";

		// Both bounds are strict, so a task due exactly at the start or end value is not listed.
		String[] selectionArgs = {TaskUtils.getTodaysStartTimeArg(), TaskUtils.getTodaysEndTimeArg()};

		return new CursorLoader(getActivity(),
				TaskContract.TaskEntry.CONTENT_URI,
				null, // Default parameter to return all the columns
				selection,
				selectionArgs,
				getSortPreference()); // Sort order
	}

	/**
	 * Function reads user's preference for sorting
	 *
	 * @return date/priority as default or user saved preference
	 */
	public String getSortPreference() {
		String preferenceKey = getString(R.string.pref_sort_key);
		String defaultValue = getString(R.string.pref_sort_by_date_value);
		String savedSortPref = mSharePreferences.getString(preferenceKey,
				defaultValue);

		// Any saved value other than the date value, including an unknown one, selects priority
		// sort.
		if (savedSortPref.equals(getString(R.string.pref_sort_by_date_value))) {
			return TaskUtils.DATE_SORT;
		}

		return TaskUtils.PRIORITY_SORT;
	}

	@Override
	public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {

		// The adapter gets the new cursor before the count decides which view is shown; a null
		// cursor would fail at getCount.
		mAdapter.swapCursor(cursor);

		if (cursor.getCount() == 0) {
			showEmptyView();
		} else {
			showRecyclerView();
		}
	}

	@Override public void onLoaderReset(@NonNull Loader<Cursor> loader) {
		// Drops the adapter's reference before the loader's cursor is closed.
		mAdapter.swapCursor(null);
	}

	private void showEmptyView() {
		mEmptyView.setVisibility(View.VISIBLE);
		// INVISIBLE rather than GONE keeps the layout space reserved.
		mRecyclerView.setVisibility(View.INVISIBLE);
	}

	private void showRecyclerView() {
		mRecyclerView.setVisibility(View.VISIBLE);
		mEmptyView.setVisibility(View.INVISIBLE);
	}

	@Override public void onTaskItemClick(View view, int position) {
		// The adapter's item id is used as the task row id for updates, URIs and notifications.
		long taskId = mAdapter.getItemId(position);
		taskItemClickListener.onTaskSelected(taskId);
	}

	@Override public void onCheckBoxToggle(boolean isComplete, int position) {
		int completed = isComplete ? 1 : 0;
		performTaskCompletionUpdate(completed, position);
	}

	@Override public void onPriorityImageClick(View view, int position) {
		// Only a stored value of 1 counts as priority; any other value is treated as not priority.
		boolean isAlreadyPriority = mAdapter.getTask(position).getIsPriority() == 1;
		// The star is changed before the update so the icon reflects the new state without waiting
		// for the reload.
		togglePriorityView(view, isAlreadyPriority);
		performTaskPriorityUpdate(isAlreadyPriority, position);
	}

	/**
	 * Function toggles the priority UI
	 *
	 * @param view              the 'star' image clicked by user
	 * @param isAlreadyPriority the task priority status
	 */
	public void togglePriorityView(View view, boolean isAlreadyPriority) {
		int iconId = isAlreadyPriority ?
				R.drawable.ic_not_priority : R.drawable.ic_priority;
		ImageView ic_priority = (ImageView) view;
		ic_priority.setImageResource(iconId);
	}

	/**
	 * Function updates the task completion status as user clicks on any task's checkbox
	 *
	 * @param isComplete the completion status of task
	 * @param position   the position of task in RecyclerView
	 */
	public void performTaskCompletionUpdate(int isComplete, int position) {
		// Notifications and alarms are cleared only on completion; unchecking does not reschedule
		// them, yet reminder_state is set to 0 in both cases.
		long taskId = mAdapter.getItemId(position);

		// When task is completed, any related notifications should be cleared
		if (isComplete == 1) {
			// The task is completed, dismiss any notification associated with it
			NotificationUtils.clearAndRefreshNotifications(getActivity(), taskId);

			// Update alarm scheduler and cancel pending alarm if any
			AlarmScheduler.cancelAlarm(getActivity(), ContentUris.
					withAppendedId(TaskContract.TaskEntry.CONTENT_URI, taskId));
		}

		ContentValues contentValues = new ContentValues();
		contentValues.put(TaskContract.TaskEntry.COLUMN_IS_COMPLETE, isComplete);

		// Set the reminder state to be off
		contentValues.put(TaskContract.TaskEntry.COLUMN_REMINDER_STATE, TaskUtils.REMINDER_STATE_NOT_SET);

		TaskUtils.performTaskUpdate(getActivity(), taskId, contentValues);
	}

	/**
	 * Function updates the task priority status as user clicks on any task's priority icon
	 *
	 * @param isAlreadyPriority the priority status of task
	 * @param position          the position of task in RecyclerView
	 */
	public void performTaskPriorityUpdate(boolean isAlreadyPriority, int position) {

		ContentValues contentValues = new ContentValues();
		// Stores the inverse of the state read from the adapter at click time.
		contentValues.put(TaskContract.TaskEntry.COLUMN_IS_PRIORITY, !isAlreadyPriority);

		long taskId = mAdapter.getItemId(position);
		TaskUtils.performTaskUpdate(getActivity(), taskId, contentValues);
	}

	/**
	 * Callback method invoked when a task row is swiped
	 * Deletes the specific task
	 *
	 * @param viewHolder the row view holder of the swiped task
	 * @param direction  the direction of swipe
	 * @param position   the position of swiped row
	 */
	@Override
	public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position) {

		// Task and id are read before the delete, because the position no longer maps to this row
		// once the list reloads.
		final Task deletedTask = mAdapter.getTask(position);
		long rowId = mAdapter.getItemId(position);

		// Cancel any pending notifications
		NotificationUtils.clearAndRefreshNotifications(getActivity(), rowId);

		// Update alarm scheduler and cancel pending alarm if any
		AlarmScheduler.cancelAlarm(getActivity(), ContentUris.
				withAppendedId(TaskContract.TaskEntry.CONTENT_URI, rowId));

		// Notifications and the alarm are cleared first while the row still exists.
		TaskUtils.performTaskDelete(getActivity(), rowId);

		// Snackbar offering to undo the delete
		Snackbar snackbar = Snackbar
				.make(mCoordinatorLayout, R.string.task_deleted, Snackbar.LENGTH_LONG);
		snackbar.setAction(R.string.snackbar_action, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Reinserts from the captured Task; getActivity is read when the action is tapped.
				TaskUtils.reinsertTask(deletedTask, getActivity());
			}
		});

		snackbar.show();

	}

	@Override public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String s) {
		// Reloads for every preference key, not only the sort key, so the new sort order takes
		// effect.
		getActivity().getSupportLoaderManager().restartLoader(TODAYS_TASK_MAIN_LOADER_ID, null, this);
	}

	@Override public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreateView.
		mSharePreferences.unregisterOnSharedPreferenceChangeListener(this);
	}
}
