/*
 * Custom Android View that draws one of two charts. In display mode 1 it draws a
 * temperature-over-time area chart filled with a vertical colour gradient. In mode 2 it draws an
 * RR chart: for each SampleBuffer dataset, the item count of every value is a vertical bar on a
 * base-10 logarithmic y axis. setRRData loads the datasets, works out the value and count ranges,
 * and switches to mode 2. onSizeChanged builds the paints, text sizes and bottom margin that
 * onDraw reads, so drawing relies on a size pass having run first. The view is its own touch
 * listener: one-finger drags pan, two-finger pinches zoom, and a double tap resets the range, each
 * by changing shared fields such as endTime, visibleSpan, minValue and maxValue and then calling
 * invalidate.
 */
package de.talsalix.CustomViews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import unnamed.AndroidUtils;
import unnamed.AttrRes;
import unnamed.ColorRes;
import unnamed.PaintUtils;
import unnamed.SampleBuffer;
import unnamed.TimeUtils;

/**
 * Registers itself as its own OnTouchListener in the constructor, so pan and zoom work without any
 * outside wiring.
 */
public class CanvasStatistic extends View implements View.OnTouchListener {

    /**
     * Kept in step with endTime by the touch handlers and read by the label builders, which leave
     * dateLabel unchanged while it is null; getValues needs it to be set.
     */
    private Calendar endCalendar;
    /**
     * minValue..maxValue is the visible x range of the RR chart, and minLimit..maxLimit is the
     * full range saved by setRRData that pan and zoom clamp against; minTemp..maxTemp (350..400)
     * fixes the temperature y axis.
     */
    private int maxValue, minValue, maxTemp = 400, minTemp = 350, minLimit,
            maxLimit;
    /**
     * Holds the list passed to setRRData; entries are class-checked before the cast to
     * SampleBuffer in drawRRSeries and getCSVStr.
     */
    private List<?> dataSets;
    /**
     * Indexed by dataset position in drawRRSeries, so it needs one colour for each dataset.
     */
    private int[] seriesColors;

    /**
     * background is created lazily by onDraw and set to null in onSizeChanged, so it is rebuilt at
     * the new size.
     */
    private Bitmap background, bitmapCache, gridCache;

    private Paint bitmapPaint, linePaint, labelPaint, gridPaint;

    /**
     * Colour list for the temperature gradient; LinearGradient needs it to be the same length as
     * the five stops built in drawTemperatureGraph.
     */
    private int[] gradientColors;

    /**
     * The visible time window runs from endTime - visibleSpan to endTime. maxSpan caps zoom-out,
     * earliestTime and latestTime bound panning, and defaultEndTime is restored by a double tap.
     * stepMillis (10 min) is both the pan step and the sample spacing, and zoomStep is how much
     * one pinch changes visibleSpan.
     */
    private long visibleSpan = 0, maxSpan = 0, endTime = 0, defaultEndTime = 0,
            latestTime = 0, earliestTime = 0, stepMillis = 10 * 60 * 1000,
            zoomStep = 10 * 60 * 1000;
    /**
     * getValues starts this many months before endTime's month, so it can emit up to twelve
     * monthly samples.
     */
    private final int monthsToShow = 11; //how many months of year chart should display

    private int valueStep = 10;

    /**
     * Each Bundle holds the keys "ts" (millis) and "temperature" that drawTemperatureGraph reads.
     */
    private List<Bundle> dataPoints = new ArrayList<>();

    /**
     * 0 means no gesture, 1 a one-finger drag from touchStart, and 2 a two-finger pinch.
     */
    int touchMode = 0;
    /**
     * touchStart is set on ACTION_DOWN and never moved while dragging, so the drag distance is
     * always measured from the first touch.
     */
    PointF touchStart = new PointF(), zoomCenter = new PointF();
    /**
     * Pointer distance at ACTION_POINTER_DOWN; the ratio of the current distance to it picks zoom
     * in (>1) or zoom out (<1).
     */
    float zoomStartDistance = 1;
    /**
     * Set to 0 after a double tap, so a third quick tap starts a new drag instead of resetting
     * again.
     */
    private long lastTapTime = 0;

    /**
     * Selects the label format (1 to 5); value 5 also makes panning and zooming move by whole
     * calendar months.
     */
    private int timeUnitMode = 0;

    /**
     * Stays 0 until setRRData sets it; in mode 0 onDraw draws only the background, the log grid
     * and the label.
     */
    private int displayMode = 0;
    private final static int DISPLAY_MODE_TEMP = 1;
    private final static int DISPLAY_MODE_RR = 2;

    private Context context;
    private String dateLabel = null;
    /**
     * Set to the text size in onSizeChanged and added to every y that valueToY and logValueToY
     * return.
     */
    private float bottomMargin = 0;
    /**
     * In time modes these let a gesture move or zoom the window once; ACTION_UP, ACTION_POINTER_UP
     * and a double tap arm them again.
     */
    private boolean canDragHorizontal = true, canZoom = true;
    private float labelTextSize = 0;
    /**
     * maxTickCount..minTickCount bounds the log y axis of item counts; rrIndex is the value type
     * passed to SampleBuffer and stays -1 until setRRData runs.
     */
    private int maxTickCount = 1, minTickCount = Integer.MAX_VALUE,
            rrIndex = -1;

