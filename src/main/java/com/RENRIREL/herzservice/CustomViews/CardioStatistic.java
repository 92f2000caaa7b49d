package com.RENRIREL.herzservice.CustomViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.RENRIREL.herzservice.Objects.DiaryEntry;
import com.RENRIREL.herzservice.R;

import java.util.Calendar;
import java.util.TimeZone;

import unnamed.AndroidUtils;
import com.RENRIREL.herzservice.Tools.MovingAverage;
import unnamed.PaintUtils;
import unnamed.ValueUtils;

/**
 * Plots pulse derived from up to two RR interval series over a shared time axis, with optional
 * lumi series on top. The left axis shows interval length in ms and the right axis shows pulse per
 * minute.
 */
public class CardioStatistic extends View {

    private final String logTag = "CardioStatistic";

    private Paint linePaint;
    private Paint gridPaint;
    private Paint textPaint;

    private Context context;
    private RrSeries dataSet;

    int respColor;

    //pulse range, computed from the loaded series
    private final int minPulseLimit = 30;
    /**
     * The start values are chosen so the first computed pulse replaces them. setEntry resets them
     * before every recomputation.
     */
    private int maxPulse = 0;
    private int minPulse = 300;

    /**
     * Length of the longer loaded series in ms. It stays 0 until setEntry runs.
     */
    private int maxTimeMillis = 0;

    //margins
    private float margin;
    private float leftMargin; //determined by width of interval numbers on Y axis
    private float rightMargin; //determined by length of /min
    private float topMargin; //determined by height of text

    private int[] lineColors;

    /**
     * Maps minPulse to the bottom (height - topMargin) and maxPulse to the top (topMargin).
     * Example: height 400, topMargin 20, range 50..150 gives h = 360, so pulse 100 maps to 360 -
     * 3.6 * 50 + 20 = 200.
     */
    private int pulseToY(int pulse)
    {
        int pulseRange = maxPulse - minPulse;
        pulse -= minPulse;

        float h = getHeight() - 2 * topMargin;

        int y = (int) ( h - h/pulseRange * pulse + topMargin );

        return y;
    }

    /**
     * Holds limits for values of a value series.
     */
    private class ValueRange
    {
        int min;
        int max;
    }

    /**
     * Holds raw values of respiratory data and durations for occurrence of each value.
     */
    private class LumiData
    {
        int[] values;
        int[] durations;
    }

    /**
     * Holds time and pulse series data. Also indices for all series should match.
     * Index 0 could be assigned to current, 1 to previous pulses for example.
     */
    private class RrSeries
    {
        /**
         * Holds a variable number of RR interval series.
         */
        int[][] series;

        /**
         * Holds the total duration in ms of each RR interval series in series[n].
         */
        int[] totalMillis;

        /**
         * Holds a variable number of respiration value series.
         */
        LumiData[] buffers;

        /**
         * Holds minimum and maximum value of all respiration series.
         */
        ValueRange bounds;

        /**
         * Two slots: the index passed to setEntry must be 0 or 1, and lineColors holds exactly two
         * colors.
         */
        public RrSeries() {
            series = new int[2][];
            totalMillis = new int[2];
            buffers = new LumiData[2];
        }
    }

    /**
     * Computes range values for lumi data series.
     */
    private ValueRange computeRange(int[] values) {

        // Any value replaces these start values. An empty array returns MAX_VALUE/MIN_VALUE
        // unchanged.
        ValueRange range = new ValueRange();
        range.min = Integer.MAX_VALUE;
        range.max = Integer.MIN_VALUE;

        //find min and max value for lumi data
        for (int n = 0; n < values.length; n++) {
            range.min = Math.min(range.min, values[n]);
            range.max = Math.max(range.max, values[n]);
        }

        return  range;
    }

    private void init(Context context, AttributeSet attrs)
    {
        // context is left unset in edit mode; onDraw and onSizeChanged skip all work there as
        // well.
        if( !this.isInEditMode() )
        {
            this.context = context;
        }
    }

    public CardioStatistic(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);

