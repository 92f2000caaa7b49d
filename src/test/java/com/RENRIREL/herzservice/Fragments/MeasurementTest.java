package com.RENRIREL.herzservice.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.RENRIREL.herzservice.Activities.ActivityMain;
import com.RENRIREL.herzservice.CustomViews.RespirationVisualiser;
import com.RENRIREL.herzservice.Objects.DiaryEntry;
import com.RENRIREL.herzservice.R;

import de.talsalix.CustomViews.CircularProgressTimer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import unnamed.HrvUtils;
import unnamed.PrefsUtils;
import unnamed.ValueUtils;
import unnamed.VitalDataSource;

/**
 * The measurements as the app runs them: drawer item, pager, camera fed with frames of a finger
 * on the lens whose brightness pulses with beats 800 and 880 ms apart.
 */
@RunWith(RobolectricTestRunner.class)
public class MeasurementTest {

    static final int W = 320, H = 240, FRAME_MS = 40;
    static final int[] RR = {880, 800};
    final byte[][] frames = new byte[256][];
    ActivityController<ActivityMain> controller;
    ActivityMain activity;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        PrefsUtils.putBooleanPref(app, "showVideo", false);
        // no WiFi: a pause of the main screen must not start the cloud sync
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        PrefsUtils.putIntPref(app, "timeForMeasure", 20);
        controller = Robolectric.buildActivity(ActivityMain.class).setup();
        activity = controller.get();
        // frames come every FRAME_MS; drawing must not move the clock in between
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void tearDown() {
        // pausing stops the camera, the timer and the drawing threads
        controller.pause();
    }

    /** NV21 frame: luma y everywhere, chroma red (finger on the lit lens) or grey (no finger). */
    byte[] frame(int y, boolean finger) {
        int key = finger ? y : 0;
        if (frames[key] == null) {
            byte[] f = new byte[W * H * 3 / 2];
            Arrays.fill(f, 0, W * H, (byte) y);
            for (int i = W * H; i < f.length; i += 2) {
                f[i] = (byte) (finger ? 200 : 128);
                f[i + 1] = (byte) (finger ? 100 : 128);
            }
            frames[key] = f;
        }
        return frames[key];
    }

