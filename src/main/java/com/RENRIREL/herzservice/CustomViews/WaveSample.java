/*
 * One wave chunk of values with per-point durations; drawWave treats timestamp as the time of the
 * last value.
 */
package com.RENRIREL.herzservice.CustomViews;

class WaveSample {
    final WaveLuminance owner;

    int[] values;
    int[] durations;
    long timestamp;

    public WaveSample(WaveLuminance owner, int[] values, int[] durations, long timestamp) {
        this.owner = owner;

        this.values = values;
        this.durations = durations;
        this.timestamp = timestamp;
    }
}