    public CanvasStatistic(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The range starts inverted, so the first real value replaces both bounds.
        maxValue = Integer.MIN_VALUE;
        minValue = Integer.MAX_VALUE;

        // In the layout editor the listener, context and colours are skipped; onDraw and
        // onSizeChanged also check isInEditMode, so they never read these fields there.
        if (!isInEditMode()) {
            this.context = context;
            this.setOnTouchListener(this);
            seriesColors = getResources().getIntArray(AttrRes.graphColors);
        }
    }

    /**
     * Maps a value linearly onto the middle 80% of the width. Example: width 1000, range 0..100,
     * value 50 gives 100 + 800 / 100 * 50 = 500. When maxValue equals minValue the float division
     * gives an infinite or NaN x.
     */
    private float valueToX(int newValue) {
        float graphwidth = getWidth() * 0.8f;
        float x0 = getWidth() * 0.1f;
        float per90 = graphwidth / (maxValue - minValue) * (newValue - minValue);
        return (x0 + per90);
    }

    /**
     * Maps a timestamp linearly onto the middle 80% of the width, with the window start at 10% and
     * endTime at 90%. Example: width 1000, visibleSpan 3,600,000, time 1,800,000 ms before endTime
     * gives 100 + 800 * 0.5 = 500.
     */
    private float timeToX(long actualTime) {

        float graphwidth = getWidth() * 0.8f;
        float x0 = getWidth() * 0.1f;

        float per90 = graphwidth / visibleSpan * (actualTime - (endTime - visibleSpan));

        return (x0 + per90);

    }

    /**
     * Renders a white rounded rectangle filling the view into a bitmap of the current size, with a
     * corner radius of 10% of the height; onDraw reuses it until onSizeChanged clears it.
     */
    private void createBackground() {

        // background
        background = Bitmap.createBitmap(getWidth(), getHeight(),
                Bitmap.Config.ARGB_8888);

        Canvas bufCanvas;

        bufCanvas = new Canvas(background); // create canvas with background-bitmap
        Paint paintBG = new Paint();
        paintBG.setStrokeWidth(1);
        paintBG.setColor(Color.WHITE);

        // draw rounded Rect to background bitmap
        RectF rectf = new RectF(0, 0, getWidth(), getHeight());
        bufCanvas.drawRoundRect(rectf, getHeight() * 0.1f, getHeight() * 0.1f, paintBG);
    }

    /**
     * Draws a grid line and label at each power of ten from 1 up to the largest one not above
     * maxTickCount; for example maxTickCount 1000 gives lines at 1, 10, 100 and 1000.
     */
    private void drawYAxisLabels(Canvas actualCanvas) {
        gridPaint.setTextAlign(Paint.Align.LEFT);
        int maxstep = maxTickCount > 0 ? (int) Math.log10(maxTickCount) : 0, step;

        float y;
        for (int i = 0; i <= maxstep; i++) {

            step = (int) Math.pow(10, i);
            y = logValueToY(step);
            actualCanvas.drawLine(10, y, getWidth() - 10, y, gridPaint);
            actualCanvas.drawText(String.valueOf(step), 10, y, gridPaint);
        }
    }

    /**
     * Places temperatures linearly in the middle 80% of the area above bottomMargin, with higher
     * values getting smaller y; the multiply by 100 and then by 0.01 cancel out. Example: height
     * 500, bottomMargin 50, temperature 375 gives fraction 0.5, so 450 - 45 - 360 * 0.5 + 50 =
     * 275.
     */
    private float valueToY(int temperature) {
        float graphHeight = getHeight() - bottomMargin;
        float graphValueRange = maxTemp - minTemp;

        float per90y0 = graphHeight * 0.1f;
        float per90y = graphHeight * 0.80f;

        float per90actual = (temperature - minTemp) / graphValueRange * 100;
        per90actual *= 0.01f;

        return (graphHeight - per90y0 - per90y * per90actual)
                + bottomMargin;

    }

    /**
     * Builds "startDate startTime - endTime" and inserts the end date only when the start and end
     * day-of-year differ.
     */
    private void updateRangeLabelWithYear() {
        if (endCalendar != null) {
            Calendar cal;
            String timeStart, timeEnd;
            timeStart = TimeUtils.formatHourMinute(endTime - visibleSpan);
            timeEnd = TimeUtils.formatHourMinute(endTime);
            cal = Calendar.getInstance();
            cal.setTimeInMillis(endTime - visibleSpan);
            dateLabel = TimeUtils.formatDate(cal) + " " + timeStart;
            dateLabel += " - " + (cal.get(Calendar.DAY_OF_YEAR) != endCalendar.get(Calendar.DAY_OF_YEAR) ? (TimeUtils.formatDate(endCalendar) + " " + timeEnd) : timeEnd);
        }

    }

    /**
     * Draws vertical grid lines about one tenth of the range apart, with a step of at least 1.
     * Example: range 600..1000 gives a step of 40 and eleven lines. Each line runs from half the
     * top tick's y down to the midpoint between the bottom tick and the view's bottom edge.
     */
    private void drawXAxisLabels(Canvas actualCanvas) {
        gridPaint.setTextAlign(Paint.Align.CENTER);
        float offset = getHeight() - (getHeight() - logValueToY(minTickCount)) * 0.5f;
        float offsetTop = logValueToY(maxTickCount) * 0.5f;

        // Label baselines sit half a text height below the line ends, so the text is centred on
        // the lower end.
        float offset0y = offset + gridPaint.getTextSize() * 0.5f;
        int labelStep = (maxValue - minValue) / 10;
        labelStep = labelStep < 1 ? 1 : labelStep;

        float x;
        for (int i = minValue; i <= maxValue; i += labelStep) {
            x = valueToX(i);

            actualCanvas.drawLine(x, offsetTop, x, offset, gridPaint);
            actualCanvas.drawText(String.valueOf(i), x, offset0y, gridPaint);
        }
    }

