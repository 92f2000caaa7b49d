package com.google.android.gms.measurement;

import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the analytics library's text helper that unnamed.ParamMap.toString calls: a(Map)
 * gives the entries as "{key=value, ...}", sorted by key.
 */
public class f {

    public static String a(Map<String, ?> map) {
        return new TreeMap<String, Object>(map).toString();
    }
}
