/*
 * Applies ContentValues to the single Uri given at construction on a background thread. It then
 * reports the number of rows changed to the listener on the main thread.
 */
package com.belneza.android.mytasks.asynctasks;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

public class UpdateTaskAsyncTask extends AsyncTask<ContentValues,Void,Integer> {

    private Context mContext;
    private Uri mUri;
    private UpdateTaskListener mListener;

    public UpdateTaskAsyncTask(Context context, Uri uri,UpdateTaskListener listener) {
        mContext = context;
        mUri = uri;
        mListener = listener;
    }

    @Override
    protected Integer doInBackground(ContentValues... contentValues) {
        ContentValues values = contentValues[0];
        // Only the first ContentValues is applied. Selection and arguments are null, so the Uri
        // alone decides which rows change; the task provider accepts only a Uri that ends in a
        // task id here.
        return mContext.getContentResolver().update(mUri,values,null,null);
    }

    @Override
    protected void onPostExecute(Integer rowsUpdated) {
        mListener.onTaskPostExecute(rowsUpdated);
    }

    public interface UpdateTaskListener{
        void onTaskPostExecute(int rowsUpdated);
    }
}
