package com.RENRIREL.herzservice.Tools;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import garlavio.healthcare.data.profiles.Profile;
import standin.MeasurementServiceStandIn;
import unnamed.AndroidUtils;
import unnamed.PrefsUtils;
import unnamed.VitalDataSource;

@RunWith(RobolectricTestRunner.class)
public class SyncScratchTest {
    MeasurementServiceStandIn server;
    Context context = RuntimeEnvironment.getApplication();
    boolean[] reported = new boolean[2];

    @Before public void start() throws Exception {
        server = new MeasurementServiceStandIn(0);
        PrefsUtils.putStringPref(context, "serviceUrl", server.getBaseUrl().toString());
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }
    @After public void stop() { server.stop(); }

    @Test public void chain() throws Exception {
        VitalDataSource vds = new VitalDataSource(context);
        vds.saveDiaryEntry(28494000, "72300", 4, true);
        Profile p = new Profile(); p.setProfileName("abc"); p.setGoogleId("abc");
        PrefsUtils.putStringPref(context, "profile", AndroidUtils.toJson(p));
        HealthDataUploader up = new HealthDataUploader(context, (ok, msg) -> { reported[0] = true; reported[1] = ok; }, null);
        assertTrue(up.registerProfile());
        for (int i = 0; i < 100 && !reported[0]; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50); }
        assertTrue(reported[0]); assertTrue(reported[1]);
        System.out.println("PKUSER " + PrefsUtils.readStringPref(context, "pkUser"));
        assertTrue(up.uploadData());
        for (int i = 0; i < 40; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50); }
        System.out.println("PENDING " + vds.getPendingVitals().size());
    }
}
