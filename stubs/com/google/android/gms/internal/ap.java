package com.google.android.gms.internal;

/**
 * Stand-in for the analytics library's marker interface of parameter sets, which
 * unnamed.EmptyParams implements. It declares no members.
 */
public interface ap {
}
