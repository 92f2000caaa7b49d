/*
 * Draws a vertical thermometer with a red bar, a Celsius scale to the right of the tube and a
 * Fahrenheit scale to its left, and lets the user scroll and pinch the visible range. Temperatures
 * are tenths of a degree Celsius, which is why the labels are divided by 10. onSizeChanged sets
 * the geometry and clears two cached bitmaps. onDraw rebuilds those bitmaps lazily and layers the
 * background, the bar and the scale. The touch handler and setTemperature move the window
 * bottomTemp..topTemp and drop only the scale bitmap, so it is redrawn for the new range.
 */
package de.talsalix.CustomViews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import unnamed.AndroidUtils;
import unnamed.ColorRes;
import unnamed.DrawableRes;
import unnamed.PaintUtils;
import unnamed.ValueUtils;

public class CanvasThermometer extends View implements View.OnTouchListener {

    /**
     * Hard limits of the window, in tenths; only resetRange sets them, to -600 and 1300.
     */
    private int maxTemp;
    private int minTemp;
    /**
     * Visible window: topTemp maps to the top of the scale and bottomTemp to its bottom.
     */
    private int topTemp;
    private int bottomTemp;
    /**
     * Value shown by the red bar, in tenths of a degree Celsius.
     */
    private int temperature = 0;
    /**
     * A tenth of the view height, set in onSizeChanged; radius is half of it and is the tube's
     * half-width.
     */
    private float padding;
    /**
     * Tenths between Celsius ticks and between labelled Celsius ticks; the sub fields do the same
     * for the Fahrenheit side. updateSteps sets all four from the window width.
     */
    private int labelStep;
    private int subLabelStep;
    private int tickStep;
    private int subTickStep;
    private float radius;
    private PointF center;

    private Paint barPaint;
    private Paint bitmapPaint;
    /**
     * Cached layers; null means the next onDraw rebuilds them.
     */
    private Bitmap backgroundBitmap;
    private Bitmap scaleBitmap;
    private Context context;

    /**
     * Pixel y of topTemp and pixel length down to bottomTemp. createScale sets both, and tempToY
     * and scaledToY read them.
     */
    private float scaleOffset;
    private float scaleLength;

    /**
     * 0 means no gesture; a down or pointer-down sets it and an up clears it.
     */
    private int touchMode = 0;
    private static final int TOUCH_DRAG = 1;
    private static final int TOUCH_ZOOM = 2;
    /**
     * Finger position at the start of a drag. It does not move during the drag, so every move
     * event past the threshold shifts the window again.
     */
    private PointF touchStart = new PointF();
    private PointF touchCenter = new PointF();
    /**
     * Finger spacing when the second pointer went down; pinch moves compare against it without
     * updating it.
     */
    private float lastSpacing = 1;
    /**
     * Time of the last single tap; it is set back to 0 after a double tap, so a third tap counts
     * as a new first tap.
     */
    private long lastTapTime = 0;

    public CanvasThermometer(Context context, AttributeSet attrs){
        super(context, attrs);
        // In the layout editor nothing is set up, and onDraw returns early there too.
        if(isInEditMode())
            return;
        this.context = context;
        // The full range comes first so updateSteps picks steps for a 1900-wide window: tickStep
        // 100, subLabelStep 200.
        resetRange();
        updateSteps();
        setOnTouchListener(this);
    }

    /**
     * Maps topTemp to scaleOffset and bottomTemp to scaleOffset + scaleLength. With a span of 1900
     * and scaleLength 650, each tenth is about 0.34 px. Needs topTemp != bottomTemp and
     * scaleLength already set by createScale.
     */
    private float tempToY(int temp){
        float scaleEntries = topTemp - bottomTemp;
        float scaleFactor = scaleLength / scaleEntries;
        return (scaleEntries - (temp - bottomTemp)) * scaleFactor + scaleOffset;
    }