    /** Brightness at ms: slow rise from a valley, fall within 160 ms to the next valley. */
    static int brightness(long ms, int[] rr) {
        int k = 0;
        long valley = 0;
        while (valley + rr[k % 2] <= ms) {
            valley += rr[k++ % 2];
        }
        long p = ms - valley, rise = rr[k % 2] - 160;
        return (int) (p < rise ? 60 + 40 * p / rise : 100 - 40 * (p - rise) / 160);
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets one frame pass, so pending layout and the messages behind it run. */
    void settle() {
        ShadowSystemClock.advanceBy(Duration.ofMillis(FRAME_MS));
        idle();
    }

    /** Opens a drawer item and returns the page fragment the pager shows first. */
    Fragment openMeasurement(int position) {
        ListView drawer = (ListView) activity.findViewById(R.id.navigation_drawer);
        drawer.performItemClick(drawer.getChildAt(position), position, position);
        settle();
        settle();
        FragmentViewPager pager = (FragmentViewPager) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        return pager.hrvFragment != null ? pager.hrvFragment : pager.respirationFragment;
    }

    /** The camera the measurement opened, or null. */
    static Camera camera(Object cameraTools) {
        return ReflectionHelpers.getField(cameraTools, "camera");
    }

    /** Feeds frames for ms milliseconds of the app's clock, or until the camera is closed. */
    void feed(Camera camera, boolean finger, int ms, int offset) {
        for (int t = 0; t < ms && !shadowOf(camera).isReleased(); t += FRAME_MS) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(FRAME_MS));
            shadowOf(camera).invokePreviewCallback(frame(brightness(offset + t, RR), finger));
            idle();
        }
    }

    static final int[] SINGLE = {R.id.tvAnalysisHRVSDNN, R.id.tvAnalysisHRVRMSSD, R.id.tvAnalysisHRVNN50,
            R.id.tvAnalysisHRVBeats, R.id.tvAnalysisHRVScore, R.id.tvAnalysisHRVStressIndex};

    /** SDNN, RMSSD, NN50, pulse, score and stress index as the analysis shows them. */
    static void assertValues(View root, int[] ids, String... expected) {
        for (int i = 0; i < ids.length; i++) {
            assertEquals(expected[i], text(root, ids[i]));
        }
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The pager page at position, as the adapter holds it. */
    Fragment page(int position) {
        FragmentViewPager pager = (FragmentViewPager) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        ViewPager vp = (ViewPager) pager.getView().findViewById(R.id.vpFragment);
        assertEquals(position, vp.getCurrentItem());
        return (Fragment) vp.getAdapter().instantiateItem(vp, position);
    }

    @Test
    public void hrvScanStoresTheEntryAndShowsItsAnalysis() {
        FragmentHRV hrv = (FragmentHRV) openMeasurement(2);
        View root = hrv.getView();
        root.findViewById(R.id.CircularTimerFragmentHRV).performClick();
        Camera camera = camera(ReflectionHelpers.getField(hrv, "cameraTools"));
        feed(camera, true, 6000, 0);
        assertEquals(activity.getString(R.string.label_measuring), text(root, R.id.tvFragmentHRVBottom));
        feed(camera, true, 14000, 6000);
        // eight beats of 800 and 880 ms average 840 ms, 71 per minute
        assertEquals("840", text(root, R.id.tvFragmentHRVRRI));
        assertEquals("71", text(root, R.id.tvFragmentHRVPulse));
        assertFalse(shadowOf(camera).isReleased());
        // 5 s countdown and 20 s (timeForMeasure) of measuring
        feed(camera, true, 5000, 20000);
        assertTrue(shadowOf(camera).isReleased());
        assertEquals(activity.getString(R.string.label_inactive), text(root, R.id.tvFragmentHRVBottom));

        FragmentAnalysis analysis = (FragmentAnalysis) page(1);
        View a = analysis.getView();
        // 20 intervals alternating 880 and 800: SDNN 40, RMSSD 80, NN50 19, 71/min,
        // score 200 ln 80 = 876, stress index 50 % / (2 * 0.8 s * 0.08 s) = 391
        assertValues(a, SINGLE, "40", "80", "19", "71", "876", "391");
        a.findViewById(R.id.bFragmentAnalysis2).performClick();
        assertEquals(activity.getString(R.string.msg_no_more_measurements), ShadowToast.getTextOfLatestToast());

        DiaryEntry stored = new VitalDataSource(activity).getLatestEntry(6, Integer.MIN_VALUE);
        int[] rr = HrvUtils.differences(new VitalDataSource(activity).getSessionEntry(stored.getEntryId(), 0).getPeakTimes());
        assertEquals(20, rr.length);
        for (int i = 0; i < rr.length; i++) {
            // the first whole beat found is one of 800 ms
            assertEquals(RR[(i + 1) % 2], rr[i]);
        }
    }

    @Test
    public void breathingTrainingStoresItsSettingsAndShowsItsAnalysis() throws InterruptedException {
        FragmentRespiration breathing = (FragmentRespiration) openMeasurement(1);
        View root = breathing.getView();
        ((SeekBar) root.findViewById(R.id.sbRespirationInhale)).setProgress(20);
        ((SeekBar) root.findViewById(R.id.sbRespirationExhale)).setProgress(30);
        ((SeekBar) root.findViewById(R.id.sbRespirationTime)).setProgress(0);
        assertEquals("3" + ValueUtils.getDecimalSeparator() + "0", text(root, R.id.tvRespirationINhale));
        assertEquals("1", text(root, R.id.tvRespirationTime));
        root.findViewById(R.id.ivRespMentalSuper).performClick();
        root.findViewById(R.id.ivRespPhysicalBad).performClick();
        // each level shows its icon; the chosen one is tinted, the others grey
        ImageView chosen = (ImageView) root.findViewById(R.id.ivRespMentalSuper), other = (ImageView) root.findViewById(R.id.ivRespMentalGood);
        assertNotNull(chosen.getDrawable());
        assertNotNull(other.getDrawable());
        assertEquals(new PorterDuffColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP), other.getColorFilter());
        assertNotEquals(other.getColorFilter(), chosen.getColorFilter());
        root.findViewById(R.id.tvRespirationStart).performClick();
        assertEquals(View.GONE, root.findViewById(R.id.llRespirationSetup).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.measurement_respiration).getVisibility());
        Camera camera = camera(ReflectionHelpers.getField(breathing, "measurementController"));

        feed(camera, true, 10000, 0);
        // the visualiser reports the breathing phase
        String phase = text(root, R.id.tvFragmentResp);
        assertTrue(phase, phase.equals(activity.getString(R.string.label_inhale)) || phase.equals(activity.getString(R.string.label_exhale)));
        // the button shows the training's state
        assertTrue(root.findViewById(R.id.tvRespirationStart).isShown());
        assertEquals(activity.getString(R.string.label_measuring), text(root, R.id.tvRespirationStart));
        // stopped and started again at once, the visualiser keeps one animation loop
        RespirationVisualiser visualiser = (RespirationVisualiser) root.findViewById(R.id.respVisualiser);
        visualiser.stop();
        visualiser.start();
        Thread.sleep(300);
        assertEquals(1, Thread.getAllStackTraces().keySet().stream().filter(t -> Arrays.stream(t.getStackTrace())
                .anyMatch(f -> f.getClassName().startsWith(RespirationVisualiser.class.getName() + "$"))).count());
        // 5 s countdown and one minute of training
        feed(camera, true, 55000, 10000);
        assertTrue(shadowOf(camera).isReleased());
        assertEquals(View.VISIBLE, root.findViewById(R.id.llRespirationSetup).getVisibility());

        View a = page(1).getView();
        assertEquals(View.GONE, a.findViewById(R.id.bFragmentAnalysis2).getVisibility());
        // 68 intervals alternating 800 and 880
        assertValues(a, SINGLE, "40", "80", "67", "71", "876", "391");
        drawChart(a);
        // the time axis counts from the start also where the zone is off by half an hour
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        List<String> texts = new ArrayList<>();
        a.findViewById(R.id.cardioStatistic).draw(new Canvas(Bitmap.createBitmap(480, 300, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        });
        TimeZone.setDefault(zone);
        assertTrue(texts.toString(), texts.contains("00:10"));

        VitalDataSource store = new VitalDataSource(activity);
        DiaryEntry stored = store.getRespirationEntry(store.getLatestEntry(14, Integer.MIN_VALUE).getEntryId());
        assertEquals(60, stored.getSystolic());
        assertEquals(3.0f, stored.getMainValue(), 0.01f);
        assertEquals(4.0f, stored.getSecondaryValue(), 0.01f);
        assertEquals(4, stored.getDiastolic());
        assertEquals(1, stored.getPulse());
        assertEquals(68, HrvUtils.differences(stored.getPeakTimes()).length);

        // a second training on the same screen lasts the set minute again, and its series starts
        // with its own first frame
        root.findViewById(R.id.tvRespirationStart).performClick();
        camera = camera(ReflectionHelpers.getField(breathing, "measurementController"));
        feed(camera, true, 65000, 0);
        assertTrue(shadowOf(camera).isReleased());
        assertEquals(FRAME_MS, store.getRespirationEntry(store.getMaxValue("history", "id")).getIbiTimes()[0]);
    }

    /** Stores a measurement of 20 s as CameraTools stores one, with beats of the given pattern. */
    int storeMeasurement(VitalDataSource store, int[] rr) {
        int[] lumi = new int[500], deltas = new int[500];
        for (int i = 0; i < lumi.length; i++) {
            lumi[i] = 300 * (brightness(500 + i * FRAME_MS, rr) - 16);
            deltas[i] = FRAME_MS;
        }
        store.saveDiaryEntry(0, "", 6, true);
        int id = store.getMaxValue("history", "id");
        store.saveSession(1, ValueUtils.packTwoIntArrays(lumi, deltas), ValueUtils.zipBytes(new byte[0]), false);
        store.linkSession(id, store.getMaxValue("session", "id"));
        return id;
    }

    /** The analysis chart drawn at 480 x 300. */
    static Bitmap drawChart(View analysis) {
        View chart = analysis.findViewById(R.id.cardioStatistic);
        chart.layout(0, 0, 480, 300);
        Bitmap bitmap = Bitmap.createBitmap(480, 300, Bitmap.Config.ARGB_8888);
        chart.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void analysisComparesTheScanWithAnotherStoredMeasurement() {
        storeMeasurement(new VitalDataSource(activity), new int[] {1040, 920});
        FragmentHRV hrv = (FragmentHRV) openMeasurement(2);
        hrv.getView().findViewById(R.id.CircularTimerFragmentHRV).performClick();
        feed(camera(ReflectionHelpers.getField(hrv, "cameraTools")), true, 25000, 0);

        View a = page(1).getView();
        a.findViewById(R.id.bFragmentAnalysis2).performClick();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(1, chooser.getListView().getCount());
        shadowOf(chooser).clickOnItem(0);

        assertEquals(View.GONE, a.findViewById(R.id.llHRVValuesSingle).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.llHRVValuesMultiple).getVisibility());
        assertValues(a, new int[] {R.id.tvAnalysisHRVSDNN1, R.id.tvAnalysisHRVRMSSD1, R.id.tvAnalysisHRVBeats1},
                "40", "80", "71");
        // the stored one: 9 intervals of 920 and 8 of 1040 ms; mode 900 (9 of 17), range 120 ms
        assertValues(a, new int[] {R.id.tvAnalysisHRVSDNN2, R.id.tvAnalysisHRVRMSSD2, R.id.tvAnalysisHRVNN502,
                R.id.tvAnalysisHRVBeats2, R.id.tvAnalysisHRVScore2, R.id.tvAnalysisHRVStress2},
                "59", "120", "16", "61", "957", "245");

        // the chart draws both pulse lines in their colours
        Bitmap bitmap = drawChart(a);
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        int first = 0, second = 0;
        for (int px : pixels) {
            first += px == activity.getResources().getColor(R.color.cardio_rr) ? 1 : 0;
            second += px == activity.getResources().getColor(R.color.cardio_rr2) ? 1 : 0;
        }
        assertTrue(first > 100 && second > 100);
    }

    /** Answers the last permission request as the system does. */
    void answerPermission(int result) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        ReflectionHelpers.setField(android.app.Activity.class, activity, "mHasCurrentPermissionsRequest", false);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {result});
    }

    @Test
    public void cameraPermissionDeniedOrExplainedFirst() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        FragmentHRV hrv = (FragmentHRV) openMeasurement(2);
        hrv.getView().findViewById(R.id.CircularTimerFragmentHRV).performClick();
        answerPermission(PackageManager.PERMISSION_DENIED);
        assertEquals(activity.getString(R.string.dialog_permission_camera_denied),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(camera(ReflectionHelpers.getField(hrv, "cameraTools")));

        // the breathing screen explains first, and starts once the permission is granted
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        FragmentRespiration breathing = (FragmentRespiration) openMeasurement(1);
        breathing.getView().findViewById(R.id.tvRespirationStart).performClick();
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.dialog_permission_camera_explanation), shadowOf(rationale).getMessage().toString());
        rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        answerPermission(PackageManager.PERMISSION_GRANTED);
        assertNotNull(camera(ReflectionHelpers.getField(breathing, "measurementController")));
    }

    @Test
    public void fingerOffShowsTheHintAndALiftAfter20sEndsTheScan() {
        PrefsUtils.putIntPref(activity, "timeForMeasure", 60);
        FragmentHRV hrv = (FragmentHRV) openMeasurement(2);
        View root = hrv.getView();
        CircularProgressTimer timer = (CircularProgressTimer) root.findViewById(R.id.CircularTimerFragmentHRV);
        timer.performClick();
        Camera camera = camera(ReflectionHelpers.getField(hrv, "cameraTools"));
        View hint = root.findViewById(R.id.finger);
        VitalDataSource store = new VitalDataSource(activity);

        feed(camera, false, 1000, 0);
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals(activity.getString(R.string.msg_showFinger), text(root, R.id.tvFragmentHRVBottom));
        feed(camera, true, 7000, 1000);
        assertEquals(View.GONE, hint.getVisibility());
        assertEquals(activity.getString(R.string.label_measuring), text(root, R.id.tvFragmentHRVBottom));
        assertTrue(timer.isRunning());
        // lifted before 20 s of measuring: the scan waits, however long, and saves nothing
        feed(camera, false, 25000, 8000);
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertFalse(timer.isRunning());
        assertFalse(shadowOf(camera).isReleased());
        assertNull(store.getLatestEntry(6, Integer.MIN_VALUE));
        // back on the lens, the 5 s countdown starts again
        feed(camera, true, 3000, 33000);
        assertEquals(activity.getString(R.string.label_calibrating), text(root, R.id.tvFragmentHRVBottom));

        // lifted after 21 s of measuring (of 60): the scan ends and saves what was measured
        feed(camera, true, 23000, 36000);
        assertFalse(shadowOf(camera).isReleased());
        feed(camera, false, FRAME_MS, 59000);
        assertTrue(shadowOf(camera).isReleased());
        assertEquals(store.getMaxValue("history", "id"), store.getLatestEntry(6, Integer.MIN_VALUE).getEntryId());
        assertEquals("71", text(page(1).getView(), R.id.tvAnalysisHRVBeats));
    }

    @Test
    public void withoutACameraTheScanClosesTheScreen() {
        ShadowCamera.clearCameraInfo();
        FragmentHRV hrv = (FragmentHRV) openMeasurement(2);
        hrv.getView().findViewById(R.id.CircularTimerFragmentHRV).performClick();
        assertEquals(activity.getString(R.string.cam_not_available), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
