/*
 * Shows a compass heading. A sensor callback keeps the latest accelerometer and magnetic-field
 * readings, and once both have arrived, every further event turns them into a rotation matrix and
 * then an azimuth from 0 to 360 degrees, written to the direction text. The compass is started in
 * onResume and stopped in onPause.
 */
package com.brilevex.divingphotopro;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.widget.TextView;

import java.text.DecimalFormat;

import so.android.Compass;

/**
 * The dive navigator: the compass heading, from the accelerometer and the magnetic field.
 */
public class NavigatorActivity extends Activity {
    TextView direction;
    Compass compass;
    /**
     * Both stay null until their sensor's first event, and no heading is computed before both are
     * set.
     */
    float[] mGravity;
    float[] mGeomagnetic;
    /**
     * Rotation receives the 3x3 rotation matrix as nine floats; degree receives azimuth, pitch and
     * roll in radians, of which only the azimuth in degree[0] is used.
     */
    float Rotation[] = new float[9];
    float degree[] = new float[3];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigator);
        so.Android.immersive(getWindow());
        direction = (TextView) findViewById(R.id.navigator_direction);

        compass = new Compass(this);
        compass.setCompassCallback(new Compass.CompassCallback() {
            @Override
            public void sensorChanged(SensorEvent event) {
                if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                    mGravity = event.values;
                }
                if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                    mGeomagnetic = event.values;
                }
                if (mGravity != null && mGeomagnetic != null) {
                    SensorManager.getRotationMatrix(Rotation, null, mGravity, mGeomagnetic);
                    SensorManager.getOrientation(Rotation, degree);
                    float displayDegree = (float) Math.toDegrees(degree[0]);
                    // getOrientation gives the azimuth from -π to π, so degrees run from -180 to
                    // 180; a negative value is moved into range, e.g. -30 becomes 330.
                    if (displayDegree < 0) {
                        displayDegree = 360 + displayDegree;
                    }
                    // The "#" pattern drops the fraction by rounding, so 89.6 shows as 90 after
                    // the direction label.
                    direction.setText(Compass.degToCompass(displayDegree) + new DecimalFormat("#").format(displayDegree) + "°");
                }
            }

            @Override
            public void accuracyChanged(Sensor sensor, int accuracy) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        compass.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        compass.stop();
    }
}
