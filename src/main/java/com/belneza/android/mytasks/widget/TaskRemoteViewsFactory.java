/*
 * Supplies the rows of a home-screen widget's task list from a content provider. Each
 * onDataSetChanged call replaces the shared cursor with a fresh query for tasks due after the
 * start of today, ordered by due date. getCount and getViewAt then read that cursor, and onDestroy
 * closes it. Each row shows priority, completion, description, due date and an attachment icon. It
 * also carries a fill-in intent with the task id, which completes the click template that
 * TaskWidgetProvider sets on the list.
 */
package com.belneza.android.mytasks.widget;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.belneza.android.mytasks.R;
import com.belneza.android.mytasks.TaskDetailActivity;
import com.belneza.android.mytasks.data.TaskContract;
import com.belneza.android.mytasks.utils.TaskUtils;

import java.text.DateFormat;
import java.util.Date;

class TaskRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {

    private Context mContext;
    /**
     * Null until the first onDataSetChanged runs; it is replaced on every refresh and closed in
     * onDestroy.
     */
    private Cursor mCursor;


    public TaskRemoteViewsFactory(Context context){
        mContext = context;
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onDataSetChanged() {
        // Closing the previous cursor before reassigning it keeps each refresh from leaving an
        // open cursor behind.
        if (mCursor != null){
            mCursor.close();
        }

        // Query only those tasks whose due date is after the start of today. If no due date set
        // then those tasks are included too.
        String[] selectionArgs = {TaskUtils.getTodaysStartTimeArg()};

        // A null projection returns all columns, which getViewAt looks up by name; ordering by due
        // date puts the soonest tasks first.
        mCursor = mContext.getContentResolver().query(
                TaskContract.TaskEntry.CONTENT_URI,
                null,
                "due_date > ?",
                selectionArgs,
                TaskContract.TaskEntry.COLUMN_DUE_DATE
        );
    }

    @Override
    public void onDestroy() {
        if (mCursor!=null){
            mCursor.close();
        }
    }

    @Override
    public int getCount() {
        // Reports zero rows before the first query has run, so the host shows the list's empty
        // view.
        if (mCursor==null) return 0;
        return mCursor.getCount();

    }

    @Override
    public RemoteViews getViewAt(int position) {
        if (mCursor == null || mCursor.getCount() == 0){
            return null;
        }
        // The host asks only for positions from 0 to getCount() - 1.
        mCursor.moveToPosition(position);

        long id = mCursor.getLong(mCursor.getColumnIndex(TaskContract.TaskEntry._ID));
        String description = mCursor.getString(mCursor.getColumnIndex(TaskContract.TaskEntry.COLUMN_TASK_DESCRIPTION));
        int isComplete = mCursor.getInt(mCursor.getColumnIndex(TaskContract.TaskEntry.COLUMN_IS_COMPLETE));
        int isPriority = mCursor.getInt(mCursor.getColumnIndex(TaskContract.TaskEntry.COLUMN_IS_PRIORITY));
        long dueDate = mCursor.getLong(mCursor.getColumnIndex(TaskContract.TaskEntry.COLUMN_DUE_DATE));
        String imagePath = mCursor.getString(mCursor.getColumnIndex(TaskContract.TaskEntry.COLUMN_IMAGE_PATH));

        // A fresh RemoteViews is built on each call, so any image not set below keeps the layout's
        // default.
        RemoteViews remoteViews = new RemoteViews(mContext.getPackageName(),R.layout.task_widget_list);

        if (isPriority == 1){
            remoteViews.setImageViewResource(R.id.priority_iv,R.drawable.ic_priority);
        }else {
            remoteViews.setImageViewResource(R.id.priority_iv,R.drawable.ic_not_priority);
        }

        // Check if task is completed
        if (isComplete == 1){
            remoteViews.setImageViewResource(R.id.checkbox_iv,R.drawable.ic_check_box_tick_black);

        }else {
            remoteViews.setImageViewResource(R.id.checkbox_iv,R.drawable.ic_check_box_blank_black);
        }

        remoteViews.setTextViewText(R.id.task_description_text_view,description);

       // Long.MAX_VALUE marks a task with no due date; such tasks pass the "due_date > ?" filter
       // and sort last.
       if(dueDate == Long.MAX_VALUE){
            remoteViews.setTextViewText(R.id.date_value_tv,mContext.getString(R.string.no_due_date_set));
        }else {
            // Formats the date and time in the short style of the device's default locale.
            String dueText = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(
                    new Date(dueDate));
            remoteViews.setTextViewText(R.id.date_value_tv,mContext.getString(R.string.due_text)+" "+dueText);
        }

        // Only an image path other than a single space sets the attachment icon.
        if(!imagePath.equals(" ")){
            remoteViews.setImageViewResource(R.id.attachment_iv,R.drawable.ic_attachment);
        }

        // Intent to send in widget click action to show Task Detail.
        Bundle extras = new Bundle();

        // Put the task id to Bundle.
        extras.putLong(TaskDetailActivity.EXTRA_TASK_ID, id);

        // Holds only the task id; the host merges it into the TaskDetailActivity template set by
        // the widget provider.
        Intent intent = new Intent();
        intent.putExtras(extras);

        remoteViews.setOnClickFillInIntent(R.id.task_widget_list_frame_layout,intent);

        return remoteViews;
    }

    @Override
    public RemoteViews getLoadingView() {
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the item id.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
