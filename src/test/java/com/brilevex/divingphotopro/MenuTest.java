/*
 * Opens screens from the camera screen's menu and follows the intents they start. The navigator
 * test feeds accelerometer and magnetometer readings and checks the heading text, including that
 * it stops changing once the screen pauses. The alert test reaches AlertActivity both from the
 * menu and from the help button. The chooser test cancels the file picker and checks that no path
 * is stored.
 */
package com.brilevex.divingphotopro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    @Test
    public void navigatorItemOpensTheCompassScreen() {
        Phone.install(true);
        // Sensors are registered before the camera screen starts, as Phone.sensors requires.
        ShadowSensorManager sensors = Phone.sensors();
        MainActivity activity = Phone.startCameraScreen();
        shadowOf(activity).clickMenuItem(R.id.dcp_menu_navigator);
        ActivityController<NavigatorActivity> navigator = Phone.follow(activity, NavigatorActivity.class);

        // Lying flat, the top pointing 10 degrees east of north, then east.
        Phone.read(sensors, Phone.ACCELEROMETER, 0, 0, 9.81f);
        // With gravity straight down, the horizontal field (-5.21, 29.54) points atan(5.21 /
        // 29.54) ≈ 10 degrees from north; (-30, 0) points at 90 degrees.
        Phone.read(sensors, Phone.MAGNETOMETER, -5.21f, 29.54f, -40);
        assertEquals("N10°", Phone.textOf(navigator.get(), R.id.navigator_direction));
        Phone.read(sensors, Phone.MAGNETOMETER, -30, 0, -40);
        assertEquals("E90°", Phone.textOf(navigator.get(), R.id.navigator_direction));
        // After pause, a reading pointing due north must leave the text at E90°.
        navigator.pause();
        Phone.read(sensors, Phone.MAGNETOMETER, 0, 30, -40);
        assertEquals("E90°", Phone.textOf(navigator.get(), R.id.navigator_direction));
    }

    @Test
    public void alertItemAndHelpButtonOpenTheAlertScreen() {
        Phone.install(true);
        MainActivity activity = Phone.startCameraScreen();
        shadowOf(activity).clickMenuItem(R.id.dcp_menu_alert);
        Phone.follow(activity, AlertActivity.class);
        // The help button starts AlertActivity too, and the mode label keeps its default, "Auto".
        activity.findViewById(R.id.help_button).performClick();
        Phone.follow(activity, AlertActivity.class);
        assertEquals("Auto", Phone.textOf(activity, R.id.camera_mode));
    }

    @Test
    public void chooseFilePathStoresNothingWhenCancelled() {
        Phone.install(true);
        ChooseFilePath chooser = org.robolectric.Robolectric.setupActivity(ChooseFilePath.class);
        // On creation the chooser asks a picker for a result; the result comes back as a cancel
        // with no data.
        Intent picker = shadowOf(chooser).getNextStartedActivityForResult().intent;
        shadowOf(chooser).receiveResult(picker, Activity.RESULT_CANCELED, null);
        assertEquals(null, PreferenceCenter.getCustomPath(chooser));
        // finish() has been called, but destruction has not run yet.
        assertTrue(chooser.isFinishing());
        assertFalse(chooser.isDestroyed());
    }
}
