package com.RENRIREL.herzservice.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;

import com.RENRIREL.herzservice.Activities.ActivityMain;
import com.RENRIREL.herzservice.Tools.BundleSerializer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import garlavio.healthcare.client.GarlavioClient;
import garlavio.healthcare.client.services.Measurements;
import garlavio.healthcare.client.services.Profiles;
import garlavio.healthcare.client.services.Segments;
import garlavio.healthcare.client.services.Vitals;
import garlavio.healthcare.data.profiles.Authentification;
import garlavio.healthcare.data.profiles.Profile;
import garlavio.healthcare.data.vital.Measurement;
import standin.MeasurementServiceStandIn;
import unnamed.AndroidUtils;
import unnamed.PrefsUtils;
import unnamed.ValueUtils;
import unnamed.VitalDataSource;

/**
 * Cloud account and sync: each pause of the main screen registers or logs in the profile and then
 * uploads what is pending, against the measurement-service stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    /**
     * Base time for the stored entries; the others add 1 to 10 to it, so each entry gets its own
     * time.
     */
    private static final int DAY = 28494000;
    private final Context context = RuntimeEnvironment.getApplication();
    private final VitalDataSource vds = new VitalDataSource(context);
    private MeasurementServiceStandIn service;
    private GarlavioClient client;

    @Before
    public void start() throws Exception {
        AppDriver.prepare();
        service = new MeasurementServiceStandIn(0);
        client = new GarlavioClient(service.getBaseUrl(), 5000);
        PrefsUtils.putStringPref(context, "serviceUrl", service.getBaseUrl().toString());
        PrefsUtils.putBooleanPref(context, "showVideo", false);
        // signIn uses this same id as profile name and Google id, so the test logs in to the
        // profile the app created for this device.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        // WiFi is on by default; the no-WiFi test turns it off for its first pause.
        wifi(true);
    }

    @After
    public void stop() {
        service.stop();
    }

    private void wifi(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection at all; otherwise the active network is a
        // connected WiFi network.
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** Pauses and resumes the main screen: one sync. */
    private static void pause(ActivityController<ActivityMain> main) {
        main.pause();
        // Lets the work queued by the pause run before the screen resumes, so the checks that
        // follow see a finished sync.
        AppDriver.idle();
        main.resume();
    }

    /** An HRV measurement as CameraTools stores it, and a breathing training. */
    private void storeMeasurements() {
        int[] values = new int[300];
        int[] times = new int[300];
        for (int i = 0; i < values.length; i++) {
            // Triangle wave with a period of 24 samples: 1120 at i = 0, down to 1000 at i = 12,
            // back to 1120 at i = 24.
            values[i] = 1000 + 10 * Math.abs(i % 24 - 12);
            // 300 samples of 33 ms each give a total of 9900 ms, which is what the session info
            // serializes.
            times[i] = 33;
        }
        vds.saveDiaryEntry(DAY, "", 6, true);
        int id = vds.getMaxValue("history", "id");
        String info = new BundleSerializer().serializeTotal(AndroidUtils.sumArray(times));
        vds.saveSession(1, ValueUtils.packTwoIntArrays(values, times), ValueUtils.zipBytes(info.getBytes()), false);
        vds.linkSession(id, vds.getMaxValue("session", "id"));

        Bundle settings = new Bundle();
        settings.putFloat("inhaleTime", 4f);
        settings.putFloat("exhaleTime", 6f);
        settings.putInt("duration", 120);
        vds.saveDiaryEntry(DAY + 10, "", 14, true);
        // The breathing training reuses the same sample series as the HRV session, stored with its
        // own settings.
        vds.saveRespiration(vds.getMaxValue("history", "id"), settings, ValueUtils.packTwoIntArrays(values, times));
    }

    private String signIn() throws Exception {
        Profile p = new Profile();
        p.setProfileName("device-1");
        p.setGoogleId("device-1");
        Authentification auth = new Profiles(client).loginWithGoogle(p);
        // Every later call on client runs as this profile, so the lists below belong to the
        // device's profile.
        client.setAuthentification(auth);
        return auth.getProfile().getId();
    }

    @Test
    public void pauseRegistersLogsInAndUploadsOnce() throws Exception {
        storeMeasurements();
        vds.saveDiaryEntry(DAY, "72300", 4, true);
        vds.saveDiaryEntry(DAY + 1, "178", 3, true);
        vds.saveDiaryEntry(DAY + 2, "120/ 80", 2, true);
        vds.saveDiaryEntry(DAY + 3, "1", 11, true);
        vds.addBloodGlucose(110, 4);

        ActivityController<ActivityMain> main = Robolectric.buildActivity(ActivityMain.class).setup();
        AppDriver.idle();
        pause(main);

        String id = signIn();
        assertEquals(id, PrefsUtils.readStringPref(context, "pkUser"));
        List<Measurement> sent = new ArrayList<>(new Measurements(client).getByProfile(id).asList());
        // The two measurements are the HRV session and the breathing training; each one's first
        // wave must have at least one segment uploaded.
        assertEquals(2, sent.size());
        for (Measurement m : sent) {
            String wave = m.getWaves().get(0).getId();
            assertFalse(new Segments(client).getByWave(wave).asList().isEmpty());
        }
        assertEquals(4, new Vitals(client).getByProfile(id).asList().size());
        // A successful upload clears both pending lists, which is why the second pause finds
        // nothing to send.
        assertTrue(vds.getPendingHistoryIds().isEmpty());
        assertTrue(vds.getPendingVitals().isEmpty());

        // the second pause only logs in: nothing is pending, nothing is sent again
        pause(main);
        assertEquals(2, new Measurements(client).getByProfile(id).asList().size());
        assertEquals(4, new Vitals(client).getByProfile(id).asList().size());
    }

    @Test
    public void existingNameLogsInOnlyAndARefusedLoginSendsNothing() throws Exception {
        Profile known = new Profile();
        known.setProfileName("device-1");
        known.setGoogleId("device-1");
        // The profile is registered beforehand so that the app finds the device name already
        // taken.
        String id = new Profiles(client).register(known).getPayLoad().getId();
        vds.saveDiaryEntry(DAY, "72300", 4, true);

        ActivityController<ActivityMain> main = Robolectric.buildActivity(ActivityMain.class).setup();
        AppDriver.idle();
        pause(main);
        // no second profile: the app logged in to the one the service holds
        assertEquals(id, PrefsUtils.readStringPref(context, "pkUser"));
        assertEquals(id, signIn());
        // Still one profile, so the app did not register a second one under the same name.
        assertEquals(1, new Profiles(client).getProfiles().asList().size());
        assertTrue(vds.getPendingVitals().isEmpty());

        // a profile whose Google id the service doesn't know is refused: the new entry stays
        known.setId(id);
        known.setGoogleId("other-device");
        // The app now holds a profile whose Google id the service refuses, so the vital saved next
        // cannot be uploaded.
        PrefsUtils.putStringPref(context, "profile", AndroidUtils.toJson(known));
        vds.saveDiaryEntry(DAY + 5, "73000", 4, true);
        pause(main);
        assertEquals(1, vds.getPendingVitals().size());
    }

    @Test
    public void nothingIsSentWithoutWifiAndAFailedUploadStaysPending() throws Exception {
        storeMeasurements();
        wifi(false);
        ActivityController<ActivityMain> main = Robolectric.buildActivity(ActivityMain.class).setup();
        AppDriver.idle();
        pause(main);
        // Without WiFi the pause never reaches the service: not even a profile exists for the
        // device.
        assertFalse(new Profiles(client).exists("device-1"));

        // the service goes away after the login (the third task): the measurements stay pending
        wifi(true);
        // A one-element array so that the executor lambda can change the count.
        int[] tasks = {0};
        // Every AsyncTask started from now on passes through this executor; on the third one the
        // service is stopped before the task runs.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            if (++tasks[0] == 3) {
                service.stop();
            }
            task.run();
        });
        pause(main);
        // The login went through before the service stopped, so the user id is still stored.
        assertNotNull(PrefsUtils.readStringPref(context, "pkUser"));
        // Both stored measurements remain pending because their upload failed.
        assertEquals(2, vds.getPendingHistoryIds().size());
    }
}