    /**
     * Maps max to scaleOffset and min to scaleOffset + scaleLength for a range in another unit.
     * Because min - scaleEntries equals max, the result is (max - value) / (max - min) *
     * scaleLength + scaleOffset. With min 0, max 100 and value 25, the point lands three quarters
     * of the way down.
     */
    private float scaledToY(int value, int min, int max){
        float scaleEntries = min - max;
        float scaleFactor = scaleLength / scaleEntries;
        return (value - (min - scaleEntries)) * scaleFactor + scaleOffset;
    }

    /**
     * Paints the static body into backgroundBitmap once per size: a wood panel, then a gold frame,
     * then black shapes drawn larger under the white tube and bulb so each shows a 5 px black rim.
     * The wood texture is decoded again on every rebuild.
     */
    private void createBackground(){

        AndroidUtils.logDebug("createBG()");

        int height = getHeight();

        backgroundBitmap = Bitmap.createBitmap(getWidth(), height, Bitmap.Config.ARGB_8888);
        Canvas bitmapCanvas = new Canvas(backgroundBitmap);
        Paint backgroundPaint = new Paint();
        backgroundPaint.setColor(Color.BLACK);
        Paint whitePaint = new Paint();
        whitePaint.setColor(Color.WHITE);

        float left = center.x - radius;
        float right = center.x + radius;
        float top = padding;
        float bottom = height - padding;
        float bottomRound = padding + radius;

        //Holz
        Bitmap woodBitmap = BitmapFactory.decodeResource(getResources(), DrawableRes.texture_wood);
        whitePaint.setShader(new BitmapShader(woodBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        bitmapCanvas.drawRoundRect(new RectF(left - bottomRound, top - padding, right + bottomRound, bottom + padding), radius, radius, whitePaint);
        whitePaint.setShader(null);

        //Glas
        whitePaint.setColor(context.getResources().getColor(ColorRes.gold_light2));
        bitmapCanvas.drawRoundRect(new RectF(left - padding - 0.5f * radius, top - radius * 1.5f, right + padding + 0.5f * radius, bottom + radius * 1.5f), radius, radius, whitePaint);
        whitePaint.setColor(Color.WHITE);

        //Glas hängen
        int offset = 5;
        bitmapCanvas.drawCircle(center.x, top, radius + offset, backgroundPaint);
        bitmapCanvas.drawRect(left - offset, top, right + offset, bottom, backgroundPaint);
        bitmapCanvas.drawCircle(center.x, top, radius, whitePaint);


        //Glas rund
        bitmapCanvas.drawCircle(center.x, height - bottomRound, padding + offset, backgroundPaint);
        bitmapCanvas.drawRect(left, top, right, bottom, whitePaint);
        bitmapCanvas.drawCircle(center.x, height - bottomRound, padding, whitePaint);
    }

    /**
     * Draws the dynamic parts on every frame, straight onto the view canvas between the two
     * bitmaps: the red fill first, then semi-transparent grey gradients over it for the glass
     * look.
     */
    private void drawThermometer(Canvas canvas){

        int height = getHeight();
        float left = center.x - radius;
        float right = center.x + radius;
        float top = padding;
        float bottom = height - padding;
        float bottomRound = padding + radius;

        // Below the window no fill is drawn; above it the fill is clamped at topTemp, so it never
        // passes the top of the scale.
        if(temperature >= bottomTemp) {

            // barPaint still holds the bulb gradient from the previous frame, which would override
            // the red colour.
            barPaint.setShader(null);
            barPaint.setColor(Color.RED);
            canvas.drawCircle(center.x, bottom - radius, padding, barPaint);
            // The first rect fills from the bulb up to the y of bottomTemp; the second fills from
            // there up to the value.
            canvas.drawRect(left, tempToY(bottomTemp), right, bottom - radius, barPaint);
            canvas.drawRect(left, tempToY(temperature > topTemp ? topTemp : temperature), right, tempToY(bottomTemp), barPaint);
        }

        barPaint.setStrokeWidth(1);
        barPaint.setARGB(0xFF, 0xD3, 0xD3, 0xD3);

        // light is the grey at alpha 50 and dark is black at alpha 100. The left and right halves
        // mirror the gradient so the tube looks rounded.
        int light = PaintUtils.withAlpha(barPaint.getColor(), 50);
        int dark = PaintUtils.withAlpha(Color.BLACK, 100);

        //left
        Shader shader = new LinearGradient(left, 0, center.x, 0, dark, light, Shader.TileMode.MIRROR);
        barPaint.setShader(shader);
        // Reaches a quarter radius into the bulb, whose top is at bottom - radius - padding, so no
        // seam shows.
        canvas.drawRect(left, top, center.x, bottom - radius - padding + radius * 0.25f, barPaint);

        //right
        shader = new LinearGradient(center.x, 0, right, 0, light, dark, Shader.TileMode.MIRROR);
        barPaint.setShader(shader);
        canvas.drawRect(center.x, top, right, bottom - radius - padding + radius * 0.25f, barPaint);

        //top
        int offset = 5;
        // Upper half of a circle forms the domed cap; it is 5 px wider on each side to match the
        // black rim.
        canvas.drawArc(new RectF(left - offset, top - radius, right + offset, top + radius), 180, 180, true, barPaint);

        //bottom
        shader = new RadialGradient(center.x, bottom - radius, padding, light, dark, Shader.TileMode.MIRROR);
        barPaint.setShader(shader);
        canvas.drawCircle(center.x, bottom - radius, padding, barPaint);
    }

    /**
     * Rebuilds scaleBitmap for the current window. It must run before tempToY is used, because it
     * sets scaleLength and scaleOffset. With padding at 0.1h, top is 0.1h and bottomRound is
     * 0.15h, so scaleLength is 0.65h, or 650 px for a 1000 px view.
     */
    private void createScale(){

        Paint textPaint;

        AndroidUtils.logDebug("createScale()");
        scaleBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas bitmapCanvas = new Canvas(scaleBitmap);
        textPaint = new Paint();
        textPaint.setColor(Color.BLACK);

        int height = getHeight();
        float left = center.x - radius;
        float right = center.x + radius;
        float top = padding;
        float bottomRound = padding + radius;

        scaleLength = height - bottomRound - padding - top;
        scaleOffset = top;

        float offset = 10;
        float fontOffset = 10;
        float tickSize = radius * 0.75f;
        float subTickSize = radius * 0.5f;
        // Celsius marks start to the right of the tube and Fahrenheit marks end to its left.
        // unitRight is the right edge of the Celsius numbers, because the text is right-aligned.
        float labelLeft = right + offset;
        float labelRight = left - offset;
        float labelTickLeft = labelRight - tickSize - fontOffset;
        float labelTickRight = right + offset + tickSize;
        float unitRight = right + padding + 0.5f * radius - fontOffset * 1.5f;

        textPaint.setStrokeWidth(5);
        // Rounds up to the first multiple of tickStep. With negative values the remainder is
        // negative too, so -605 with tickStep 100 steps up to -600.
        int startTemp = bottomTemp;
        while (startTemp % tickStep != 0)
            startTemp++;
        textPaint.setTextAlign(Paint.Align.RIGHT);
        // One text size for every number, fitted by PaintUtils.fitTextSize to the bottom value's
        // label and half a radius.
        textPaint.setTextSize(PaintUtils.fitTextSize(textPaint, String.valueOf(bottomTemp / 10), radius * 0.5f));
        // topTemp itself gets no mark because the loop stops below it.
        for (int currentTemp = startTemp; currentTemp < topTemp; currentTemp += tickStep) {

            float yPos = tempToY(currentTemp);

            // When labelStep equals tickStep, every tick is a long labelled one.
            if (currentTemp % labelStep == 0) {
                bitmapCanvas.drawLine(labelLeft, yPos, labelTickRight, yPos, textPaint);
                bitmapCanvas.drawText(String.valueOf(currentTemp / 10), unitRight, yPos, textPaint);
            } else {
                bitmapCanvas.drawLine(labelLeft, yPos, labelLeft + subTickSize, yPos, textPaint);
            }
        }

        // The Fahrenheit limits come from the window and are multiplied by 10; scaledToY then
        // spreads them over the same pixels, so both scales span the same height.
        int minScaled = (int)(ValueUtils.celsiusToFahrenheit(bottomTemp) * 10);
        startTemp = minScaled;
        while (startTemp % subTickStep != 0)
            startTemp++;
        int maxScaled = (int)(ValueUtils.celsiusToFahrenheit(topTemp) * 10);
        while(startTemp < maxScaled){

            float yPos = scaledToY(startTemp, minScaled, maxScaled);

            if(startTemp % subLabelStep == 0){
                bitmapCanvas.drawLine(labelRight, yPos, labelRight - tickSize, yPos, textPaint);
                // Only the Fahrenheit numbers are shifted down by half the text size.
                bitmapCanvas.drawText(String.valueOf(startTemp/10), labelTickLeft, yPos + textPaint.getTextSize() * 0.5f, textPaint);
            }else{
                bitmapCanvas.drawLine(labelRight, yPos, labelRight - subTickSize, yPos, textPaint);
            }
            startTemp += subTickStep;
        }

        textPaint.setTextAlign(Paint.Align.CENTER);
        String text = "\u00B0F/\u00B0C";
        textPaint.setTextSize(PaintUtils.fitTextSize(textPaint, text, radius));
        // Unit label, centred in the bulb.
        bitmapCanvas.drawText(text, center.x, height - bottomRound + textPaint.getTextSize() * 0.5f, textPaint);
    }

    /**
     * Restores the full window from -600 to 1300 tenths; callers then run updateSteps and redraw.
     */
    private void resetRange(){
        minTemp = -600;
        maxTemp = 1300;
        bottomTemp = minTemp;
        topTemp = maxTemp;
    }

    /**
     * Picks tick spacing from the window width in tenths. For example, a width of 400 falls in the
     * ≤500 case, giving ticks every 2 degrees and labels every 10.
     */
    private void updateSteps(){
        int scale = topTemp - bottomTemp;
        if(scale <= 60){
            tickStep = 1;
            labelStep = 10;
            subTickStep = 1;
            subLabelStep = 10;
        }else if(scale <= 100){
            tickStep = 10;
            labelStep = 20;
            subTickStep = 10;
            subLabelStep = 20;
        }else if(scale <= 500){
            tickStep = 20;
            labelStep = 100;
            subTickStep = 20;
            subLabelStep = 100;
        }else if(scale <= 1000){
            tickStep = 50;
            labelStep = 100;
            subTickStep = 50;
            subLabelStep = 100;
        }else{
            tickStep = 100;
            labelStep = 100;
            subTickStep = 100;
            subLabelStep = 200;
        }
    }

    /**
     * Only the scale depends on the window, so the background bitmap is kept.
     */
    private void invalidateScale() {
        scaleBitmap = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas mCanvas) {

        if(isInEditMode())
            return;

        // Built here, not in onSizeChanged, and sized from getWidth and getHeight.
        if(backgroundBitmap == null)
            createBackground();

        if(scaleBitmap == null)
            createScale();

        // The order sets the layering: body, then red bar and glass, then ticks and labels on top.
        mCanvas.drawBitmap(backgroundBitmap, 0, 0, bitmapPaint);
        drawThermometer(mCanvas);
        mCanvas.drawBitmap(scaleBitmap, 0, 0, bitmapPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        // The paints are created here, so onDraw depends on a size change having happened first.
        // Both bitmaps are dropped because they match the old size.
        bitmapPaint = new Paint();

        backgroundBitmap = null;
        scaleBitmap = null;
        barPaint = new Paint();

        // For a 1000 px tall view: padding 100, radius 50, and a tube 100 px wide.
        padding = h * 0.1f;
        radius = padding * 0.5f;
        center = new PointF(w * 0.5f, h * 0.5f);

        AndroidUtils.logDebug("onSizeChanged: w = " + w + " h = " + h);

        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        switch(event.getAction() & MotionEvent.ACTION_MASK){
            case MotionEvent.ACTION_DOWN: {
                // Double tap detection
                long tapTime = System.currentTimeMillis();
                long deltaTime = tapTime - lastTapTime;
                if (deltaTime <= ViewConfiguration.getDoubleTapTimeout()) {
                    resetRange();
                    updateSteps();
                    invalidateScale();
                    lastTapTime = 0;
                } else {
                    touchStart.set(event.getX(), event.getY());
                    touchMode = TOUCH_DRAG;
                    lastTapTime = tapTime;
                }
                break;
            }
            // Lifting any finger ends the gesture; a pinch does not fall back to dragging.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                touchMode = 0;
                break;


            case MotionEvent.ACTION_POINTER_DOWN:
                // A pinch starts only when the fingers are more than 10 px apart, which also keeps
                // lastSpacing well above zero for the division below.
                lastSpacing = AndroidUtils.getPointerDistance(event);
                if(lastSpacing > 10){
                    AndroidUtils.setMidpoint(touchCenter, event);
                    touchMode = TOUCH_ZOOM;
                }
                break;

            case MotionEvent.ACTION_MOVE:

                // A finger moving down (delta > 0) shifts the window up by tickStep, but only
                // while the new bottom stays at or below temperature, so the top of the bar stays
                // visible. Near maxTemp the window is pinned to it at its current width.
                if(touchMode == TOUCH_DRAG){
                    float delta = event.getY() - touchStart.y;
                    if(Math.abs(delta) >= 10){
                        if(delta > 0){
                            if(topTemp + tickStep < maxTemp){
                                if(bottomTemp + tickStep <= temperature){
                                    topTemp += tickStep;
                                    bottomTemp += tickStep;
                                }
                            }else{
                                int scale = topTemp - bottomTemp;
                                topTemp = maxTemp;
                                bottomTemp = maxTemp - scale;
                            }
                            invalidateScale();
                        }else if(delta < 0){
                            if(bottomTemp - tickStep > minTemp){
                                if(topTemp - tickStep >= temperature){
                                    bottomTemp -= tickStep;
                                    topTemp -= tickStep;
                                }
                            }else{
                                int scale = topTemp - bottomTemp;
                                bottomTemp = minTemp;
                                topTemp = minTemp + scale;
                            }
                            invalidateScale();
                        }
                    }
                }else if(touchMode == TOUCH_ZOOM && event.getPointerCount() >= 2){

                    float distance = AndroidUtils.getPointerDistance(event);
                    if(distance > 20f){
                        // A zoom below 1 means the fingers closed, so the window widens by
                        // tickStep on each side, clamped to the limits. Otherwise it narrows, but
                        // only if the result is at least 50 tenths wide, and each edge moves only
                        // if it stays on its side of temperature.
                        float zoom = distance / lastSpacing;
                        if(zoom < 1){
                            if(topTemp + tickStep <= maxTemp)
                                topTemp += tickStep;
                            else
                                topTemp = maxTemp;
                            if(bottomTemp - tickStep >= minTemp)
                                bottomTemp -= tickStep;
                            else
                                bottomTemp = minTemp;
                            // Steps follow the new width, so the next move uses the new tickStep.
                            updateSteps();
                            invalidateScale();
                        }else{
                            // With -600..1300 and tickStep 100, the check is 1200 - (-500) = 1700
                            // >= 50, so the window narrows to -500..1200 when temperature lies
                            // inside that range.
                            if(topTemp - tickStep - (bottomTemp + tickStep) >= 50){
                                if(topTemp - tickStep >= temperature)
                                    topTemp -= tickStep;
                                if(bottomTemp + tickStep <= temperature)
                                    bottomTemp += tickStep;
                            }
                            updateSteps();
                            invalidateScale();
                        }
                    }
                }

                break;
        }
        // Every event is consumed.
        return true;
    }

    /**
     * A value outside the window recentres it at the same width, with topTemp rounded up to a
     * multiple of tickStep. With window 0..400 (tickStep 20) and value 500: top = 500 + 200 = 700
     * and bottom = 300. A value inside the window only triggers a redraw of the bar.
     */
    public void setTemperature(int temperature){
        this.temperature = temperature;

        if(this.temperature > topTemp || this.temperature < bottomTemp){
            int scale = topTemp - bottomTemp;
            topTemp = this.temperature + (scale / 2);
            while(topTemp % tickStep != 0)
                topTemp++;
            bottomTemp = topTemp - scale;
            scaleBitmap = null;
        }
        invalidate();
    }
}
