/*
 * Stand-in for Firebase JobDispatcher's JobService, which is not served. The GooglePlayDriver
 * stand-in starts it with the tag of a scheduled job; it then runs that job, on the main thread,
 * as the real scheduler does, and stops once jobFinished is called.
 */
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class JobService extends Service {

    /** @return true while the job goes on in the background, until jobFinished is called. */
    public abstract boolean onStartJob(JobParameters job);

    /** @return true if the job should be retried. */
    public abstract boolean onStopJob(JobParameters job);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Job job = intent == null ? null : GooglePlayDriver.getScheduledJob(intent.getStringExtra(GooglePlayDriver.EXTRA_TAG));
        if (job == null) {
            stopSelf(startId);
        } else if (!onStartJob(job)) {
            jobFinished(job, false);
        }
        return START_NOT_STICKY;
    }

    public final void jobFinished(JobParameters job, boolean needsReschedule) {
        GooglePlayDriver.finished((Job) job, needsReschedule);
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
