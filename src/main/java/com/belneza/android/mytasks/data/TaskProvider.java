package com.belneza.android.mytasks.data;

import static com.belneza.android.mytasks.data.TaskContract.TaskEntry.TABLE_TASKS;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.preference.PreferenceManager;

import com.belneza.android.mytasks.R;
import com.belneza.android.mytasks.data.TaskContract.TaskEntry;
import com.belneza.android.mytasks.utils.TaskUtils;

/**
 * Serves the tasks table at two URIs: the whole table (TASKS) and a single row by numeric id
 * (TASKS_WITH_ID).
 */
public class TaskProvider extends ContentProvider {

    private TaskDbHelper mDbHelper;

    // Codes for the UriMatcher for various uri types
    private static final int TASKS = 100;
    private static final int TASKS_WITH_ID = 101;

    // *  Creating a UriMatcher object
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static{
        sUriMatcher.addURI(TaskContract.CONTENT_AUTHORITY,TaskContract.PATH_TASKS,TASKS);
        // "#" matches only a numeric segment, so tasks/abc gets NO_MATCH and is rejected.
        sUriMatcher.addURI(TaskContract.CONTENT_AUTHORITY,TaskContract.PATH_TASKS+"/#",TASKS_WITH_ID);
    }
    @Override
    public boolean onCreate() {
        // * Initialising the TaskDbhelper object
        mDbHelper = new TaskDbHelper(getContext());

        // Initialise Firebase Job Dispatcher to manage periodic tasks of cleaning up that happen in the background
        initialiseTaskCleanUp(getContext());
        return true;
    }

    /**
     * Runs from onCreate, so the clean-up schedule follows the saved preference each time the
     * provider starts. The boolean resource supplies the default when the preference was never
     * saved.
     */
    private void initialiseTaskCleanUp(Context context){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isAutoCleanUpOn = sharedPreferences.getBoolean(
                context.getString(R.string.pref_auto_clean_key),
                context.getResources().getBoolean(R.bool.pref_set_auto_tasks_clean));

        if(isAutoCleanUpOn){
            TaskUtils.scheduleFirebaseJobDispatcherCleanUp(context);
        }else{
            TaskUtils.cancelFirebaseCleanUp(context);
        }
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection,
                        @Nullable String selection, @Nullable String[] selectionArgs,
                        @Nullable String sortOrder) {

        // * Getting readbale database from database helper
        SQLiteDatabase database = mDbHelper.getReadableDatabase();

        // * Initialize a cursor object so that we can return it after performing a query
        Cursor cursor;

        // * the "match" will hold the result of running the matcher on the Uri that we initially
        //   passed
        int match = sUriMatcher.match(uri);

        switch (match) {
            // * for TASKS table
            case TASKS:
                cursor = database.query(TABLE_TASKS, projection, selection, selectionArgs,
                        null, null, sortOrder);
                break;
            // * for a single row based on id from TASKS table
            case TASKS_WITH_ID:
                // * Getting the id from the URI
                long id = ContentUris.parseId(uri);
                // For a row URI any caller selection is replaced. tasks/7 becomes "_id = ?" with
                // "7".
                selection = String.format("%s = ?", TaskEntry._ID);
                selectionArgs = new String[]{String.valueOf(id)};
                cursor = database.query(TABLE_TASKS, projection, selection, selectionArgs,
                        null, null, sortOrder);
                break;

            default:
                // * throw the IllegalArguementException if we get an invalid Uri
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // * set the notification on the URI for the cursor
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        // The cursor watches the queried URI, so changes announced by insert, update or delete
        // reach its observers.
        return cursor;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {

        // * Getting an instance of the writable Database
        final SQLiteDatabase database = mDbHelper.getWritableDatabase();
        // * Keeping trap on the uri
        int match = sUriMatcher.match(uri);
        long id;
        Uri newUri;
        switch(match){
            // Only the table URI accepts inserts; a row URI throws.
            case TASKS:
                // For TASKS insert the values
                id = database.insert(TABLE_TASKS,null,values);
                // SQLiteDatabase.insert returns -1 on failure, which is turned into an
                // SQLException.
                if(id != -1){
                    newUri = ContentUris.withAppendedId(TaskEntry.CONTENT_URI,id);
                }else{
                    throw new SQLException("Single row insertion failed for "+uri);
                }
                break;
            default:
                // * Throw an IllegalArguement Exception if the Uri for insertion of a single row
                //   isn't valid
                throw new IllegalArgumentException("Insertion not possible for "+uri);

        }
        // * notify the change
        getContext().getContentResolver().notifyChange(uri,null);
        // The returned URI names the new row, e.g. tasks/12 for id 12.
        return newUri;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values,
                      @Nullable String selection, @Nullable String[] selectionArgs) {

        // * Get an instance of the writable database to perform updates on it
        SQLiteDatabase database = mDbHelper.getWritableDatabase();

        // * Get the match for the uri passed
        int match = sUriMatcher.match(uri);

        // * Initialize a rows affected variable to the number of rows affected
        int rowsAffected;
        switch(match){
            // Only single-row updates are accepted; a table URI throws.
            case TASKS_WITH_ID:
                // Getting the id from the Uri path
                long id = ContentUris.parseId(uri);

                selection = String.format("%s = ?", TaskEntry._ID);
                selectionArgs = new String[]{String.valueOf(id)};
                // update the database
                rowsAffected = database.update(TABLE_TASKS,values,selection,selectionArgs);
                break;

                default:
                    throw new IllegalArgumentException("Update not possible for "+uri);
        }
        // Observers are notified even when no row matched.
        getContext().getContentResolver().notifyChange(uri,null);
        return rowsAffected;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection,
                      @Nullable String[] selectionArgs) {

        // * Keeping a trap on the uri
        int match = sUriMatcher.match(uri);
        // * Initialize a rowsDeleted variable to number of rows deleted
        int rowsDeleted;

        long id;
        switch(match){
            case TASKS:
                // SQLiteDatabase.delete counts deleted rows only when given a where clause. "1"
                // deletes every row and still returns that count.
                if(selection==null) selection="1";
                // * Delete all the rows from the table using the selection and selectionArgs
                break;
            // A row URI ignores any caller selection and deletes only that id.
            case TASKS_WITH_ID:
                id = ContentUris.parseId(uri);

                selection = String.format("%s = ?", TaskEntry._ID);
                selectionArgs = new String[]{String.valueOf(id)};

                break;
                default:
                    throw new IllegalArgumentException("Delete not possible for URI ");
        }
        // * Creating an instance of writable database for deletion
        SQLiteDatabase database = mDbHelper.getWritableDatabase();
        rowsDeleted = database.delete(TABLE_TASKS,selection,selectionArgs);
        // Observers are notified only when something was deleted.
        if(rowsDeleted!=0){
            getContext().getContentResolver().notifyChange(uri,null);
        }
        return rowsDeleted;
    }

    // This method is not implemented
    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }
}
