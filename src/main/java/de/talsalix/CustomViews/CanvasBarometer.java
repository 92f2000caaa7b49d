/*
 * Draws a round barometer dial with an hPa scale, an inner mmHg scale and a needle, and lets the
 * user slide and zoom the shown part of the scale. onSizeChanged fixes the centre and radius and
 * drops the cached bitmaps. onDraw then rebuilds any missing background, scale or glow bitmap and
 * layers them, with the needle drawn live between scale and glow. The visible window
 * visibleMin..visibleMax is shared state: the arc mapping, the tick loops and the needle clamp all
 * read it, while onTouch and setAirPressure move it and clear only the scale bitmap so that it is
 * redrawn.
 */
package de.talsalix.CustomViews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import unnamed.AndroidUtils;
import unnamed.ColorRes;
import unnamed.DrawableRes;
import unnamed.PaintUtils;

public class CanvasBarometer extends View implements View.OnTouchListener {

// members
    private Bitmap backgroundBitmap, scaleBitmap, glowBitmap;
    /**
     * Created in onSizeChanged, so onDraw and drawNeedle rely on a size change having happened
     * first; linePaint draws the needle black at stroke width 4.
     */
    private Paint bitmapPaint, linePaint;
    private Context context;
    /**
     * Needle value in scale units, a tenth of the value passed to setAirPressure; the hPa labels
     * divide by 10 again.
     */
    private int airPressure;
    /**
     * Bounds of the whole scale in scale units, labelled 300 to 1100 hPa; every change to the
     * window keeps it inside them.
     */
    private final int scaleMin = 3000, scaleMax = 11000;
    /**
     * Arc geometry in degrees, measured clockwise from the 3 o'clock direction as Canvas.drawArc
     * and the y-down screen use: the scale runs from 110 over the top to 430 (that is 70), leaving
     * a 40 degree gap centred at the bottom.
     */
    private float arcSweep = 320;
    private int arcStart = 110;
    /**
     * Window currently spread over the arc, plus tick spacing: step is the tick distance,
     * labelStepSize the ticks per hPa label and secondScaleStep the mmHg label distance, all
     * rechosen by updateTickSpacing.
     */
    private int visibleMin = scaleMin, visibleMax = scaleMax, step = 100, secondScaleStep = 1000, labelStepSize = 10;
    private float radius = 0.0f;

    private PointF center = null;
    /**
     * 0 idle, 1 one-finger slide, 2 two-finger zoom.
     */
    private int touchMode = 0;
    /**
     * touchStart is the slide anchor and pinchSpacing the finger distance when the second finger
     * touched down; both stay fixed for the rest of the gesture.
     */
    private PointF touchStart = new PointF(), pinchCenter = new PointF();
    private float pinchSpacing = 1.0f;
    private long lastTapTime = 0;
    private boolean canZoom = true;

    Handler handler = new Handler();


// constructor
    public CanvasBarometer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In a layout editor preview nothing is stored or registered, and onDraw likewise skips
        // its drawing.
        if (!isInEditMode()) {
            this.context = context;
            this.setOnTouchListener(this);
        }
    }