    /**
     * Same 80% band as valueToY, but on log10 of counts between minTickCount and maxTickCount.
     * Example: minTickCount 1, maxTickCount 1000, count 10 gives fraction 1/3 of the band. Counts
     * below 1 give log10 of 0 or NaN, and setRRData keeps minTickCount at 1 or more.
     */
    private float logValueToY(int count) {
        float graphHeight = getHeight() - bottomMargin;
        float graphValueRange = (float)(Math.log10(maxTickCount) - Math.log10(minTickCount));

        float per90y0 = graphHeight * 0.1f;
        float per90y = graphHeight * 0.80f;

        float per90actual = (float)(Math.log10(count) - Math.log10(minTickCount)) / graphValueRange * 100;
        per90actual *= 0.01f;

        return (graphHeight - per90y0 - per90y * per90actual)
                + bottomMargin;

    }

    /**
     * Shows the end date alone, or "startDate - endDate" when the window start falls on another
     * day-of-year.
     */
    private void updateSingleDateLabel() {
        if (endCalendar != null) {
            Calendar cal;
            dateLabel = TimeUtils.formatDate(endCalendar);
            cal = Calendar.getInstance();
            //add 1ms to shift to next border, if start time is in last month !!!
            cal.setTimeInMillis(endTime - visibleSpan + 1);
            if (cal.get(Calendar.DAY_OF_YEAR) != endCalendar.get(Calendar.DAY_OF_YEAR)) {
                dateLabel = TimeUtils.formatDate(cal) + " - " + dateLabel;
            }
        }
    }

    /**
     * Gradient positions are (T - minTemp) / (maxTemp - minTemp) for T = 363, 375 and 385. With
     * 350..400 the stops come out as 0, 0.26, 0.5, 0.7 and 1, running from the minTemp baseline
     * (yN) up to the maxTemp line (y0).
     */
    private void drawTemperatureGraph(Canvas actualCanvas) {
        final float x0 = timeToX(endTime - visibleSpan), y0 = valueToY(maxTemp); // get y start and end to for LinearGradient
        final float xN = timeToX(endTime), yN = valueToY(minTemp);

        float length, length10, length77;
        float stops[];

        length = (yN - y0) / (maxTemp - minTemp);
        length10 = ((maxTemp - 375) * length);
        length77 = ((maxTemp - 385) * length);

        stops = new float[5];
        stops[0] = 0;
        stops[1] = 1f - length / (yN - y0) * 100 * ((maxTemp - 363) * 0.01f);
        stops[2] = 1f - 100 / (yN - y0) * length10 * 0.01f;
        stops[3] = 1f - 100 / (yN - y0) * length77 * 0.01f;
        stops[4] = 1;

        // Both ends share x0, so the gradient is purely vertical and every segment gets the same
        // colour at the same height.
        LinearGradient mLinearGradient = new LinearGradient(x0, yN, x0, y0,
                gradientColors, stops, Shader.TileMode.MIRROR); // take all colors
        // to gradient

        linePaint.setShader(mLinearGradient);

        // Each pair of neighbouring samples is filled as its own quadrilateral down to the minTemp
        // baseline and then reset, so the areas form a stepwise filled plot.
        if (dataPoints.size() > 1) {
            float lastpx = -1;
            float lastpy = -1;
            float px;
            float py;

            Path plot = new Path();
            long actualTime;

            int actualTemp;
            Bundle temp;
            List<PointF> points = new ArrayList<PointF>();

            for (int i = 0; i < dataPoints.size(); i++) {
                temp = dataPoints.get(i);
                actualTime = temp.getLong("ts");
                actualTemp = temp.getInt("temperature");

                px = timeToX(actualTime);
                py = valueToY(actualTemp);
                points.add(new PointF(px, py));

                // On the first sample there is no previous point yet, so it only becomes the left
                // edge of the next segment.
                if (lastpx != -1 && lastpy != -1) {
                   plot.moveTo(lastpx, yN);
                   plot.lineTo(lastpx, lastpy);

                   plot.lineTo(px, py);
                   plot.lineTo(px, yN);

                   plot.close();
                   actualCanvas.drawPath(plot, linePaint);
                   plot.reset();

                }

                lastpx = px;
                lastpy = py;

            }
        } else {

            // A single sample is shown as a vertical line to the baseline; onDraw only calls here
            // when dataPoints is not empty, so get(0) exists.
            long actualTime;
            int actualTemp;
            Bundle temp;
            float px, py;

            temp = dataPoints.get(0);
            actualTime = temp.getLong("ts");
            actualTemp = temp.getInt("temperature");

            px = timeToX(actualTime);
            py = valueToY(actualTemp);

            actualCanvas.drawLine(px, py, px, valueToY(minTemp), linePaint);
        }

    }

