/*
 * Robolectric tests of the camera screen, each beginning with Phone.install(true): the lock, the
 * permission request, a camera held elsewhere, the Bluetooth request, the 12-hour clock, the
 * battery level and icon, and how often the compass updates. The clock test sets the default time
 * zone so that local time reads a chosen value, and restores it afterwards.
 */
package com.brilevex.divingphotopro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.hardware.Camera;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensorManager;

import java.time.Duration;
import java.time.LocalTime;
import java.util.Arrays;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class CameraScreenTest {

    @Test
    public void lockStartsLockedAndSlidingLeftUnlocksCaptureAndSettings() {
        Phone.install(true);
        MainActivity activity = Phone.startCameraScreen();
        View capture = activity.findViewById(R.id.capture_button);
        // The screen opens locked: capture disabled and settings hidden, while the preview already
        // runs.
        assertFalse(capture.isEnabled());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.setting_button).getVisibility());
        assertTrue(Phone.preview(activity).previewIsRunning);

        Phone.slideLockToLeft(activity);
        assertTrue(capture.isEnabled());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.setting_button).getVisibility());
    }

    @Test
    public void missingPermissionsAreAskedForAndTheCameraOpensOnceTheyAreGranted() {
        Phone.install(true);
        // Denied before the activity is built, so its start finds the camera permission missing.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        String[] asked = shadowOf(controller.get()).getLastRequestedPermission().requestedPermissions;
        assertTrue(Arrays.asList(asked).contains(Manifest.permission.CAMERA));

        // Granting between pause and resume matches returning from the system permission dialog;
        // the surface is then created because CameraPreview starts its preview only once both a
        // camera and a ready surface exist.
        controller.pause();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        controller.resume();
        Phone.idle();
        Phone.createSurface(controller.get());
        assertTrue(Phone.preview(controller.get()).previewIsRunning);
    }

    /** A camera that another app holds. */
    @Implements(Camera.class)
    public static class BusyCamera extends ShadowCamera {
        @Implementation
        protected static Camera open(int cameraId) {
            // Every camera id fails to open, as when the camera service refuses the connection.
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    @Test
    @Config(shadows = BusyCamera.class)
    public void aBusyCameraShowsTheWarningAndTheScreenStillPauses() {
        Phone.install(true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        AlertDialog warning = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Camera is being used by other applications.", shadowOf(warning).getMessage().toString());
        // The test passes only if this pause does not throw although no camera was opened.
        controller.pause();
    }

    @Test
    public void bluetoothDeclinedIsNotAskedForAgainOnResume() {
        Phone.install(true);
        // With the adapter off, the screen asks for Bluetooth to be enabled.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        ActivityController<MainActivity> controller = Phone.cameraScreen();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE,
                shadowOf(controller.get()).getNextStartedActivityForResult().intent.getAction());
        controller.pause().resume();
        // getNextStartedActivityForResult removes what it returns, so null here means resuming
        // started no new request.
        assertEquals(null, shadowOf(controller.get()).getNextStartedActivityForResult());
    }

    @Test
    public void clockShowsTwelveHourTime() {
        TimeZone saved = TimeZone.getDefault();
        try {
            assertEquals("1:05pm", clockAt(13, 5));
            assertEquals("12:30pm", clockAt(12, 30));
            assertEquals("9:07am", clockAt(9, 7));
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    /** The clock's text when the local time is hours:minutes (and 20 s). */
    private String clockAt(int hours, int minutes) {
        // The zone's offset is the wanted time minus the current UTC time of day, so local time
        // equals the wanted time. At 10:00:00 UTC, 13:05:20 gives 47,120,000 − 36,000,000 =
        // 11,120,000 ms; the extra 20 seconds keep the minute from rolling over during the test.
        int nowMillis = LocalTime.now(java.time.ZoneOffset.UTC).toSecondOfDay() * 1000;
        int wanted = (hours * 3600 + minutes * 60 + 20) * 1000;
        TimeZone.setDefault(new SimpleTimeZone(wanted - nowMillis, "clock"));
        Phone.install(true);
        MainActivity activity = Phone.startCameraScreen();
        // Lets main-looper tasks due within 600 ms run before the text is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        return Phone.textOf(activity, R.id.date_time);
    }

    @Test
    public void batteryShowsItsLevelAndTheIconOfItsBucket() {
        Phone.install(true);
        MainActivity activity = Phone.startCameraScreen();
        // The device starts at 45%, shown with the 30 icon.
        assertEquals("45%", Phone.textOf(activity, R.id.battery_level));
        assertEquals(R.mipmap.ic_battery_30_white_48dp, Phone.imageOf(activity, R.id.battery_image));

        int[][] levels = {{100, R.mipmap.ic_battery_full_white_48dp}, {90, R.mipmap.ic_battery_90_white_48dp},
                {75, R.mipmap.ic_battery_60_white_48dp}, {19, R.mipmap.ic_battery_alert_white_48dp}};
        for (int[] level : levels) {
            // The level is doubled over a scale of 200, so the shown percentage must be computed
            // from both: 180 of 200 gives 90%. The pairs check one level per icon bucket, from
            // full down to the alert icon at 19%.
            activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                    .putExtra(BatteryManager.EXTRA_LEVEL, level[0] * 2).putExtra(BatteryManager.EXTRA_SCALE, 200));
            Phone.idle();
            assertEquals(level[0] + "%", Phone.textOf(activity, R.id.battery_level));
            assertEquals(level[1], Phone.imageOf(activity, R.id.battery_image));
        }
    }

    @Test
    public void compassShowsTheHeadingEveryEleventhReading() {
        Phone.install(true);
        ShadowSensorManager sensors = Phone.sensors();
        MainActivity activity = Phone.startCameraScreen();

        // Lying flat, the top pointing north.
        Phone.read(sensors, Phone.ACCELEROMETER, 0, 0, 9.81f);
        for (int i = 0; i < 10; i++) {
            Phone.read(sensors, Phone.MAGNETOMETER, 0, 30, -40);
        }
        // One accelerometer and ten magnetometer readings leave the text empty; the eleventh
        // magnetometer reading shows the heading.
        assertEquals("", Phone.textOf(activity, R.id.compass_direction));
        Phone.read(sensors, Phone.MAGNETOMETER, 0, 30, -40);
        assertEquals("E90°", Phone.textOf(activity, R.id.compass_direction));
    }
}
