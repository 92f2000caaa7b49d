package com.RENRIREL.herzservice.Tools;

import android.app.Application;
import android.content.Context;

import com.RENRIREL.herzservice.R;
import com.google.android.gms.analytics.l;

import unnamed.AndroidUtils;

public class AppTracker extends Application {

    private Context mContext;

    /**
     * Builds the tracker in the constructor, so trackScreen only logs a message when creation
     * yields null.
     */
    public AppTracker(Context c) {
        mContext = c;
        t = this.getTracker();
        if (t != null) {
            t.c(true);
        }
    }

    private l t;

    /**
     * Creates the instance only once. Synchronized so that concurrent callers share that one
     * instance.
     */
    synchronized private l getTracker() {

        if (t == null) {
            t = com.google.android.gms.analytics.c.a(mContext).a(R.xml.global_tracker);
        }
        return t;
    }

    /**
     * Tracks the given screen name.
     */
    public void trackScreen(String screenName) {
        // Reads the field directly, so it depends on the constructor having run getTracker.
        if (t != null) {
            t.a(screenName);
            t.a(new com.google.android.gms.analytics.i().a());
            AndroidUtils.logMessage(mContext, getClass().getSimpleName(), "tracked " + screenName);
        } else {
            AndroidUtils.logInfo(mContext, getClass().getSimpleName(), "Tracker is null!)");
        }
    }

}
