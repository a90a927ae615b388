/*
 * Drives MainActivity with Phone.Remote, whose press(a, b) and send(a, b) deliver button codes,
 * and checks what each code does on the camera screen and on the screens it opens. One test cycles
 * the mode button through the camera ids into AlertActivity. A second does the same with only a
 * back camera. A third covers photo, flash, the music player and WarningActivity. Phone.follow
 * returns the controller of the activity the camera screen started, so the remote can then be
 * tested against that screen.
 */
package com.brilevex.divingphotopro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RemoteTest {

    @Test
    public void modeButtonStepsThroughTheCameraModesToSosAndBack() {
        Phone.install(true);
        // Any media the alert screen loads reports a 500 ms duration.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        MainActivity activity = Phone.startCameraScreen();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ble_dialog).getVisibility());
        // Creating the Remote connects it: the connection dialog goes away and the status icon
        // shows the check.
        Phone.Remote remote = new Phone.Remote();
        assertEquals(View.GONE, activity.findViewById(R.id.ble_dialog).getVisibility());
        assertEquals(R.mipmap.check, Phone.imageOf(activity, R.id.connection_status));

        // Expected camera id after each of the first three mode presses, alternating front and
        // back. None of these presses starts another screen.
        int[] cameras = {1, 0, 1};
        for (int camera : cameras) {
            remote.press(1, 0);
            assertEquals(camera, ShadowCamera.getLastOpenedCameraId());
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
        // The fourth press reaches SOS: AlertActivity starts, camera 0 is reopened,
        // cameraModeIndex returns to 0 and the preview is hidden.
        remote.press(1, 0);
        AlertActivity alert = Phone.follow(activity, AlertActivity.class).get();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertEquals(0, activity.cameraModeIndex);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.camera_preview).getVisibility());

        // On the alert screen the shutter button toggles the alarm, and the mode button closes it.
        remote.press(0, 0);
        // The first shutter press creates the alarm's player; the second sets it back to null.
        assertNotNull(alert.mediaPlayer);
        remote.press(0, 0);
        assertNull(alert.mediaPlayer);
        remote.press(1, 0);
        // Closing the alert makes the camera preview visible again.
        assertTrue(alert.isFinishing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.camera_preview).getVisibility());
    }

    @Test
    public void withABackCameraAloneTheModeButtonSkipsTheFrontModes() {
        Phone.install(false);
        MainActivity activity = Phone.startCameraScreen();
        Phone.Remote remote = new Phone.Remote();
        // With only a back camera, the first mode press moves to video on camera 0, and the second
        // press already opens the alert.
        remote.press(1, 0);
        assertEquals(MainActivity.MODE_VIDEO, activity.currentMediaMode);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertEquals(R.drawable.b_video_02, Phone.imageOf(activity, R.id.back_video_button));
        remote.press(1, 0);
        Phone.follow(activity, AlertActivity.class);
        assertEquals(MainActivity.MODE_PICTURE, activity.currentMediaMode);
        assertEquals(0, activity.cameraModeIndex);
    }

    @Test
    public void buttonsTakePhotosToggleTheFlashAndDriveThePlayerAndTheWarningScreen() throws Exception {
        // Reuses PlayerTest's setup, an instance method, so that the media store and two songs are
        // in place for the player part.
        new PlayerTest().phoneWithAMediaStore();
        PlayerTest.music("a.mp3", "First song");
        PlayerTest.music("b.mp3", "Second song");
        MainActivity activity = Phone.startCameraScreen();
        Phone.Remote remote = new Phone.Remote();

        // The shutter press only requests autofocus. The photo is written once the callback
        // reports success, which leaves one picture.
        remote.press(0, 0);
        Camera camera = (Camera) PhotoVideoTest.field(Phone.preview(activity), "mCamera");
        ShadowCamera shadowCamera = Shadow.extract(camera);
        assertTrue(shadowCamera.hasRequestedAutoFocus());
        shadowCamera.invokeAutoFocusCallback(true, camera);
        assertEquals(1, PhotoVideoTest.pictures().length);

        // Code (0, 1) toggles the flash, and the flash icon follows.
        remote.press(0, 1);
        assertEquals(R.mipmap.flash_on, Phone.imageOf(activity, R.id.flash_button));
        remote.press(0, 1);
        assertEquals(R.mipmap.flash_off, Phone.imageOf(activity, R.id.flash_button));

        // Code (1, 1) opens the player and hides the preview. While the player is open, (0, 0)
        // plays, (0, 1) skips, (1, 0) switches to video, and (1, 1) closes it.
        remote.press(1, 1);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.camera_preview).getVisibility());
        PlayerControlActivity player = Phone.follow(activity, PlayerControlActivity.class).get();
        remote.press(0, 0);
        assertEquals("First song", Phone.textOf(player, R.id.music_name));
        remote.press(0, 1);
        assertEquals("Second song", Phone.textOf(player, R.id.music_name));
        remote.press(1, 0);
        assertEquals("Video", Phone.textOf(player, R.id.music_name));
        assertEquals(R.drawable.b_movie, Phone.imageOf(activity, R.id.capture_button));
        remote.press(1, 1);
        assertTrue(player.isFinishing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.camera_preview).getVisibility());
        // activityStarted is static, so it is set back to false before the warning part of the
        // test.
        PlayerControlActivity.activityStarted = false;

        // A second packet within 100 ms is one press sending twice: dropped.
        remote.send(255, 1);
        // Sent at once after the first packet, inside the 100 ms window.
        remote.send(255, 1);
        WarningActivity warning = Phone.follow(activity, WarningActivity.class).get();
        // Only one WarningActivity was started for the two packets.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Waiting 150 ms puts the next press past the 100 ms window, so (255, 0) counts and closes
        // the warning while the camera screen stays open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        remote.press(255, 0);
        assertTrue(warning.isFinishing());
        assertFalse(activity.isFinishing());
    }
}
