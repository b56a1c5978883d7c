/*
 * Stand-in for Firebase JobDispatcher's Trigger, which is not served: the window, in seconds from
 * scheduling, within which the scheduler runs a job.
 */
package com.firebase.jobdispatcher;

public final class Trigger {

    private final int mWindowStart;
    private final int mWindowEnd;

    private Trigger(int windowStart, int windowEnd) {
        mWindowStart = windowStart;
        mWindowEnd = windowEnd;
    }

    public static Trigger executionWindow(int windowStart, int windowEnd) {
        return new Trigger(windowStart, windowEnd);
    }

    public int getWindowStart() {
        return mWindowStart;
    }

    public int getWindowEnd() {
        return mWindowEnd;
    }
}
