/*
 * Animates a dot sliding left and right across the view along a breathing template, and tells a
 * listener each step whether the value is rising. setUp fills the template and cycle length. start
 * launches a background loop that steps through the samples with a fixed sleep, writes
 * currentSample and rising, and posts a redraw. onDraw reads those two fields on the UI thread to
 * place and colour the dot. onSizeChanged must have run first, since it creates the fill paint and
 * the geometry onDraw uses.
 */
package com.RENRIREL.herzservice.CustomViews;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.RENRIREL.herzservice.R;

import unnamed.AndroidUtils;
import unnamed.SignalProcessor;
import unnamed.ValueUtils;

public class RespirationVisualiser extends View {
    /**
     * Filled by setUp and read cyclically by the loop, so it must be set and non-empty before
     * start.
     */
    int[] samples;

    //region resources
    private Paint strokePaint;
    private Paint fillPaint;
    private int inhaleColor;
    private int exhaleColor;
    float cycleDuration;
    PhaseListener listener;
    //endregion
    Context context;
    /**
     * Written by the animation thread and read by onDraw: currentSample sets the dot's x, and
     * rising picks the inhale or exhale colour.
     */
    int currentSample = 0;
    boolean rising = true;
    /**
     * The loop tests this at the top of each step, so after stop it exits within one sleep.
     */
    volatile boolean running = false;
    // the one loop that may run; an older one ends when it wakes
    private volatile Thread animation;
    private float radius = 0;
    private PointF dotPosition;
    private float pixelScale;


    public RespirationVisualiser(Context context, AttributeSet attrs) {
        super(context, attrs);

        initResources(context);
    }

    public RespirationVisualiser(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initResources(context);
    }

    /**
     * Does nothing in the layout editor. Keeps the context, which the loop casts to Activity and
     * onSizeChanged passes to dpToPx, and loads both phase colours, using the theme-taking
     * getColor on API 23 and up.
     */
    private void initResources(Context context){
        if (!this.isInEditMode()) {
            this.context = context;
            if(AndroidUtils.isSdkAtLeast(Build.VERSION_CODES.M)){
                inhaleColor = context.getResources().getColor(R.color.o2_inhale, null);
                exhaleColor = context.getResources().getColor(R.color.o2_exhale, null);
            }
            else{
                inhaleColor = context.getResources().getColor(R.color.o2_inhale);
                exhaleColor = context.getResources().getColor(R.color.o2_exhale);
            }
        }
    }


    /**
     * Assigns the new thread to animation before starting it, so an older loop fails its identity
     * check on its next step and ends.
     */
    private void startAnimation(){
        animation = new Thread(new Runnable() {
            @Override
            public void run() {
                int previousValue = 0;
                // Spreads one breathing cycle over the template, e.g. 10 s over 200 samples gives
                // round(10000 / 200) = 50 ms per step; the value stays fixed for this thread's
                // lifetime.
                int sleepTime = Math.round(cycleDuration * 1000 / (float) samples.length);
                int i = 0;
                while(running && animation == Thread.currentThread()){
                    currentSample = samples[i];

                    // Strict comparison, so a flat step counts as exhale; on the first step
                    // previousValue is 0, so any positive sample counts as rising.
                    rising = (currentSample > previousValue);

                    postInvalidate();

                    // The posted runnable reads the shared rising field when it executes on the UI
                    // thread, not a copy taken here.
                    if(listener != null){
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onPhaseChanged(rising);
                            }
                        });
                    }

                    if(i < samples.length - 1){
                        i++;
                    }
                    else{
                        i = 0;
                    }

                    previousValue = currentSample;

                    // An interrupt is only printed; only running or a newer thread ends the loop.
                    try {
                        Thread.sleep(sleepTime);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        animation.start();
    }

    /**
     * Each call starts a new animation thread, and the one before it ends.
     */
    public void start() {
        running = true;
        startAnimation();
    }

    public void stop() {
        running = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!this.isInEditMode() && running) {
            if(rising){
                fillPaint.setColor(inhaleColor);
            }
            else{
                fillPaint.setColor(exhaleColor);
            }

            // Sample 0 puts the dot's left edge 2 px from the view's left; with the onSizeChanged
            // scale, sample 2000 gives x = w - 2 - radius, its right edge 2 px from the right.
            dotPosition.x = radius + (pixelScale * currentSample) + 2;

            canvas.drawCircle(dotPosition.x, dotPosition.y, radius, fillPaint);
        }

        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if(!this.isInEditMode()){
            AndroidUtils.logDebug("Respiration onSizeChanged(" + w + "," + h + "," + oldw + "," + oldh + ")");
            // Paints are created once and kept across later size changes; onDraw overwrites the
            // fill colour each frame anyway.
            if(fillPaint == null){
                fillPaint = new Paint();
                fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                fillPaint.setStrokeWidth(0.0f);
                if(AndroidUtils.isSdkAtLeast(Build.VERSION_CODES.M)){
                    fillPaint.setColor(this.getResources().getColor(R.color.primary_color, null));
                }
                else{
                    fillPaint.setColor(this.getResources().getColor(R.color.primary_color));
                }
            }
            if(strokePaint == null){
                strokePaint = new Paint();
                strokePaint.setStyle(Paint.Style.STROKE);
                strokePaint.setStrokeWidth(ValueUtils.dpToPx(2.0f, context));
                if(AndroidUtils.isSdkAtLeast(Build.VERSION_CODES.M)){
                    strokePaint.setColor(this.getResources().getColor(R.color.primary_color, null));
                }
                else{
                    strokePaint.setColor(this.getResources().getColor(R.color.primary_color));
                }
            }

            //region init drawing objects
            dotPosition = new PointF(0.0f, h * 0.5f);
            // Dot diameter is 80% of the height; e.g. h = 100 and w = 1000 give radius 40 at y =
            // 50 and pixelScale (1000 - 4 - 80) / 2000 = 0.458.
            radius = (h * 0.8f) * 0.5f;
            // samples range over 0..2000
            pixelScale = (float) (w - 4 - (radius * 2)) / 2000.0f;
            //endregion
        }

        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Durations are in seconds, since the loop multiplies cycleDuration by 1000. Must be called
     * before start.
     */
    public void setUp(float durationIn, float durationOut, PhaseListener listener) {
        this.listener = listener;
        this.cycleDuration = durationIn + durationOut;
        // If called while running, the loop reads the new array from its next step but keeps the
        // sleep time it computed at start.
        this.samples = SignalProcessor.buildSineTemplate(durationIn, durationOut);
    }
}
