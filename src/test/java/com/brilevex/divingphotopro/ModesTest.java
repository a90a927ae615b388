/*
 * Checks the camera screen's controls. The setting button opens the mode panel. Each mode button
 * then closes the panel and sets the mode label and capture icon; the last one pressed leaves the
 * screen in picture mode. The flash button changes only after the lock has been slid aside.
 */
package com.brilevex.divingphotopro;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModesTest {

    @Test
    public void settingButtonOpensTheModePanelWhoseButtonsSetModeTextAndCaptureIcon() {
        MainActivity activity = PhotoVideoTest.unlockedCameraScreen();
        View panel = activity.findViewById(R.id.sub_control_panel);
        activity.findViewById(R.id.setting_button).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        // While the panel is open, the capture button is hidden.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.capture_button).getVisibility());

        // Each row holds a button, the label it sets and the capture icon it sets. The back photo
        // button comes last, so the final mode is picture.
        Object[][] modes = {
                {R.id.front_video_button, "Selfie Video", R.drawable.b_video_selfie_01},
                {R.id.back_video_button, "Video", R.drawable.b_video_01},
                {R.id.front_photo_button, "Selfie", R.drawable.b_camera_selfie},
                {R.id.back_photo_button, "Auto", R.drawable.b_camera_01}};
        for (Object[] mode : modes) {
            activity.findViewById((Integer) mode[0]).performClick();
            assertEquals(View.GONE, panel.getVisibility());
            assertEquals(mode[1], Phone.textOf(activity, R.id.camera_mode));
            assertEquals(mode[2], Phone.imageOf(activity, R.id.capture_button));
            assertEquals(View.VISIBLE, activity.findViewById(R.id.capture_button).getVisibility());
        }
        assertEquals(MainActivity.MODE_PICTURE, activity.currentMediaMode);
    }

    @Test
    public void flashButtonTogglesOnlyWhileUnlocked() {
        Phone.install(true);
        MainActivity activity = Phone.startCameraScreen();
        View flash = activity.findViewById(R.id.flash_button);
        // Still locked, a click leaves the flash icon at off.
        flash.performClick();
        assertEquals(R.mipmap.flash_off, Phone.imageOf(activity, R.id.flash_button));

        Phone.slideLockToLeft(activity);
        // Once unlocked, clicks alternate between on and off.
        flash.performClick();
        assertEquals(R.mipmap.flash_on, Phone.imageOf(activity, R.id.flash_button));
        flash.performClick();
        assertEquals(R.mipmap.flash_off, Phone.imageOf(activity, R.id.flash_button));
    }
}
