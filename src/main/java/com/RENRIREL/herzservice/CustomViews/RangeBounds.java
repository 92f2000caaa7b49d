/*
 * Holds a min/max pair for a CardioStatistic, starting at opposite extremes so a first value
 * folded in with Math.min/Math.max replaces both.
 */
package com.RENRIREL.herzservice.CustomViews;

class RangeBounds {
    final CardioStatistic owner;

    int min;
    int max;

    RangeBounds(CardioStatistic owner) {
        this.owner = owner;

        this.min = Integer.MAX_VALUE;
        this.max = Integer.MIN_VALUE;
    }
}
