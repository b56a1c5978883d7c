package com.belneza.android.mytasks.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belneza.android.mytasks.data.TaskContract.TaskEntry;

/**
 * Creates and versions the tasks database.
 */
public class TaskDbHelper extends SQLiteOpenHelper {

    // * The version of the newly created database
    public static final int DATABASE_VERSION = 1;

    // * The name of the database
    public static final String DATABASE_NAME = "tasks.db";

    // Instance of context
    private final Context mContext;

    /**
     * Constructor to help create our database.
     * * Constructs a new instance of {@link TaskDbHelper}
     * @param context of the application
     */
    public TaskDbHelper(Context context){
        // Raising DATABASE_VERSION makes the next open call onUpgrade, which drops every stored
        // task.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }
    @Override
    public void onCreate(SQLiteDatabase db) {

        // Create a String that contains the SQL statement to create the tasks table
        String SQL_CREATE_TASKS_TABLE =

                "CREATE TABLE " + TaskEntry.TABLE_TASKS + " ("
                + TaskEntry._ID                 + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + TaskEntry.COLUMN_TASK_DESCRIPTION  + " TEXT, "
                + TaskEntry.COLUMN_IS_COMPLETE  + " INTEGER, "
                + TaskEntry.COLUMN_IS_PRIORITY + " INTEGER, "
                + TaskEntry.COLUMN_DUE_DATE + " INTEGER, "
                + TaskEntry.COLUMN_REMINDER_STATE+" INTEGER, "
                + TaskEntry.COLUMN_IMAGE_PATH + " TEXT, "
                + TaskEntry.COLUMN_CREATION_TIME + " INTEGER);";
        // AUTOINCREMENT keeps ids of deleted rows from being reused, so an old row URI never
        // points at a newer task.
        db.execSQL(SQL_CREATE_TASKS_TABLE);
    }


    /**
     * No data is migrated: any version change loses all rows.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Drop the existing tasks table and its data
        db.execSQL("DROP TABLE IF EXISTS "+TaskEntry.TABLE_TASKS);

        // Create the table again
        onCreate(db);
    }
}