// private methods
    private PointF pointOnArc(float radius, PointF center, int value) {
        // Maps a value linearly from the window onto the arc; visibleMax - valueRange is just
        // visibleMin. With the full window 3000..11000 each unit is 0.04 degrees, so 7000 lands at
        // 4000 * 0.04 + 110 = 270 degrees, straight up from the centre. Values outside the window
        // land beyond the arc ends. The constant turns degrees into radians.
        int valueRange = visibleMax - visibleMin;
        float angleFactor = arcSweep / (valueRange);
        // degrees to radians
        float angle = ((value - (visibleMax - valueRange)) * angleFactor + arcStart) * 0.017453292f;
        float x = (float) Math.cos(angle) * radius + center.x;
        float y = (float) Math.sin(angle) * radius + center.y;
        return (new PointF(x, y));
    }

    /**
     * Same mapping turned by angleOffset degrees; the unit labels use 20 to sit just past the arc
     * end, and the needle tail uses 170 and 190 to sit behind the pivot.
     */
    private PointF pointOnArcOffset(float radius, PointF center, int value, float angleOffset) {
        int valueRange = visibleMax - visibleMin;
        float angleFactor = arcSweep / (valueRange);
        // degrees to radians
        float angle = ((value - (visibleMax - valueRange)) * angleFactor + arcStart + angleOffset) * 0.017453292f;
        float x = (float) Math.cos(angle) * radius + center.x;
        float y = (float) Math.sin(angle) * radius + center.y;
        return (new PointF(x, y));
    }

    private void createBackground() {
        AndroidUtils.logDebug("createBG()");
        // Sized to the whole view but painted only inside the dial circle, so the corners stay
        // transparent.
        backgroundBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas myCanvas = new Canvas(backgroundBitmap);
        Paint paint = new Paint();
        Bitmap shaderImage = null;
        // paint bg
        shaderImage = BitmapFactory.decodeResource(getResources(), DrawableRes.texture_wood);
        paint.setShader(new BitmapShader(shaderImage, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        myCanvas.drawCircle(center.x, center.y, radius, paint);

        // paint shading
        int transColor = PaintUtils.withAlpha(Color.WHITE, 0);
        // Transparent until 95% of the radius, then fading to white at alpha 100, which lights a
        // thin rim around the wooden face.
        int[] shadingColors = { transColor, transColor, PaintUtils.withAlpha(Color.WHITE, 100) };
        float[] shadingStops = {0.0f, 0.95f, 1.0f};
        RadialGradient shading = new RadialGradient(center.x, center.y, radius, shadingColors, shadingStops, Shader.TileMode.MIRROR);
        paint.setShader(shading);
        myCanvas.drawCircle(center.x, center.y, radius, paint);

        // paint round label gold background
        shaderImage = BitmapFactory.decodeResource(getResources(), DrawableRes.texture_gold);
        paint.setShader(new BitmapShader(shaderImage, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        // Gold plate at 80% of the radius under the scales, covered by a light gold disc at 90% of
        // that, so only a gold ring stays visible.
        float scaleLabelRadius = radius * 0.8f;
        myCanvas.drawCircle(center.x, center.y, scaleLabelRadius, paint);
        paint.setShader(null);

        // paint light gold
        paint.setColor(context.getResources().getColor(ColorRes.gold_light2));
        myCanvas.drawCircle(center.x, center.y, scaleLabelRadius * 0.9f, paint);
    }

    private void drawNeedle(Canvas canvas) {
        // draw a painted hand at value
        float needleLength = radius * 0.8f * 0.9f * 0.8f * 0.9f;
        int needleOrientation = airPressure;

        // Pins the needle to the window ends when the reading lies outside the visible part of the
        // scale.
        if (needleOrientation < visibleMin) {
            needleOrientation = visibleMin;
        }
        else if (needleOrientation > visibleMax) {
            needleOrientation = visibleMax;
        }

        // create needle
        PointF needleTip = pointOnArc(needleLength, new PointF(center.x, center.y), needleOrientation);
        // tipDiff is half the centre-to-tip vector reversed, so needleEnd lies half a needle
        // length behind the pivot and needleX 0.45 of a length behind it.
        float tipDiffX = (center.x - needleTip.x) * 0.5f, tipDiffY = (center.y - needleTip.y) * 0.5f;
        float needleEndX = center.x + tipDiffX, needleEndY = center.y + tipDiffY;
        float needleX = needleEndX - tipDiffX * 0.1f, needleY = needleEndY - tipDiffY * 0.1f;
        // Points at full needle length, 10 degrees either side of the direction opposite the tip;
        // with needleX and a point 0.7 of a length behind the pivot they form the tail shape drawn
        // by the path below.
        PointF rightPoint = pointOnArcOffset(needleLength, new PointF(center.x, center.y), needleOrientation, 180.0f - 10.0f);
        PointF leftPoint = pointOnArcOffset(needleLength, new PointF(center.x, center.y), needleOrientation, 180.0f + 10.0f);
        float leftX = leftPoint.x, leftY = leftPoint.y;
        float rightX = rightPoint.x, rightY = rightPoint.y;

        // draw needle
        canvas.drawLine(needleTip.x, needleTip.y, needleEndX, needleEndY, linePaint);
        Path path = new Path();
        path.moveTo(needleX, needleY);
        path.lineTo(rightX, rightY);
        path.lineTo(needleX + tipDiffX * 0.5f, needleY + tipDiffY * 0.5f);
        path.lineTo(leftX, leftY);
        path.close();
        canvas.drawPath(path, linePaint);
    }

    // maps a mmHg value onto the scale arc
    private PointF pointOnMmHgArc(float radius, PointF center, int value) {
        // Converts the window ends with the factor the mmHg labels use, so a mmHg value lands at
        // the angle of its hPa equal: 7500 (750 mmHg) sits where about 9999 (1000 hPa) sits on the
        // hPa ring.
        float mmHgRange = visibleMax * 0.7500638f - visibleMin * 0.7500638f;
        float angleFactor = arcSweep / mmHgRange;
        float angle = ((value - (visibleMax * 0.7500638f - mmHgRange)) * angleFactor + arcStart) * 0.017453292f;
        float x = (float) Math.cos(angle) * radius + center.x;
        float y = (float) Math.sin(angle) * radius + center.y;
        return (new PointF(x, y));
    }

    private void createScale() {
        scaleBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas myCanvas = new Canvas(scaleBitmap);
        Paint paint = new Paint();

        // paint scale black
        float hPaOuterRadius = radius * 0.8f * 0.9f * 0.8f;
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        myCanvas.drawArc(new RectF(center.x - hPaOuterRadius,
                center.y - hPaOuterRadius,
                center.x + hPaOuterRadius,
                center.y + hPaOuterRadius),
                arcStart, arcSweep, false, paint);

        // second scale outer border
        float hPaInnerRadius = hPaOuterRadius * 0.9f;
        myCanvas.drawArc(new RectF(center.x - hPaInnerRadius,
                        center.y - hPaInnerRadius,
                        center.x + hPaInnerRadius,
                        center.y + hPaInnerRadius),
                arcStart, arcSweep, false, paint);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(PaintUtils.fitTextSize(paint, "300", hPaInnerRadius * 0.1f));
        // Ticks start at the first multiple of step, and num counts steps from 0, so every
        // labelStepSize-th step gets a label and a thick stroke. With step 100 and labelStepSize
        // 10, labels fall every 1000: 300, 400 ... 1100, wherever the window starts.
        int value = visibleMin, num = 0;
        while (value % step != 0)
            value++;
        num = value / step;
        float scaleTextRadius = hPaOuterRadius / 0.8f * 0.9f;
        while (value <= visibleMax) {
            PointF startPoint = pointOnArc(hPaOuterRadius, new PointF(center.x, center.y), value);
            PointF endPoint = pointOnArc(hPaInnerRadius, new PointF(center.x, center.y), value);
            // label and long tick at label step intervals
            if (num % labelStepSize == 0) {
                // draw label
                PointF textPoint = pointOnArc(scaleTextRadius, new PointF(center.x, center.y), value);
                // Integer division turns 10150 into the label 1015; adding half the text size
                // moves the text down so it centres on the point.
                myCanvas.drawText(String.valueOf(value / 10), textPoint.x, textPoint.y + paint.getTextSize() * 0.5f, paint);
                // This width is kept for the tick drawn right after the label.
                paint.setStrokeWidth(6);
            }
            else
                paint.setStrokeWidth(2);

            myCanvas.drawLine(startPoint.x, startPoint.y, endPoint.x, endPoint.y, paint);
            value += step;
            num++;
        }
        // draw unit label hPa
        paint.setColor(Color.BLACK);
        paint.setShader(null);
        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.FILL);
        // The arc ends at 430 degrees, so 20 more puts the unit text at 450, straight below the
        // centre in the gap; the mmHg unit below uses the same angle on a smaller radius.
        PointF unitPoint = pointOnArcOffset(hPaInnerRadius, new PointF(center.x, center.y),visibleMax, 20.0f);
        myCanvas.drawText("hPa", unitPoint.x, unitPoint.y + paint.getTextSize() * 0.5f, paint);

         // second scale mmHg
         // mm outer border
        float mmHgOuterRadius = hPaInnerRadius * 0.95f;
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        myCanvas.drawArc(new RectF(center.x - mmHgOuterRadius,
                        center.y - mmHgOuterRadius,
                        center.x + mmHgOuterRadius,
                        center.y + mmHgOuterRadius),
                arcStart, arcSweep, false, paint);
        // mm inner border
        float mmHgInnerRadius = mmHgOuterRadius * 0.9f;
        myCanvas.drawArc(new RectF(center.x - mmHgInnerRadius,
                        center.y - mmHgInnerRadius,
                        center.x + mmHgInnerRadius,
                        center.y + mmHgInnerRadius),
                arcStart, arcSweep, false, paint);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(PaintUtils.fitTextSize(paint, "300", hPaInnerRadius * 0.08f));
        // Window ends converted to mmHg units and truncated; the loop below rounds the start up to
        // a multiple of step. For the full window this gives 2250, raised to 2300, and an end of
        // 8250, so ticks run 2300..8200 and labels fall on 3000..8000, shown as 300..800.
        int mmHg = (int) (visibleMin * 0.7500638f);

        // draw vertical line at the end of values
        PointF linePoint1 = pointOnArc(mmHgOuterRadius, new PointF(center.x, center.y), visibleMin);
        PointF linePoint2 = pointOnArc(mmHgInnerRadius, new PointF(center.x, center.y), visibleMin);
        myCanvas.drawLine(linePoint1.x, linePoint1.y, linePoint2.x, linePoint2.y, paint);
        linePoint1 = pointOnArc(mmHgOuterRadius, new PointF(center.x, center.y), visibleMax);
        linePoint2 = pointOnArc(mmHgInnerRadius, new PointF(center.x, center.y), visibleMax);
        myCanvas.drawLine(linePoint1.x, linePoint1.y, linePoint2.x, linePoint2.y, paint);

        // draw intermediate values
        while (mmHg % step != 0)
            mmHg++;
        while (mmHg <= (int) (visibleMax * 0.7500638f)) {
            PointF startPoint = pointOnMmHgArc(mmHgOuterRadius, new PointF(center.x, center.y), mmHg);
            PointF endPoint = pointOnMmHgArc(mmHgInnerRadius, new PointF(center.x, center.y), mmHg);
            // draw text
            if (mmHg % secondScaleStep == 0) {
                // draw intermediate mmHg values
                PointF textPoint = pointOnMmHgArc(mmHgInnerRadius * 0.8f, new PointF(center.x, center.y), mmHg);
                myCanvas.drawText(String.valueOf(Math.round(mmHg / 10)), textPoint.x, textPoint.y + paint.getTextSize() * 0.5f, paint);
                paint.setStrokeWidth(6);
            }
            else
                paint.setStrokeWidth(2);

            myCanvas.drawLine(startPoint.x, startPoint.y, endPoint.x, endPoint.y, paint);
            mmHg += step;
        }

        // paint unit label mm
        paint.setColor(Color.BLACK);
        paint.setShader(null);
        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.FILL);
        PointF unitPoint2 = pointOnArcOffset(mmHgInnerRadius, new PointF(center.x, center.y),visibleMax, 20.0f);
        myCanvas.drawText("mmHg", unitPoint2.x, unitPoint2.y + paint.getTextSize() * 0.5f, paint);

        // paint gold light gradient
        int alphaGold = context.getResources().getColor(ColorRes.gold_light);
        int black = Color.BLACK;
        // Both first stops use the same gold, so each ring is flat gold that darkens to black over
        // its outer 20%. The five rings shrink by 15% each, starting at 0.3 * hPaOuterRadius.
        int[] shadingColors = { alphaGold, alphaGold, black };
        float[] shadingStops = {0.0f, 0.8f, 1.0f};
        float shadingRadius = hPaOuterRadius * 0.3f;
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(1);
        for (int i = 0; i < 5; i++) {
            paint.setShader(new RadialGradient(center.x, center.y, shadingRadius, shadingColors, shadingStops, Shader.TileMode.MIRROR));
            myCanvas.drawCircle(center.x, center.y, shadingRadius, paint);
            shadingRadius *= 0.85f;
        }
    }

    private void createGlow() {
        // Holds the needle pivot: a black disc of 5% of the radius covered by a gold gradient
        // whose radius is twice that, so the disc shows only the inner half of the fade toward
        // alpha 100.
        glowBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas myCanvas = new Canvas(glowBitmap);
        Paint paint = new Paint();

        // paint gold light gradient
        int alphaGold = context.getResources().getColor(ColorRes.gold_light);
        int transparentGold =  PaintUtils.withAlpha(alphaGold, 100);
        RadialGradient shading = new RadialGradient(center.x, center.y, radius * 0.1f, alphaGold, transparentGold, Shader.TileMode.MIRROR);

        // paint black needle pivot
        paint.setColor(Color.BLACK);
        myCanvas.drawCircle(center.x, center.y, radius * 0.05f, paint);
        paint.setShader(shading);
        myCanvas.drawCircle(center.x, center.y, radius * 0.05f, paint);
    }

    /**
     * Limits are inclusive. A window of 1000 gets ticks every 10 and hPa labels every 10 ticks,
     * that is every 10 hPa; a window of 3000 gets ticks every 100 and labels every second tick,
     * every 20 hPa. Only zooming and the double-tap reset call this, since sliding and recentring
     * keep the width.
     */
    private void updateTickSpacing() {
        // choose tick and label spacing from the visible range
        int scaleRange = visibleMax - visibleMin;
        if (scaleRange <= 500) {
            step = 10;
            secondScaleStep = 50;
            labelStepSize = 5;
        }
        else if (scaleRange <= 1500) {
            step = 10;
            secondScaleStep = 100;
            labelStepSize = 10;
        }
        else if (scaleRange <= 4000) {
            step = 100;
            secondScaleStep = 200;
            labelStepSize = 2;
        }
        else {
            // normal spacing
            step = 100;
            secondScaleStep = 1000;
            labelStepSize = 10;
        }
    }

    /**
     * Only the scale depends on the window, so the background and glow bitmaps are kept.
     */
    private void invalidateScale() {
        scaleBitmap = null;
        invalidate();
    }

//protected methods
    @Override
    protected void onDraw(Canvas canvas) {
        if (!isInEditMode()) {
            // Bitmaps are built lazily on the first draw after a size or window change; they need
            // center and radius from onSizeChanged.
            if (backgroundBitmap == null) createBackground();
            if (scaleBitmap == null) createScale();
            if (glowBitmap == null) createGlow();

            // Layer order: background, scale, live needle, then the glow bitmap so the pivot
            // covers the needle base.
            canvas.drawBitmap(backgroundBitmap, 0, 0, bitmapPaint);
            canvas.drawBitmap(scaleBitmap, 0, 0, bitmapPaint);
            drawNeedle(canvas);
            canvas.drawBitmap(glowBitmap, 0, 0, bitmapPaint);
        }

        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        bitmapPaint = new Paint();
        // get canvas size
        AndroidUtils.logDebug("onSizeChanged: w = " + w + " h = " + h);

        linePaint = new Paint();
        linePaint.setColor(Color.BLACK);
        linePaint.setStrokeWidth(4);

        //flush bitmaps
        backgroundBitmap = null;
        scaleBitmap = null;
        glowBitmap = null;

        // scale properties
        if (w > h)
            radius = h * 0.5f;
        else
            radius = w * 0.5f;
        center = new PointF(w * 0.5f, h * 0.5f);
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // one finger slides the scale, two fingers zoom, double tap resets

        int action = event.getAction();
        float pointDistance = 0.0f;

        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN :

                // double-tap handling
                long currentTapTime = System.currentTimeMillis();
                // A down within the platform double-tap timeout of the previous single down resets
                // the window to the full scale; lastTapTime is cleared so a third quick tap starts
                // a slide instead of resetting again.
                if (currentTapTime - lastTapTime <= ViewConfiguration.getDoubleTapTimeout()) {
                    // is double tap, reset scale to default settings
                    visibleMin = scaleMin;
                    visibleMax = scaleMax;
                    updateTickSpacing();
                    scaleBitmap = null;
                    invalidate();
                    lastTapTime = 0;
                    canZoom = true;
                }
                else {
                    // one finger interaction start
                    touchStart.set(event.getX(), event.getY());
                    touchMode = 1;
                    lastTapTime = currentTapTime;
                }
                break;
            case MotionEvent.ACTION_MOVE :
                if (touchMode == 1) {
                    // one finger move
                    float yDiff = event.getY() - touchStart.y; //y-diff is negative for upwards gesture
                    if (Math.abs(yDiff) >= 10.0f) {
                        if (yDiff < 0.0f) {
                            //slide up
                            if (visibleMax + step < scaleMax) {
                                if (visibleMin + step <= airPressure) {
                                    visibleMax += step;
                                    visibleMin += step;
                                }
                            }
                            else {
                                // bottom out adjust min & max to end
                                int deltaVal = visibleMax - visibleMin;
                                visibleMax = scaleMax;
                                visibleMin = scaleMax - deltaVal;
                            }
                            invalidateScale();
                        }
                        else if (yDiff > 0.0f) {
                            //slide down
                            if (visibleMin - step > scaleMin) {
                                if (visibleMax - step >= airPressure) {
                                    visibleMin -= step;
                                    visibleMax -= step;
                                }
                            }
                            else {
                                // bottom out adjust min & max to start
                                int deltaVal = visibleMax - visibleMin;
                                visibleMin = scaleMin;
                                visibleMax = scaleMin + deltaVal;
                            }
                            invalidateScale();
                        }
                    }
                }
                else if (touchMode == 2) {
                    //zoom mode, two-fingers zoom in/out
                    if (event.getPointerCount() >= 2) {
                        pointDistance = AndroidUtils.getPointerDistance(event);
                        if (pointDistance > 20f && canZoom) {
                            // pinchSpacing is not updated during the gesture, so while the fingers
                            // are closer than at the start each move widens the window a step on
                            // both sides, and while they are at least as far apart each move
                            // narrows it.
                            float scaleFactor = pointDistance / pinchSpacing;
                            if (scaleFactor < 1.0f) {
                                //zoom out
                                if (visibleMax + step <= scaleMax) {
                                    visibleMax += step;
                                }
                                else {
                                    visibleMax = scaleMax;
                                }
                                // Each end is clamped on its own, so near one scale end only the
                                // other end moves.
                                if (visibleMin - step >= scaleMin) {
                                    visibleMin -= step;
                                }
                                else {
                                    visibleMin = scaleMin;
                                }
                                updateTickSpacing();
                                invalidateScale();
                            }
                            else {
                                //zoom in
                                if (visibleMax - step - (visibleMin + step) >= 200) {
                                    if (visibleMax - step >= airPressure)
                                        visibleMax -= step;
                                    if (visibleMin + step <= airPressure)
                                        visibleMin += step;
                                }
                                updateTickSpacing();
                                invalidateScale();
                            }
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN :
                // Zoom mode starts only with fingers more than 10 px apart, which also keeps the
                // divisor of the scale factor above 10.
                pinchSpacing = AndroidUtils.getPointerDistance(event);
                if (pinchSpacing > 10f) {
                    AndroidUtils.setMidpoint(pinchCenter, event);
                    touchMode = 2;
                }
                break;
            case MotionEvent.ACTION_UP :
            // Lifting any finger ends the gesture; lifting one of two fingers does not return to
            // sliding.
            case MotionEvent.ACTION_POINTER_UP :
                touchMode = 0;
                canZoom = true;
                break;
        }

        // Consumes every event so the view keeps receiving the rest of each gesture.
        return  true;
    }

//public methods
    public void setAirPressure(int pressure) {

        // Scale units are a tenth of the given value: 101300 becomes 10130, shown as 1013 hPa on
        // the labels.
        airPressure = pressure / 10;
        AndroidUtils.logDebug("canvasBarometer: airPressure = " + pressure);
        // if airPressure is outside the visible range - move the range to center it
        if (airPressure > visibleMax || airPressure < visibleMin) {

            // Recentres at the same width: from a window of 3000..4000 (step 10) a reading of
            // 10130 gives a top of 10630, already a multiple of step and inside the clamp, so the
            // window becomes 9630..10630.
            int diff = visibleMax - visibleMin;

            visibleMax = airPressure + diff / 2;
            // adjust visibleMax to a multiple of step

            while(visibleMax % step != 0)
                visibleMax++;
            // kept inside the scale, as a slide keeps it
            visibleMax = Math.min(Math.max(visibleMax, scaleMin + diff), scaleMax);


            visibleMin = visibleMax - diff;

            //flush bitmap
            scaleBitmap = null;
        }

        // Always redraws, since the needle is painted live in onDraw even when the window stays.
        invalidate();
    }

}
