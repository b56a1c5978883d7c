/*
 * Stand-in for the Google Analytics hit builders, which are not served: builds the parameters of
 * a screen-view hit for Tracker.send.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    static final String HIT_TYPE = "&t";

    public static class ScreenViewBuilder {

        public Map<String, String> build() {
            Map<String, String> params = new HashMap<>();
            params.put(HIT_TYPE, "screenview");
            return params;
        }
    }
}
