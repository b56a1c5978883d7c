package com.belneza.android.mytasks.data;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * ContentResolver routes URIs with this authority to TaskProvider. Only the "tasks" and "tasks/#"
 * paths built from these names are accepted there.
 */
public class TaskContract {

    //  Constant to store the authority
    public static final String CONTENT_AUTHORITY = "com.belneza.android.mytasks";

    // * Base content Uri built from the authority
    public static final Uri BASE_CONTENT_URI =
            Uri.parse("content://" + CONTENT_AUTHORITY);

    // * Constant to store the path to access the tasks table
    public static final String PATH_TASKS = "tasks";


    /**
     * This is the constructor for the entire Contract Class
     * we use a private constructor so that no one can create a instance of it
     */
    private TaskContract(){}


    public static final class TaskEntry implements BaseColumns {

        // * Content URI used to access the tasks table in the database
        public static final Uri CONTENT_URI =
                Uri.withAppendedPath(BASE_CONTENT_URI, PATH_TASKS);


        // * Table name of the tasks table
        public static final String TABLE_TASKS = "tasks";

        // Column name for the id of the task
        public static final String _ID = "_id";

        // Column name for the description of the task
        public static final String COLUMN_TASK_DESCRIPTION = "description";

        // Boolean value to determine if the task is complete or not
        public static final String COLUMN_IS_COMPLETE = "is_complete";

        // Boolean value to determine if the task has been marked as a priority or not
        public static final String COLUMN_IS_PRIORITY = "is_priority";

        // Due date for the task if any
        public static final String COLUMN_DUE_DATE = "due_date";

        // Reminder state of the task
        public static final String COLUMN_REMINDER_STATE = "reminder_state";

        // Column Name to hold the image path for the respective task
        public static final String COLUMN_IMAGE_PATH = "image_path";

        // Column name to hold the creation time of the task in milliseconds
        public static final String COLUMN_CREATION_TIME = "creation_time";

    }

}