    /**
     * Always shows both dates as "startDate - endDate", even when they fall on the same day.
     */
    private void updateRangeLabelFromStart() {
        if (endCalendar != null) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(endTime - visibleSpan);
            dateLabel = TimeUtils.formatDate(cal) + " - " + TimeUtils.formatDate(endCalendar);
        }

    }

    /**
     * One colour per dataset, so seriesColors needs at least dataSets.size() entries. Only objects
     * whose class is exactly SampleBuffer are drawn, and values outside minValue..maxValue are
     * skipped. Bar height is getItemCount on the log axis.
     */
    private void drawRRSeries(Canvas actualCanvas) {
        float xCenter, topY, bottomY;
        if (!dataSets.isEmpty()) {
            int cnt, actual;
            // The baseline for every bar is the y of minTickCount, the bottom of the log axis.
            bottomY = logValueToY(minTickCount);
            for (int i = 0; i < dataSets.size(); i++) {
                linePaint.setColor(seriesColors[i]);
                if (dataSets.get(i).getClass() == SampleBuffer.class) {
                    SampleBuffer dataset = (SampleBuffer) dataSets.get(i);
                    for (int j = 0; j < dataset.getCount(); j++) {
                        actual = dataset.getValueOfType(j, rrIndex);
                        if (actual >= minValue && actual <= maxValue) {
                            // Item counts of 1 or less become points on the baseline instead of
                            // bars.
                            cnt = dataset.getItemCount(j);
                            xCenter = valueToX(actual);
                            topY = logValueToY(cnt);
                            if (cnt > 1) {
                                actualCanvas.drawLine(xCenter, topY, xCenter, bottomY, linePaint);
                            } else { // a single item is drawn as a point
                                actualCanvas.drawPoint(xCenter, bottomY, linePaint);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the same "startDate - endDate" shape as mode 3, but gets the start calendar from
     * TimeUtils.calendarFromMillis.
     */
    private void updateMonthRangeLabel() {
        if (endCalendar != null) {
            dateLabel = TimeUtils.formatDate(TimeUtils.calendarFromMillis(endTime - visibleSpan)) + " - " + TimeUtils.formatDate(endCalendar);
        }

    }

    /**
     * Uses the default locale's short month names, giving "<month> <year> - <month> <year>".
     */
    private void updateMonthNameRangeLabel() {
        if (endCalendar != null) {
            Locale locale = Locale.getDefault();
            Calendar cal;
            String monthStart, monthEnd;
            cal = TimeUtils.calendarFromMillis(endTime - visibleSpan);
            monthStart = cal.getDisplayName(Calendar.MONTH, Calendar.SHORT, locale) + " " + cal.get(Calendar.YEAR);
            monthEnd = endCalendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, locale) + " " + endCalendar.get(Calendar.YEAR);
            dateLabel = monthStart + " - " + monthEnd;
        }
    }

    // timeUnitMode selects the format of the date label
    private void updateLabelForMode() {
        // Values outside 1 to 5 leave dateLabel unchanged.
        switch (timeUnitMode) {
            case 1:
                updateRangeLabelWithYear();
                break;
            case 2:
                updateSingleDateLabel();
                break;
            case 3:
                updateRangeLabelFromStart();
                break;
            case 4:
                updateMonthRangeLabel();
                break;
            case 5:
                updateMonthNameRangeLabel();
                break;
            default:
                break;
        }
    }

    /**
     * Replaces dataPoints with one Bundle per integer temperature from 355 to 400 (46 entries),
     * each with a random "count", and raises maxTickCount when a count exceeds it.
     */
    private void getLogarithmicValues() {
        int actualValue;
        int actualTemp;
        int startVal = 355;
        int endVal = 400;
        Bundle bundle;
        if (!dataPoints.isEmpty()) {
            dataPoints.clear();
        }
        Random rand = new Random();
        for (int i = startVal; i <= endVal; i++) {
            actualTemp = i;
            bundle = new Bundle();
            actualValue = rand.nextInt(1);
            bundle.putInt("count", actualValue);
            bundle.putInt("temperature", actualTemp);
            dataPoints.add(bundle);
            if (actualValue > maxTickCount) {
                maxTickCount = actualValue;
            }
        }
    }

    /**
     * Fills dataPoints with a random walk: it starts at 360 to 399 and adds -4 to +4 per sample.
     * No sample is later than endCalendar's time; once a timestamp passes it, the loop is pushed
     * past its bound and ends.
     */
    private void getValues() {

        long actualTs = 0, endTimeForCalendar;
        int actualTemp;
        Bundle bundle;

        if (!dataPoints.isEmpty()) {
            dataPoints.clear();
        }

        Random rand = new Random();
        actualTemp = rand.nextInt(40) + 360;

        // endCalendar must be set before this runs.
        endTimeForCalendar = endCalendar.getTimeInMillis();

        // Samples fall on the first instant of each month, from monthsToShow months before
        // endTime's month up to the month of endTime.
        if (timeUnitMode == 5) { // mode 5 steps by whole months
            Calendar cal = TimeUtils.calendarFromMillis(endTime);
            cal.add(Calendar.MONTH, -monthsToShow);
            //add first month 
            actualTs = TimeUtils.startOfMonthMillis(cal); // beginning of month
            long lastMonthEnd = TimeUtils.endOfMonthMillis(endTime) + 1; //beginning of next Month of endselection 
            while (actualTs <= lastMonthEnd) {
                if (actualTs <= endTimeForCalendar) {
                    bundle = new Bundle();
                    bundle.putLong("ts", actualTs);
                    bundle.putInt("temperature", actualTemp);
                    actualTemp += rand.nextInt(9) - 4;
                    dataPoints.add(bundle);
                    cal.add(Calendar.MONTH, +1);
                    actualTs = TimeUtils.startOfMonthMillis(cal);
                } else {
                    // Jumps one past the loop bound (end of month + 1), which ends the loop.
                    actualTs = TimeUtils.endOfMonthMillis(endTime) + 2; // overshoot to leave the loop
                }
            }
        } else {
            // Samples run every stepMillis from the window start through endTime. Example: a
            // one-hour window with 10-minute steps gives seven samples if endCalendar is not
            // earlier.
            actualTs = (endTime - visibleSpan);

            while (actualTs <= endTime) {
                if (actualTs <= endTimeForCalendar) {
                    bundle = new Bundle();
                    bundle.putLong("ts", actualTs);
                    bundle.putInt("temperature", actualTemp);
                    actualTemp += rand.nextInt(9) - 4;
                    dataPoints.add(bundle);
                    actualTs += stepMillis;
                } else {
                    // One step past endTime ends the loop.
                    actualTs = endTime + stepMillis; //endTime + 10 minutes = > stop
                }
            }
        }
    }

    /**
     * returns data resp. DataSets as CSV String
     *
     * @return csv string
     */
    public String[] getCSVStr() {
        // Builds one entry per dataset at the same index. An entry stays null for other classes,
        // for rrIndex other than 1 or 3, and for empty datasets. Returns null when there are no
        // datasets. Each row is getItemCount, then the value.
        String[] csv = null;
        String out = null;
        // The array has the same length as dataSets, so entry i always matches dataset i.
        if (dataSets != null && !dataSets.isEmpty()) {
            csv = new String[dataSets.size()];
            Object obj;
            for (int i = 0; i < dataSets.size(); i++) {
                obj = dataSets.get(i);
                if (obj.getClass() == SampleBuffer.class) {
                    switch (rrIndex) {
                        // rrIndex is the same for every dataset, so the header chosen here is the
                        // same on each pass.
                        case 1: { // RR intervals
                            out = "Anzahl,RR-I.";
                            break;
                        }
                        case 3: { // SDNN
                            out = null;
                            break;
                        }
                        default: {
                            // Inside the switch, continue skips to the next dataset and leaves its
                            // entry null.
                            continue;
                        }
                    }
                    // Case 3 clears out, so this line gives it the "Anzahl,SDNN" header.
                    if (out == null) {
                        out = "Anzahl,SDNN";
                    }
                    SampleBuffer dataset = (SampleBuffer) obj;
                    if (dataset.getCount() > 0) {
                        StringBuffer buffer = new StringBuffer();
                        buffer.append(out);
                        int actual;
                        for (int j = 0; j < dataset.getCount(); j++) {
                            actual = dataset.getValueOfType(j, rrIndex);
                            // Each row is the item count, a comma and the value, for example
                            // "3,812" when three items hold value 812.
                            buffer.append("\n" + dataset.getItemCount(j) + "," + actual);
                        }
                        csv[i] = buffer.toString();
                    }
                }
            }
        }

        return csv;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Layers are drawn in order: background, grid, chart and finally the date label on top.
        if (!isInEditMode()) {
            if (background == null) {
                createBackground();
            }

            canvas.drawBitmap(background, 0, 0, bitmapPaint);
            // Every mode except temperature draws the log y grid, including mode 0 before any data
            // arrives.
            if (displayMode != DISPLAY_MODE_TEMP) {
                drawYAxisLabels(canvas);
            }

            // Only the RR mode gets the vertical value grid.
            if (displayMode != DISPLAY_MODE_TEMP) {
                if (displayMode == DISPLAY_MODE_RR) {
                    drawXAxisLabels(canvas);
                }
            }

            if (displayMode == DISPLAY_MODE_TEMP) {
                if (!dataPoints.isEmpty()) {
                    drawTemperatureGraph(canvas);
                }
            } else if (displayMode == DISPLAY_MODE_RR) {
                drawRRSeries(canvas);
            }

            if (dateLabel != null) {
                float timex = getWidth() * 0.5f;
                // The label sits halfway between the view top and the maxTemp line, and this
                // position is used in every mode.
                float timey = valueToY(maxTemp) * 0.5f + labelPaint.getTextSize() * 0.5f;

                canvas.drawText(dateLabel, timex, timey, labelPaint);
            }
        }

        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // All paints and sizes are rebuilt from the new size; the background bitmap is set to null
        // so onDraw recreates it at these dimensions.
        if (!isInEditMode()) {

            bitmapPaint = new Paint();
            // drop cached bitmaps

            background = null;
            bitmapCache = null;
            gridCache = null;

            linePaint = new Paint();
            linePaint.setColor(Color.BLACK);
            linePaint.setStrokeWidth(2);

            labelPaint = new Paint();
            labelPaint.setColor(Color.BLACK);
            labelPaint.setTextAlign(Paint.Align.CENTER);

            // Text scales with the shorter side. Example: 1080 by 600 gives 36 and 30; in portrait
            // the width is used instead.
            float textSize = h * 0.06f;
            labelTextSize = h * 0.05f;

            if (w < h) { // portraitmode
                textSize = w * 0.06f;
                labelTextSize = w * 0.05f;
            }

            // PaintUtils.fitTextSize sets the label size using the sample "00:00" and the target
            // size.
            labelPaint.setTextSize(PaintUtils.fitTextSize(labelPaint, "00:00", textSize));

            gridPaint = new Paint();
            // getColor(int, Theme) only exists from API 23 (M); older devices use the
            // single-argument form.
            if (AndroidUtils.isSdkAtLeast(Build.VERSION_CODES.M)) {
                gridPaint.setColor(context.getResources().getColor(ColorRes.grey_grid_graph, null));
            } else {
                gridPaint.setColor(context.getResources().getColor(ColorRes.grey_grid_graph));
            }

            gridPaint.setTextAlign(Paint.Align.CENTER);
            gridPaint.setTextSize(PaintUtils.fitTextSize(gridPaint, String.valueOf(maxValue), labelTextSize));

            // Reserves one text height at the bottom; both y mappers add it.
            bottomMargin = textSize;

            AndroidUtils.logDebug("onSizeChanged: w = " + w + " h = " + h);
        }

        super.onSizeChanged(w, h, oldw, oldh);

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Masking removes the pointer index bits, so ACTION_POINTER_DOWN and ACTION_POINTER_UP
        // match their cases.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                long clickTime = System.currentTimeMillis();
                // A second ACTION_DOWN within the system double-tap timeout resets the view
                // instead of starting a drag.
                if (clickTime - lastTapTime <= ViewConfiguration.getDoubleTapTimeout()) {
                    if (displayMode == DISPLAY_MODE_TEMP) {
                        // Time mode goes back to the widest window ending at defaultEndTime; RR
                        // mode restores the full range from setRRData.
                        visibleSpan = maxSpan;
                        endTime = defaultEndTime;
                        endCalendar.setTimeInMillis(this.endTime);
                        updateLabelForMode();
                    } else if (displayMode == DISPLAY_MODE_RR) {
                        minValue = minLimit;
                        maxValue = maxLimit;
                    }
                    bitmapCache = null;
                    invalidate();
                    lastTapTime = 0;
                    canDragHorizontal = true;
                    canZoom = true;
                } else {
                    // Records the anchor for drag distance and arms drag mode.
                    touchStart.set(event.getX(), event.getY());
                    touchMode = 1;
                    lastTapTime = clickTime;
                }

                break;
            }

            // Lifting any finger ends the gesture and lets the next one pan or zoom again.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                touchMode = 0;
                canDragHorizontal = true;
                canZoom = true;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // The two fingers' distance is the reference that later ACTION_MOVE distances are
                // divided by.
                zoomStartDistance = AndroidUtils.getPointerDistance(event);
                // A pinch starts only when the two pointers are more than 10 px apart. This keeps
                // the ratio distance / zoomStartDistance away from a tiny divisor.
                if (zoomStartDistance > 10f) {
                    AndroidUtils.setMidpoint(zoomCenter, event);
                    touchMode = 2;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (touchMode == 1) {
                    float xDiff = event.getX() - touchStart.x;
                    float absXDiff = Math.abs(xDiff);
                    // Moves under 20 px are ignored as jitter.
                    if (absXDiff >= 20f) {
                        if (displayMode == DISPLAY_MODE_RR) {
                            // RR mode shifts by a twentieth of the visible range, at least 1, on
                            // every move event past the threshold. Example: 600..1000 shifts by
                            // 20. Dragging left moves toward higher values and stops before
                            // passing maxLimit.
                            int shift = (maxValue - minValue) / 20;
                            shift = shift < 1 ? 1 : shift;
                            if (xDiff < 0) { // move intervall right
                                if (!(maxValue + shift > maxLimit)) {
                                    maxValue += shift;
                                    minValue += shift;
                                    invalidate();
                                }
                            } else if (xDiff > 0) { // move intervall left
                                if (!(minValue - shift < minLimit)) {
                                    maxValue -= shift;
                                    minValue -= shift;
                                    invalidate();
                                }
                            }
                        } else {
                            // Time modes move the window only once per gesture; canDragHorizontal
                            // stays false until the finger lifts.
                            if (canDragHorizontal) {
                                canDragHorizontal = false;
                                if (xDiff > 0) {// drag to right show older data
                                    AndroidUtils.logDebug("before drag: beginn = " + TimeUtils.formatDateTime(endTime - visibleSpan) + " end = " + TimeUtils.formatDateTime(endTime) + " zoomStep = " + zoomStep);
                                    AndroidUtils.logDebug("drag to right");
                                    if (timeUnitMode != 5) { // mode 5 steps by whole months
                                        // Moves the window back one stepMillis with its width
                                        // kept, and refuses when the new start would be earlier
                                        // than earliestTime.
                                        if (!(endTime - visibleSpan - stepMillis < earliestTime)) { // one step left from
                                            // earliest day !
                                            endTime -= stepMillis;
                                            endCalendar.setTimeInMillis(this.endTime);
                                            updateLabelForMode();
                                            bitmapCache = null;
                                            invalidate();
                                        }
                                    } else {
                                        // Month mode moves both ends back one month: the end to
                                        // the end of the previous month and the start to the start
                                        // of its previous month. visibleSpan is recomputed from
                                        // these because month lengths differ.
                                        Calendar cal;
                                        long newEndTime, newStartTime;
                                        cal = TimeUtils.calendarFromMillis(endTime);
                                        cal.add(Calendar.MONTH, -1);    //one Month left from previous endtime
                                        newEndTime = TimeUtils.endOfMonthMillis(cal);
                                        cal = TimeUtils.calendarFromMillis(endTime - visibleSpan);
                                        cal.add(Calendar.MONTH, -1);    //one Month left from previous starttime
                                        newStartTime = TimeUtils.startOfMonthMillis(cal);    //now we can change time 
                                        if (newStartTime >= earliestTime) {
                                            endTime = newEndTime;
                                            visibleSpan = newEndTime - newStartTime;
                                            endCalendar.setTimeInMillis(endTime);

                                            // zoomStep becomes the length of the new first month,
                                            // which the next month-mode zoom-in removes.
                                            zoomStep = TimeUtils.endOfMonthMillis(cal) - newStartTime;
                                            updateLabelForMode();
                                            bitmapCache = null;
                                            invalidate();
                                        }
                                    }
                                    AndroidUtils.logDebug("after drag: beginn = " + TimeUtils.formatDateTime(endTime - visibleSpan) + " end = " + TimeUtils.formatDateTime(endTime) + " zoomStep = " + zoomStep);
                                } else { // drag to left
                                    AndroidUtils.logDebug("before drag: beginn = " + TimeUtils.formatDateTime(endTime - visibleSpan) + " end = " + TimeUtils.formatDateTime(endTime) + " zoomStep = " + zoomStep);
                                    AndroidUtils.logDebug("drag to left");
                                    if (timeUnitMode != 5) { // mode 5 steps by whole months
                                        // Moves forward one stepMillis, but not beyond latestTime.
                                        if (!(endTime + stepMillis > latestTime)) { // one step right from
                                            // current day !
                                            endTime += stepMillis;
                                            endCalendar.setTimeInMillis(this.endTime);
                                            updateLabelForMode();
                                            bitmapCache = null;
                                            invalidate();
                                        }
                                    } else {
                                        // Month mode moves the end to the end of the next month.
                                        // The span drops the old first month's length and adds the
                                        // new last month's length, so the window keeps its month
                                        // count.
                                        Calendar cal, cal2;
                                        long newEndTime, newStartTime;
                                        cal = TimeUtils.calendarFromMillis(endTime);
                                        cal.add(Calendar.MONTH, +1);    //one Month right from previous endtime
                                        newEndTime = TimeUtils.endOfMonthMillis(cal);
                                        if (newEndTime <= latestTime) {
                                            cal2 = TimeUtils.calendarFromMillis(endTime - visibleSpan);    //we need this to calculate zoomStep Millis
                                            long oldDuration, newDuration;
                                            oldDuration = TimeUtils.endOfMonthMillis(cal2) - TimeUtils.startOfMonthMillis(cal2); //length of one old Month

                                            newDuration = newEndTime - TimeUtils.startOfMonthMillis(cal);   //length of one new Month
                                            visibleSpan = visibleSpan - oldDuration + newDuration;
                                            cal = TimeUtils.calendarFromMillis(newEndTime - visibleSpan);
                                            newStartTime = TimeUtils.startOfMonthMillis(cal);
                                            endTime = newEndTime;
                                            endCalendar.setTimeInMillis(endTime);

                                            zoomStep = TimeUtils.endOfMonthMillis(cal) - newStartTime;
                                            updateLabelForMode();
                                            bitmapCache = null;
                                            invalidate();
                                        }
                                    }
                                    AndroidUtils.logDebug("after drag: beginn = " + TimeUtils.formatDateTime(endTime - visibleSpan) + " end = " + TimeUtils.formatDateTime(endTime) + " zoomStep = " + zoomStep);

                                }
                            }
                        }

                    }
                } else if (touchMode == 2) {
                    // zoom (+)/detail(-)
                    float distance = AndroidUtils.getPointerDistance(event);
                    // Pinches with the fingers 10 px or closer are ignored.
                    if (distance > 10f) {
                        if (displayMode == DISPLAY_MODE_RR) {

                            // Example for RR zoom in: 600..1000 gives shift 20 and midpoint 800,
                            // so the range becomes 620..980; neither end is moved past the
                            // midpoint.
                            int shift = (maxValue - minValue) / 20;
                            shift = shift < 1 ? 1 : shift;

                            if (distance / zoomStartDistance > 1) { // greater 1 -> zoom in
                                int mp = (maxValue + minValue) / 2;
                                AndroidUtils.logDebug("stop: " + mp);
                                if (maxValue - shift > mp) {
                                    maxValue -= shift;
                                    bitmapCache = null;
                                }
                                if (minValue + shift < mp) {
                                    minValue += shift;
                                    bitmapCache = null;
                                }
                            } else { //mode zoom out
                                // Zoom out widens each end by shift, and an end that would cross
                                // its limit is set to that limit instead.
                                if (!(maxValue + shift > maxLimit)) {
                                    maxValue += shift;
                                    bitmapCache = null;
                                } else if (!(maxValue == maxLimit)) {
                                    bitmapCache = null;
                                    maxValue = maxLimit;
                                }

                                if (!(minValue - shift < minLimit)) {
                                    minValue -= shift;
                                    bitmapCache = null;
                                } else if (!(minValue == minLimit)) {
                                    bitmapCache = null;
                                    minValue = minLimit;
                                }
                            }
                            if (bitmapCache == null) {
                                invalidate();
                            }

                        } else {
                            // In time modes one pinch changes the span by one step until the
                            // fingers lift.
                            if (canZoom) {
                                canZoom = false;
                                AndroidUtils.logDebug("before zoom: beginn = " + TimeUtils.formatDateTime(endTime - visibleSpan) + " end = " + TimeUtils.formatDateTime(endTime) + " zoomStep = " + zoomStep);
                                if (distance / zoomStartDistance < 1) { // smaller 1 -> zoom out -> increase timetoshow
                                    AndroidUtils.logDebug("zoom out -> increase timetoshow");
                                    if (timeUnitMode == 5) { // mode 5 steps by whole months
                                        Calendar cal;
                                        long zoomstep; 
                                        // Month mode widens the window by the length of the month
                                        // before its current start, but not beyond maxSpan.
                                        cal = TimeUtils.calendarFromMillis(endTime - visibleSpan); //startTime
                                        cal.add(Calendar.MONTH, -1);
                                        zoomstep = TimeUtils.endOfMonthMillis(cal) - TimeUtils.startOfMonthMillis(cal); //one more month extended timewindow
                                        if (!(visibleSpan + zoomstep > maxSpan)) {
                                            visibleSpan += zoomstep;
                                            zoomStep = zoomstep;
                                        }
                                    } else {
                                        // Adds zoomStep unless the span would exceed maxSpan.
                                        if (!(visibleSpan + zoomStep > maxSpan)) {
                                            visibleSpan += zoomStep;
                                        }
                                    }
                                } else { // mode zoom in -> decrease timetoshow
                                    AndroidUtils.logDebug("zoom in -> decrease timetoshow");
                                    if (timeUnitMode == 5) { // mode 5 steps by whole months
                                        long zoomstep;
                                        // Month mode refuses to shrink below the length of
                                        // endTime's month; afterwards zoomStep is set to the
                                        // length of the new first month.
                                        if (!(visibleSpan - zoomStep < TimeUtils.endOfMonthMillis(endTime) - TimeUtils.startOfMonthMillis(endTime))) {
                                            visibleSpan -= zoomStep + 1;           //because of the calendar-functions: remove 1ms to point on right border of next Month!
                                            Calendar cal;
                                            cal = TimeUtils.calendarFromMillis(endTime - visibleSpan); //startTime
                                            zoomstep = TimeUtils.endOfMonthMillis(cal) - TimeUtils.startOfMonthMillis(cal); //one month decrease timewindow
                                            zoomStep = zoomstep;

                                        }
                                    } else {
                                        // The span never drops below one stepMillis.
                                        if (!(visibleSpan - zoomStep < stepMillis)) {
                                            visibleSpan -= zoomStep;
                                        }
                                    }
                                }
                                AndroidUtils.logDebug("after zoom: beginn = " + TimeUtils.formatDateTime(endTime - visibleSpan) + " end = " + TimeUtils.formatDateTime(endTime) + " zoomStep = " + zoomStep);
                                // The label is rebuilt after every pinch, even when the span
                                // stayed the same.
                                updateLabelForMode();
                                bitmapCache = null;
                                invalidate();

                            }
                        }
                    }

                }
                break;
        }

        // Returning true consumes each event, so the view keeps getting the rest of the gesture.
        return (true);
    }

    public void setRRData(List<SampleBuffer> datasets, int type) {
        int max, min, testmax, testmin;
        // The type selects which value of each SampleBuffer entry the chart and CSV use.
        rrIndex = type;
        displayMode = DISPLAY_MODE_RR;
        maxValue = Integer.MIN_VALUE;
        minValue = Integer.MAX_VALUE;
        maxTickCount = 1;
        minTickCount = Integer.MAX_VALUE;
        dataSets = datasets;
        // Collects the raw count range for the log y axis and the value range for the x axis over
        // all datasets. With an empty list the value range stays inverted.
        for (int i = 0; i < datasets.size(); i++) {
            testmax = datasets.get(i).getMaxRaw(type);
            testmin = datasets.get(i).getMinRaw(type);
            max = datasets.get(i).getMax(type);
            min = datasets.get(i).getMin(type);
            if (maxTickCount < testmax) {
                maxTickCount = testmax;
            }
            if (minTickCount > testmin) {
                minTickCount = testmin;
            }

            if (maxValue < max) {
                maxValue = max;
            }
            if (minValue > min) {
                minValue = min;
            }
        }
        // log10 needs a positive count, so the axis bottom is at least 1.
        if (minTickCount < 1) {
            minTickCount = 1;
        }
        // Rounds maxTickCount up to the smallest power of ten above it: 1 to 9 give 10, 20 or 50
        // give 100, and 100 gives 1000. This keeps the top grid line above every bar.
        int round10maxY = (int) Math.round(Math.log10(maxTickCount));
        maxTickCount = (int) Math.pow(10, (int)Math.log10(maxTickCount) == round10maxY ? (round10maxY+1) : round10maxY);
        // Saves the full value range for pan and zoom clamping and for the double-tap reset.
        minLimit = minValue;
        maxLimit = maxValue;
        gridCache = null;
        bitmapCache = null;
        invalidate();
    }
}
