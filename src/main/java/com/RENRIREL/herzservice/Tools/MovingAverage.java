/*
 * Smooths integer samples by shifting each value into a seven-slot window and returning the
 * truncated mean of the three newest slots. Slots start at zero, so a first sample of 9 returns
 * (9+0+0)/3 = 3.
 */
package com.RENRIREL.herzservice.Tools;

public class MovingAverage {
    private final int length;
    private final int[] samples;
    private final int lastIndex;

    public MovingAverage() {
        this.length = 7;
        this.lastIndex = length-1;
        this.samples = new int[length];
    }

    public int addSample(int newSample) {
        // Zurückrollen
        System.arraycopy(samples,1,samples,0,lastIndex);
        // Neuen Wert einsetzen
        samples[lastIndex] = newSample;

        // Durchschnitt der letzten drei Werte berechnen
        int sampleSum = 0;
        for(int i = 0; i<3; i++) {
            sampleSum += samples[lastIndex-i];
        }
        return sampleSum/3;
    }

}
