/*
 * Holds one task row as a value that can be built from a cursor positioned on a tasks row, or
 * passed between components as a Parcelable. Values are written to and read from a Parcel in one
 * fixed order, which the Parcel constructor must mirror exactly. Completion and priority are kept
 * as ints, as they are in the database columns.
 */
package com.belneza.android.mytasks.data;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.belneza.android.mytasks.data.TaskContract.TaskEntry;

public class Task implements Parcelable{

    private long mId;
    private String mImagePath;
    private String mDescription;
    private int mIsComplete;
    private int mIsPriority;
    private long mDueDate;
    private int mReminderState;
    private long mCreationTime;


    public Task(long id, String description, int isComplete, int isPriority,
                long dueDate, int reminderState, String imagePath,
                long creationTime) {
        mId = id;
        mDescription = description;
        mIsComplete = isComplete;
        mIsPriority = isPriority;
        mDueDate = dueDate;
        mReminderState = reminderState;
        mImagePath = imagePath;
        mCreationTime = creationTime;
    }

    /**
     * Reads the cursor's current row without moving the cursor, so the caller must position it
     * first, as TaskAdapter.getTask does with moveToPosition. Every column must be in the
     * projection, because a missing one makes getColumnIndex return -1 and the read then fails.
     */
    public Task(Cursor cursor){
        mId = cursor.getLong(cursor.getColumnIndex(TaskEntry._ID));
        mDescription = cursor.getString(
                cursor.getColumnIndex(TaskEntry.COLUMN_TASK_DESCRIPTION));
        mIsComplete = cursor.getInt(cursor.getColumnIndex(TaskEntry.COLUMN_IS_COMPLETE));
        mIsPriority = cursor.getInt(cursor.getColumnIndex(TaskEntry.COLUMN_IS_PRIORITY));
        mDueDate = cursor.getLong(cursor.getColumnIndex(TaskEntry.COLUMN_DUE_DATE));
        mReminderState = cursor.getInt(cursor.getColumnIndex(TaskEntry.COLUMN_REMINDER_STATE));
        mImagePath = cursor.getString(cursor.getColumnIndex(TaskEntry.COLUMN_IMAGE_PATH));
        mCreationTime = cursor.getLong(cursor.getColumnIndex(TaskEntry.COLUMN_CREATION_TIME));
    }

    public long getId() {
        return mId;
    }

    public String getDescription() {
        return mDescription;
    }

    public int getIsComplete() {
        return mIsComplete;
    }

    public int getIsPriority() {
        return mIsPriority;
    }

    public long getDueDate() {
        return mDueDate;
    }

    public int getReminderState() {
        return mReminderState;
    }

    public String getImagePath() {
        return mImagePath;
    }

    public long getCreationTime() {
        return mCreationTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(mId);
        parcel.writeString(mDescription);
        parcel.writeInt(mIsComplete);
        parcel.writeInt(mIsPriority);
        parcel.writeLong(mDueDate);
        parcel.writeInt(mReminderState);
        parcel.writeString(mImagePath);
        parcel.writeLong(mCreationTime);
    }

    /**
     * Lets Android rebuild Task objects and Task arrays from a Parcel, for example when a Task is
     * put into an Intent or Bundle.
     */
    public static final Creator<Task> CREATOR = new Creator<Task>() {
        @Override
        public Task createFromParcel(Parcel source) {
            return new Task(source);
        }

        @Override
        public Task[] newArray(int size) {
            return new Task[size];
        }
    };

    /**
     * Reads each value back in exactly the order writeToParcel wrote it.
     */
    protected Task(Parcel in){
        mId = in.readLong();
        mDescription = in.readString();
        mIsComplete = in.readInt();
        mIsPriority = in.readInt();
        mDueDate = in.readLong();
        mReminderState = in.readInt();
        mImagePath = in.readString();
        mCreationTime = in.readLong();
    }
}
