package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the hit builders; AppTracker uses the screen-view builder only.
 */
public class HitBuilders {

    /** Builds a screen-view hit: build() gives the hit's parameters for Tracker.send(Map). */
    public static class ScreenViewBuilder {

        public Map<String, String> build() {
            return new HashMap<>();
        }
    }
}