        init(context, attrs);
    }

    public CardioStatistic(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs);
    }

    /**
     * Draws the time axis, all RR series and, if enabled, their lumi data points.
     */
    private void drawSeries(Canvas canvas)
    {
        if (dataSet != null)
        {
            int[][] rrData = dataSet.series;
            LumiData[] respArray = dataSet.buffers;

            int seriesCount = rrData.length;

            drawTimeAxis(canvas);

            for (int n = 0; n < seriesCount; n++)
            {
                int[] currentData = rrData[n];

                // Each series holds cumulative times in ms, so at least two values are needed to
                // form one interval.
                if (currentData != null && currentData.length > 1)
                {
                    // Both arrays have length - 1 entries, each aligned with the later timestamp
                    // of its interval.
                    float[] coords = toXCoordinates(currentData);

                    int[] yCoords = rrToYCoords(currentData);

                    drawPolyline(canvas, coords, yCoords, lineColors[n]);

                    if(lumiEnabled)
                    {
                        if (respArray != null) {
                            LumiData currentBuffer = respArray[n];

                            if (currentBuffer != null) {

                                // Bounds are shared across both series, so their lumi lines are
                                // scaled alike.
                                ValueRange range = dataSet.bounds;

                                int[] lumiValues = currentBuffer.values;
                                int[] lumiDurations = currentBuffer.durations;

                                //X coordinates are the running sum of the durations
                                float[] cumulativePoints = cumulativeXCoords(lumiDurations);

                                int[] scaledLumiValues = scaleValues(lumiValues, range);
                                drawPoints(canvas, cumulativePoints, scaledLumiValues, respColor);
                            }
                        }
                    }

                }

            }
        }
    }

    /**
     * Draw a polyline using coordinates in xCoordinates as horizontal coordinates of
     * vertices and coordinates in values as respective vertical coordinates.
     */
    private void drawPolyline(Canvas canvas, float[] xCoordinates, int[] values, int color)
    {
        int vertexCount = xCoordinates.length;

        linePaint.setColor(color);

        for (int n = 0; n < vertexCount - 1; n++)
        {
            float startX = xCoordinates[n];
            float startY = values[n];

            float endX = xCoordinates[n + 1];
            float endY = values[n + 1];

            canvas.drawLine(startX, startY, endX, endY, linePaint);
            canvas.drawPoint(endX, endY, linePaint);
        }
    }

    /**
     * Scales supplied lumi values to fit into visible graph area.
     */
    private int[] scaleValues(int[] values, ValueRange range)
    {
        int minLumi = range.min;
        int maxLumi = range.max;

        int valCount = values.length;
        int scaledValues[] = new int[valCount];

        int h = getHeight();

        // Lumi values fill the middle half of the height: the minimum sits at 3h/4 and the maximum
        // at h/4. With h = 400, the max maps to 100 and the min to 300.
        int zeroLevel = h - (h/4);

        //compute new low and high for lumi data display
        int low = zeroLevel;
        int high = h / 4;

        //now scale the data in order to align with data display
        for (int n = 0; n < valCount; n++) {

            int current = values[n];
            double relative = (double) (maxLumi - current) / (double) (maxLumi - minLumi);
            double convertedPercent = 100.0 - (relative * 100.0);
            scaledValues[n] = zeroLevel - (int) (convertedPercent * (low - high) / 100.0);
        }

        return scaledValues;
    }

    /**
     * Sums up values in supplied array.
     */
    private int sumArray(int[] array)
    {
        int total = 0;

        for (int n = 0; n < array.length; n++) {
            total += array[n];
        }

        return total;
    }

    /**
     * Formats time into String
     */
    private String formatTime(int millis)
    {
        // Only the minute and second fields are used, so durations of an hour or more wrap around.
        // UTC, so that no zone offset enters the minutes.
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        cal.setTimeInMillis(millis);

        int secs = cal.get(Calendar.SECOND);
        int mins = cal.get(Calendar.MINUTE);

        String secstr = String.valueOf(secs);
        String minstr = String.valueOf(mins);

        // Pads to two digits, so 65000 ms becomes "01:05".
        if (secstr.length() == 1)
            secstr = "0" + secstr;

        if (minstr.length() == 1)
            minstr = "0" + minstr;

        return minstr + ":" + secstr;
    }

    private void drawAxes(Canvas canvas)
    {
        float leftPos = margin;
        float rightPos = getWidth() - margin;

        float yOffset = textPaint.getTextSize() * 0.5f;

        int h = getHeight();

        int pulseRange = maxPulse - minPulse;

        // The grid step is 5 for ranges up to 50, 10 up to 100, and 20 above.
        int stepsize = 20;

        if(pulseRange <= 50)
            stepsize = 5;
        else if (pulseRange <= 100)
            stepsize = 10;

        //draw horizontal grid lines
        for (int n = minPulse; n < maxPulse; n += stepsize) {

            int coordY = pulseToY(n);

            //draw pulse value on right side
            String text = String.valueOf(n);
            textPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(text, rightPos, coordY, textPaint);

            //draw length value on left side
            textPaint.setTextAlign(Paint.Align.LEFT);

            // Converts pulse to interval length: 75 per minute becomes 800 ms. n starts at
            // minPulse, which is at least 30, so this never divides by zero.
            int ibi = Math.round( (float) (60 * 1000) / (float)n );
            text = String.valueOf(ibi);
            canvas.drawText(text, leftPos, coordY, textPaint);

            //draw horizontal line
            canvas.drawLine(leftPos + leftMargin, coordY - yOffset, getWidth() - rightMargin, coordY - yOffset, gridPaint);
        }

        //draw axis labels all at once

        //right side of upper side
        textPaint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(context.getString(R.string.label_pulse), rightPos, textPaint.getTextSize(), textPaint);

        //left side of upper side
        textPaint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(context.getString(R.string.label_rri), leftPos, textPaint.getTextSize(), textPaint);

        //right side of lower side
        String text = getResources().getString(R.string.str_BeatsPerMinute);
        textPaint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(text, rightPos, h - margin, textPaint);

        //left side of lower side
        text =  getResources().getString(R.string.shortMilliSeconds);
        textPaint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(text, leftPos, h - margin, textPaint);
    }

    /**
     * Draws polyline with occurrence and duration of values
     *
     * @param canvas
     * @param coordX horizontal screen coordinates of the vertices
     * @param coordY vertical screen coordinates of the vertices
     * @param color
     */
    private void drawPoints(Canvas canvas, float[] coordX, int[] coordY, int color)
    {
        linePaint.setColor(color);
        
        int vertexCount = coordX.length;

        for (int n = 0; n < vertexCount - 1; n++)
        {
            float startX = coordX[n];
            float startY = coordY[n];

            float endX = coordX[n + 1];
            float endY = coordY[n + 1];

            // Points are drawn at start vertices only; drawPolyline draws them at end vertices
            // instead.
            canvas.drawPoint(startX, startY, linePaint);
            canvas.drawLine(startX, startY, endX, endY, linePaint);
        }
    }

    /**
     * Draws vertical grid lines with time labels.
     */
    private void drawTimeAxis(Canvas canvas)
    {
        gridPaint.setTextAlign(Paint.Align.CENTER);

        float width = getWidth() - leftMargin - rightMargin;
        int h = getHeight();
        // Pixels per millisecond. The series x coordinates, the lumi x coordinates and this axis
        // all use the same factor.
        float factor = width / (float)maxTimeMillis;

        int stepSize;
        
        // Ticks start at one step and stop before maxTimeMillis, so no line is drawn at 0 or at
        // the end.
        if(maxTimeMillis < 30000 )
            stepSize = 5000;
        else if(maxTimeMillis < 90000)
            stepSize = 10000;
        else
            stepSize = 30000;

        float y = h - margin;
        float bottom = getHeight() - textPaint.getTextSize() - 5;
        float top = textPaint.getTextSize();

        Rect bounds = new Rect();
        
        for( int n = stepSize; n < maxTimeMillis; n += stepSize )
        {
            float coordX = leftMargin + n * factor;

            String text = formatTime(n);
            textPaint.getTextBounds(text, 0, text.length(), bounds);

            // Centers the label horizontally on its grid line.
            canvas.drawText(text, coordX - bounds.width() * 0.5f, y, textPaint);
            canvas.drawLine(coordX, bottom, coordX, top, gridPaint);
        }
    }

    /**
     * Converts time values to X coordinates, skipping the first value.
     */
    private float[] toXCoordinates( int[] coordX )
    {
        float width = getWidth() - leftMargin - rightMargin;
        int vertexCount = coordX.length;
        float factor = width / (float)maxTimeMillis;

        float[] newCoordX = new float[vertexCount - 1];

        for( int n = 1; n < vertexCount; n++ )
        {
            newCoordX[n-1] = leftMargin + coordX[n] * factor;
        }

        return newCoordX;
    }

    /**
     * Adds each element in array durations to produce sum at current index.
     */
    private float[] cumulativeXCoords(int[] durations)
    {
        float width = getWidth() - leftMargin - rightMargin;
        int vertexCount = durations.length;
        float factor = width / (float)maxTimeMillis;

        // Point n sits at the sum of durations 0..n, so durations 100, 200 map to 100 and 300 ms.
        // The first point is not at leftMargin.
        float[] newCoordX = new float[vertexCount];

        //add duration values to determine screen coords
        int sum = 0;

        for( int n = 0; n < vertexCount; n++ )
        {
            sum += durations[n];
            newCoordX[n] = leftMargin + sum * factor;
        }

        return newCoordX;
    }

    /**
     * Converts specified array of RR intervals to pulse values and returns corresponding
     * Y coordinates array.
     */
    private int[] rrToYCoords(int[] rrIntervals)
    {
        int count = rrIntervals.length;
        int yCoords[] = new int[count - 1];

        // Intervals 1 to 5 use the raw difference; from the sixth interval on, the moving average
        // is used.
        MovingAverage mavg = new MovingAverage();

        for (int n = 1; n < count; n++)
        {
            int diff = rrIntervals[n] - rrIntervals[n - 1];

            diff = mavg.addSample(diff);

            //use the raw interval for the first values
            if(n < 6)
                diff = rrIntervals[n] - rrIntervals[n - 1];

            // An 800 ms interval gives 75. Results below minPulseLimit are clamped to 30.
            int pulse = 60000 / diff;

            if(pulse < minPulseLimit)
                pulse = minPulseLimit;
            
            yCoords[n-1] = pulseToY(pulse);
        }

        return yCoords;
    }

    private boolean lumiEnabled = true;

    /**
     * Stops lumi data from being loaded and drawn.
     */
    public void enableComparison()
    {
        this.lumiEnabled = false;
    }

    /**
     * Adds supplied DiaryEntry containing RR intervals to existing series of values from
     * currently loaded DiaryEntry.
     */
    public void setEntry(DiaryEntry entry, int index)
    {
        if(dataSet == null)
            dataSet = new RrSeries();

        if (index == 0)
            maxTimeMillis = 0;

        dataSet.series[index] = entry.getPeakTimes();
        dataSet.totalMillis[index] = entry.getIbiTimes() != null ? sumArray(entry.getIbiTimes()) : 0;

        int[][] rrIntervals = dataSet.series;

        // The range is recomputed over every loaded series, so adding a second series can widen
        // it.
        minPulse = 300;
        maxPulse = 0;

        for (int[] currentSeries : rrIntervals) {

            if (currentSeries != null) {

                if (currentSeries.length > 1)
                {

                    for (int x = 1; x < currentSeries.length; x++)
                    {
                        // Consecutive times must differ; a zero interval makes the integer
                        // division throw.
                        int diff = currentSeries[x] - currentSeries[x - 1];

                        //determine min and max pulse for Y axis
                        minPulse = Math.min(minPulse, 60000 / diff);
                        maxPulse = Math.max(maxPulse, 60000 / diff);
                    }
                }

            }
        }

        // The bounds are rounded outward to tens: 63 becomes 60 and 127 becomes 130. 10 is always
        // added to the max, so 130 becomes 140, and a loaded series leaves a range of at least 10.
        minPulse -= minPulse % 10;
        maxPulse = maxPulse - (maxPulse % 10) + 10;

        if(minPulse < minPulseLimit)
            minPulse = minPulseLimit;

        AndroidUtils.logMessage(context, logTag, "minPulse: " + minPulse + " maxPulse: " + maxPulse );

        // An empty slot contributes 0.
        maxTimeMillis = Math.max( dataSet.totalMillis[0], dataSet.totalMillis[1]);

        AndroidUtils.logMessage(context, logTag, "max time: " + maxTimeMillis );

        if(lumiEnabled)
        {
            Bundle root = entry.getSeriesBundle();

            LumiData newBuffer = new LumiData();
            newBuffer.values = root.getIntArray("lumi");
            newBuffer.durations = root.getIntArray("timeStamps");

            // Both bundle keys must be present; otherwise this slot keeps its previous lumi
            // buffer.
            if (newBuffer.values != null && newBuffer.durations != null)
            {
                dataSet.buffers[index] = newBuffer;

                // A new ValueRange starts at 0/0, so the merged bounds always include 0.
                if (dataSet.bounds == null)
                    dataSet.bounds = new ValueRange();

                //determine stastical parameters for this lumi series
                ValueRange range = computeRange(newBuffer.values);

                //use smallest and biggest value over all series for subsequent scaling
                dataSet.bounds.min = Math.min(dataSet.bounds.min, range.min);
                dataSet.bounds.max = Math.max(dataSet.bounds.max, range.max);
            }
        }

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        if( !isInEditMode() )
        {
            drawAxes(canvas);
            drawSeries(canvas);
        }
    }

    /**
     * All paints, colors and margins are created here, and the drawing methods use them.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);

        if( !isInEditMode() )
        {
            int gridColor;

            // From API 23 the overload with a theme argument is used; older versions use the
            // single-argument call.
            if( AndroidUtils.isSdkAtLeast(android.os.Build.VERSION_CODES.M) )
            {
                respColor = getResources().getColor(R.color.cardio_resp, null);
                lineColors = new int[] {getResources().getColor(R.color.cardio_rr, null), getResources().getColor(R.color.cardio_rr2, null)};

                // Alpha 150 out of 255 makes the grid and text partly transparent.
                gridColor = PaintUtils.withAlpha(getResources().getColor(R.color.grid, null), 150);
            }
            else
            {
                respColor = getResources().getColor(R.color.cardio_resp);
                lineColors = new int[] {getResources().getColor(R.color.cardio_rr), getResources().getColor(R.color.cardio_rr2)};

                gridColor = PaintUtils.withAlpha(getResources().getColor(R.color.grid), 150);
            }

            margin = ValueUtils.dpToPx(1.0f, context);

            linePaint = new Paint();
            linePaint.setStrokeWidth( ValueUtils.dpToPx(2.0f, context) );
            linePaint.setColor(lineColors[0]);

            gridPaint = new Paint();
            gridPaint.setColor(gridColor);
            gridPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            gridPaint.setStrokeWidth( ValueUtils.dpToPx(1.0f, context) );

            textPaint = new Paint();
            textPaint.setColor(gridColor);
            textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            textPaint.setStrokeWidth( ValueUtils.dpToPx(1.0f, context) );
            textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_axes));
            Typeface fnt = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.RobotoCondensed_Light));
            textPaint.setTypeface(fnt);

            Rect bounds = new Rect();

            // The left margin fits a four-digit interval label such as "1200", plus 5 px.
            String stretch = "1200";
            textPaint.getTextBounds(stretch, 0, stretch.length(), bounds);
            leftMargin = bounds.width() + 5;

            stretch = "/min";
            textPaint.getTextBounds(stretch, 0, stretch.length(), bounds);
            rightMargin = bounds.width() + 5;

            // One text height plus 5 px keeps the top and bottom of the plot clear of the axis
            // labels.
            topMargin = textPaint.getTextSize() + 5;

            AndroidUtils.logMessage(context, logTag, "onSizeChanged w = " + w + " h = " + h);

        }
    }

}
