/*
 * Drives the views of the library's example activity with synthetic touch events, and reads their
 * private scale fields by reflection to check zooming, sliding and resetting. It also covers the
 * statistic chart's CSV export, the camera record button, the date and time pickers, the progress
 * timer and a few small views. Each test gets a fresh example activity in @Before. Every gesture
 * helper advances the shadow system clock by one second first, so consecutive gestures are not
 * paired as a double tap. Native graphics mode gives drawn bitmaps real pixels that can be
 * compared.
 */
package de.talsalix.CustomViews;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.RENRIREL.herzservice.R;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowSystemClock;

import de.talsalix.CustomViews.example.CustomViewsExample;
import unnamed.DrawableRes;
import unnamed.IdRes;
import unnamed.MediaFileUtils;
import unnamed.SampleBuffer;
import unnamed.TimeUtils;

/** The library's views as its example joins them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CustomViewsTest {

    /**
     * Rebuilt before every test, so zoom and picker state never carry over from one test to the
     * next.
     */
    private CustomViewsExample activity;

    @Before
    public void startExample() {
        // setup() brings the activity to resumed and visible, so its views have been measured and
        // laid out before any touch is sent.
        activity = Robolectric.buildActivity(CustomViewsExample.class).setup().get();
        // the views take a down within the double-tap timeout of the last one as a double tap
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
    }

    /**
     * getDeclaredField looks only at the view's own class, so a field that is inherited or renamed
     * fails with NoSuchFieldException; getInt also fails if the field is not an int.
     */
    private static int field(Object view, String name) throws Exception {
        Field f = view.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.getInt(view);
    }

    /**
     * Like field, but returns the value of any type, boxed, for the camera and recorder objects
     * the camera view holds.
     */
    private static Object value(Object view, String name) throws Exception {
        Field f = view.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(view);
    }

    /**
     * Returns the pair {min, max} of two int fields, so a scale window can be compared with
     * assertArrayEquals.
     */
    private static int[] window(View view, String min, String max) throws Exception {
        return new int[]{field(view, min), field(view, max)};
    }

    /** Sends an event with one pointer per x,y pair. */
    private static void touch(View view, int action, float... xy) {
        // One pointer per x,y pair; a trailing odd value is ignored. Pointer ids run 0..n-1 in
        // argument order, and the event times stay 0, so gesture timing is steered only through
        // the shadow system clock.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /**
     * The first finger rests at (100,100) and the second starts `from` px to its right, then moves
     * to `to` px. With to > from the fingers spread, which narrows the visible window.
     */
    private static void pinch(View view, float from, float to) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        touch(view, MotionEvent.ACTION_DOWN, 100, 100);
        touch(view, MotionEvent.ACTION_POINTER_DOWN, 100, 100, 100 + from, 100);
        touch(view, MotionEvent.ACTION_MOVE, 100, 100, 100 + to, 100);
        touch(view, MotionEvent.ACTION_UP, 100, 100);
    }

    /**
     * A single finger moves from (200,200) by dx,dy in one step.
     */
    private static void drag(View view, float dx, float dy) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        touch(view, MotionEvent.ACTION_DOWN, 200, 200);
        touch(view, MotionEvent.ACTION_MOVE, 200 + dx, 200 + dy);
        touch(view, MotionEvent.ACTION_UP, 200 + dx, 200 + dy);
    }

    /**
     * The two downs share one clock reading, so they fall inside the double-tap timeout; the
     * gesture ends on the second down with no final up.
     */
    private static void doubleTap(View view) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        touch(view, MotionEvent.ACTION_DOWN, 100, 100);
        touch(view, MotionEvent.ACTION_UP, 100, 100);
        touch(view, MotionEvent.ACTION_DOWN, 100, 100);
    }

    @Test
    public void gaugesShowTheirValueAndMoveTheirScaleByTouch() throws Exception {
        // barometer: 101325 Pa lies in the full window 300..1100 hPa (tenths)
        CanvasBarometer baro = (CanvasBarometer) activity.findViewById(R.id.exBarometer);
        // 101325 Pa is 1013.25 hPa, stored as 10132 tenths, so anything below a tenth is dropped.
        assertEquals(10132, field(baro, "airPressure"));
        pinch(baro, 100, 200);
        // Spreading from 100 to 200 px takes 100 tenths off each end of the full 3000..11000
        // window.
        assertArrayEquals(new int[]{3100, 10900}, window(baro, "visibleMin", "visibleMax"));
        drag(baro, 0, 50);
        // Dragging 50 px down moves the whole window 100 tenths lower, keeping its span of 7800.
        assertArrayEquals(new int[]{3000, 10800}, window(baro, "visibleMin", "visibleMax"));
        pinch(baro, 200, 100);
        // Pinching back would widen the window to 2900..10900, but the lower end stops at the
        // scale's 3000 while the upper end still grows.
        assertArrayEquals(new int[]{3000, 10900}, window(baro, "visibleMin", "visibleMax"));
        // a value outside the window recentres it, its span kept, inside the scale
        baro.setAirPressure(20000);
        // 20000 lies beyond the 11000 top of the scale, and the window is expected to stay where
        // it was.
        assertArrayEquals(new int[]{3000, 10900}, window(baro, "visibleMin", "visibleMax"));
        doubleTap(baro);
        // The double tap restores the full scale, whatever the zoom and slide were before.
        assertArrayEquals(new int[]{3000, 11000}, window(baro, "visibleMin", "visibleMax"));

        // thermometer: 21.5 degrees in -60..130
        CanvasThermometer thermo = (CanvasThermometer) activity.findViewById(R.id.exThermometer);
        pinch(thermo, 100, 200);
        // Temperatures are kept in tenths of a degree, so the full scale is -600..1300 and the
        // spread takes 100 off each end.
        assertArrayEquals(new int[]{-500, 1200}, window(thermo, "bottomTemp", "topTemp"));
        drag(thermo, 0, -50);
        // Dragging 50 px up moves this window 100 tenths lower.
        assertArrayEquals(new int[]{-600, 1100}, window(thermo, "bottomTemp", "topTemp"));
        thermo.setTemperature(1250);
        // 125.0 degrees lies above the window -600..1100, so the window is centred on it with its
        // span of 1700 kept: 1250 - 850 = 400 and 1250 + 850 = 2100.
        assertArrayEquals(new int[]{400, 2100}, window(thermo, "bottomTemp", "topTemp"));
        doubleTap(thermo);
        assertArrayEquals(new int[]{-600, 1300}, window(thermo, "bottomTemp", "topTemp"));

        // sensor as barometer: 985 hPa, zoomed in and slid right
        CanvasSensor sensor = (CanvasSensor) activity.findViewById(R.id.exSensor);
        // 985 hPa is stored as 9850 tenths.
        assertEquals(9850, field(sensor, "currentValue"));
        pinch(sensor, 100, 200);
        assertArrayEquals(new int[]{3100, 10900}, window(sensor, "visibleMin", "visibleMax"));
        drag(sensor, -50, 0);
        // This scale runs horizontally: dragging 50 px left moves the window 100 tenths higher.
        assertArrayEquals(new int[]{3200, 11000}, window(sensor, "visibleMin", "visibleMax"));
        doubleTap(sensor);
        assertArrayEquals(new int[]{3000, 11000}, window(sensor, "visibleMin", "visibleMax"));
        // a temperature sensor after a barometer one draws its own scale, as a reset of the window does
        drawn(sensor);
        sensor.setSensorType(1);
        // Type 1 gives the temperature window -550..1250.
        assertArrayEquals(new int[]{-550, 1250}, window(sensor, "visibleMin", "visibleMax"));
        Bitmap changed = drawn(sensor);
        doubleTap(sensor);
        // sameAs compares size, config and every pixel, so the drawing after the type change must
        // equal the drawing after a double-tap reset.
        assertTrue(changed.sameAs(drawn(sensor)));
        // a sensor without a type, then the light sensor, draws and takes a value
        CanvasSensor plain = new CanvasSensor(activity, null);
        plain.layout(0, 0, 200, 100);
        drawn(plain);
        plain.setSensorType(3);
        plain.setValue(500);
        drawn(plain);
    }

    /**
     * Renders the view into a bitmap of its current size. This throws if the view has not been
     * laid out, because createBitmap refuses a zero width or height.
     */
    private static Bitmap drawn(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Arguments are read as triples of value, count and upper value. A length that is not a
     * multiple of three overruns the array on the last add.
     */
    private static SampleBuffer series(int... valueCountUpper) {
        SampleBuffer buffer = new SampleBuffer();
        for (int i = 0; i < valueCountUpper.length; i += 3)
            buffer.add(valueCountUpper[i], valueCountUpper[i + 1], valueCountUpper[i + 2]);
        return buffer;
    }

    @Test
    public void statisticDrawsItsSeriesAndExportsThemAsCsv() throws Exception {
        CanvasStatistic chart = (CanvasStatistic) activity.findViewById(R.id.exStatistic);
        chart.setRRData(Arrays.asList(series(8000, 3, 40, 8200, 12, 45), series(9000, 1, 50)), 1);
        // Values are exported in tenths of their stored form, so 8000 becomes 800 and 8200 becomes
        // 820. Each series gives its own CSV string with a header line.
        assertArrayEquals(new String[]{"Anzahl,RR-I.\n3,800\n12,820", "Anzahl,RR-I.\n1,900"}, chart.getCSVStr());
        // the value axis spans the data, the count axis the next power of ten above the largest count
        assertArrayEquals(new int[]{800, 900}, window(chart, "minValue", "maxValue"));
        // The largest count is 12, and the next power of ten above it is 100.
        assertEquals(100, field(chart, "maxTickCount"));

        // the bars are drawn in the series colours
        Bitmap bitmap = drawn(chart);
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The first colour of the graph colour array; finding it among the pixels shows the first
        // series was drawn.
        int seriesColor = activity.getResources().getIntArray(unnamed.AttrRes.graphColors)[0];
        assertTrue(Arrays.stream(pixels).anyMatch(p -> p == seriesColor));

        // spreading narrows the value window, dragging left moves it right, a double tap restores it
        pinch(chart, 100, 200);
        // Spreading trims 5 off each end of 800..900.
        assertArrayEquals(new int[]{805, 895}, window(chart, "minValue", "maxValue"));
        drag(chart, -50, 0);
        // Dragging 50 px left moves the 90-wide window 4 higher.
        assertArrayEquals(new int[]{809, 899}, window(chart, "minValue", "maxValue"));
        doubleTap(chart);
        assertArrayEquals(new int[]{800, 900}, window(chart, "minValue", "maxValue"));

        // type 3 exports the upper values as SDNN; other types and no data export nothing
        chart.setRRData(Arrays.asList(series(8000, 3, 40)), 3);
        assertArrayEquals(new String[]{"Anzahl,SDNN\n3,40"}, chart.getCSVStr());
        chart.setRRData(Arrays.asList(series(8000, 3, 40), new SampleBuffer()), 2);
        // Type 2 gives one null per series, the empty series included.
        assertArrayEquals(new String[]{null, null}, chart.getCSVStr());
        chart.setRRData(new ArrayList<SampleBuffer>(), 1);
        // With no series at all, the result is null rather than an empty array.
        assertNull(chart.getCSVStr());
    }

    @Test
    public void recordButtonTogglesVideoRecording() throws Exception {
        CameraView camera = (CameraView) activity.findViewById(IdRes.cvMediaView);
        ImageButton button = (ImageButton) activity.findViewById(IdRes.ibMediaViewRecord);

        // no camera: recording can't start, the icon stays
        button.performClick();
        // With no camera registered, the click leaves recording off, and stopRecording with
        // nothing running still returns true.
        assertFalse(camera.isRecording());
        assertTrue(camera.stopRecording());
        assertEquals(DrawableRes.ic_media_record, shadowOf(button.getDrawable()).getCreatedFromResId());

        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // A back camera at index 0 and a high-quality profile give Robolectric's camera and
        // recorder something to open.
        ShadowCamera.addCameraInfo(0, info);
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH, ShadowCamcorderProfile.createProfile(
                10, CamcorderProfile.QUALITY_HIGH, 2, 2, 12000000, 30, 1280, 720, 3, 96000, 44100, 1));
        // The fake surface holder never creates a surface on its own, so its callbacks are called
        // by hand to open the camera and start the preview.
        for (SurfaceHolder.Callback callback : shadowOf(camera).getFakeSurfaceHolder().getCallbacks())
            callback.surfaceCreated(camera.getHolder());
        // The private camera field is read so that the preview's display orientation can be
        // checked through its shadow.
        ShadowCamera preview = shadowOf((Camera) value(camera, "camera"));
        // The default qualifiers are portrait, in which the back camera's preview is turned 90
        // degrees.
        assertEquals(90, preview.getDisplayOrientation());

        button.performClick();
        assertTrue(camera.isRecording());
        assertEquals(DrawableRes.ic_media_stop, shadowOf(button.getDrawable()).getCreatedFromResId());

        // Taken while recording is running, so the recorder's state can still be checked after the
        // stop.
        MediaRecorder recorder = (MediaRecorder) value(camera, "mediaRecorder");
        button.performClick();
        assertFalse(camera.isRecording());
        // Stopping also releases the recorder, not just the recording.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
        assertEquals(DrawableRes.ic_media_record, shadowOf(button.getDrawable()).getCreatedFromResId());
        // The finished file is handed to the media scanner. Its path lies in the pictures
        // directory, starts with VID_ and ends in .mp4.
        String video = ShadowMediaScannerConnection.getSavedPaths().iterator().next();
        assertTrue(video, video.startsWith(MediaFileUtils.getPicturesDirectory(activity) + "/VID_"));
        assertTrue(video, video.endsWith(".mp4"));

        // in landscape an ordinary back camera's preview needs no turn
        RuntimeEnvironment.setQualifiers("+land");
        // surfaceCreated is called again after the qualifier change, so the orientation is worked
        // out anew for landscape.
        for (SurfaceHolder.Callback callback : shadowOf(camera).getFakeSurfaceHolder().getCallbacks())
            callback.surfaceCreated(camera.getHolder());
        assertEquals(0, preview.getDisplayOrientation());
    }

    /**
     * Runs everything queued on the main looper, so the work posted by a dialog button click has
     * been done before the picker is read.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pickersSetTheirCalendar() {
        DateTimePicker date = (DateTimePicker) activity.findViewById(R.id.exDate);
        date.performClick();
        DatePickerDialog dateDialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dateDialog.updateDate(2023, Calendar.JANUARY, 5);
        // The positive button confirms the date set on the dialog.
        dateDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Calendar picked = date.getCalendar();
        // The date comes from the dialog, while the time of day is expected to be 08:30.
        assertEquals(Arrays.asList(2023, Calendar.JANUARY, 5, 8, 30), Arrays.asList(picked.get(Calendar.YEAR),
                picked.get(Calendar.MONTH), picked.get(Calendar.DAY_OF_MONTH), picked.get(Calendar.HOUR_OF_DAY), picked.get(Calendar.MINUTE)));
        // The picker's text is the picked calendar formatted by TimeUtils.
        assertEquals(TimeUtils.formatDate(picked), date.getText().toString());

        // cancel keeps the confirmed date; delete clears it
        date.performClick();
        dateDialog.updateDate(2020, Calendar.MARCH, 1);
        dateDialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // The negative button leaves the confirmed calendar as it was.
        assertEquals(picked, date.getCalendar());
        final List<Calendar> told = new ArrayList<>();
        // The listener is set only now, so the only call it records is the one from the delete.
        date.listener = new DateTimeListener() {
            public void onDateChanged(Calendar calendar) { told.add(calendar); }
            public void onTimeChanged(Calendar calendar) { told.add(calendar); }
        };
        date.performClick();
        // The neutral button clears the picker: the calendar becomes null, the timestamp -1, the
        // text the bare date pattern, and the listener is called once with null.
        dateDialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertNull(date.getCalendar());
        assertEquals(-1, date.getTimeStampS());
        assertEquals(TimeUtils.getDatePattern(), date.getText().toString());
        assertEquals(Arrays.asList((Calendar) null), told);

        // a picked time within the allowed times stays; one outside goes to the bound it passed
        DateTimePicker time = (DateTimePicker) activity.findViewById(R.id.exTime);
        // From here on, picked times are allowed only between 08:30 and 17:45.
        time.setMinTime(8, 30);
        time.setMaxTime(17, 45);
        time.performClick();
        TimePickerDialog timeDialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        timeDialog.updateTime(9, 10);
        timeDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Arrays.asList(9, 10), Arrays.asList(time.getCalendar().get(Calendar.HOUR_OF_DAY), time.getCalendar().get(Calendar.MINUTE)));
        time.performClick();
        timeDialog.updateTime(18, 10);
        timeDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // 18:10 passes the upper bound, so the time becomes 17:45.
        assertEquals(Arrays.asList(17, 45), Arrays.asList(time.getCalendar().get(Calendar.HOUR_OF_DAY), time.getCalendar().get(Calendar.MINUTE)));

        // a timestamp at Integer.MIN_VALUE is refused, others are taken to the minute
        int seconds = time.getTimeStampS();
        // Integer.MIN_VALUE as millis is ignored, and the timestamp stays as it was.
        time.setTimeInMillis(Integer.MIN_VALUE);
        assertEquals(seconds, time.getTimeStampS());
        time.setTimeInSeconds(1000000000);
        // 1000000000 s is 16666666 whole minutes plus 40 s. The seconds are dropped, which gives
        // 16666666 × 60 = 999999960.
        assertEquals(999999960, time.getTimeStampS());
        time.performClick();
        timeDialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        // A cleared time picker shows the bare time pattern.
        assertEquals(TimeUtils.getTimePattern(), time.getText().toString());
    }

    @Test
    public void timerReportsProgressUntilItStops() {
        CircularProgressTimer timer = (CircularProgressTimer) activity.findViewById(R.id.exTimer);
        final List<String> events = new ArrayList<>();
        CameraListener listener = new CameraListener() {
            public void onStart() { events.add("start"); }
            public void onProgress(int percent) { events.add(String.valueOf(percent)); }
            public void onStop() { events.add("stop"); }
        };
        // Started with 250, 0 and 1000. By 500 ms the expected reports are start, then 25 and 50,
        // one step of 25 percentage points every 250 ms.
        timer.start(250, 0, 1000, listener);
        assertTrue(timer.isRunning());
        // idleFor advances the main looper's clock and runs the delayed tasks that have come due,
        // so the timer's posted steps fire as the simulated time passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(Arrays.asList("start", "25", "50"), events);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // After two more seconds it has reported 75 and 100, then stop, and it no longer runs.
        assertEquals(Arrays.asList("start", "25", "50", "75", "100", "stop"), events);
        assertFalse(timer.isRunning());

        // stopped early: one onStop, none more from stop or reset
        events.clear();
        timer.start(100, 40, 1000, listener);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Started with 100, 40 and 1000, then stopped after 100 ms: it should have reported start,
        // one 50 and stop, and the following stop and reset add no events.
        timer.stop();
        timer.reset();
        assertEquals(Arrays.asList("start", "50", "stop"), events);
    }

    @Test
    public void fontAndTintViewsAndTextureRatio() {
        // the example's views: the asset font, the tint colour
        ViewGroup row = (ViewGroup) activity.findViewById(R.id.exTexture).getParent().getParent();
        CustomTextView text = (CustomTextView) row.getChildAt(0);
        // A typeface other than the default shows that a font was applied to the view.
        assertFalse(Typeface.DEFAULT.equals(text.getTypeface()));
        assertEquals(new PorterDuffColorFilter(0xFF2196F3, PorterDuff.Mode.MULTIPLY), ((ImageView) row.getChildAt(2)).getColorFilter());
        assertEquals(new PorterDuffColorFilter(0xFF4CAF50, PorterDuff.Mode.MULTIPLY), ((ImageView) row.getChildAt(3)).getColorFilter());

        AutoFitTextureView texture = (AutoFitTextureView) activity.findViewById(R.id.exTexture);
        texture.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        // With an exact 400 × 400 spec, the example's aspect ratio makes the measured size 400 ×
        // 300.
        assertEquals(Arrays.asList(400, 300), Arrays.asList(texture.getMeasuredWidth(), texture.getMeasuredHeight()));
        try {
            texture.setAspectRatio(-1, 3);
            // Reached only if setAspectRatio accepts a negative width; it is expected to throw
            // IllegalArgumentException.
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
