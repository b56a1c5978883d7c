package com.belneza.android.mytasks.data;

import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belneza.android.mytasks.R;
import com.belneza.android.mytasks.data.TaskContract.TaskEntry;
import com.belneza.android.mytasks.views.EnhancedTaskTextView;

/**
 * Binds each row of the tasks cursor to a list item. The adapter never closes a cursor; closing
 * old and current cursors stays with the caller.
 */
public class TaskAdapter extends RecyclerView.Adapter<TaskAdapter.TaskViewHolder> {

    public interface TaskClickListener{
        void onTaskItemClick(View view,int adapterPosition);
        void onCheckBoxToggle(boolean isChecked,int position);
        void onPriorityImageClick(View view,int position);
    }

    private Cursor mCursor;
    private Context mContext;
    private TaskClickListener mTaskClickListener;

    public TaskAdapter(Context context, TaskClickListener listener) {
        mContext = context;
        mTaskClickListener = listener;
    }

    /**
     * Routes clicks on the row, its checkbox and its priority star to the TaskClickListener.
     */
    public class TaskViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        @BindView(R.id.task_description_enhanced_view) EnhancedTaskTextView taskDescriptionView;

        @BindView(R.id.checkbox) CheckBox checkBox;

        @BindView(R.id.priority_iv) ImageView priorityImageView;

        @BindView(R.id.date_value_tv) TextView dateView;

        @BindView(R.id.attachment_iv) ImageView attachmentImageView;

        // Required for swipe to dismiss and undo
        @BindView(R.id.recycler_view_foreground) public RelativeLayout viewForeground;
        @BindView(R.id.recycler_view_background_left) public ImageView viewBackgroundLeft;
        @BindView(R.id.recycler_view_background_right) public ImageView viewBackgroundRight;

        public TaskViewHolder(View view){
            super(view);
            ButterKnife.bind(this,view);
            view.setOnClickListener(this);
            priorityImageView.setOnClickListener(this);
            checkBox.setOnClickListener(this);
        }

        /**
         * For the checkbox, isChecked() already gives the new state, because CompoundButton
         * toggles before calling its click listener. The position may be RecyclerView.NO_POSITION
         * (-1) while a layout update is pending, and listeners receive it unchanged.
         */
        @Override
        public void onClick(View view) {
            // CheckBox item click
            if(view == checkBox)
                mTaskClickListener.onCheckBoxToggle(checkBox.isChecked(),getAdapterPosition());
            else if(view == priorityImageView)
                mTaskClickListener.onPriorityImageClick(view,getAdapterPosition());
            else
                mTaskClickListener.onTaskItemClick(view,getAdapterPosition());
        }
    }

    @NonNull
    @Override
    public TaskViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.list_item_task,parent,false);
        return new TaskViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TaskViewHolder holder, int position) {

        // Binding happens only while getItemCount is above zero, so mCursor is non-null here. If
        // the row cannot be reached, the holder keeps its previous contents.
        if(mCursor.moveToPosition(position)) {
            String description = mCursor
                    .getString(mCursor.getColumnIndex(TaskEntry.COLUMN_TASK_DESCRIPTION));
            int isComplete = mCursor.getInt(mCursor.getColumnIndex(TaskEntry.COLUMN_IS_COMPLETE));
            int isPriority = mCursor.getInt(mCursor.getColumnIndex(TaskEntry.COLUMN_IS_PRIORITY));
            long dueDate = mCursor.getLong(mCursor.getColumnIndex(TaskEntry.COLUMN_DUE_DATE));
            String imagePath = mCursor.getString(mCursor.getColumnIndex(TaskEntry.COLUMN_IMAGE_PATH));

            // Description
            holder.taskDescriptionView.setText(description);

            // Text states: 0 = complete, 1 = incomplete, 2 = overdue
            if (isComplete == 1) {
                holder.taskDescriptionView.setTextState(EnhancedTaskTextView.TASK_DONE);
            } else {
                // If the dueDate has passed then switch the views to show it as a pending task
                if (dueDate == Long.MAX_VALUE) {
                    // Long.MAX_VALUE marks a task with no due date, which is never shown as
                    // overdue.
                    holder.taskDescriptionView.setTextState(EnhancedTaskTextView.TASK_PENDING);
                } else if (dueDate < System.currentTimeMillis()) {
                    // Overdue means incomplete with a due time before now.
                    holder.taskDescriptionView.setTextState(EnhancedTaskTextView.TASK_MISSED);
                } else {
                    holder.taskDescriptionView.setTextState(EnhancedTaskTextView.TASK_PENDING);
                }

            }

            // If the dueDate is not set for the task , then show the "no due date" text
            // against the due text view
            if(dueDate == Long.MAX_VALUE){
                holder.dateView.setText(R.string.no_due_date_set);
            }else {
                // Within two days of now the date reads relatively, down to the minute. Further
                // away it shows the date with the time.
                String dueDateText  = mContext.getString(R.string.due_text) + " " +
                        DateUtils.getRelativeDateTimeString(
                        mContext,
                        dueDate,
                        DateUtils.MINUTE_IN_MILLIS,
                        DateUtils.DAY_IN_MILLIS *2,
                        DateUtils.FORMAT_SHOW_TIME);

                holder.dateView.setText(dueDateText);
            }

            // Over ride this resource with the unselected star icon ,
            // if the user hasn't chosen this task to be a priority
            int resourceId = R.drawable.ic_priority;
            // Only 1 counts as priority; any other value shows the empty star.
            if (isPriority != 1) {
                resourceId = R.drawable.ic_not_priority;
            }
            holder.priorityImageView.setImageResource(resourceId);

            // Toggle the checkbox based on whether the task has been marked complete or not
            boolean isCheckboxSelected = isComplete == 1;
            holder.checkBox.setChecked(isCheckboxSelected);

            // The attachment icon is hidden only when the stored path is exactly a single space;
            // any other string shows it.
            holder.attachmentImageView.setVisibility(imagePath.equals(" ")?View.GONE:View.VISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        // With no cursor yet, the list is empty.
        if(mCursor!=null){
            return mCursor.getCount();
        }else{
            return 0;
        }
    }

    @Override
    public long getItemId(int position) {
        // Uses the task's database id as the item id. Throws if the position is outside the
        // cursor.
        return getTask(position).getId();
    }

    /**
     * Swaps the Cursor currently held by the adapter with a new one
     * (and triggers a UI refresh)
     * @param newCursor The new Cursor that will replace the existing one
     */
    public void swapCursor(Cursor newCursor){
        // The previous cursor is not closed here. notifyDataSetChanged rebinds every visible row.
        mCursor = newCursor;
        notifyDataSetChanged();
    }

    /**
     * Returns the task at the given position in the list
     * @param position The position of the item in the list of tasks
     * @return A Task item built from the cursor row at that position
     */
    public Task getTask(int position){
        // moveToPosition returns false outside 0..count-1. That case is turned into an exception
        // rather than reading whatever row the cursor was on.
        if (!mCursor.moveToPosition(position))
            throw new IllegalStateException("Invalid item position");

        return new Task(mCursor);
    }
}
