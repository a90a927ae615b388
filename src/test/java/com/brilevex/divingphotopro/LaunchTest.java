/*
 * Drives the tutorial screen, Tut1Activity, on Robolectric's main looper, whose clock moves only
 * when the test advances it. The first test checks the note's text and font, and that the tutorial
 * is marked complete, MainActivity is started and the tutorial finishes only once 3000 ms have
 * passed. The second test checks that leaving the screen within that time holds the start back
 * until the user returns. The third checks that the immersive flags come back after the system
 * shows the status bar.
 */
package com.brilevex.divingphotopro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyTypeface;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void tutorialShowsItsNotesThenOpensTheCameraScreen() {
        Tut1Activity tut = Robolectric.setupActivity(Tut1Activity.class);
        TextView note = tut.findViewById(R.id.tut_note_message1);
        assertEquals(tut.getString(R.string.tut_note1), note.getText().toString());
        ShadowLegacyTypeface font = Shadow.extract(note.getTypeface());
        assertEquals("fonts/HelveticaNeueLTPro-Md.otf", font.getFontDescription().getFamilyName());
        // At 2900 ms of looper time, just short of the delay, nothing has been started and the
        // completion flag is still false.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(tut).getNextStartedActivity());
        assertFalse(PreferenceCenter.getTutorialComplete(tut));
        // These last 100 ms reach 3000 ms, so the delayed step runs: the flag is saved,
        // MainActivity is started and the tutorial finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(PreferenceCenter.getTutorialComplete(tut));
        Intent next = shadowOf(tut).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(tut.isFinishing());
    }

    @Test
    public void leftWithinThreeSecondsTheTutorialWaitsForTheUserToComeBack() {
        ActivityController<Tut1Activity> controller = Robolectric.buildActivity(Tut1Activity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Stopped after one second, the screen must start nothing during the next five seconds.
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(controller.get()).getNextStartedActivity());

        controller.restart().resume();
        // Three seconds after the screen is back in front are enough for the camera screen to be
        // started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(MainActivity.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theStatusBarShownAgainIsHiddenAgain() {
        Tut1Activity tut = Robolectric.setupActivity(Tut1Activity.class);
        View decor = tut.getWindow().getDecorView();
        int immersive = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        // After setup the decor view carries exactly these four flags.
        assertEquals(immersive, decor.getSystemUiVisibility());
        // The system shows the status bar: fullscreen drops, the other flags stay.
        decor.setSystemUiVisibility(immersive & ~View.SYSTEM_UI_FLAG_FULLSCREEN);
        // The change is dispatched by hand so that the screen's visibility listener sees it;
        // afterwards the full set of flags must be back.
        decor.dispatchSystemUiVisibilityChanged(decor.getSystemUiVisibility());
        assertEquals(immersive, decor.getSystemUiVisibility());
    }
}
