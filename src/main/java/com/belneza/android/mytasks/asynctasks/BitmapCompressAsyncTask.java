package com.belneza.android.mytasks.asynctasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.io.FileOutputStream;
import java.io.IOException;

import timber.log.Timber;

/**
 * Writes one bitmap, compressed as JPEG, to the file at the given path off the main thread, then
 * tells the listener. Only the first bitmap passed to execute is used.
 */
public class BitmapCompressAsyncTask extends AsyncTask<Bitmap, Void, Void> {

    private static final int JPEG_QUALITY = 70;

    private String mFilePath;
    private BitCompressTaskListener mListener;

    public BitmapCompressAsyncTask(Context context, String filePath, BitCompressTaskListener listener) {
        mFilePath = filePath;
        mListener = listener;
    }

    @Override
    protected Void doInBackground(Bitmap... bitmaps) {
        // The file is overwritten, so compressing a camera picture in place replaces it.
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(mFilePath);
            bitmaps[0].compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        } catch (IOException e) {
            Timber.e(e, "Could not write %s", mFilePath);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Timber.e(e, "Could not close %s", mFilePath);
                }
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        mListener.onPostExecute();
    }

    public interface BitCompressTaskListener {
        void onPostExecute();
    }
}
