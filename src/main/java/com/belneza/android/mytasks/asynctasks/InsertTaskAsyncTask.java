/*
 * Inserts one set of ContentValues into the tasks content Uri on a background thread. Once back on
 * the main thread, it hands the Uri returned by the resolver to the listener.
 */
package com.belneza.android.mytasks.asynctasks;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.belneza.android.mytasks.data.TaskContract;

public class InsertTaskAsyncTask extends AsyncTask<ContentValues,Void,Uri> {

    private InsertTaskListener mListener;
    private Context mContext;

    public InsertTaskAsyncTask(Context context,InsertTaskListener listener) {
        mContext = context;
        mListener = listener;
    }

    @Override
    protected Uri doInBackground(ContentValues... contentValues) {
        // Only the first ContentValues passed to execute is inserted. The resolver returns the Uri
        // of the new row, and that Uri is what the listener receives.
        ContentValues values = contentValues[0];
        return mContext.getContentResolver()
                .insert(TaskContract.TaskEntry.CONTENT_URI, values);
    }

    @Override
    protected void onPostExecute(Uri uri) {
        mListener.onTaskPostExecute(uri);
    }

    public interface InsertTaskListener{
        void onTaskPostExecute(Uri uri);
    }
}
