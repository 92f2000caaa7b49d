/*
 * Activity that builds its whole screen in onCreate: after setContentView, each custom view is
 * looked up by id in that one layout and given a fixed sample value, and the timer is started with
 * a listener that rewrites its own title.
 */
package de.talsalix.CustomViews.example;

import android.app.Activity;
import android.os.Bundle;

import com.RENRIREL.herzservice.R;

import java.util.Arrays;
import java.util.Calendar;

import de.talsalix.CustomViews.AutoFitTextureView;
import de.talsalix.CustomViews.CameraListener;
import de.talsalix.CustomViews.CanvasBarometer;
import de.talsalix.CustomViews.CanvasSensor;
import de.talsalix.CustomViews.CanvasStatistic;
import de.talsalix.CustomViews.CanvasThermometer;
import de.talsalix.CustomViews.CircularProgressTimer;
import de.talsalix.CustomViews.DateTimePicker;
import unnamed.SampleBuffer;

/**
 * Example of the view library: every view on one screen with a value set, the timer running.
 * Started under Robolectric by CustomViewsExampleRun (see README).
 */
public class CustomViewsExample extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_views_example);

        // gauges: pressure in Pa, temperatures in tenths of a degree
        ((CanvasBarometer) findViewById(R.id.exBarometer)).setAirPressure(101325);
        ((CanvasThermometer) findViewById(R.id.exThermometer)).setTemperature(215);
        CanvasSensor sensor = (CanvasSensor) findViewById(R.id.exSensor);
        sensor.setSensorType(2);
        sensor.setValue(98500);

        // two RR interval histograms (interval in tenths of ms, count)
        SampleBuffer rest = new SampleBuffer(), training = new SampleBuffer();
        // Samples every 20 ms from 600 to 1200 ms, which gives 31 bins per buffer. Each count
        // follows a bell curve: rest peaks at 60 for 900 ms and drops to 22 at 990 ms, where the
        // exponent is -1, and the int cast truncates the far tails to 0.
        for (int ms = 600; ms <= 1200; ms += 20) {
            // ms * 10 turns the loop's milliseconds into tenths, so 900 ms is stored as 9000.
            rest.add(ms * 10, (int) (60 * Math.exp(-Math.pow((ms - 900) / 90.0, 2))), 0);
            training.add(ms * 10, (int) (40 * Math.exp(-Math.pow((ms - 740) / 60.0, 2))), 0);
        }
        ((CanvasStatistic) findViewById(R.id.exStatistic)).setRRData(Arrays.asList(rest, training), 1);

        ((AutoFitTextureView) findViewById(R.id.exTexture)).setAspectRatio(4, 3);

        Calendar calendar = Calendar.getInstance();
        calendar.set(2024, Calendar.MAY, 17, 8, 30);
        // The same calendar goes to all three pickers; set() with five fields leaves seconds and
        // milliseconds at the current time.
        for (int id : new int[]{R.id.exDate, R.id.exTime, R.id.exMonth}) {
            DateTimePicker picker = (DateTimePicker) findViewById(id);
            picker.setup(this, calendar);
            picker.confirmSelection();
        }

        final CircularProgressTimer timer = (CircularProgressTimer) findViewById(R.id.exTimer);
        timer.setTitle("60 s");
        // Ticks every 100 ms from 0 percent over 60000 ms, so the ring fills in one minute.
        timer.start(100, 0, 60000, new CameraListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(int percent) {
                // Multiplying before dividing keeps integer precision: 50 percent gives 3000 / 100
                // = 30 s, while percent / 100 first would give 0 until the very end.
                timer.setTitle(60 * percent / 100 + " s");
            }

            @Override
            public void onStop() {
            }
        });
    }
}
