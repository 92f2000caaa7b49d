package com.RENRIREL.herzservice.Tools;

import com.RENRIREL.herzservice.Objects.DiaryEntry;

public interface CaptureListener {
    void onCaptureStart(int timeSeconds);
    /**
     * Receives (-1, -1) when no valid reading exists.
     */
    void onHeartRate(int hr, int relWave);
    void onEntrySaved(DiaryEntry de);

    void onBeatIntervals(int[] min, int[] min1, long lastdTimestamp);

    void onFingerStateChanged(boolean b);
}
