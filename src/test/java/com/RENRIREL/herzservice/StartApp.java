/*
 * Opens the app as a user would, by resolving its launcher activity through the package manager
 * rather than naming it, so the test follows whatever the manifest declares. Before the launch,
 * the service URL preference is pointed at a local measurement service, so the value is in place
 * when the activity starts. The activity's window is then drawn into a bitmap and written out as a
 * PNG.
 */
package com.RENRIREL.herzservice;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import standin.MeasurementServiceStandIn;
import unnamed.PrefsUtils;

import static org.junit.Assert.assertNotNull;

/**
 * Starts the app as a user opens it: the manifest's launcher activity, under Robolectric, and
 * writes what it shows to target/start.png. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void launcherActivityShowsItsScreen() throws Exception {
        // the app's cloud sync talks to the measurement-service stand-in on this machine
        MeasurementServiceStandIn service = new MeasurementServiceStandIn(0);
        // Written before the activity is built; a later write would come after the activity has
        // already started.
        PrefsUtils.putStringPref(RuntimeEnvironment.getApplication(), "serviceUrl", service.getBaseUrl().toString());
        System.out.println("measurement-service stand-in at " + service.getBaseUrl());
        // Limiting the intent to this package keeps resolution to the app's own launcher entry.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
        // resolveActivity returns null when nothing matches, so a manifest without a launcher
        // fails here.
        assertNotNull(info);
        launch.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        // asSubclass throws ClassCastException if the resolved class is not an Activity.
        Class<? extends Activity> cls = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // decor view is laid out and has a size.
        Activity activity = Robolectric.buildActivity(cls, launch).setup().get();

        View root = activity.getWindow().getDecorView();
        // createBitmap throws for a zero width or height, so this depends on the layout done by
        // setup().
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target directory must already
        // exist or FileOutputStream throws FileNotFoundException.
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("launched " + info.activityInfo.name + ", screen written to " + png.getAbsolutePath());
        service.stop();
    }
}
