package de.talsalix.CustomViews;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import unnamed.ColorRes;
import unnamed.DimenRes;
import unnamed.Styleables;

/**
 * A ring that fills clockwise from twelve o'clock as a timed run progresses, with a title and a
 * subtitle in its middle. start() runs it: every tick the progress (percent of the duration) goes
 * to the listener, and onStop follows when it reaches 100 or stop() ends it early.
 */
public class CircularProgressTimer extends View {

    private final RectF circleBounds = new RectF();
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint subtitlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private String title = "";
    private String subtitle = "";
    private int progress = 0;

    private final Handler handler = new Handler();
    private Runnable tick;
    private CameraListener listener;
    private boolean running = false;

    public CircularProgressTimer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularProgressTimer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        Resources res = context.getResources();
        TypedArray a = context.obtainStyledAttributes(attrs, Styleables.CircularProgressTimer, defStyle, 0);
        try {
            boolean hasShadow = a.getBoolean(Styleables.CircularProgressTimer_hasShadow, true);
            float strokeWidth = a.getDimension(Styleables.CircularProgressTimer_strokeWidth,
                    res.getDimension(DimenRes.circ_timer_stroke_width));

            backgroundPaint.setStyle(Paint.Style.STROKE);
            backgroundPaint.setStrokeWidth(strokeWidth);
            backgroundPaint.setColor(a.getColor(Styleables.CircularProgressTimer_backgroundColor,
                    res.getColor(ColorRes.circular_progress_default_background)));

            progressPaint.setStyle(Paint.Style.STROKE);
            progressPaint.setStrokeWidth(strokeWidth);
            progressPaint.setStrokeCap(Paint.Cap.ROUND);
            progressPaint.setColor(a.getColor(Styleables.CircularProgressTimer_progressColor,
                    res.getColor(ColorRes.circular_progress_default_progress)));

            titlePaint.setTextAlign(Paint.Align.CENTER);
            titlePaint.setTextSize(res.getDimension(DimenRes.circ_timer_title));
            titlePaint.setColor(a.getColor(Styleables.CircularProgressTimer_titleColor,
                    res.getColor(ColorRes.circular_progress_default_title_col)));

            subtitlePaint.setTextAlign(Paint.Align.CENTER);
            subtitlePaint.setTextSize(res.getDimension(DimenRes.circ_timer_sub_title));
            subtitlePaint.setColor(a.getColor(Styleables.CircularProgressTimer_subtitleColor,
                    res.getColor(ColorRes.circular_progress_default_subtitle_col)));

            if (hasShadow) {
                titlePaint.setShadowLayer(2, 1, 1, Color.GRAY);
                progressPaint.setShadowLayer(3, 0, 1, Color.GRAY);
            }

            String text = a.getString(Styleables.CircularProgressTimer_circ_title);
            if (text != null)
                title = text;
            text = a.getString(Styleables.CircularProgressTimer_circ_subtitle);
            if (text != null)
                subtitle = text;
        } finally {
            a.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // always a square, as large as the smaller offered side
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        int size = Math.min(width, height);
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The ring keeps half a stroke (plus room for the shadow) from the edges.
        float inset = progressPaint.getStrokeWidth() / 2 + 4;
        circleBounds.set(inset, inset, w - inset, h - inset);
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawArc(circleBounds, 0, 360, false, backgroundPaint);
        canvas.drawArc(circleBounds, -90, 360f * progress / 100, false, progressPaint);

        float x = getWidth() / 2f;
        // Without a subtitle the title is centred; with one, the title sits above the middle and
        // the subtitle below it.
        float y = getHeight() / 2f;
        if (subtitle.isEmpty()) {
            canvas.drawText(title, x, y - (titlePaint.descent() + titlePaint.ascent()) / 2, titlePaint);
        } else {
            canvas.drawText(title, x, y - titlePaint.descent(), titlePaint);
            canvas.drawText(subtitle, x, y - subtitlePaint.ascent(), subtitlePaint);
        }
        super.onDraw(canvas);
    }

    public void setTitle(String title) {
        this.title = title;
        invalidate();
    }

    /**
     * Runs the timer: progress starts at startProgress percent and adds the share of durationMs
     * that has passed, checked every tickMs. The listener gets onStart now, onProgress with each
     * new percent value and onStop when 100 is reached. A run in progress is stopped first.
     */
    public void start(final int tickMs, final int startProgress, final int durationMs, CameraListener listener) {
        stop();
        this.listener = listener;
        final long startTime = SystemClock.uptimeMillis();
        progress = startProgress;
        running = true;
        invalidate();
        listener.onStart();

        tick = new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - startTime;
                int percent = (int) Math.min(100, startProgress + elapsed * 100 / durationMs);
                if (percent != progress) {
                    progress = percent;
                    invalidate();
                    CircularProgressTimer.this.listener.onProgress(percent);
                }
                if (percent >= 100)
                    stop();
                else
                    handler.postDelayed(this, tickMs);
            }
        };
        handler.postDelayed(tick, tickMs);
    }

    /**
     * Ends a run, keeping the progress reached; the listener gets onStop. Does nothing when no
     * run is going.
     */
    public void stop() {
        if (running) {
            running = false;
            handler.removeCallbacks(tick);
            listener.onStop();
        }
    }

    /**
     * Ends a run like stop() and empties the ring.
     */
    public void reset() {
        stop();
        progress = 0;
        invalidate();
    }

    public boolean isRunning() {
        return running;
    }
}
