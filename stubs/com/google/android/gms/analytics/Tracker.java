package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the analytics tracker, with the members AppTracker calls: setScreenName(String) sets
 * the screen name, send(Map) sends a hit, enableAdvertisingIdCollection(boolean) is the switch
 * AppTracker turns on. Instead of sending, each hit appends the current screen name to SCREENS,
 * shared by all trackers.
 */
public class Tracker {

    /** Screen names of all hits sent so far, oldest first. */
    public static final List<String> SCREENS = Collections.synchronizedList(new ArrayList<String>());

    private String screenName;
    boolean advertisingIdCollection;

    public void enableAdvertisingIdCollection(boolean enabled) {
        this.advertisingIdCollection = enabled;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        SCREENS.add(screenName);
    }
}
