package com.brilevex.divingphotopro;

import android.hardware.Camera;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Shows the camera on its surface, takes photos into the public Pictures folder and records videos
 * into the public Movies folder, or both into the folder chosen in Settings. It reports back to
 * MainActivity, which owns the controls.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    public boolean previewIsRunning = false;
    public boolean isRecording = false;

    private MainActivity activity;
    private Camera mCamera;
    private int mCameraId;
    private SurfaceHolder mHolder;
    private boolean surfaceReady = false;
    private MediaRecorder mMediaRecorder;
    private ParcelFileDescriptor videoDescriptor;
    private boolean torchForVideo = false;
    private Handler handler = new Handler();

    public CameraPreview(MainActivity activity, Camera camera, int cameraId) {
        super(activity);
        this.activity = activity;
        mCamera = camera;
        mCameraId = cameraId;
        mHolder = getHolder();
        mHolder.addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        myStartPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // The preview must stop before the surface is handed over again.
        myStopPreview();
        myStartPreview();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        myStopPreview();
    }

    /**
     * Starts the preview once both the camera and the surface exist.
     */
    public void myStartPreview() {
        if (mCamera == null || !surfaceReady || previewIsRunning) {
            return;
        }
        try {
            Camera.Parameters parameters = mCamera.getParameters();
            Camera.Size size = parameters.getSupportedPreviewSizes().get(0);
            for (Camera.Size s : parameters.getSupportedPreviewSizes()) {
                if (s.width * s.height > size.width * size.height) size = s;
            }
            parameters.setPreviewSize(size.width, size.height);
            mCamera.setParameters(parameters);
            activity.configFrameLayout(size.height, size.width);

            mCamera.setPreviewDisplay(mHolder);
            setCameraOrientation();
            mCamera.startPreview();
            previewIsRunning = true;
        } catch (IOException e) {
            Log.e("CameraPreview", "cannot start preview", e);
        }
    }

    public void myStopPreview() {
        if (mCamera != null) {
            mCamera.stopPreview();
        }
        previewIsRunning = false;
    }

    /**
     * Stops preview and recording and releases the camera.
     */
    public void mRelease() {
        stopRecording();
        myStopPreview();
        releaseMediaRecorder();
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * Turns the preview with the display and the saved picture with the device.
     */
    public void setCameraOrientation() {
        if (mCamera == null) {
            return;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(mCameraId, info);
        int degrees = 0;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90: degrees = 90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            mCamera.setDisplayOrientation((360 - (info.orientation + degrees) % 360) % 360);
        } else {
            mCamera.setDisplayOrientation((info.orientation - degrees + 360) % 360);
        }
        Camera.Parameters parameters = mCamera.getParameters();
        parameters.setRotation(activity.getCurrentOrientationDegree());
        mCamera.setParameters(parameters);
    }

    /**
     * Autofocus only, for a tap on the preview.
     */
    public void focusNow() {
        if (mCamera != null && previewIsRunning) {
            mCamera.autoFocus(null);
        }
    }

    /**
     * Takes the picture at once, without focusing first.
     */
    public void capturePictureNow() {
        if (mCamera == null) {
            return;
        }
        mCamera.takePicture(shutterCallback, null, jpegCallback);
    }

    /**
     * Focuses, then takes the picture.
     */
    public void autoCapture() {
        if (mCamera == null) {
            return;
        }
        mCamera.autoFocus(new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera camera) {
                capturePictureNow();
            }
        });
    }

    private final Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
        @Override
        public void onShutter() {
            activity.showShutterFlashOnScreen();
        }
    };

    private final Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            // The camera stops its preview after a picture.
            previewIsRunning = false;
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            dir.mkdirs();
            String folder = PreferenceCenter.getCustomPath(activity);
            try {
                OutputStream out = folder == null ? new FileOutputStream(newFile(dir, ".jpg"))
                        : activity.getContentResolver().openOutputStream(newDocument(folder, "image/jpeg"));
                out.write(data);
                out.close();
            } catch (IOException e) {
                Log.e("CameraPreview", "cannot save picture", e);
            }
            // The photo stays on screen for the review time, then the next one can be taken.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    myStartPreview();
                    activity.enableCapture();
                }
            }, PreferenceCenter.getPreviewTime(activity) * 1000L);
        }
    };

    /**
     * The name of a new photo or video: DCP_ and the current time.
     */
    private String newName() {
        return "DCP_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
    }

    /**
     * A file in dir named after the current time, with a count added when that name is taken.
     */
    private File newFile(File dir, String extension) {
        String name = newName();
        File file = new File(dir, name + extension);
        for (int i = 1; file.exists(); i++) {
            file = new File(dir, name + "_" + i + extension);
        }
        return file;
    }

    /**
     * A new document in the folder chosen in Settings, named as newFile names its files.
     */
    private Uri newDocument(String folder, String mimeType) throws IOException {
        String name = newName();
        DocumentFile file = DocumentFile.fromTreeUri(activity, Uri.parse(folder)).createFile(mimeType, name);
        if (file == null) {
            throw new FileNotFoundException("cannot create " + name + " in " + folder);
        }
        return file.getUri();
    }

    /**
     * Starts a recording when none runs, otherwise stops it and keeps the file.
     */
    public void checkRecordingState(boolean useFlash) {
        if (isRecording) {
            stopRecording();
            activity.showRecordingButton();
            return;
        }
        if (mCamera == null) {
            return;
        }
        if (useFlash) {
            setFlashLight(1);
            torchForVideo = true;
        }
        mMediaRecorder = new MediaRecorder();
        mCamera.unlock();
        mMediaRecorder.setCamera(mCamera);
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mMediaRecorder.setOrientationHint(activity.getCurrentOrientationDegree());
        String folder = PreferenceCenter.getCustomPath(activity);
        try {
            if (folder == null) {
                mMediaRecorder.setOutputFile(newFile(so.Android.getVideoPublicStorageDir(activity), ".mp4").getPath());
            } else {
                videoDescriptor = activity.getContentResolver().openFileDescriptor(newDocument(folder, "video/mp4"), "w");
                mMediaRecorder.setOutputFile(videoDescriptor.getFileDescriptor());
            }
            mMediaRecorder.setPreviewDisplay(mHolder.getSurface());
            mMediaRecorder.prepare();
            mMediaRecorder.start();
            isRecording = true;
            activity.showStopButton();
        } catch (IOException | RuntimeException e) {
            Log.e("CameraPreview", "cannot start recording", e);
            releaseMediaRecorder();
        }
    }

    /**
     * Stops a running recording; does nothing otherwise.
     */
    public void stopRecording() {
        if (!isRecording) {
            return;
        }
        try {
            mMediaRecorder.stop();
        } catch (RuntimeException e) {
            // Thrown when the recording holds no frame yet.
            Log.e("CameraPreview", "recording stopped empty", e);
        }
        releaseMediaRecorder();
        isRecording = false;
        if (torchForVideo) {
            setFlashLight(0);
            torchForVideo = false;
        }
    }

    public void releaseMediaRecorder() {
        if (mMediaRecorder != null) {
            mMediaRecorder.reset();
            mMediaRecorder.release();
            mMediaRecorder = null;
            if (mCamera != null) {
                mCamera.lock();
            }
        }
        if (videoDescriptor != null) {
            try {
                videoDescriptor.close();
            } catch (IOException e) {
                Log.e("CameraPreview", "cannot close video", e);
            }
            videoDescriptor = null;
        }
    }

    /**
     * Readies the camera for MainActivity's current media mode.
     */
    public void switchMediaMode() {
        if (mCamera == null) {
            return;
        }
        Camera.Parameters parameters = mCamera.getParameters();
        parameters.setRecordingHint(activity.currentMediaMode == MainActivity.MODE_VIDEO);
        mCamera.setParameters(parameters);
    }

    /**
     * 0: flash off, 1: torch, 2: flash on. A camera without a flash is left as it is.
     */
    public void setFlashLight(int mode) {
        if (mCamera == null) {
            return;
        }
        Camera.Parameters parameters = mCamera.getParameters();
        if (parameters.getSupportedFlashModes() == null) {
            return;
        }
        if (mode == 0) {
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        } else if (mode == 1) {
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        } else {
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
        }
        mCamera.setParameters(parameters);
    }

    /**
     * Exposure compensation in steps, kept within the camera's range.
     */
    public void setEvValue(int step) {
        if (mCamera == null) {
            return;
        }
        Camera.Parameters parameters = mCamera.getParameters();
        int value = Math.max(parameters.getMinExposureCompensation(), Math.min(parameters.getMaxExposureCompensation(), step));
        parameters.setExposureCompensation(value);
        mCamera.setParameters(parameters);
    }

    /**
     * Reopens the camera that MainActivity.isFront asks for.
     */
    public void switchCamera() {
        selectCamera(activity.isFront ? 1 : 0);
    }

    /**
     * Releases the current camera, opens the given one and previews it.
     */
    public void selectCamera(int cameraId) {
        mRelease();
        mCameraId = cameraId;
        try {
            mCamera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            Log.e("CameraPreview", "cannot open camera " + cameraId, e);
            return;
        }
        myStartPreview();
    }
}
