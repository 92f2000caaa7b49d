/*
 * Measures pulse from a fingertip on the camera. It opens the back camera (or the front one if
 * there is none) with the torch on, receives every preview frame through onPreviewFrame, and
 * treats a SignalProcessor red value of at least 50 as a covered lens. After a 5 s countdown,
 * sampleFrame appends one luminance sample and its time delta per frame to shared buffers, and
 * computeHeartRate rescans those buffers for valleys to derive a beat interval. Results go out
 * through CaptureListener, and stopAndSave closes the camera before emitResult stores the series
 * through VitalDataSource. startCapturing must run first because it opens the camera and sizes the
 * buffers.
 */
package com.RENRIREL.herzservice.Tools;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.RENRIREL.herzservice.Objects.DiaryEntry;
import com.RENRIREL.herzservice.R;

import java.io.IOException;
import java.util.List;

import unnamed.AndroidUtils;
import unnamed.SignalProcessor;
import unnamed.TimeUtils;
import unnamed.ValueUtils;
import unnamed.VitalDataSource;

public class CameraTools implements android.hardware.Camera.PreviewCallback, SurfaceHolder.Callback {

    /**
     * These are defaults only. startPreview overwrites both with the chosen preview size, and
     * resetBuffers and setFrameSize size their arrays from them.
     */
    private int previewWidth = 640;
    private int previewHeight = 480;
    private Context context;
    //Camera variables
    //a surface holder
    private Camera camera;
    private SurfaceHolder surfaceHolder;
    /**
     * Stays -1 until startCamera opens a camera, then holds the CameraInfo facing constant of the
     * camera that was opened.
     */
    private int cameraFacing = -1;

    //capturing variables


    //input variables
    private byte[] lastFrame;
    /**
     * blockWidth, blockHeight and frameWidth are set by setFrameSize and passed, together with
     * reducedFrame, to SignalProcessor.downsampleLuma.
     */
    private int blockWidth; //for red ratio
    private int blockHeight;
    private int frameWidth; //for red ratio
    private byte[] reducedFrame;
    private byte[] reducedFramePrev;
    /**
     * luminances, smoothedLuminances and timeStampDeltas are parallel arrays of maxSamples
     * entries. Index k holds the k-th sample and the milliseconds since the sample before it, and
     * only the first sampleCount entries are valid.
     */
    private int[] luminances;
    private int[] smoothedLuminances;
    private int[] timeStampDeltas;
    private int sampleCount;
    /**
     * Measurement length in ms, set from the seconds passed to startCapturing. processFrame stops
     * once this much time has passed after the countdown.
     */
    private int sampleIntervalMs;
    /**
     * Also the countdown length: sampleFrame ignores frames until this long after startTime,
     * matching the 5000 that processFrame subtracts.
     */
    private final int intervalMs = 5000; //5sec
    private boolean fingerOff = false;
    /**
     * Set when a sample arrives with all maxSamples slots used. processFrame then handles frames
     * as if no finger were present.
     */
    private boolean bufferFull = false;
    /**
     * reset() sets this to the current time, so every reset restarts the countdown.
     */
    private long startTime = 0;
    /**
     * 0 means no sample has been taken yet. The first frame after the countdown only records its
     * time, so each stored delta is the gap between two sampled frames.
     */
    private long lastSampleTime = 0;
    private final int maxSamples = 50000;


    private CaptureListener listener;

    /**
     * Delegates to SignalProcessor.computeRedRatio; processFrame compares the result with 50.
     */
    public static int frameDifference(byte[] f1, byte[] f2, int width, int height) {
        return SignalProcessor.computeRedRatio(f1, f2, width, height);
    }

    /**
     * Receives every luminance sample of each beat that sampleFrame emits.
     */
    private MovingAverage detector;

    //peak detection
    private int previousValley = -1;
    /**
     * valley and previousValley are sample indices that computeHeartRate sets for the two latest
     * accepted valleys. lastValley remembers which valley sampleFrame last emitted, so each beat
     * is sent only once. reset sets all three to -1.
     */
    private int valley = -1;
    private int lastValley = -1;
    private long peakTime = -1;

    //camera light
    private boolean torchOn = true;
    /**
     * Created on the constructing thread, so the delayed lock runnable runs on that thread's
     * Looper. CameraTools must therefore be built on a thread that has a Looper.
     */
    private Handler handler = new Handler();
    private long lastTimestamp = 0;


