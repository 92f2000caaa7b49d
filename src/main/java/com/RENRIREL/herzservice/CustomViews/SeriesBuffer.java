/*
 * Holds value and duration arrays for a CardioStatistic; both start null.
 */
package com.RENRIREL.herzservice.CustomViews;

class SeriesBuffer {
    final CardioStatistic owner;
    int[] values;
    int[] durations;

    SeriesBuffer(CardioStatistic owner){
        this.owner = owner;
    }
}
