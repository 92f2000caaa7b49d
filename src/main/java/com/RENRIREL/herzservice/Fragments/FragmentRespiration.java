package com.RENRIREL.herzservice.Fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.RENRIREL.herzservice.CustomViews.PhaseListener;
import com.RENRIREL.herzservice.CustomViews.RespirationVisualiser;
import com.RENRIREL.herzservice.CustomViews.WaveLuminance;
import com.RENRIREL.herzservice.Objects.DiaryEntry;
import com.RENRIREL.herzservice.R;
import com.RENRIREL.herzservice.Tools.AppTracker;
import com.RENRIREL.herzservice.Tools.CameraTools;
import com.RENRIREL.herzservice.Tools.CaptureListener;

import de.talsalix.CustomViews.CameraListener;
import de.talsalix.CustomViews.CircularProgressTimer;

import unnamed.AndroidUtils;
import unnamed.DialogHelper;
import unnamed.HrvUtils;
import unnamed.TimeUtils;
import unnamed.ValueUtils;

/**
 * Lets the user control their respiration based on a wave visualizer.
 * Supports options for inhale and exhale duration.
 */

public class FragmentRespiration extends Fragment implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener, PhaseListener, CaptureListener {

    /**
     * Limits the given value to the given bounds
     * @param value value that should be limited
     * @param min lower bound of the result
     * @param max range above the lower bound; the upper bound of the result is min + max
     * @return value or lower/upper bound, whichever is closer
     */
    private int limit(int value, int min, int max) {
        // Example: limit(105, 10, 90) gives 100 and limit(5, 10, 90) gives 10. The upper bound is
        // applied first, so with a negative max the result is always min.
        int res = value;
        if (res > min + max) res = min + max;
        if (res < min) res = min;
        return res;
    }

    private View rootView;
    private CameraTools measurementController;
    private OnDiaryEntryRemovedListener listener;
    private TextView inhaleLabel;
    private TextView exhaleLabel;
    private TextView timeLabel;
    private RespirationVisualiser visualiser;
    private WaveLuminance waveView;
    private TextView statusText;
    private TextView startButton;
    private ImageView mentalBadIcon;
    private ImageView mentalModerateIcon;
    private ImageView mentalGoodIcon;
    private ImageView mentalSuperIcon;
    private ImageView physicalBadIcon;
    private ImageView physicalModerateIcon;
    private ImageView physicalGoodIcon;
    private ImageView physicalSuperIcon;
    CircularProgressTimer timerView;
    private View fingerView;

    /**
     * Inhale and exhale are kept in tenths of a second, so 25 is 2.5 s. The seek bars cover 10 to
     * 100 tenths, which is 1.0 to 10.0 s.
     */
    private int inhaleTenths = 25;
    private int exhaleTenths = 25;
    /**
     * The seek bar gives 1 to 5. startMeasurement overwrites this field with
     * TimeUtils.minutesToSeconds of the seek bar's value before it is used.
     */
    int durationSeconds = 2;

    /**
     * Levels run from 1 (bad) to 4 (super). The default of 3 matches the icon that initViews
     * highlights.
     */
    private int physicalLevel = 3;
    private int mentalLevel = 3;

    /**
     *
     * @param listener receives the diary entry once the measurement is finished
     * @return Fragment
     */
    public static FragmentRespiration newInstance(OnDiaryEntryRemovedListener listener) {
        FragmentRespiration f = new FragmentRespiration();

        Bundle b = new Bundle();
        f.setArguments(b);

        // The listener is held only in this field, not in the arguments. An instance the system
        // re-creates has none, and onEntrySaved then skips the HRV stats and the callback.
        f.listener = listener;
        return f;
    }

