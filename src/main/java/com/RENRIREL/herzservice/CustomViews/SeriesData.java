/*
 * Container for a CardioStatistic whose series, totalMillis and buffers arrays each have two
 * slots, indexes 0 and 1; bounds starts null.
 */
package com.RENRIREL.herzservice.CustomViews;

class SeriesData {
    //region fields
    final CardioStatistic owner;
    int[][] series = null;
    int[] totalMillis = null;
    SeriesBuffer[] buffers = null;
    RangeBounds bounds;
    //endregion

    public SeriesData(CardioStatistic cardioStatistic){
        this.owner = cardioStatistic;

        series = new int[2][];
        totalMillis = new int[2];
        buffers = new SeriesBuffer[2];
    }
}
