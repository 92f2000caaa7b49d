/*
 * Runs a timed camera pulse measurement and turns its result into HRV statistics. A tap on the
 * circular timer checks the camera permission and then starts capturing, shows a rationale dialog
 * or requests the permission; the permission result leads back into startMeasurement. After that,
 * CameraTools drives the screen through the CaptureListener callbacks: onCaptureStart starts the
 * countdown, onHeartRate and onBeatIntervals update the text and the luminance wave, and
 * onFingerStateChanged stops the timer. onEntrySaved computes the statistics from the entry's peak
 * times and passes the entry to the listener. onPause releases the camera and stops the wave and
 * the timer.
 */
package com.RENRIREL.herzservice.Fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
import unnamed.PrefsUtils;
import unnamed.TimeUtils;
import unnamed.ValueUtils;

/**
 * This fragment controls the HRV camera activity
 */
public class FragmentHRV extends Fragment implements CaptureListener {

    CircularProgressTimer timerView;
    /**
     * Measurement length in seconds, read in onCreateView from the "timeForMeasure" preference
     * with a default of 60; it is passed to startCapturing and also scales timer progress into
     * seconds.
     */
    int measureSeconds;

    /**
     * Set only through newInstance; when it is null, onEntrySaved skips both the statistics and
     * the callback but still resets the screen.
     */
    private OnDiaryEntrySelectedListener listener;
    private CameraTools cameraTools;
    private WaveLuminance waveLuminance;
    private TextView pulseText, rriText, bottomText;
    private View fingerView;

    public FragmentHRV() {
        //empty
    }

    /**
     * Create a new instance of the fragment
     */
    public static FragmentHRV newInstance(OnDiaryEntrySelectedListener listener) {
        FragmentHRV f = new FragmentHRV();
        f.listener = listener;

        return f;
    }

    /**
     * This timer counts the duration of the measurement
     */
    private void startTimer() {
        timerView.start(100, 0, (int) TimeUtils.secondsToMillis(measureSeconds), new CameraListener() {
            @Override
            public void onStart() {
                //empty
            }

            @Override
            public void onProgress(int progress) {
                // Progress is scaled to seconds with integer arithmetic, multiplying before
                // dividing, so 60 s at progress 25 shows 60 * 25 / 100 = "15 s"; dividing first
                // would show 0 for every progress below 100.
                timerView.setTitle(measureSeconds * progress / 100 + " s");
            }

            @Override
            public void onStop() {
                // Every stop, whether from a finger leaving the lens, onPause or a saved entry,
                // turns the title back into the start label, so the timer reads again as the start
                // button.
                timerView.setTitle(getString(R.string.label_start));
            }
        });
    }

