/*
 * Sends screen-view hits to a Google Analytics tracker built from the global_tracker XML
 * configuration and logs each one through AndroidUtils.
 */
package com.RENRIREL.herzservice.Tools;

import android.app.Application;
import android.content.Context;

import com.RENRIREL.herzservice.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import unnamed.AndroidUtils;

public class AppTracker extends Application {

    private Context mContext;

    /**
     * The tracker is built in the constructor from the passed context, not from the Application's
     * own context. Advertising ID collection is switched on only when a tracker was created.
     */
    public AppTracker(Context context) {
        mContext = context;
        tracker = this.getTracker();
        if (tracker != null) {
            tracker.enableAdvertisingIdCollection(true);
        }
    }

    private Tracker tracker;

    /**
     * Creates the tracker on the first call and returns the same one afterwards. It is
     * synchronized so two concurrent first calls cannot build two trackers.
     */
    synchronized private Tracker getTracker() {

        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(mContext).newTracker(R.xml.global_tracker);
        }
        return tracker;
    }

    /**
     * Tracks the given screen name.
     */
    public void trackScreen(String screenName) {
        // Reads the field directly instead of calling getTracker, so a tracker that is null after
        // construction is only logged and never created later.
        if (tracker != null) {
            tracker.setScreenName(screenName);
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
            AndroidUtils.logMessage(mContext, getClass().getSimpleName(), "tracked " + screenName);
        } else {
            AndroidUtils.logInfo(mContext, getClass().getSimpleName(), "Tracker is null!)");
        }
    }

}
