package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the analytics tracker, under the names AppTracker calls: a(String) sets the screen
 * name, a(Map) sends a hit, c(boolean) is the switch AppTracker turns on. Instead of sending, each
 * hit appends the current screen name to SCREENS, shared by all trackers.
 */
public class l {

    /** Screen names of all hits sent so far, oldest first. */
    public static final List<String> SCREENS = Collections.synchronizedList(new ArrayList<String>());

    private String screenName;
    boolean enabled;

    public void c(boolean enabled) {
        this.enabled = enabled;
    }

    public void a(String screenName) {
        this.screenName = screenName;
    }

    public void a(Map<String, String> hit) {
        SCREENS.add(screenName);
    }
}