    private boolean running = false;

    /**
     * Replaced through setSettings and saved only with respiration measurements (type 14).
     */
    private Bundle historyBundle = new Bundle();
    private String tag = "CamToolsHRV";

    /**
     * Takes a size with an equal or smaller width gap only if its height gap is also strictly
     * smaller. Otherwise it just tightens bestDiffW, which can block later sizes. Sizes below the
     * request in both dimensions are skipped, and if every size is skipped, index 0 is returned.
     * Example for 320x240 over 640x480, 352x288, 176x144, 320x240: 640x480 (gaps 320, 240) is
     * taken, then 352x288 (32, 48), 176x144 is skipped, and 320x240 (0, 0) wins.
     */
    private Camera.Size choosePreviewSize(Camera.Parameters parameters, int width, int height) {
        // Loop through preview sizes and find one that is closest to the requested size
        List<Camera.Size> supportedPreviewSizes = parameters.getSupportedPreviewSizes();
        // best / actual diff in pixels
        int bestDiffW = Integer.MAX_VALUE;
        int bestDiffH = Integer.MAX_VALUE;
        int best = 0;
        for (int i = 0; i < supportedPreviewSizes.size(); i++) {
            Camera.Size size = supportedPreviewSizes.get(i);
            int w = size.width;
            int h = size.height;
            AndroidUtils.logDebug("test: w = " + w + " h = " + h);
            int diffW = Math.abs(w - width);
            int diffH = Math.abs(h - height);
            // skip sizes that are smaller in both dimensions
            if (w < width && h < height) {
                continue;
            }
            if (diffW <= bestDiffW) {
                if (diffH < bestDiffH) {
                    bestDiffH = diffH;
                    bestDiffW = diffW;
                    best = i;
                } else {
                    bestDiffW = diffW;
                }
            }

        }
        return supportedPreviewSizes.get(best);
    }

    /**
     * Closes the camera first, which also clears the preview callback, so no further frames reach
     * processFrame while emitResult saves and resets. timeStamp is the moment the countdown ended,
     * startTime + 5000.
     */
    private void stopAndSave(long timeStamp) {
        closeCamera();
        emitResult(timeStamp);
        capturing = false;
    }

    /**
     * Locks or unlocks auto-exposure and auto-white-balance together. Each setter skips the change
     * where the camera does not support it.
     */
    private void setExposureAndWhiteBalanceLock(boolean flag) {
        if (camera != null) {
            setAutoExposureLock(flag);
            setAutoWhiteBalanceLock(flag);
        }
    }

    /**
     * Set by startCapturing and cleared by stopAndSave and destroy; it is read only through
     * isCapturing.
     */
    private boolean capturing = false;

    /**
     * Only stores its arguments; the camera is not opened until startCapturing. context is later
     * cast to Activity so it can be finished, so it must be one.
     */
    public CameraTools(Context c, SurfaceView surfaceView, CaptureListener listener, int measurementType) {
        context = c;
        this.measurementType = measurementType;
        mSurfaceView = surfaceView;
        this.listener = listener;
        detector = new MovingAverage();
    }

    /**
     * 23 symmetric coefficients that sampleFrame applies to the newest samples. Because the kernel
     * is symmetric, the order in which taps meet samples does not change the sum.
     */
    float[] kernel = new float[]{
            -0.00018790887f,
            -0.0030580233f,
            -0.008102359f,
            -0.005431769f,
            0.012642428f,
            0.026103443f,
            -0.001466231f,
            -0.05785957f,
            -0.053006954f,
            0.08771645f,
            0.2976729f,
            0.39998955f,
            0.2976729f,
            0.08771645f,
            -0.053006954f,
            -0.05785957f,
            -0.001466231f,
            0.026103443f,
            0.012642428f,
            -0.005431769f,
            -0.008102359f,
            -0.0030580233f,
            -0.00018790887f
    };

