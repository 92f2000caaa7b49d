package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stand-in for the analytics entry point (Google Analytics can't be had here), under the name
 * AppTracker calls it: a(Context) gives the shared instance, a(int) a tracker configured by an xml
 * resource. Nothing is sent anywhere; see l for what the trackers record.
 */
public class c {

    private static c instance;

    public static synchronized c a(Context context) {
        if (instance == null) {
            instance = new c();
        }
        return instance;
    }

    /** A new tracker; the stand-in does not read the configuration resource. */
    public l a(int configRes) {
        return new l();
    }
}
