/*
 * Draws a horizontal gauge for a temperature or barometer reading, where values are held in tenths
 * of a unit, and lets the user drag or pinch the visible part of the scale. setSensorType fixes
 * the outer limits and resets the visible window, and setValue stores a reading and moves the
 * window when the reading falls outside it. onDraw builds a background bitmap and a tick bitmap
 * only when they are null, then draws the indicator on every frame. onSizeChanged clears both
 * bitmaps, and any change to the window clears the tick bitmap through invalidateTicks, so the
 * next frame redraws it.
 */
package de.talsalix.CustomViews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewConfiguration;

import java.util.Random;

import unnamed.AndroidUtils;
import unnamed.ValueUtils;
import unnamed.PaintUtils;

public class CanvasSensor extends View implements OnTouchListener {

	private final static int TEMPERATURE     = 1;
	private final static int BAROMETER       = 2;
	private final static int LIGHT_SENSOR    = 3;

	private final static int MODE_NONE = 0;
	private final static int MODE_MOVE = 1;
	private final static int MODE_ZOOM = 2;

	/**
	 * formatValue multiplies the value by this factor when the alternative unit is asked for on
	 * the barometer.
	 */
	private final static float HPA_TO_MMHG_FACTOR = 0.7500638f;

	private Bitmap backgroundBitmap;
	private Bitmap tickBitmap;
	private Paint bitmapPaint;
    private Paint indicatorPaint;
	
	/** tick spacings; updateSteps sets them only for temperature and barometer, so they start nonzero */
	private int minorStep = 1;
	private int majorStep = 10;

	/** minimum span */
	private int minSpan = 0;
	/**
	 * Outer bounds in tenths that dragging, pinching and double-tap reset all clamp to.
	 */
	private int minLimit;
	private int maxLimit;

	/** visible span/range */
	private int visibleMin;
	private int visibleMax;

	/** current value */
	private int currentValue;

	private int sensorType = -1;

	private int touchMode = MODE_NONE;
	private PointF firstTouch = new PointF();
	private PointF secondTouch = new PointF();
	private float pinchStartDistance = 1.0f;
	private long lastTapTime = 0;

	private float scaleWidth;
	/** y-coordinate for the top of the scala */
	private float topY;
	private float leftX;
	private float textSize;

	private Context context;
	