    /**
     * Runs for every preview frame. t is the time since the 5 s countdown ended and is negative
     * during it. With a finger (red at least 50) and room in the buffers, frames before
     * sampleIntervalMs are sampled and a later one ends the measurement; any other frame takes the
     * no-finger path. Example with 60 s: a finger frame 65000 ms after startTime gives t = 60000,
     * which is not below 60000, so stopAndSave runs with startTime + 5000.
     */
    private void processFrame(byte[] bytes) {

        // A null frame finishes the hosting Activity.
        if (bytes == null) {
            ((Activity) context).finish();
        } else {
            int red = computeDifference(lastFrame, bytes, previewWidth, previewHeight);

            long timeStamp = System.currentTimeMillis();
            long t = timeStamp - startTime - 5000; // countdown 5sec at beginning
            if (red >= 50 & !bufferFull) {
                if (t < sampleIntervalMs) {
                    notifyCaptureStart(t);
                    handleFingerOn();
                    sampleFrame();
                } else {
                    // timeStamp - t equals startTime + 5000, the moment the countdown ended, and
                    // becomes the time of the saved entry.
                    stopAndSave(timeStamp - t);
                }
            } else {
                /*stop capturing after 20 s of idle*/
                if (t >= 20000) {
                    stopAndSave(timeStamp - t);
                } else {
                    // handleNoFinger calls reset, which moves startTime to now. The countdown
                    // therefore restarts, and t stays near -5000 while no finger is seen.
                    handleNoFinger();
                }
            }
        }
    }

    /**
     * Passes its arguments unchanged to frameDifference.
     */
    private int computeDifference(byte[] lastFrame, byte[] bytes, int previewWidth, int previewHeight) {
        return frameDifference(lastFrame, bytes, previewWidth, previewHeight);

    }


    /**
     * Returns null both when no camera faces cameraType and when Camera.open throws, for example
     * when the camera is in use. Callers must check for null.
     */
    private Camera openCamera(int cameraType) {
        // Open the camera facing the given direction.
        AndroidUtils.logDebug("getCameraInstance() for type " + cameraType);
        Camera c = null;
        try {
            int id = findCameraId(cameraType);
            if (id != -1) {
                c = Camera.open(id); // attempt to get a Camera instance
            } else {
                AndroidUtils.logDebug( "device has no camara for type " + cameraType);
            }
            AndroidUtils.logDebug("Camera.open() was a success");
        } catch (Exception e) {
            // Camera is not available (in use or does not exist)
            AndroidUtils.logDebug("Camera.open() failed");
            e.printStackTrace();
        }
        return c; // returns null if camera is unavailable
    }

    private int measurementType;

    /**
     * Saves the finished measurement, then always resets the buffers. The backward loop drops the
     * newest samples until their deltas add up to at least 1500 ms, and keeps samples 0..i-1.
     * Example: 1000 samples 33 ms apart stop after 46 steps (1518 ms), leaving i = 953, so samples
     * 0 to 952 are saved. If i ends at 0, both series stay null and packTwoIntArrays receives null
     * arrays.
     */
    private void emitResult(long timestamp) {
        // after capturing is finished
        int[] historyLuminances = null, historyDeltas = null;
        int entryId = -1;

        if (luminances != null && timeStampDeltas != null) {
            AndroidUtils.logDebug("historieLumi + historieTimeSTamps != null");
            // starts from end, goes back to 0

            int sum = 0;
            int i = sampleCount - 1;
            int start = 0;
            while (i > start & sum < 1500/*hard limit*/) {

                sum += timeStampDeltas[i];
                i--;
            }

            i = i - start;
            if (i > 0) {
                historyLuminances = new int[i];
                historyDeltas = new int[i];

                System.arraycopy(luminances, 0, historyLuminances, 0, i);
                System.arraycopy(timeStampDeltas, 0, historyDeltas, 0, i);
            }


            if (historyLuminances == null | historyDeltas == null) {
                AndroidUtils.logInfo("luminance == null | timeStampDeltas == null");
            }

            byte[] zip = ValueUtils.packTwoIntArrays(historyLuminances, historyDeltas);

            // Total length in ms of the kept samples. BundleSerializer serializes it, and the text
            // is zipped as the session info.
            int totalDur = historyDeltas != null ? AndroidUtils.sumArray(historyDeltas) : 0;

            BundleSerializer dataSerializer = new BundleSerializer();
            String txt = dataSerializer.serializeTotal(totalDur);
            byte[] zippedInfo = ValueUtils.zipBytes(txt.getBytes());

            VitalDataSource dataSource = new VitalDataSource(context);

            // The entry's time is stored in minutes. The id read back is the largest in the
            // history table, which is used as the id of the row just saved.
            dataSource.saveDiaryEntry(TimeUtils.millisToMinutes(timestamp), "", measurementType, true);
            entryId = dataSource.getMaxValue("history", "id");

            // Type 6 stores the packed series as a session tagged with the app version code and
            // links that session to the entry. Type 14 stores the series with the settings bundle.
            // Any other type keeps only the diary entry.
            if (measurementType == 6) {
                dataSource.saveSession(AndroidUtils.getVersionCode(context), zip, zippedInfo, false);
                int sessionId = dataSource.getMaxValue("session", "id");
                dataSource.linkSession(entryId, sessionId);
            }else if (measurementType == 14) {
                dataSource.saveRespiration(entryId, historyBundle, zip);
            }


        } else {
            AndroidUtils.logDebug("!!! historieLumi + historieTimeSTamps == null !!!");
        }

        // The listener is called even without data. In that case entryId is -1 and both series are
        // null.
        if (listener != null) {
            DiaryEntry entry = new DiaryEntry(entryId, TimeUtils.millisToMinutes(timestamp), "", measurementType,true);
            entry.setIbiSeries(historyLuminances, historyDeltas);
            listener.onEntrySaved(entry);
        }

        reset();
    }

