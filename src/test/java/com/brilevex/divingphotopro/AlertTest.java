/*
 * Drives AlertActivity under Robolectric with NFC text tags and lifecycle calls. Helpers build an
 * NDEF intent, deliver it the way Android does to a screen already on top, and read the layout's
 * background colour. The tests check that "action" starts a looping sound with a background
 * changing each second and then stops both, that "switch" closes the screen only while the alarm
 * is off, and that leaving the screen stops the alarm.
 */
package com.brilevex.divingphotopro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.os.Parcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AlertTest {

    /**
     * One text/plain MIME record holding the text's bytes, inside an NDEF_DISCOVERED intent.
     */
    static Intent nfc(String text) {
        NdefMessage message = new NdefMessage(NdefRecord.createMime("text/plain", text.getBytes()));
        return new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new Parcelable[]{message});
    }

    /** A tag scanned while the screen is on top: Android pauses it, hands the intent on, resumes it. */
    static void scan(ActivityController<AlertActivity> controller, String text) {
        controller.pause().newIntent(nfc(text)).resume();
    }

    /**
     * A view with no background counts as transparent.
     */
    static int background(AlertActivity alert) {
        ColorDrawable drawable = (ColorDrawable) alert.findViewById(R.id.relLayout).getBackground();
        return drawable == null ? Color.TRANSPARENT : drawable.getColor();
    }

    static ActivityController<AlertActivity> alertScreen() {
        Phone.install(true);
        // Every sound source is reported as 500 ms long with no preparation delay, so playback can
        // start at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        return Robolectric.buildActivity(AlertActivity.class).setup();
    }

    @Test
    public void nfcActionTogglesTheAlarmAndSwitchClosesOnlyWhileItIsOff() {
        ActivityController<AlertActivity> controller = alertScreen();
        AlertActivity alert = controller.get();
        scan(controller, "action");
        assertTrue(alert.mediaPlayer.isPlaying());
        assertTrue(alert.mediaPlayer.isLooping());
        // The background starts transparent, is black after one second and red after two.
        assertEquals(Color.TRANSPARENT, background(alert));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Color.BLACK, background(alert));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Color.RED, background(alert));

        // While the alarm plays, "switch" must leave the screen open.
        scan(controller, "switch");
        assertFalse(alert.isFinishing());
        // A second "action" drops the player, and two seconds later the background is transparent
        // again, so the flashing has ended too.
        scan(controller, "action");
        assertNull(alert.mediaPlayer);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(Color.TRANSPARENT, background(alert));
        scan(controller, "switch");
        assertTrue(alert.isFinishing());
    }

    @Test
    public void leavingTheScreenStopsTheAlarm() {
        ActivityController<AlertActivity> controller = alertScreen();
        // The alarm is started directly rather than by a tag; pausing and stopping must release
        // the player and end the flashing, and destroying clears the static started flag.
        controller.get().switchAlert();
        controller.pause().stop();
        assertNull(controller.get().mediaPlayer);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(Color.TRANSPARENT, background(controller.get()));
        controller.destroy();
        assertFalse(AlertActivity.activityStarted);
    }
}
