package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the builder of a screen-view hit: a() gives the hit's parameters for l.a(Map).
 */
public class i {

    public Map<String, String> a() {
        return new HashMap<>();
    }
}