    /**
     * Checks if the CAMERA permission is granted
     */
    private void checkCameraPermission() {

            // Request permission if necessary
            switch (ContextCompat.checkSelfPermission(getActivity(), "android.permission.CAMERA")) {
                // If permission is already granted, start the measurement
                case PackageManager.PERMISSION_GRANTED:
                    startMeasurement();
                    break;
                // If permission is denied, check if the user has denied permission before
                case PackageManager.PERMISSION_DENIED:
                    if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                            "android.permission.CAMERA")) {
                        // explain the permission first
                        showPermissionRationale();
                    } else {
                        // request permission
                        requestCameraPermission();
                    }
                    break;
            }
    }

    /**
     * Runs when the view is created.
     * Initiates most UI elements.
     * @param view root view of the fragment
     */
    private void initViews(View view) {
        // Capture events come back through this fragment's CaptureListener methods.
        measurementController = new CameraTools(getActivity(),
                (SurfaceView) view.findViewById(R.id.svFragmentRespiration), this
                        , 14);
        SeekBar sbRespirationInhale = (SeekBar) view.findViewById(R.id.sbRespirationInhale);
        SeekBar sbRespirationExhale = (SeekBar) view.findViewById(R.id.sbRespirationExhale);
        SeekBar sbRespirationTime = (SeekBar) view.findViewById(R.id.sbRespirationTime);

        // Progress 0..90 maps to 10..100 tenths (offset 10), and 0..4 maps to 1..5 (offset 1).
        // onProgressChanged applies the same offsets.
        sbRespirationInhale.setMax(90);
        sbRespirationExhale.setMax(90);
        sbRespirationTime.setMax(4);

        sbRespirationInhale.setOnSeekBarChangeListener(this);
        sbRespirationExhale.setOnSeekBarChangeListener(this);
        sbRespirationTime.setOnSeekBarChangeListener(this);

        inhaleLabel = (TextView) view.findViewById(R.id.tvRespirationINhale);
        exhaleLabel = (TextView) view.findViewById(R.id.tvRespirationExhale);
        timeLabel = (TextView) view.findViewById(R.id.tvRespirationTime);

        // Listeners and labels must be set before this. setProgress reports the change to
        // onProgressChanged, which writes the first label text: 25 tenths becomes progress 15 and
        // the label reads 2.5. Setting the progress the bar already has reports nothing, so the
        // label would stay empty.
        sbRespirationInhale.setProgress(inhaleTenths - 10);
        sbRespirationExhale.setProgress(exhaleTenths - 10);
        sbRespirationTime.setProgress(durationSeconds - 1);

        mentalBadIcon = (ImageView) view.findViewById(R.id.ivRespMentalBad);
        mentalModerateIcon = (ImageView) view.findViewById(R.id.ivRespMentalModerate);
        mentalGoodIcon = (ImageView) view.findViewById(R.id.ivRespMentalGood);
        mentalSuperIcon = (ImageView) view.findViewById(R.id.ivRespMentalSuper);

        physicalBadIcon = (ImageView) view.findViewById(R.id.ivRespPhysicalBad);
        physicalModerateIcon = (ImageView) view.findViewById(R.id.ivRespPhysicalModerate);
        physicalGoodIcon = (ImageView) view.findViewById(R.id.ivRespPhysicalGood);
        physicalSuperIcon = (ImageView) view.findViewById(R.id.ivRespPhysicalSuper);

        mentalBadIcon.setOnClickListener(this);
        mentalModerateIcon.setOnClickListener(this);
        mentalGoodIcon.setOnClickListener(this);
        mentalSuperIcon.setOnClickListener(this);
        physicalBadIcon.setOnClickListener(this);
        physicalModerateIcon.setOnClickListener(this);
        physicalGoodIcon.setOnClickListener(this);
        physicalSuperIcon.setOnClickListener(this);

        startButton = (TextView) view.findViewById(R.id.tvRespirationStart);
        startButton.setOnClickListener(this);

        // Reset to 3 ("good") so the stored levels match the highlighted icons, also when the view
        // is re-created.
        mentalLevel = 3;
        highlightOption(mentalGoodIcon, mentalModerateIcon, mentalBadIcon, mentalSuperIcon);
        physicalLevel = 3;
        highlightOption(physicalGoodIcon, physicalModerateIcon, physicalBadIcon, physicalSuperIcon);
    }

    /**
     * Highlights a crucial element by coloring it with the primary color
     */
    private void highlightOption(ImageView selected, ImageView other1, ImageView other2, ImageView other3) {
        // Set icon to primary color
        if(AndroidUtils.isSdkAtLeast(Build.VERSION_CODES.M))
            selected.setColorFilter(getResources().getColor(R.color.primary_color, null));
        else
            selected.setColorFilter(getResources().getColor(R.color.primary_color));

        // Set other icons to inactive color
        other1.setColorFilter(Color.GRAY);
        other2.setColorFilter(Color.GRAY);
        other3.setColorFilter(Color.GRAY);
    }

    /**
     * Formats tenths as seconds with one decimal: 25 gives "2", the separator, then "5". The value
     * is clamped to min..min+max first, so the split never sees a negative number.
     */
    private void showValue(TextView label, int value, int min, int max) {
        value = limit(value, min, max);

        String valueString = String.valueOf(value / 10) + ValueUtils.getDecimalSeparator() + String.valueOf(value % 10);

        label.setText(valueString);
    }

    /**
     * Starts the measurement of a RespirationSession
     */
    private void startMeasurement() {
        // Ignored while a capture runs, so repeated taps neither convert durationSeconds again nor
        // restart the visualiser.
        if (!measurementController.isCapturing()) {
            // The converted value replaces durationSeconds. The timer title, the settings bundle
            // and startCapturing all receive this converted number.
            durationSeconds = TimeUtils.minutesToSeconds(((SeekBar) rootView.findViewById(R.id.sbRespirationTime)).getProgress() + 1);

            // Tenths times 100 gives milliseconds, so 25 tenths logs 2500.
            AndroidUtils.logDebug("start training inhale: " + (inhaleTenths * 100)
                            + " exhale: " + (exhaleTenths * 100) +
                            " trainingTime: " + TimeUtils.secondsToMillis(durationSeconds)
            );

            // swap visibility of menu and measurement container
            rootView.findViewById(R.id.llRespirationSetup).setVisibility(View.GONE);
            rootView.findViewById(R.id.measurement_respiration).setVisibility(View.VISIBLE);

            // These views are looked up only here and stay null until the first measurement
            // starts. onPause checks them for null for that reason.
            fingerView = rootView.findViewById(R.id.finger);
            visualiser = (RespirationVisualiser) rootView.findViewById(R.id.respVisualiser);
            waveView = (WaveLuminance) rootView.findViewById(R.id.waveLumiFragmentRespiration);
            timerView = (CircularProgressTimer) rootView.findViewById(R.id.CircularTimerFragmentHRV);

            timerView.setTitle(String.valueOf(durationSeconds));

            statusText = (TextView) rootView.findViewById(R.id.tvFragmentResp);

            // Inhale and exhale are passed in seconds: 25 tenths becomes 2.5f.
            visualiser.setUp(inhaleTenths * 0.1f, exhaleTenths * 0.1f, this);
            visualiser.start();

            waveView.start();

            Bundle bundle = new Bundle();
            bundle.putFloat("inhaleTime", inhaleTenths * 0.1f);
            bundle.putFloat("exhaleTime", exhaleTenths * 0.1f);
            bundle.putInt("duration", durationSeconds);
            bundle.putInt("constMental", mentalLevel);
            bundle.putInt("constPhysical", physicalLevel);

            measurementController.setSettings(bundle);

            measurementController.startCapturing(durationSeconds);
            // onCaptureStart switches this label to "measuring" once it reports a positive time.
            startButton.setText(R.string.label_calibrating);
        }
    }

    private void startTimer() {
        /*
         * Initiates the timer that counts down. Updates
         * the screen.
         *
         */
        timerView.start(100, 0, (int) TimeUtils.secondsToMillis(durationSeconds),
                new CameraListener() {

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onProgress(int value) {
                        // Multiply before dividing: in integer math value/100 is 0 for every value
                        // below 100. Example: 120 * 50 / 100 = 60.
                        timerView.setTitle(durationSeconds*value/100 + " s");
                    }

                    @Override
                    public void onStop() {
                        timerView.setTitle(getString(R.string.label_start));
                    }
                });
    }

    /**
     * Requests the CAMERA permission to the user
     */
    final void requestCameraPermission() {
        // Request code 1 must match the case handled in onRequestPermissionsResult.
        requestPermissions(
                new String[]{android.Manifest.permission.CAMERA}, 1);
    }

    /**
     * Shows a Dialog which explains why the user should grant the CAMERA permission
     */
    private void showPermissionRationale() {
        DialogHelper dialogHelper = new DialogHelper(getActivity(), null);
        AlertDialog.Builder builder = dialogHelper.createDialogBuilder(R.style.dialogStyle,
                R.string.label_info, R.string.dialog_permission_camera_explanation, true);

        // OK leads to the system request. Cancel only shows the denial notice and requests
        // nothing.
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                requestCameraPermission();
            }
        });

        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                showPermissionDenied();
            }
        });
        dialogHelper.showBuilder(builder);
    }

    /**
     * Notifies the user if the CAMERA permission has been denied
     */
    final void showPermissionDenied() {
        DialogHelper dialogHelper = new DialogHelper(getActivity(), null);
        AlertDialog.Builder builder = dialogHelper.createDialogBuilder(R.style.dialogStyle,
                R.string.label_info, R.string.dialog_permission_camera_denied, true);
        dialogHelper.addOkButton(builder);
        dialogHelper.showBuilder(builder);
    }

    @Override
    public void onCaptureStart(int seconds) {
        // Only a positive time starts the countdown; zero or a negative value shows the wait
        // message. The isRunning check keeps repeated calls from restarting a countdown that is
        // already running.
        if (seconds > 0) {
            //This sets the countdown that starts AFTER !!! You place your finger
            if (!timerView.isRunning()) {
                startTimer();
                startButton.setText(R.string.label_measuring);
            }
        }else {
            timerView.setTitle(getString(R.string.msg_wait));
        }
    }

    @Override
    public void onHeartRate(int rri, int confidence) {

    }

    /**
     * Called when the measurement is finished and saved successfully.
     * Updates the UI and visualisations back to ground state, selects and highlights the new
     * Diary entry.
     * @param entry the finished diary entry
     */
    @Override
    public void onEntrySaved(DiaryEntry entry) {

        AndroidUtils.logMessage(getActivity(), getClass().getSimpleName(), "onMeasurementFinished()");

        visualiser.stop();
        if (waveView != null) waveView.stop();

        // With no listener or no entry, the HRV stats and the callback are both skipped. The UI
        // below is reset either way.
        if (listener != null && entry != null) {
            // callback
            int[] peakTimes = entry.getPeakTimes();
            if (peakTimes != null) {
                int[] totalDifferences = HrvUtils.differences(peakTimes);

                // Set HRV data
                if (totalDifferences != null) {
                    // rmssd is stored truncated to an int, but hrvScore is derived from the untruncated
                    // value.
                    int sdnn = (int) HrvUtils.stdDev(totalDifferences);
                    double rmssd = HrvUtils.rmssd(totalDifferences);
                    int nn50 = HrvUtils.countLargeJumps(totalDifferences);
                    int avgPulse = ValueUtils.intervalToBpm(HrvUtils.meanInterval(totalDifferences));
                    int hrvScore = (int) HrvUtils.logScale(rmssd);
                    int stressIndex = HrvUtils.stressIndex(totalDifferences);
                    entry.setHrvStats(sdnn, (int) rmssd, nn50, avgPulse, hrvScore, stressIndex);
                }
            }

            // The stats are written into the entry before it is handed over, so the receiver sees
            // them.
            listener.onEntrySelected(entry);
        }

        startButton.setText(R.string.str_startTraining);

        // Reset timer
        timerView.reset();

        // Swap the measurement container with the menu
        rootView.findViewById(R.id.measurement_respiration).setVisibility(View.GONE);
        rootView.findViewById(R.id.llRespirationSetup).setVisibility(View.VISIBLE);
    }

    @Override
    public void onPhaseChanged(boolean isInhale) {
        int resId;
        if (isInhale)
            resId = R.string.label_inhale;
        else
            resId = R.string.label_exhale;

        statusText.setText(resId);
    }

    @Override
    public void onBeatIntervals(int[] luminances, int[] durations, long timestamp) {
        waveView.addSample(luminances, durations, timestamp);
    }

    /**
     * Called from the camera controller after the luminance of the camera has been analysed.
     * Used to visually indicate weather the finger is on the camera or not.
     * @param fingerOff true when the finger left the lens, false when it is back
     */
    @Override
    public void onFingerStateChanged(boolean fingerOff) {
        // Every report of a lifted finger resets the countdown timer.
        if (fingerOff) {
            fingerView.setVisibility(View.VISIBLE);
            startButton.setText(R.string.msg_showFinger);
            timerView.reset();

        } else {
            fingerView.setVisibility(View.GONE);
            startButton.setText(R.string.label_calibrating);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvRespirationStart:
                checkCameraPermission();
                break;
            // Levels are bad 1, moderate 2, good 3 and super 4. The first icon passed to
            // highlightOption is tinted; the other three turn gray, so their order does not
            // matter.
            case R.id.ivRespPhysicalBad:
                physicalLevel = 1;
                highlightOption(physicalBadIcon,physicalModerateIcon,physicalGoodIcon,physicalSuperIcon);
                break;
            case R.id.ivRespPhysicalModerate:
                physicalLevel = 2;
                highlightOption(physicalModerateIcon,physicalBadIcon,physicalGoodIcon,physicalSuperIcon);
                break;
            case R.id.ivRespPhysicalGood:
                physicalLevel = 3;
                highlightOption(physicalGoodIcon, physicalModerateIcon,physicalBadIcon,physicalSuperIcon);
                break;
            case R.id.ivRespPhysicalSuper:
                physicalLevel = 4;
                highlightOption(physicalSuperIcon,physicalModerateIcon,physicalGoodIcon,physicalBadIcon);
                break;
            case R.id.ivRespMentalBad:
                mentalLevel = 1;
                highlightOption(mentalBadIcon,mentalModerateIcon,mentalGoodIcon,mentalSuperIcon);
                break;
            case R.id.ivRespMentalModerate:
                mentalLevel = 2;
                highlightOption(mentalModerateIcon,mentalBadIcon,mentalGoodIcon,mentalSuperIcon);
                break;
            case R.id.ivRespMentalGood:
                mentalLevel = 3;
                highlightOption(mentalGoodIcon, mentalModerateIcon,mentalBadIcon,mentalSuperIcon);
                break;
            case R.id.ivRespMentalSuper:
                mentalLevel = 4;
                highlightOption(mentalSuperIcon,mentalModerateIcon,mentalGoodIcon,mentalBadIcon);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Tracking
        AppTracker tracker = new AppTracker(getActivity());
        tracker.trackScreen("Herzservice Atmung");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because startMeasurement and onEntrySaved later find the measurement
        // views through it.
        rootView = inflater.inflate(R.layout.fragment_respiration,container,false);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onPause() {
        // Stops the animations, releases the camera tools and resets the timer. The views are
        // still null if no measurement has started.
        if (visualiser != null) visualiser.stop();
        if (waveView != null) waveView.stop();
        if (measurementController != null) measurementController.destroy();
        if (timerView != null) timerView.reset();
        super.onPause();
    }

    /**
     * Updates the parameter labels.
     * @param seekBar the changed seek bar
     * @param progress new progress of the seek bar
     * @param fromUser whether the change was made by the user
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (seekBar.getId()) {
            case R.id.sbRespirationInhale: // Inhale
                // This is the inverse of initViews, which sets progress to tenths - 10.
                inhaleTenths = progress + 10;
                showValue(inhaleLabel, inhaleTenths, 10, 90);
                break;
            case R.id.sbRespirationExhale: // Exhale
                exhaleTenths = progress + 10;
                showValue(exhaleLabel, exhaleTenths, 10, 90);
                break;
            case R.id.sbRespirationTime: // Time
                // Progress 0..4 gives 1..5. The upper bound of limit is 1 + 4 = 5, so it never
                // cuts a value here.
                durationSeconds = limit(progress+1, 1, 4);
                timeLabel.setText(String.valueOf(durationSeconds));
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startMeasurement();

                } else {
                    AndroidUtils.logInfo(getActivity(), getClass().getSimpleName(), "permission denied");
                    showPermissionDenied();
                }
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // unused
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // unused
    }
}
