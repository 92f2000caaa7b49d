package de.talsalix.CustomViews;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.io.IOException;

import unnamed.AndroidUtils;
import unnamed.MediaFileUtils;

/**
 * Shows a camera preview and records video from the same camera through MediaRecorder. Recording
 * state is tracked in the recording flag, not queried from the recorder.
 */
public class CameraView extends SurfaceView implements Camera.PreviewCallback, SurfaceHolder.Callback {

//member variables
    private Context context;
    private Camera camera;
    private int cameraId = -1;
    private SurfaceHolder surfaceHolder;

    //video recording
    private boolean recording = false;
    private MediaRecorder mediaRecorder;
    private String outputPath = null;

    //constructor
    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
    }

//section camera preview callbacks
//--------------------------------------------------------

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
    }
//--------------------------------------------------------

    //section callbacks for surface holder
//--------------------------------------------------------

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        AndroidUtils.logDebug("surfaceCreated()");
        // The Surface has been created, now tell the camera where to draw the preview.

        try {
            if (camera == null && Camera.getNumberOfCameras() > 0) {
                cameraId = 0;
                camera = Camera.open(cameraId);
            }
            // Without both a camera and a holder, surface creation does nothing and no preview
            // starts.
            if (camera != null && surfaceHolder != null) {
                AndroidUtils.logDebug("mCamera.setPreviewDisplay(mSurfaceHolder);");
                camera.setPreviewDisplay(surfaceHolder);
                // Portrait turns the preview 90 degrees, as an ordinary back camera needs; landscape
                // and any other orientation value leave it at 0.
                int orientation = getResources().getConfiguration().orientation;
                int angle = 0;
                if (orientation == Configuration.ORIENTATION_PORTRAIT)
                    angle = 90;
                if (orientation == Configuration.ORIENTATION_LANDSCAPE)
                    angle = 0;
                camera.setDisplayOrientation(angle);

                AndroidUtils.logDebug("mCamera.startPreview();");
                // The preview display must be set before startPreview, or the preview has nowhere
                // to draw.
                camera.startPreview();
            }
        } catch (IOException e) {
            AndroidUtils.logDebug("Error setting camera preview");
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        AndroidUtils.logDebug("surfaceDestroyed()");
        // Detaches this view so the holder sends no further callbacks to it.
        holder.removeCallback(this);
    }

//--------------------------------------------------------

//section video recording
//--------------------------------------------------------

    private String buildOutputPath(int fileType) {
        // builds the path to the media output file the videofile is written to.
        // returns a String with the complete path or null if directory or file name are not available

        String file = null;
        String path = MediaFileUtils.getPicturesDirectory(context);
        String name = MediaFileUtils.buildFileName(fileType);

        // If either part is missing, null is returned and outputPath keeps its previous value.
        if (null != path && null != name) {
            file = path + File.separator + name;
            // Kept so that stopRecording can pass the same path to the media scan.
            outputPath = file;
        }

        return file;
    }

    private void releaseRecorder() {
        // release the media recorder object and lock the camera it was lent.
        // the object will be created whenever the recorder is prepared.

        if (mediaRecorder != null) {
            // Reset comes before release. The field is then set to null so stopRecording sees no
            // recorder and the next prepare builds a new one.
            mediaRecorder.reset();   // clear recorder configuration
            mediaRecorder.release(); // release the recorder object
            mediaRecorder = null;
            camera.lock();           // take the camera back for the preview
        }
    }

    private boolean prepareRecorder() {
        // configures and prepares the media recorder for usage.
        // returns true if preparation is valid, otherwise false.

        boolean result = false;

        if (camera != null) {
            // The call order matters for MediaRecorder: camera, then sources, then profile, then
            // output and preview, then prepare. Calling them out of order throws
            // IllegalStateException.
            mediaRecorder = new MediaRecorder();

            // unlock camera to grant access for recorder
            camera.unlock();
            mediaRecorder.setCamera(camera);

            // set sources
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

            // set video output format and encoding
            mediaRecorder.setProfile(CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_HIGH));

            // set output file
            mediaRecorder.setOutputFile(buildOutputPath(2));

            mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());

            // tell MediaRecorder the camera preview orientation
            applyOrientationHint();

            // prepare configured MediaRecorder
            try {
                // On failure the recorder is released and false is returned, so startRecording
                // clears its flag.
                mediaRecorder.prepare();
                result = true;
            } catch (IllegalStateException e) {
                AndroidUtils.logInfo("IllegalStateException preparing MediaRecorder: " + e.getMessage());
                releaseRecorder();
            } catch (IOException e) {
                AndroidUtils.logInfo("IOException preparing MediaRecorder: " + e.getMessage());
                releaseRecorder();
            }
        }

        return result;
    }

    private void applyOrientationHint() {
        // set the recording orientation from display rotation and camera orientation
        if (mediaRecorder != null && camera != null)
            mediaRecorder.setOrientationHint(getRotationDegrees());
    }

    /**
     * Adding 360 keeps the left side of % non-negative, so both branches give 0..359. For example,
     * a front camera of orientation 270 with the display at ROTATION_90 (90 degrees) gives
     * (270 - 90 + 360) % 360 = 180.
     */
    private int getRotationDegrees() {
        int degrees = 0;
        // The context must be an Activity, or this cast throws ClassCastException.
        int phoneRotation = ((Activity) context).getWindowManager().getDefaultDisplay().getRotation() * 90;
        // get camera info
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        // set rotation value
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
            degrees = (info.orientation - phoneRotation + 360) % 360;
        else
            degrees = (phoneRotation + info.orientation) % 360;
        return degrees;
    }

    public boolean startRecording() {
        // starts video recording, prepares the media recorder before starting.
        // returns true if recording has started, otherwise false.

        if (!recording) {
            // The flag is set before preparing and cleared if preparing fails, so the return value
            // tells whether recording runs. A call made while already recording returns true and
            // leaves the recorder untouched.
            recording = true;
            if(prepareRecorder()) {
                // record
                mediaRecorder.start();

                AndroidUtils.showToastText(context, "Aufnahme l\u00e4uft");
            }
            else {
                recording = false;
            }
        }
        return recording;
    }

    /**
     * Without an active recorder nothing happens, and true is still returned.
     */
    public boolean stopRecording() {
        // stops video recording
        // returns true if recording has been stopped otherwise false.

        if (null != mediaRecorder && recording) {
            // stop recording; without recorded data stop throws, and the file begun holds no video
            try {
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                new File(outputPath).delete();
            }
            recording = false;
            releaseRecorder();

            AndroidUtils.showToastText(context, "Aufnahme beendet");
            MediaFileUtils.scanMediaFile(context, outputPath);
        }

        // recording is not recording when the media recorder has been stopped
        return (!recording);
    }

    public boolean isRecording() {
        // is there an ongoing recording?
        // returns true if recording is running otherwise false

        return recording;
    }

//--------------------------------------------------------

}
