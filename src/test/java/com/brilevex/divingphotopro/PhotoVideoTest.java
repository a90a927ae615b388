/*
 * Exercises photo and video capture on the camera screen under Robolectric's camera and recorder.
 * Each test installs the phone, starts the screen and usually slides the lock aside before
 * pressing controls. It reads the preview's private camera and recorder through reflection and
 * counts the files in the public Pictures directory. The checks cover focus and two shots in a
 * row, the shutter key in water mode, a back-camera recording with its timer, and the switch to
 * the front camera.
 */
package com.brilevex.divingphotopro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PhotoVideoTest {

    static MainActivity unlockedCameraScreen() {
        Phone.install(true);
        MainActivity activity = Phone.startCameraScreen();
        Phone.slideLockToLeft(activity);
        return activity;
    }

    /**
     * getDeclaredField sees only fields declared on the owner's exact class, not inherited ones; a
     * missing name throws NoSuchFieldException.
     */
    static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    static File[] pictures() {
        // listFiles returns null when the directory does not exist yet; that counts as zero
        // pictures.
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        return files == null ? new File[0] : files;
    }

    @Test
    public void captureButtonTakesTwoPhotosInARowAfterFocusing() throws Exception {
        MainActivity activity = unlockedCameraScreen();
        View controlPanel = activity.findViewById(R.id.control_panel);
        // Tapping the preview requests autofocus.
        activity.findViewById(R.id.camera_preview).performClick();
        ShadowCamera focused = Shadow.extract(field(Phone.preview(activity), "mCamera"));
        assertTrue(focused.hasRequestedAutoFocus());
        assertEquals(0, pictures().length);
        // There is no shutter animator before the first shot.
        assertNull(field(activity, "shutterFlashObjectAnimator"));
        for (int shot = 1; shot <= 2; shot++) {
            // Each click hides the control panel. No file is written until the autofocus callback
            // reports success; then exactly one is, and the animator exists. After one second the
            // panel is back and the preview is running again. The second round shows a shot works
            // right after the first.
            activity.findViewById(R.id.capture_button).performClick();
            assertEquals(View.INVISIBLE, controlPanel.getVisibility());
            // The camera field is read again on each round rather than kept from before the loop.
            ShadowCamera camera = Shadow.extract(field(Phone.preview(activity), "mCamera"));
            assertEquals(shot - 1, pictures().length);
            camera.invokeAutoFocusCallback(true, (Camera) field(Phone.preview(activity), "mCamera"));
            assertEquals(shot, pictures().length);
            assertNotNull(field(activity, "shutterFlashObjectAnimator"));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(View.VISIBLE, controlPanel.getVisibility());
            assertTrue(Phone.preview(activity).previewIsRunning);
        }
    }

    @Test
    public void inWaterModeTheShutterKeyTakesThePhotoAtOnce() {
        Phone.install(true);
        // Water mode is saved before the screen starts, and the screen is left locked.
        PreferenceCenter.saveWaterMode(RuntimeEnvironment.getApplication(), 1);
        MainActivity activity = Phone.startCameraScreen();
        // In water mode the camera key takes the photo at once, with no focus callback.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA));
        assertEquals(1, pictures().length);
        activity.findViewById(R.id.control_panel).setVisibility(View.INVISIBLE);
        // With the control panel hidden, the key takes no photo and the count stays at 1.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA));
        assertEquals(1, pictures().length);
    }

    @Test
    public void inBackVideoModeTheCaptureButtonStartsAndStopsARecording() throws Exception {
        MainActivity activity = unlockedCameraScreen();
        activity.findViewById(R.id.back_video_button).performClick();
        View capture = activity.findViewById(R.id.capture_button);
        capture.performClick();

        CameraPreview preview = Phone.preview(activity);
        assertTrue(preview.isRecording);
        // The recorder comes from the preview's private field; it must be recording into the
        // public Movies directory.
        ShadowMediaRecorder recorder = Shadow.extract(field(preview, "mMediaRecorder"));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        File video = new File(recorder.getOutputPath());
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), video.getParentFile());
        assertEquals(R.mipmap.ic_stop_white_48dp, Phone.imageOf(activity, R.id.capture_button));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.record_timer).getVisibility());

        // After 3.5 s the timer shows whole elapsed seconds as "00:03", with the minutes in two
        // digits.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertEquals("00:03", Phone.textOf(activity, R.id.record_timer));
        // A second click stops the recording, puts the video icon back and hides the timer.
        capture.performClick();
        assertFalse(preview.isRecording);
        assertEquals(R.drawable.b_video_01, Phone.imageOf(activity, R.id.capture_button));
        assertEquals(View.GONE, activity.findViewById(R.id.record_timer).getVisibility());
    }

    @Test
    public void frontPhotoButtonMovesThePreviewToTheFrontCamera() throws Exception {
        MainActivity activity = unlockedCameraScreen();
        activity.findViewById(R.id.front_photo_button).performClick();
        // Id 1 is the front camera registered by install(true); its preview must be running and
        // the label must read "Selfie".
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        ShadowCamera camera = Shadow.extract(field(Phone.preview(activity), "mCamera"));
        assertTrue(camera.isPreviewing());
        assertEquals("Selfie", Phone.textOf(activity, R.id.camera_mode));
    }
}
