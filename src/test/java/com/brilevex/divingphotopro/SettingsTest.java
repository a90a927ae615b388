/*
 * Checks that settings changed in SettingsActivity take effect when MainActivity returns: water
 * mode, the saved camera choice, a photo review time of zero, and a save folder chosen through the
 * system document-tree picker. openSettings unlocks the camera screen, taps the more button,
 * pauses and stops the camera, and returns the settings controller. Each test then pauses, stops
 * and destroys settings before Phone.comeBack resumes the camera, so that the camera screen reads
 * the new settings as it comes back.
 */
package com.brilevex.divingphotopro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.SeekBar;

import java.io.File;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    static ActivityController<SettingsActivity> openSettings(ActivityController<MainActivity> camera) {
        Phone.slideLockToLeft(camera.get());
        camera.get().findViewById(R.id.more_button).performClick();
        // The camera is paused and stopped before settings is followed, so Phone.comeBack can
        // later bring it back through its resume path.
        camera.pause().stop();
        return Phone.follow(camera.get(), SettingsActivity.class);
    }

    @Test
    public void waterModeTurnedOnInSettingsShowsOnTheCameraScreen() {
        Phone.install(true);
        ActivityController<MainActivity> camera = Phone.cameraScreen();
        assertEquals(View.GONE, camera.get().findViewById(R.id.water_mode).getVisibility());
        ActivityController<SettingsActivity> settings = openSettings(camera);
        // Ticking the box turns water mode on; the camera screen only shows it after it returns.
        settings.get().findViewById(R.id.water_mode_check).performClick();
        settings.pause().stop().destroy();

        Phone.comeBack(camera);
        assertEquals(View.VISIBLE, camera.get().findViewById(R.id.water_mode).getVisibility());
        assertEquals(MainActivity.MODE_WATER, camera.get().currentMode);
        // The preview runs again after returning.
        assertTrue(Phone.preview(camera.get()).previewIsRunning);
    }

    @Test
    public void cameraScreenComingBackOpensTheSavedCameraChoice() {
        Phone.install(true);
        ActivityController<MainActivity> camera = Phone.cameraScreen();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        openSettings(camera).pause().stop().destroy();
        // The choice is saved while the camera screen is stopped. Reopening camera 1 shows that
        // the screen reads the choice when it comes back.
        PreferenceCenter.saveCameraChoice(camera.get(), 1);
        Phone.comeBack(camera);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void reviewTimeZeroKeepsTheControlPanelShownAfterAPhoto() {
        Phone.install(true);
        ActivityController<MainActivity> camera = Phone.cameraScreen();
        ActivityController<SettingsActivity> settings = openSettings(camera);
        ((SeekBar) settings.get().findViewById(R.id.preview_time_seekbar)).setProgress(0);
        // With the seekbar at 0, the label reads "Photo review: 0 s".
        assertEquals("Photo review: 0 s", Phone.textOf(settings.get(), R.id.preview_time_text));
        settings.pause().stop().destroy();

        Phone.comeBack(camera);
        Phone.slideLockToLeft(camera.get());
        camera.get().findViewById(R.id.capture_button).performClick();
        // With no review time, the control panel stays visible after the shot.
        assertEquals(View.VISIBLE, camera.get().findViewById(R.id.control_panel).getVisibility());
    }

    /**
     * A fresh folder for each test, served through DocumentsFake.
     */
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    @Test
    public void photosAndVideosGoIntoTheFolderPickedInChooseFilePath() throws Exception {
        Phone.install(true);
        DocumentsFake.folder = storage.getRoot();
        // Registering DocumentsFake under the external-storage documents authority makes the
        // picked tree URI resolve into the temporary folder.
        Robolectric.setupContentProvider(DocumentsFake.class, "com.android.externalstorage.documents");
        ActivityController<MainActivity> camera = Phone.cameraScreen();
        ActivityController<SettingsActivity> settings = openSettings(camera);
        settings.get().findViewById(R.id.save_path_button).performClick();
        ChooseFilePath chooser = Phone.follow(settings.get(), ChooseFilePath.class).get();

        // The chooser starts the OPEN_DOCUMENT_TREE picker at once.
        Intent picker = shadowOf(chooser).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        Uri folder = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3ADiving%2FBonaire");
        // Returns RESULT_OK with the folder. The chooser then stores it as the custom path, takes
        // a persisted permission on it, and finishes.
        shadowOf(chooser).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(folder));
        assertEquals(folder.toString(), PreferenceCenter.getCustomPath(chooser));
        assertEquals(folder, chooser.getContentResolver().getPersistedUriPermissions().get(0).getUri());
        assertTrue(chooser.isFinishing());
        settings.pause().stop().destroy();

        Phone.comeBack(camera);
        Phone.slideLockToLeft(camera.get());
        camera.get().findViewById(R.id.capture_button).performClick();
        Camera device = (Camera) PhotoVideoTest.field(Phone.preview(camera.get()), "mCamera");
        ((ShadowCamera) Shadow.extract(device)).invokeAutoFocusCallback(true, device);
        // The photo lands in the chosen folder with the DCP_ prefix, and none goes to the default
        // pictures folder.
        File[] photos = storage.getRoot().listFiles();
        assertEquals(1, photos.length);
        assertTrue(photos[0].getName().startsWith("DCP_"));
        assertEquals(0, PhotoVideoTest.pictures().length);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        camera.get().findViewById(R.id.back_video_button).performClick();
        // Starting a video opens a descriptor through the documents provider. It is the same
        // descriptor DocumentsFake handed out, it stays valid while recording, and it adds a
        // second file to the folder.
        camera.get().findViewById(R.id.capture_button).performClick();
        ParcelFileDescriptor video = (ParcelFileDescriptor) PhotoVideoTest.field(Phone.preview(camera.get()), "videoDescriptor");
        assertSame(DocumentsFake.opened.getFileDescriptor(), video.getFileDescriptor());
        assertTrue(video.getFileDescriptor().valid());
        assertEquals(2, storage.getRoot().listFiles().length);
        camera.get().findViewById(R.id.capture_button).performClick();
        // The second capture press stops recording and closes that descriptor.
        assertFalse(DocumentsFake.opened.getFileDescriptor().valid());
    }
}