    /**
     * Torch mode keeps the LED lit for the whole preview. Devices without a flash get a toast
     * instead, and any camera exception is only logged.
     */
    private void setFlash(boolean on) {
        try {
            if (camera != null) {
                boolean hasflash = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
                if (hasflash) {
                    Camera.Parameters params = camera.getParameters();
                    String flashMode = on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
                    params.setFlashMode(flashMode);
                    camera.setParameters(params);
                } else {
                    AndroidUtils.showToastText(context, context.getResources().getString(R.string.errNoPermanentFlashlight));
                }
            }
        } catch (Exception e) {
            AndroidUtils.logInfo("error setting flashmode");
            e.printStackTrace();
        }
    }

    /**
     * Checks every camera and keeps the last index whose facing matches type, or -1 when none
     * matches.
     */
    private int findCameraId(int type) {
        int cameraId = -1;
        int numberOfCameras = Camera.getNumberOfCameras();

        Camera.CameraInfo info = new Camera.CameraInfo();

        for (int i = 0; i < numberOfCameras; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == type) {
                cameraId = i;
            }
        }
        return cameraId;
    }

    /**
     * Prefers the back camera and falls back to the front one; with neither, it shows a toast and
     * finishes the Activity. The holder callback is registered before configureCamera so that
     * surfaceCreated can attach the preview once the surface exists.
     */
    private void startCamera() {

        camera = openCamera(Camera.CameraInfo.CAMERA_FACING_BACK);

        if (camera == null) {
            camera = openCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
            if (camera != null) {
                cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
            }
        } else {
            cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
        }

        if (camera != null) {

            AndroidUtils.logDebug("mSurfaceHolder = getHolder();");
            surfaceHolder = mSurfaceView.getHolder();

            AndroidUtils.logDebug("mSurfaceHolder.addCallback(this);");
            surfaceHolder.addCallback(this);

            configureCamera();
        } else {
            AndroidUtils.showToastText(context, context.getResources().getString(R.string.cam_not_available));
            ((Activity) context).finish();
        }

    }

    /**
     * Called for every sampled finger frame, so the listener sees a running clock in seconds that
     * is negative during the countdown.
     */
    private void notifyCaptureStart(long t) {
        if (listener != null) {
            listener.onCaptureStart(TimeUtils.millisToSeconds(t));
        }
    }


    private void setAutoWhiteBalanceLock(boolean value) {
        AndroidUtils.logDebug("setAutoWhiteBalanceLock() --> " + value);
        if (camera != null) {
            Camera.Parameters cParams = camera.getParameters();
            if (cParams.isAutoWhiteBalanceLockSupported()) {
                cParams.setAutoWhiteBalanceLock(value);
                try {
                    camera.setParameters(cParams);
                } catch (Exception e) {
                    AndroidUtils.logDebug("setAutoWhiteBalanceLock failed");
                    e.printStackTrace();
                }
            } else {
                AndroidUtils.logDebug("autoWhiteBalanceLock not supported");
            }
        }
    }

    /**
     * startPreview runs first because it fixes the preview size. The other settings are then
     * applied one at a time, each with its own getParameters/setParameters pair, so one rejected
     * setting does not undo the others.
     */
    private void configureCamera() {

        startPreview();
        setAntibanding();
        setWhiteBalance();
        setFocusMode();
        setExposureCompensation();

        setFlash(torchOn);

    }

    private void setAutoExposureLock(boolean value) {
        AndroidUtils.logDebug("setAutoExposureLock() --> " + value);
        if (camera != null) {
            Camera.Parameters cParams = camera.getParameters();
            if (cParams.isAutoExposureLockSupported()) {
                cParams.setAutoExposureLock(value);
                try {
                    camera.setParameters(cParams);
                } catch (Exception e) {
                    AndroidUtils.logDebug("setAutoExposureLock failed");
                    e.printStackTrace();
                }
            } else {

                AndroidUtils.logDebug("autoExposureLock not supported");
            }
        }
    }


    /**
     * stopCamera clears the preview callback before releaseCamera frees the device and nulls
     * camera, which every other camera method checks.
     */
    private void closeCamera() {
        AndroidUtils.logMessage(context, tag, "closeCamera()");
        stopCamera();
        releaseCamera();
    }

    private void stopCamera() {
        AndroidUtils.logMessage(context, tag, "stopCamera()");
        if (camera != null) {
            try {

                AndroidUtils.logMessage(context, tag, "mCamera.stopPreview();");
                camera.stopPreview();
                AndroidUtils.logMessage(context, tag, "mCamera.setPreviewCallback(null);");
                camera.setPreviewCallback(null);
            } catch (Exception e) {
                e.printStackTrace();
                AndroidUtils.logError(context, tag, e);
            }
        }

    }

    private void releaseCamera() {
        AndroidUtils.logMessage(context, tag, "freeCamera()");
        if (camera != null) {
            try {
                AndroidUtils.logMessage(context, tag, "mCamera.release();");
                camera.release();
                camera = null;
            } catch (Exception e) {
                e.printStackTrace();
                AndroidUtils.logError(context, tag, e);
            }
        } else {
            AndroidUtils.logMessage(context, tag, "mCamera == null");
        }
    }

    /**
     * Stops any running preview first, since the preview size cannot change while a preview runs.
     * It requests the size nearest 320x240 and stores it in previewWidth/Height, which size the
     * frame buffers in reset.
     */
    private void startPreview() {
        try {
            camera.stopPreview();
        } catch (Exception e) {
            // ignore: tried to stop a non-existent preview
        }
        try {
            AndroidUtils.logDebug("mCamera.setPreviewDisplay(mSurfaceHolder);");
            camera.setPreviewDisplay(surfaceHolder);

            // Get Camera parameters
            Camera.Parameters params = camera.getParameters();
            Camera.Size size = choosePreviewSize(params, 320, 240);

            previewWidth = size.width;
            previewHeight = size.height;

            AndroidUtils.logDebug("set preview to w = " + size.width + " h = " + size.height);
            params.setPreviewSize(size.width, size.height);
            try {
                camera.setParameters(params);
                previewWidth = size.width;
                previewHeight = size.height;
            } catch (Exception e) {
                AndroidUtils.logDebug("setupPreviewSize failed");
                e.printStackTrace();
            }

            AndroidUtils.logDebug("mCamera.startPreview();");
            camera.startPreview();

        } catch (Exception e) {
            AndroidUtils.logDebug("Error starting camera preview");
            e.printStackTrace();
        }

    }

    /**
     * Turns antibanding off wherever the camera reports a list of antibanding modes.
     */
    private void setAntibanding() {
        AndroidUtils.logDebug("setAntibanding()");
        if (camera != null) {
            Camera.Parameters cParams = camera.getParameters();

            if (cParams.getSupportedAntibanding() != null) {
                cParams.setAntibanding(Camera.Parameters.ANTIBANDING_OFF);  // ANTIBANDING_50HZ,ANTIBANDING_60HZ, ANTIBANDING_AUTO, ANTIBANDING_OFF
                try {
                    camera.setParameters(cParams);
                } catch (Exception e) {
                    AndroidUtils.logDebug("setAntibanding failed");
                    e.printStackTrace();
                }
            } else {
                AndroidUtils.logDebug("Antibanding not supported");
            }
        }
    }

    /**
     * Requests auto focus. If the camera rejects it, the log shows the focus mode held in the
     * parameters object.
     */
    private void setFocusMode() {
        AndroidUtils.logDebug("setFocusMode()");
        if (camera != null) {
            Camera.Parameters mParameters = camera.getParameters();
            mParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            try {
                camera.setParameters(mParameters);
            } catch (Exception e) {
                AndroidUtils.logDebug("setFocusMode failed --> focus is: " + mParameters.getFocusMode());
                e.printStackTrace();
            }
        }
    }

    /**
     * Number of valley times kept. The beat interval is the mean of the 8 gaps between the first
     * and the last of them.
     */
    private final int valleyWindowSize = 9;

    /**
     * Rescans all samples from index 0 on every call. It first takes the lowest sample within the
     * first 1500 ms as the start. Walking forward, the first sample not above its predecessor
     * marks that predecessor as a peak, and the next rising sample marks its predecessor as a
     * valley. A valley is accepted only if its peak came more than 200 ms after the last accepted
     * valley and its drop is at least 0.4 times the last accepted drop. Returns the mean interval
     * in ms, or 0 until nine valleys are accepted.
     */
    private int computeHeartRate() {
        // finds the first valley, then scans forward for valley-to-valley intervals
        long interval = 0;
        int sum = 0;
        long[] valleyTimes = new long[valleyWindowSize];
        long peakTS = -1;
        int peakVal = -1;
        int lastDrop = 1;
        int sampleValue;
        long avgInterval = 0;

        int min = 99999999;
        int start = 0;
        int end = sampleCount - 1;
        int i = start;
        if (end > 0) {
            int sampleMin = 0;
            sum = 0;
            /*loop forwards*/
            while (sum < 1500 /*hard limit*/ & i < end) {
                sum += timeStampDeltas[i];
                sampleValue = luminances[i];
                if (sampleValue<min) {
                    sampleMin = i;
                    min = sampleValue;
                }
                i++;
            }
            try {
                if (sampleMin == 0) throw new Exception("no valley found");
            } catch (Exception e) {
            }

            // starting position of first valley
            for (i = start; i < sampleMin; i++) {
                interval += timeStampDeltas[i];
            }
            int prevValue = 0;
            long prevInterval = 0;
            long intBefore = 0;
            while (i < end) {
                sampleValue = luminances[i];
                interval += timeStampDeltas[i];
                if (sampleValue <= prevValue) {
                    /*dropping values: the previous sample was a peak*/
                    if (peakVal < 0) {
                        peakVal = prevValue;
                        peakTS = prevInterval;
                    }
                } else if (peakVal >= 0) {
                    /*rising again after a peak: the previous sample was a valley*/
                    int dif = peakVal - prevValue;
                    long dur = peakTS - intBefore;
                    // lastDrop starts at 1, so the first valley only needs a drop of at least 1.
                    // Later drops are compared with the last accepted drop.
                    if (dur > 200/*ms*/ & (double) dif / lastDrop >= .4) {
                        //mind frequency and amplitude min criteria
                        previousValley = valley;
                        // valley is the index of the rising sample one past the actual minimum,
                        // while valleyTimes stores the time of the minimum itself.
                        valley = i;
                        // Shifts the window left and appends, so valleyTimes holds the last nine
                        // accepted valley times, oldest first.
                        for (int j = 1; j < valleyWindowSize; j++) {
                            valleyTimes[j-1]=valleyTimes[j];
                        }
                        valleyTimes[valleyWindowSize -1] = prevInterval;
                        lastDrop = dif;
                        intBefore = prevInterval;
                    }
                    // reset values
                    peakVal = -1;
                    peakTS = -1;
                }
                prevValue = sampleValue;
                prevInterval = interval;
                i++;
            }
        }
        int rri = 0;
        // valleyTimes[0] stays 0 until nine valleys have been accepted in this call. Example: a
        // first time of 1000 ms and a last time of 7400 ms give (7400 - 1000) / 8 = 800 ms.
        if (valleyTimes[0] > 0) {
            avgInterval = valleyTimes[valleyWindowSize-1] - valleyTimes[0];
            if (avgInterval > 0) {
                rri = (int) avgInterval / (valleyWindowSize - 1);
            }
        }
        // Records the number of samples scanned; reset sets it back to 0.
        validCount = end;

        return rri;
    }

    private int validCount=0;

    /**
     * Sets auto white balance where supported and reports whether the camera accepted it;
     * configureCamera ignores the result.
     */
    private boolean setWhiteBalance() {
        AndroidUtils.logDebug("setWhiteBalance()");
        boolean result = false;
        if (camera != null) {
            Camera.Parameters cParams = camera.getParameters();
            if (cParams.getSupportedWhiteBalance() != null) {
                cParams.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO); // WHITE_BALANCE_DAYLIGHT / WHITE_BALANCE_FLUORESCENT / WHITE_BALANCE_AUTO
                try {
                    camera.setParameters(cParams);
                    result = true;
                } catch (Exception e) {
                    AndroidUtils.logDebug("setWhiteBalance failed");
                    e.printStackTrace();
                }

            } else {
                AndroidUtils.logDebug("Whitebalance not supported");
            }
        }
        return result;

    }

    /**
     * If both limits are 0, the camera has no exposure compensation. Otherwise compensation is set
     * to 0, meaning none.
     */
    private boolean setExposureCompensation() {
        boolean result = false;
        AndroidUtils.logDebug("setExposureCompensation()");
        if (camera != null) {
            Camera.Parameters cParams = camera.getParameters();
            if (cParams.getMinExposureCompensation() != 0 && cParams.getMaxExposureCompensation() != 0) {
                cParams.setExposureCompensation(0);
                try {
                    camera.setParameters(cParams);
                    result = true;
                } catch (Exception e) {
                    AndroidUtils.logDebug("setExposureCompensation failed");
                    e.printStackTrace();
                }
            } else {
                AndroidUtils.logDebug("setExposureCompensation not supported");
            }
        }
        return result;
    }

    /**
     * lastFrame becomes a zeroed buffer with one byte per preview pixel. The three sample arrays
     * are reallocated at maxSamples entries each, so every reset discards all earlier samples.
     */
    private void resetBuffers() {

        lastFrame = null;
        lastFrame = new byte[previewWidth * previewHeight];

        sampleCount = 0;

        luminances = new int[maxSamples];
        smoothedLuminances = new int[maxSamples];
        timeStampDeltas = new int[maxSamples];
    }

    /**
     * Restores the state of a fresh measurement. Buffers and valley indices are cleared, block
     * sizes follow the current preview size, and startTime restarts the countdown. fingerOff is
     * left unchanged.
     */
    private void reset() {
        bufferFull = false;
        validCount = 0;
        valley = -1;
        previousValley = -1;
        lastValley = -1;
        lastSampleTime = 0;

        resetBuffers();
        setFrameSize(previewWidth, previewHeight);
        startTime = System.currentTimeMillis();

    }


    /**
     * Only the first frame of a no-finger run notifies the listener and unlocks exposure and white
     * balance. Every such frame resets, so samples taken before the finger lifted are discarded.
     */
    private void handleNoFinger() {

        if (!fingerOff) {
            fingerOff = true;
            if (listener != null) {
                listener.onFingerStateChanged(true);
            }
            setExposureAndWhiteBalanceLock(false);
        }
        reset();

    }

    /**
     * Posted by handleFingerOn to lock exposure and white balance once the finger is back on the
     * lens.
     */
    private Runnable resumeRunnable = new Runnable() {
        @Override
        public void run() {
            setExposureAndWhiteBalanceLock(true);
        }
    };

    /**
     * On a change from finger off to finger on, notifies the listener and schedules the lock 500
     * ms later. Any pending lock is cancelled first, so only one is ever queued, and the camera
     * settings keep adjusting to the covered lens until the lock runs.
     */
    private void handleFingerOn() {
        if (fingerOff) {
            fingerOff = false;
            if (listener != null) {
                listener.onFingerStateChanged(false);
            }
            handler.removeCallbacks(resumeRunnable);
            handler.postDelayed(resumeRunnable, 500);
        }
    }


    /**
     * Once the countdown is over, appends one sample per call and reruns computeHeartRate. It then
     * emits the newest beat if a new valley was found, and reports the interval, or -1 when
     * AndroidUtils.isValidReading rejects it.
     */
    private void sampleFrame() {
        long now = System.currentTimeMillis();

        int lumi = SignalProcessor.downsampleLuma(blockWidth, blockHeight, lastFrame, reducedFrame, frameWidth);

        long t = now - startTime;

        if (t >= intervalMs) {

            int tdif = (int) (now - lastSampleTime);

            if (lastSampleTime != 0) {
                if (sampleCount < maxSamples) {

                    luminances[sampleCount] = lumi;
                    timeStampDeltas[sampleCount] = tdif;

                    // smooth the newest sample with the filter kernel
                    int ki = sampleCount;
                    int j = kernel.length - 1;
                    int sum = 0;
                    while (j >= 0 & ki >= 0) {// limit to positive range
                        float val = luminances[ki];
                        float ker = kernel[j--];
                        float res = val * ker;
                        sum += res;
                        ki--;
                    }
                    smoothedLuminances[sampleCount] = sum;

                    sampleCount++;
                } else {
                    // The sample is dropped. On the next frame, processFrame sees bufferFull and
                    // takes the no-finger path.
                    bufferFull = true;
                    AndroidUtils.showToastText(context, context.getResources().getString(R.string.cam_not_available));
                }
            }
            lastSampleTime = now;

            // #########  RT-valley ##########
            int rri = computeHeartRate();

            // emit the samples between the last two valleys
            if (previousValley > 0 & valley > 0 && lastValley != valley) {
                lastValley = valley;
                int min = previousValley;
                int max = valley;
                int dif = max - min;
                if (dif > 0) {
                    int[] beatLuminances = new int[dif];
                    int[] beatDeltas = new int[dif];
                    int j = 0;
                    for (int i = previousValley; i < valley; i++) {
                        int s = luminances[i];
                        detector.addSample(s);
                        beatLuminances[j] = s;
                        j++;
                    }
                    j = 0;
                    System.arraycopy(timeStampDeltas, previousValley, beatDeltas, j, dif);
                    if (listener != null) {
                        listener.onBeatIntervals(beatLuminances, beatDeltas, now);
                    }
                }
            }


            if (AndroidUtils.isValidReading(rri)) {
                if (listener != null) {
                    listener.onHeartRate(rri, 0);
                }
            } else {
                if (listener != null) {
                    listener.onHeartRate(-1, -1);
                }
            }
        }
    }

    /**
     * Stops without saving: the camera is closed but emitResult is not called.
     */
    public void destroy() {
        AndroidUtils.logDebug("destructCameraTools()");
        capturing = false;
        closeCamera();
    }

    private SurfaceView mSurfaceView;

    /**
     * Order matters. startCamera picks the preview size, reset then sizes the buffers from it, and
     * the preview callback is installed last so no frame arrives before the buffers exist.
     */
    public void startCapturing(int timeSeconds) {
        AndroidUtils.logDebug("startCapturingData()");

        capturing = true;

        startCamera();

        sampleIntervalMs = timeSeconds * 1000;

        reset();

        if (camera != null) {
            AndroidUtils.logDebug("mCamera.setPreviewCallback(this);");
            camera.setPreviewCallback(this);
        }

    }

    /**
     * Example: 320x240 with blocks of 16 gives 20x15 blocks and 300-byte reduced frames; a
     * dimension below 16 gives 0 blocks.
     */
    public void setFrameSize(int w, int h) {
        // determines how much cpu is going to be used - larger blocks should lower cpu-load significantly
        int blockSize = 16;
        blockWidth = w / blockSize;
        blockHeight = h / blockSize;

        frameWidth = w;

        reducedFrame = new byte[blockWidth * blockHeight];
        reducedFramePrev = new byte[blockWidth * blockHeight];
    }

    public void setSettings(Bundle sessionInfo) {
        // Keeps the result of AndroidUtils.copyBundle, which emitResult saves with type 14
        // measurements.
        historyBundle = AndroidUtils.copyBundle(sessionInfo);
    }


    public boolean isCapturing() {
        return capturing;
    }

    //CALLBACKS
    //on FrameAvailable
    @Override
    public void onPreviewFrame(byte bytes[], Camera camera) {
        // Every frame goes straight to processFrame; the camera argument is not used.
        processFrame(bytes);
    }

    //SurfaceView Callback implementation
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    /**
     * Attaches the preview once the surface exists, which covers a surface created after
     * startCamera has already run.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        AndroidUtils.logDebug("surfaceCreated()");
        try {
            if (camera != null & surfaceHolder != null) {
                AndroidUtils.logDebug("mCamera.setPreviewDisplay(mSurfaceHolder);");
                camera.setPreviewDisplay(surfaceHolder);

                AndroidUtils.logDebug("mCamera.startPreview();");
                camera.startPreview();
            }
        } catch (IOException e) {
            AndroidUtils.logDebug("Error setting camera preview");
            e.printStackTrace();
        }
    }


    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        AndroidUtils.logDebug("surfaceDestroyed()");
        // Only unregisters this callback; the camera is closed by stopAndSave or destroy.
        holder.removeCallback(this);
    }


}
