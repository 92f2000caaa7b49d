/*
 * Builds the view library's example activity and lets the main looper run 20 seconds of simulated
 * time. It then draws the whole window into a PNG under target. The fixed qualifiers give the
 * image a set size, and native graphics mode makes the drawing real pixels.
 */
package de.talsalix.CustomViews.example;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the view library's example and writes its screen to target/custom-views-example.png:
 * mvn -q test -Dtest=CustomViewsExampleRun
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CustomViewsExampleRun {

    @Test
    public void run() throws Exception {
        // setup() makes the activity visible and laid out, so the decor view has the size that
        // createBitmap needs.
        CustomViewsExample activity = Robolectric.buildActivity(CustomViewsExample.class).setup().get();
        // let the timer run for 20 of its 60 seconds
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new android.graphics.Canvas(bitmap));
        // The path is relative to the working directory, and the target directory must exist
        // before FileOutputStream opens it.
        File png = new File("target/custom-views-example.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote " + png.getAbsolutePath());
    }
}
