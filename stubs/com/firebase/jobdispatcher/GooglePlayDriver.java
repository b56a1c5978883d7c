/*
 * Stand-in for the driver that hands jobs to the scheduler in Google Play services, which is not
 * served. It keeps the scheduled jobs of this process by tag; run(tag) plays the scheduler once
 * by starting the job's JobService, which then calls onStartJob with that job.
 */
package com.firebase.jobdispatcher;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public final class GooglePlayDriver {

    static final String ACTION_EXECUTE = "com.firebase.jobdispatcher.ACTION_EXECUTE";
    static final String EXTRA_TAG = "tag";

    private static final Map<String, Job> sScheduled = new HashMap<>();

    private final Context mContext;

    public GooglePlayDriver(Context context) {
        mContext = context.getApplicationContext();
    }

    /** A job whose tag is taken is dropped, unless it asks to replace the current one. */
    void schedule(Job job) {
        synchronized (sScheduled) {
            if (job.shouldReplaceCurrent() || !sScheduled.containsKey(job.getTag())) {
                sScheduled.put(job.getTag(), job);
            }
        }
    }

    void cancel(String tag) {
        synchronized (sScheduled) {
            sScheduled.remove(tag);
        }
    }

    /** The job scheduled under this tag, or null. */
    public static Job getScheduledJob(String tag) {
        synchronized (sScheduled) {
            return sScheduled.get(tag);
        }
    }

    /** Starts the service of the job scheduled under this tag; false if none is. */
    public boolean run(String tag) {
        Job job = getScheduledJob(tag);
        if (job == null) {
            return false;
        }
        mContext.startService(new Intent(mContext, job.getService())
                .setAction(ACTION_EXECUTE).putExtra(EXTRA_TAG, tag));
        return true;
    }

    /** A finished one-off job leaves the schedule; a recurring one stays for its next window. */
    static void finished(Job job, boolean needsReschedule) {
        if (!job.isRecurring() && !needsReschedule) {
            synchronized (sScheduled) {
                sScheduled.remove(job.getTag());
            }
        }
    }
}