	public CanvasSensor(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode()) {
			this.context = context;
			this.setOnTouchListener(this);
		}
	}


	/**
	 * Linear map from value to pixel: yCut works out to visibleMin, so x = leftX + (value -
	 * visibleMin) * scaleWidth / (visibleMax - visibleMin). With window 0..100, scaleWidth 900 and
	 * leftX 50, value 25 gives 50 + 225 = 275.
	 */
	private float valueToX(int value) {

		float diff = visibleMax - visibleMin;

		float slope = scaleWidth / diff;
		float yCut = visibleMax - diff;

		return slope * (value - yCut) + leftX;
	}

	/**
	 * Input is in tenths. With formatScaled the fraction is dropped by integer division (235 gives
	 * "23"); otherwise ValueUtils.formatScaled shows one decimal. The light sensor case returns
	 * the empty string.
	 */
	private String formatValue(int value, boolean alternativeUnit, boolean formatScaled, boolean addUnit) {

		String result = "";

		switch (sensorType) {
		
		case TEMPERATURE:
			if (alternativeUnit) {
				float tempF = ValueUtils.celsiusToFahrenheit(value);
				if (formatScaled) {
					result = String.valueOf((int) tempF);
				}
				else {
					result = String.valueOf(tempF);
				}
				
				if (addUnit) {
					///CHECKSTYLE:OFF
					result += " \u00B0F";
					///CHECKSTYLE:ON
				}
			}
			else {
				if (formatScaled) {
					result = String.valueOf(value / 10);
				}
				else {
					result = ValueUtils.formatScaled(value, 1);
				}
				if (addUnit) {
					///CHECKSTYLE:OFF
					result += " \u00B0C";
					///CHECKSTYLE:ON
				}
			}
			break;
			
		case BAROMETER:
			if (alternativeUnit) {
				float tempValue = value * HPA_TO_MMHG_FACTOR;
				if (formatScaled) {
					result = String.valueOf((int) tempValue);
				}
				else {
					result = ValueUtils.formatScaled((int) tempValue, 1);
				}
				if (addUnit) {
					result += " mmHg";
				}
			}
			else {
				if (formatScaled) {
					result = String.valueOf(value / 10);
				}
				else {
					result = ValueUtils.formatScaled(value, 1);
				}
				if (addUnit) {
					result+=" hPa";
				}
			}
			break;
			
		case LIGHT_SENSOR:
			// TODO
			break;
		}
		return result;
	}


	/**
	 * Limits are in tenths, so temperature spans -55 to 125 degrees. minSpan is the narrowest
	 * window that pinch zoom allows. The light sensor sets only minLimit, and maxLimit keeps its
	 * earlier value.
	 */
	private void applySensorRange() {

		switch (sensorType) {

		case TEMPERATURE:
			minLimit = -55 * 10;
			maxLimit = 125 * 10;
			minSpan = 50;
			break;
			
		case BAROMETER:
			minLimit = 300 * 10;
			maxLimit = 1100 * 10;
			minSpan = 200;
			break;
		
		case LIGHT_SENSOR:
			minLimit = 0;
			break;
		}
		
		visibleMin = minLimit;
		visibleMax = maxLimit;
	}

	/**
	 * Paints a white fill and a black frame around the scale area, using leftX, topY and
	 * scaleWidth set in onSizeChanged.
	 */
	private void createBackground() {

		AndroidUtils.logDebug("createBG()");

		int width = getWidth();
		int height = getHeight();

		backgroundBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas tmpCanvas = new Canvas(backgroundBitmap);

		Paint tmpPaint = new Paint();

		tmpPaint.setColor(Color.WHITE);
		tmpCanvas.drawRect(0, 0, width, height, tmpPaint);

		tmpPaint.setColor(Color.BLACK);
		tmpPaint.setStyle(Style.STROKE);
		tmpCanvas.drawRect(new RectF(leftX, topY, leftX + scaleWidth, height - 2 * topY), tmpPaint);
	}

	private void createTicks() {

		tickBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		Canvas tmpCanvas = new Canvas(tickBitmap);
		Paint tmpPaint = new Paint();

		tmpPaint.setColor(Color.BLACK);
		tmpPaint.setTextAlign(Align.CENTER);
		tmpPaint.setTextSize(textSize);

		float graphicHeight = getHeight() - 2 * topY;
		
		// This local shadows the field. The loop moves up to the first multiple of minorStep: with
		// visibleMin -55 and minorStep 10, Java's -55 % 10 is -5, so it stops at -50.
		int currentValue = visibleMin;

		while (true) {
			if (currentValue % minorStep == 0) {
				break;
			}
			currentValue++;
		}

		while (currentValue <= visibleMax) {

			float currentX = valueToX(currentValue);
			// Major ticks span the full scale height and carry a label below it; minor ticks stop
			// topY short of the bottom.
			if (currentValue % majorStep == 0) {
				tmpCanvas.drawLine(currentX, topY, currentX, graphicHeight + topY, tmpPaint);
				tmpCanvas.drawText(formatValue(currentValue, false, true, false), currentX, topY + graphicHeight + tmpPaint.getTextSize(), tmpPaint);
			}
			else {
				tmpCanvas.drawLine(currentX, topY, currentX, graphicHeight, tmpPaint);
			}
			currentValue += minorStep;
		}
	}

	private void drawIndicator(Canvas canvas) {

		// Only the bar's position is clamped to the window; the text still shows the real value,
		// so a reading outside the view pins the bar to the edge.
		int reducedValue = currentValue;

		if (currentValue < visibleMin) {
			reducedValue = visibleMin;
		}
		else if (currentValue > visibleMax) {
			reducedValue = visibleMax;
		}
		float currentX = valueToX(reducedValue);
		canvas.drawRect(new RectF(currentX - 2, topY - 5, currentX + 2, getHeight() - 2 * topY + 5), indicatorPaint);

		indicatorPaint.setTextSize(textSize);

		indicatorPaint.setTextAlign(Align.LEFT);
		canvas.drawText(formatValue(currentValue, false, false, true), leftX, topY - 5, indicatorPaint);
	}

	/**
	 * Picks tick spacing from the window width. The full temperature range (1800) gets 100/100, so
	 * every tick is labelled at 10 degree intervals; the full barometer range (8000) gets
	 * 100/1000.
	 */
	private void updateSteps() {

		int diff = visibleMax - visibleMin;

		switch (sensorType) {
		
		case TEMPERATURE:

			if (diff <= 60) {
				minorStep = 1;
				majorStep = 10;
			}
			else if (diff <= 100) {
				minorStep = 10;
				majorStep = 20;
			}
			else if (diff <= 500) {
				minorStep = 20;
				majorStep = 100;
			}
			else if (diff <= 1000) {
				minorStep = 50;
				majorStep = 100;
			}
			else {
				minorStep = 100;
				majorStep = 100;
			}
			break;
			
		case BAROMETER:
			if (diff <= 500) {
				minorStep = 10;
				majorStep = 50;
			}
			else if (diff <= 1500) {
				minorStep = 10;
				majorStep = 100;
			}
			else if (diff <= 4000) {
				minorStep = 100;
				majorStep = 200;
			}
			else {
				minorStep = 100;
				majorStep = 1000;
			}
			break;
			
		default:
			break;
		}		
	}

	private void invalidateTicks() {
		tickBitmap = null;
		this.invalidate();
	}

	/**
	 * Random.nextInt needs a positive bound, so this requires visibleMax > visibleMin; the result
	 * lies in [visibleMin, visibleMax).
	 */
	private void getExampleValue() {
		Random random = new Random();
		currentValue = visibleMin + random.nextInt(visibleMax - visibleMin);
		AndroidUtils.logDebug("crntVal = " + currentValue);
	}


	@Override
	protected void onDraw(Canvas canvas) {
		///CHECKSTYLE:OFF
		if (!isInEditMode()) {
		///CHECKSTYLE:ON
			if (backgroundBitmap == null) {
				createBackground();
			}

			if (tickBitmap == null) {
				createTicks();
			}

			// Order gives the layering: background, then ticks, then the indicator on top.
			canvas.drawBitmap(backgroundBitmap, 0, 0, bitmapPaint);
			canvas.drawBitmap(tickBitmap, 0, 0, bitmapPaint);

			drawIndicator(canvas);
		}
		super.onDraw(canvas);
	}
	

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {

		AndroidUtils.logDebug("onSizeChanged: w = " + w + " h = " + h);

		// Both bitmaps are dropped so onDraw rebuilds them at the new size. The scale takes 90% of
		// the width with 5% margins, and the top 20% of the height is left for the value text.
		bitmapPaint = new Paint();
		indicatorPaint = new Paint();
		indicatorPaint.setColor(Color.BLACK);

		backgroundBitmap = null;
		tickBitmap = null;

		scaleWidth = w * 0.9f;
		leftX = w * 0.05f;
		// set the empty space in the top
		topY = h * 0.2f;

		// text height is half of the top space
		float topSpace = topY * 0.5f;
		// The text size is fitted to the digits of visibleMax within half of the top space.
		textSize = PaintUtils.fitTextSize(bitmapPaint, String.valueOf(visibleMax), topSpace);

		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {

		switch (event.getAction() & MotionEvent.ACTION_MASK) {

		case MotionEvent.ACTION_DOWN:
			long lastEventTime = System.currentTimeMillis();

			// A second ACTION_DOWN within the double-tap timeout resets the window to the full
			// limits. lastTapTime is then zeroed so that a third tap starts a new pair.
			if (lastEventTime - lastTapTime <= ViewConfiguration.getDoubleTapTimeout()) {
				visibleMin = minLimit;
				visibleMax = maxLimit;
				updateSteps();
				invalidateTicks();
				lastTapTime = 0;
			}
			else {
				firstTouch.set(event.getX(), event.getY());
				touchMode = MODE_MOVE;
				lastTapTime = lastEventTime;
			}
			break;

		case MotionEvent.ACTION_POINTER_DOWN:

			// Zoom mode starts only when the fingers are more than 10 pixels apart; secondTouch
			// receives their midpoint.
			pinchStartDistance = AndroidUtils.getPointerDistance(event);
			if (pinchStartDistance > 10f) {
				AndroidUtils.setMidpoint(secondTouch, event);
				touchMode = MODE_ZOOM;
			}
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			touchMode = MODE_NONE;
			break;

		case MotionEvent.ACTION_MOVE:
			if (touchMode == MODE_MOVE) {
				// horizontal scrolling of the visible range
				float xDiff = event.getX() - firstTouch.x;

				if (Math.abs(xDiff) >= 10f) {

					if (xDiff < 0) {
						if (visibleMax + minorStep < maxLimit) {
							// The window moves only if the current value would stay visible. Near
							// the limit it is pinned to the edge and keeps its width.
							if (visibleMin + minorStep <= currentValue) {
								visibleMax += minorStep;
								visibleMin += minorStep;
							}
						}
						else {
							int diff = visibleMax - visibleMin;
							visibleMax = maxLimit;
							visibleMin = maxLimit - diff;
						}
						invalidateTicks();
					}
					else if (xDiff > 0) {
						if (visibleMin - minorStep > minLimit) {
							if (visibleMax - minorStep >= currentValue) {
								visibleMin -= minorStep;
								visibleMax -= minorStep;
							}
						}
						else {
							int diff = visibleMax - visibleMin;
							visibleMin = minLimit;
							visibleMax = minLimit + diff;
						}
						invalidateTicks();
					}
				}
			}
			else if (touchMode == MODE_ZOOM) {
				if (event.getPointerCount() >= 2) {
					float newDistance = AndroidUtils.getPointerDistance(event);
					if (newDistance > 10f) {

						// Scale is measured against the starting distance, not the previous event,
						// so every move event steps the window by one minorStep per side.
						float scale = newDistance / pinchStartDistance;

						// Fingers closer than at the start widen the window, with each edge
						// clamped to its limit.
						if (scale < 1) {
							if (visibleMax + minorStep <= maxLimit) {
								visibleMax += minorStep;
							}
							else {
								visibleMax = maxLimit;
							}
							if (visibleMin - minorStep >= minLimit) {
								visibleMin -= minorStep;
							}
							else {
								visibleMin = minLimit;
							}
							updateSteps();
							invalidateTicks();
						}
						else {
							// zoom in while keeping the current value visible
							if (visibleMax - minorStep - (visibleMin + minorStep) >= minSpan) {
								if (visibleMax - minorStep >= currentValue) {
									visibleMax -= minorStep;
								}
								if (visibleMin + minorStep <= currentValue) {
									visibleMin += minorStep;
								}
							}
							updateSteps();
							invalidateTicks();
						}
					}
				}
			}
			break;
		}

		return true;
	}


	/**
	 * Order matters: the limits and window come first, then the steps that depend on the window
	 * width, then the tick rebuild.
	 */
	public void setSensorType(int type) {
		sensorType = type;
		applySensorRange();
		updateSteps();
		invalidateTicks();
	}

	
	public void setValue(int value) {
		
		if (sensorType == BAROMETER) {
			// Barometer input is divided by 10 before it is stored.
			currentValue = value / 10;
		}
		else {
			currentValue = value;
		}
		
		// Re-centers while keeping the window width: visibleMax goes half a width above the value,
		// is rounded up to a multiple of minorStep, then clamped. For temperature window 0..100
		// with step 10 and value 300, this gives 250..350.
		if (currentValue > visibleMax || currentValue < visibleMin) {
			int range = visibleMax - visibleMin;
			visibleMax = currentValue + range / 2;
			while (true) {
				if (visibleMax % minorStep == 0)
					break;
				else
					visibleMax++;
			}
			// kept inside the sensor's range, as a slide keeps it
			visibleMax = Math.min(Math.max(visibleMax, minLimit + range), maxLimit);
			visibleMin = visibleMax - range;
			tickBitmap = null;
		}
		invalidate();
	}
}
