package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stand-in for the analytics entry point (Google Analytics can't be had here), with the members
 * AppTracker calls: getInstance(Context) gives the shared instance, newTracker(int) a tracker
 * configured by an xml resource. Nothing is sent anywhere; see Tracker for what the trackers record.
 */
public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** A new tracker; the stand-in does not read the configuration resource. */
    public Tracker newTracker(int configRes) {
        return new Tracker();
    }
}
