package com.brilevex.divingphotopro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    static ActivityController<SettingsActivity> openSettings(ActivityController<MainActivity> camera) {
        Phone.slideLockToLeft(camera.get());
        camera.get().findViewById(R.id.more_button).performClick();
        camera.pause().stop();
        return Phone.follow(camera.get(), SettingsActivity.class);
    }

    @Test
    public void waterModeTurnedOnInSettingsShowsOnTheCameraScreen() {
        Phone.install(true);
        ActivityController<MainActivity> camera = Phone.cameraScreen();
        assertEquals(View.GONE, camera.get().findViewById(R.id.water_mode).getVisibility());
        ActivityController<SettingsActivity> settings = openSettings(camera);
        settings.get().findViewById(R.id.water_mode_check).performClick();
        settings.pause().stop().destroy();

        Phone.comeBack(camera);
        assertEquals(View.VISIBLE, camera.get().findViewById(R.id.water_mode).getVisibility());
        assertEquals(MainActivity.MODE_WATER, camera.get().currentMode);
        assertTrue(Phone.preview(camera.get()).previewIsRunning);
    }

    @Test
    public void cameraScreenComingBackOpensTheSavedCameraChoice() {
        Phone.install(true);
        ActivityController<MainActivity> camera = Phone.cameraScreen();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        openSettings(camera).pause().stop().destroy();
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
        assertEquals("Photo review: 0 s", Phone.textOf(settings.get(), R.id.preview_time_text));
        settings.pause().stop().destroy();

        Phone.comeBack(camera);
        Phone.slideLockToLeft(camera.get());
        camera.get().findViewById(R.id.capture_button).performClick();
        assertEquals(View.VISIBLE, camera.get().findViewById(R.id.control_panel).getVisibility());
    }

    @Test
    public void folderButtonStoresTheFolderPickedInChooseFilePath() {
        Phone.install(true);
        ActivityController<SettingsActivity> settings = openSettings(Phone.cameraScreen());
        settings.get().findViewById(R.id.save_path_button).performClick();
        ChooseFilePath chooser = Phone.follow(settings.get(), ChooseFilePath.class).get();

        Intent picker = shadowOf(chooser).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        Uri folder = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3ADCIM");
        shadowOf(chooser).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(folder));
        assertEquals(folder.toString(), PreferenceCenter.getCustomPath(chooser));
        assertTrue(chooser.isFinishing());
    }
}
