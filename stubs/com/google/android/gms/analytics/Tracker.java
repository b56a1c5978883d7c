/*
 * Stand-in for the Google Analytics Tracker, which is not served. A hit is written to the log
 * (tag "Tracker") instead of being sent to a tracking service.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    static final String SCREEN_NAME = "&cd";

    private final Map<String, String> mParams = new HashMap<>();

    Tracker() {
    }

    /** Kept for every hit sent after it, as the real tracker does. */
    public void setScreenName(String screenName) {
        mParams.put(SCREEN_NAME, screenName);
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(mParams);
        hit.putAll(params);
        Log.i("Tracker", "hit " + hit.get(HitBuilders.HIT_TYPE) + " " + hit.get(SCREEN_NAME));
    }
}
