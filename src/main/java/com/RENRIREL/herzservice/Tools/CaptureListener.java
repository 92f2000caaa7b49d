/*
 * Receives CameraTools events: the capture clock, beat intervals, finger state changes, per-beat
 * samples and the saved diary entry.
 */
package com.RENRIREL.herzservice.Tools;

import com.RENRIREL.herzservice.Objects.DiaryEntry;

public interface CaptureListener {
    void onCaptureStart(int timeSeconds);
    void onHeartRate(int rri, int confidence);
    void onEntrySaved(DiaryEntry entry);

    void onBeatIntervals(int[] luminances, int[] durations, long timestamp);

    void onFingerStateChanged(boolean fingerOff);
}
