/*
 * Deletes the rows at one content Uri on a background thread through the ContentResolver. It then
 * passes the deleted-row count to a listener on the main thread, where onPostExecute runs.
 */
package com.belneza.android.mytasks.asynctasks;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

public class DeleteTaskAsyncTask extends AsyncTask<Uri,Void,Integer> {

    private Context mContext;
    private DeleteTaskListener mListener;

    public DeleteTaskAsyncTask(Context context,DeleteTaskListener listener) {
        mContext = context;
        mListener = listener;
    }

    @Override
    protected Integer doInBackground(Uri... uris) {
        // Only the first Uri passed to execute is deleted, and any further ones are ignored.
        Uri uri = uris[0];
        return mContext.getContentResolver().delete(uri,null,null);
    }

    @Override
    protected void onPostExecute(Integer rowsDeleted) {
        mListener.onTaskPostExecute(rowsDeleted);
    }

    public interface DeleteTaskListener{
        void onTaskPostExecute(int rowsDeleted);
    }
}
