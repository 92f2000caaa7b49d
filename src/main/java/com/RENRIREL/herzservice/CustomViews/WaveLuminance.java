/*
 * Draws a scrolling waveform from timestamped chunks of values over a ten-line grid. addSample
 * stores each chunk in a fixed ring of WaveSample objects. start launches a thread that requests a
 * redraw every 100 ms while running, and onDraw then draws the grid and calls drawWave, which
 * places each point by its age against the current clock. addSample and drawWave synchronize on
 * the view, so a write never interleaves with a walk. onSizeChanged creates the paints, so it must
 * run before a running view draws.
 */
package com.RENRIREL.herzservice.CustomViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.RENRIREL.herzservice.R;

import unnamed.AndroidUtils;
import unnamed.ValueUtils;

public class WaveLuminance extends View {
    //region resources
    private Paint wavePaint;
    private Paint gridPaint;
    private float viewHeight;
    //endregion
    Context context;

    //region drawloop
    volatile boolean running = false;
    /**
     * When false the loop keeps running but stops posting redraws.
     */
    boolean invalidating = true;
    private WaveSample[] samples;
    private final long defaultWindowMs = 3000;
    private long windowMs = defaultWindowMs; // window represents the time (ms) during which a part of the wave can be in view
    private float pixelsPerMs;
    /**
     * Ring size; addSample wraps writeIndex to 0 on reaching it.
     */
    private final int capacity = 30000;
    private int writeIndex = 0;
    float amplitudeScale = 0;
    /**
     * Set in onDraw so that a point lookbehindMs older than the window lands at x = 0.
     */
    float pixelOffset = 0;
    private int lookbehindMs = 1500;
    //endregion

    public WaveLuminance(Context context) {
        super(context);
        this.initView(context);
    }

    public WaveLuminance(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initView(context);
    }

    public WaveLuminance(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initView(context);
    }

    private void initView(Context context) {
        if (!this.isInEditMode()) {
            AndroidUtils.logDebug(context, "init CanvasWave");
            this.context = context;

            this.writeIndex = 0;
            this.samples = new WaveSample[capacity];
        }
    }

    /**
     * Walks chunks from the newest back and, inside each, points from the last down to index 1,
     * moving back in time by each point's duration; the previous point carries across chunks, so
     * consecutive chunks are joined by a line.
     */
    private synchronized void drawWave(Canvas canvas) {
        long now = System.currentTimeMillis();
        float previousX = -1;
        float previousY = -1;
        float x;
        float y;

        if (samples != null) {
            long currentTime = this.windowMs;
            int i = writeIndex - 1;
            // walk back from the newest sample until it leaves the visible window
            while (currentTime > 0 - lookbehindMs && i >= 0) {
                WaveSample currentSample = samples[i];

                // Values are shifted in place by the first value, so the stored arrays change;
                // after the first pass values[0] is 0, so later redraws subtract 0.
                int baseline = currentSample.values[0];
                int min = Integer.MAX_VALUE;
                int max = 0;

                for (int k = 0; k < currentSample.values.length; k++) {
                    currentSample.values[k] = currentSample.values[k] - baseline;

                    min = Math.min(min, currentSample.values[k]);
                    max = Math.max(max, currentSample.values[k]);
                }

                amplitudeScale = 1.0f / ((max - min) * 0.01f);

                long startTime = currentSample.timestamp;

                for (int j = currentSample.values.length - 1; j > 0; j--) {
                // Time of this point within the window, windowMs minus its age; e.g. window 3000
                // and width 1500 give 0.5 px/ms and offset 750, so age 1500 ms lands at x = 1500,
                // the right edge, and age 4500 ms at x = 0.
                currentTime = this.windowMs - (now - startTime);

                // Maps the chunk's minimum to 20% of the height and its maximum to 80%, so larger
                // values sit lower; Math.max(1, ...) keeps a flat chunk from dividing by zero.
                y = (this.viewHeight * 0.2f + (this.viewHeight * 0.6f * ((currentSample.values[j] - min) / ((float) Math.max(1, max - min)))));
                x = (pixelsPerMs * currentTime) + pixelOffset;

                // The -1 pair means nothing has been drawn yet, so only the very first point is a
                // dot.
                if (previousX == -1 && previousY == -1) {
                    canvas.drawPoint(x, y, wavePaint);
                } else {
                    canvas.drawLine(previousX, previousY, x, y, wavePaint);
                }

                // durations[j] is taken as the gap between point j-1 and point j.
                startTime -= currentSample.durations[j];

                previousX = x;
                previousY = y;
                }

                i--;
            }
        }
    }

    /**
     * Each call starts another thread, and every one runs until stop clears running.
     */
    private void startDrawing(){
        AndroidUtils.logDebug(context, "start drawing CanvasWave");

        new Thread(new Runnable() {
            @Override
            public void run() {
                while(running){
                    if(invalidating){
                        postInvalidate();
                    }

                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                AndroidUtils.logDebug(context, "stopped drawing CanvasWave");
            }
        }).start();
    }

    public void start() {
        running = true;
        startDrawing();
    }

    /**
     * Stores the arrays by reference, and drawWave rewrites values in place, so the caller's array
     * changes too.
     */
    public synchronized void addSample(int[] signal, int[] durations, long timestamp){
        // Overwrites the oldest slot once the ring is full.
        if(writeIndex >= samples.length){
            writeIndex = 0;
        }

        samples[writeIndex] = new WaveSample(this, signal, durations, timestamp);

        writeIndex++;
    }

    public void stop() {
        running = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!this.isInEditMode() && running) {
            pixelsPerMs = (float) getWidth() / (float) windowMs;
            pixelOffset = lookbehindMs * pixelsPerMs;

            // Ten lines, from the bottom edge upward in steps of 10% of the height; the top line
            // sits at 10%.
            float step = getHeight() * 0.1f;

            for (int i = 0; i < 10; i++) {
                canvas.drawLine(0, (getHeight()) - (i * step), getWidth(), (getHeight()) - (i * step), gridPaint);
            }

            drawWave(canvas);

            super.onDraw(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Paints are recreated on every size change; viewHeight feeds drawWave's vertical mapping.
        if(!this.isInEditMode()){
            viewHeight = (float) h;
            wavePaint = new Paint();
            gridPaint = new Paint();
            wavePaint.setStrokeWidth(ValueUtils.dpToPx(2.0f, context));
            if(AndroidUtils.isSdkAtLeast(Build.VERSION_CODES.M)){
                wavePaint.setColor(this.getResources().getColor(R.color.cardio_wave, null));
                gridPaint.setColor(this.getResources().getColor(R.color.grid, null));
            }
            else{
                wavePaint.setColor(this.getResources().getColor(R.color.cardio_wave));
                gridPaint.setColor(this.getResources().getColor(R.color.grid));
            }
            gridPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            gridPaint.setStrokeWidth(ValueUtils.dpToPx(1.0f, context));
            AndroidUtils.logDebug(context, "onSizeChanged() w = " + w + " h = " + h);
        }
    }
}
