/*
 * Stand-in for Firebase JobDispatcher (com.firebase.jobdispatcher), of which no version is served;
 * its scheduler lives in Google Play services. Jobs go to the GooglePlayDriver stand-in, which
 * keeps them by tag.
 */
package com.firebase.jobdispatcher;

public final class FirebaseJobDispatcher {

    private final GooglePlayDriver mDriver;

    public FirebaseJobDispatcher(GooglePlayDriver driver) {
        mDriver = driver;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    /** The stand-in's scheduler never refuses a job, so nothing is thrown. */
    public void mustSchedule(Job job) {
        mDriver.schedule(job);
    }

    /** Returns 0 on success, as the real dispatcher's CANCEL_RESULT_SUCCESS. */
    public int cancel(String tag) {
        mDriver.cancel(tag);
        return 0;
    }
}
