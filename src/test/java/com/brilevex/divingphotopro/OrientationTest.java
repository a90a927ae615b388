/*
 * Tilts the device through the accelerometer and checks the rotate animation that the warning and
 * alert screens put on their main view. A tilt of 60 degrees starts no turn, 70 turns the view to
 * -90 degrees, and 300 turns it to 90. endAngle runs an animation to its end and reads the angle
 * back from its matrix.
 */
package com.brilevex.divingphotopro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSensorManager;

/** The warning and alert screens turn their view with the device, past 60 degrees only. */
@RunWith(RobolectricTestRunner.class)
public class OrientationTest {

    /** The angle the view's last turn ends at. */
    static float endAngle(Animation animation) {
        // The animation is sized so that its pivot values resolve. It starts at 0 and is read at
        // 60000 ms, so any duration under a minute has finished. For a rotation m[0] is cos θ and
        // m[3] is sin θ, so atan2 gives θ, rounded to whole degrees.
        animation.initialize(100, 100, 100, 100);
        Transformation end = new Transformation();
        animation.setStartTime(0);
        animation.getTransformation(60000, end);
        float[] m = new float[9];
        end.getMatrix().getValues(m);
        return Math.round(Math.toDegrees(Math.atan2(m[3], m[0])));
    }

    /**
     * At exactly 60 degrees the view has no animation. 70 ends the turn at -90 degrees; 300, which
     * is 60 degrees the other way, ends it at 90.
     */
    void turnsPastSixtyDegrees(Class<? extends Activity> screen, int viewId) {
        Phone.install(true);
        ShadowSensorManager sensors = Phone.sensors();
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        Phone.tilt(sensors, 60);
        assertNull(activity.findViewById(viewId).getAnimation());
        Phone.tilt(sensors, 70);
        assertEquals(-90f, endAngle(activity.findViewById(viewId).getAnimation()), 0.01);
        Phone.tilt(sensors, 300);
        assertEquals(90f, endAngle(activity.findViewById(viewId).getAnimation()), 0.01);
    }

    @Test
    public void warningViewTurnsWithTheDevice() {
        turnsPastSixtyDegrees(WarningActivity.class, R.id.warning_view);
    }

    @Test
    public void alertViewTurnsWithTheDevice() {
        turnsPastSixtyDegrees(AlertActivity.class, R.id.alert_view);
    }
}
