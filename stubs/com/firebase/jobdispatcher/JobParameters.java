/*
 * Stand-in for Firebase JobDispatcher's JobParameters, which is not served: what a JobService is
 * told of the job it runs.
 */
package com.firebase.jobdispatcher;

public interface JobParameters {
    String getTag();
}
