package com.brilevex.divingphotopro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CameraScreenTest {
    @Test
    public void lockStartsLockedAndSlidingLeftUnlocks() {
        Phone.install(true);
        MainActivity activity = Phone.startCameraScreen();
        View capture = activity.findViewById(R.id.capture_button);
        assertFalse(capture.isEnabled());
        Phone.slideLockToLeft(activity);
        assertTrue(capture.isEnabled());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.setting_button).getVisibility());
        assertEquals("45%", ((TextView) activity.findViewById(R.id.battery_level)).getText().toString());
        assertTrue(Phone.preview(activity).previewIsRunning);
    }
}