    /**
     * Bind views
     */
    private void initViews(View v) {
        SurfaceView preview = (SurfaceView) v.findViewById(R.id.svFragmentHRV);
        // This fragment is passed as the CaptureListener, so every capture callback below is
        // driven by this CameraTools instance.
        cameraTools = new CameraTools(getActivity(), preview, this, 6);

        pulseText = (TextView) v.findViewById(R.id.tvFragmentHRVPulse);
        rriText = (TextView) v.findViewById(R.id.tvFragmentHRVRRI);
        fingerView = v.findViewById(R.id.finger);
        waveLuminance = (WaveLuminance) v.findViewById(R.id.waveLumiFragmentHRV);
        bottomText = (TextView) v.findViewById(R.id.tvFragmentHRVBottom);

        timerView = (CircularProgressTimer) v.findViewById(R.id.CircularTimerFragmentHRV);
        timerView.setTitle(getString(R.string.label_start));
        timerView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Three outcomes: a granted permission starts measuring at once, a rationale
                // dialog asks again only after OK, and otherwise the request is made directly; its
                // result arrives in onRequestPermissionsResult.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    //go on with measurement
                    startMeasurement();
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CAMERA)) {
                    //show optional explanation
                    showPermissionRationale();
                } else {
                    //ask for permission
                    requestCameraPermission();
                }
            }
        });
    }

    /**
     * Start camera - after permission check
     */
    final void startMeasurement() {
        // cameraTools is null only before initViews has run; in that case the tap is logged and
        // nothing starts.
        if (cameraTools != null) {
            // Taps while already capturing are ignored, so a running capture is never restarted.
            if (!cameraTools.isCapturing()) {
                cameraTools.startCapturing(measureSeconds);
                waveLuminance.start();
                bottomText.setText(R.string.label_calibrating);
                // Shows the full duration until onCaptureStart with a positive time starts the
                // countdown.
                timerView.setTitle(String.valueOf(measureSeconds));
            }
        } else {
            AndroidUtils.logInfo(getActivity(), getClass().getSimpleName(), "no cam tools initiated");
        }
    }

    /**
     * Request permission to access camera
     */
    final void requestCameraPermission() {
        // Request code 1 must match the check in onRequestPermissionsResult; the fragment's own
        // requestPermissions routes the result back to this fragment.
        requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
    }

    /**
     * Show an optional explanation about the purpose of permission
     */
    final void showPermissionRationale() {
        DialogHelper dh = new DialogHelper(getActivity(), null);

        AlertDialog.Builder builder = dh.createDialogBuilder(R.style.dialogStyle, R.string.label_info, R.string.dialog_permission_camera_explanation, true);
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
                // Cancelling the rationale shows the denied message instead of asking again, so
                // the system prompt is not shown.
                showPermissionDeniedDialog();
            }
        });
        dh.showBuilder(builder);
    }

    /**
     * Show a message indicating that the permission was denied
     */
    final void showPermissionDeniedDialog() {
        DialogHelper dh = new DialogHelper(getActivity(), null);

        AlertDialog.Builder builder = dh.createDialogBuilder(R.style.dialogStyle, R.string.label_info, R.string.dialog_permission_camera_denied, true);
        dh.addOkButton(builder);
        dh.showBuilder(builder);
    }

    @Override
    public void onCaptureStart(int time) {
        if (time > 0) {
            //actual measurement now started
            if (!timerView.isRunning()) {
                //only start timer if it isn't already
                startTimer();
                bottomText.setText(R.string.label_measuring);
            }
        } else {
            // Zero or negative times mean measuring has not begun yet, so only the wait message is
            // shown.
            timerView.setTitle(getString(R.string.msg_wait));
        }
    }

    @Override
    public void onHeartRate(int rri, int confidence) {
        // -1 marks an interval that could not be read; both fields then show the invalid label
        // instead of a number.
        if (rri != -1) {
            rriText.setText(String.valueOf(rri));
            // The pulse text is derived from the same interval, so both fields always change
            // together.
            pulseText.setText(ValueUtils.bpmText(rri));
        } else {
            rriText.setText(R.string.invalid);
            pulseText.setText(R.string.invalid);
        }
    }

    @Override
    public void onEntrySaved(DiaryEntry entry) {
        AndroidUtils.logMessage(getActivity(), getClass().getSimpleName(), "measurement finished");

        if (waveLuminance != null) {
            waveLuminance.stop();
        }

        if (listener != null && entry != null) {
            int[] peakTimes = entry.getPeakTimes();
            if (peakTimes != null) {
                // Peak times become successive intervals; null peak times or null differences skip
                // the statistics, but the entry is still passed to the listener.
                int[] diffs = HrvUtils.differences(peakTimes);
                if (diffs != null) {
                    int sdnn = (int) HrvUtils.stdDev(diffs);
                    // RMSSD is kept as a double here so that logScale gets the unrounded value;
                    // only the stored copy is cast to int.
                    double rmssdValue = HrvUtils.rmssd(diffs);
                    int nn50 = HrvUtils.countLargeJumps(diffs);
                    // Beats per minute come from the mean interval rather than from the last
                    // reported interval.
                    int bpm = ValueUtils.intervalToBpm(HrvUtils.meanInterval(diffs));
                    int logScale = (int) HrvUtils.logScale(rmssdValue);
                    int stressIndex = HrvUtils.stressIndex(diffs);
                    entry.setHrvStats(sdnn, (int) rmssdValue, nn50, bpm, logScale, stressIndex);
                }
            }

            // The listener gets the entry whether or not the HRV statistics were set on it.
            listener.onEntrySelected(entry);
        }

        // The screen is reset even when there is no listener or entry, so the next tap can start a
        // new measurement.
        bottomText.setText(R.string.label_inactive);
        timerView.stop();
    }

    @Override
    public void onBeatIntervals(int[] luminances, int[] durations, long timestamp) {
        if (waveLuminance != null) {
            waveLuminance.addSample(luminances, durations, timestamp);
        }
    }

    @Override
    public void onFingerStateChanged(boolean fingerOff) {
        // CameraTools reports true when the finger leaves the lens, false when it is back.
        if (fingerOff) {
            fingerView.setVisibility(View.VISIBLE);
            bottomText.setText(R.string.msg_showFinger);
            // Only the timer is stopped here, not the capture; the countdown starts again only
            // through onCaptureStart.
            timerView.stop();
        } else {
            fingerView.setVisibility(View.GONE);
            // With the finger back, the label returns to calibrating, as at the start of a
            // measurement.
            bottomText.setText(R.string.label_calibrating);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AndroidUtils.logMessage(getActivity(), getClass().getSimpleName(), " onCreate()");

        //track new screen
        AppTracker tracker = new AppTracker(getActivity());
        tracker.trackScreen("Herzservice Cardioscan");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AndroidUtils.logMessage(getActivity(), getClass().getSimpleName(), " onCreateView()");

        // Read each time the view is created, so a changed preference applies the next time this
        // screen is shown.
        measureSeconds = PrefsUtils.readIntPref(getActivity().getApplicationContext(), "timeForMeasure", 60);
        View v = inflater.inflate(R.layout.fragment_hrv, container, false);
        initViews(v);

        return v;
    }

    @Override
    public void onDetach() {
        AndroidUtils.logMessage(getActivity(), getClass().getSimpleName(), "onDetach()");
        super.onDetach();
    }

    @Override
    public void onPause() {
        AndroidUtils.logMessage(getActivity(), getClass().getSimpleName(), "onPause()");
        if (cameraTools != null) {
            // The camera is released on pause; cameraTools is created only in initViews.
            cameraTools.destroy();
        }
        if (waveLuminance != null) {
            waveLuminance.stop();
        }
        if (timerView != null) {
            timerView.stop();
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only request code 1 from requestCameraPermission is handled; a denial or an empty result
        // shows the denied dialog.
        if (requestCode == 1) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //user granted permission
                startMeasurement();
            } else {
                //user denied permission
                showPermissionDeniedDialog();
            }
        }
    }
}
