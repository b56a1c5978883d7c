/*
 * Runs a scheduled Firebase JobDispatcher job that deletes every completed task through the
 * content provider, refreshes the tasks widget, and then tells the dispatcher the job is done.
 * onStartJob hands the work to an AsyncTask and returns true, so the job stays open until
 * onPostExecute calls jobFinished.
 */
package com.belneza.android.mytasks.data;

import android.content.Context;
import android.os.AsyncTask;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.belneza.android.mytasks.data.TaskContract.TaskEntry;
import com.belneza.android.mytasks.utils.TaskUtils;

import timber.log.Timber;

public class TaskCleanUpFirebaseJobService extends JobService {

    private class CleanUpTask extends AsyncTask<JobParameters, Void, JobParameters> {

        private Context mContext;

        private CleanUpTask(Context context) {
            mContext = context;
        }

        @Override
        protected JobParameters doInBackground(JobParameters... jobParameters) {

            String selection = String.format("%s = ?", TaskEntry.COLUMN_IS_COMPLETE);
            String[] selectionArgs = new String[]{String.valueOf(1)};

            // Matches rows whose is_complete equals "1". With the task provider, a change
            // notification is sent only when at least one row is deleted.
            int noOfDeletedRows = getContentResolver().delete(TaskEntry.CONTENT_URI, selection, selectionArgs);

            // Update the widget , post this change
            TaskUtils.updateTasksWidget(mContext);

            Timber.d("Cleaned up " + noOfDeletedRows + " tasks");

            // Passing the parameters through lets onPostExecute finish the same job that started
            // this work.
            return jobParameters[0];
        }

        @Override
        protected void onPostExecute(JobParameters jobParameters) {
            // Notify the job dispatcher when the job is completed
            jobFinished(jobParameters, false);
        }
    }

    @Override
    public boolean onStartJob(JobParameters job) {

        // Initiate the work on a background thread because this is called on the main thread
        new CleanUpTask(this).execute(job);

        return true;

    }

    @Override
    public boolean onStopJob(JobParameters job) {
        // Returning false asks the dispatcher not to reschedule this run if it is stopped early.
        return false;
    }
}
