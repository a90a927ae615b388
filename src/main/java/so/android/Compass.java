/*
 * Passes accelerometer and magnetic-field readings to one callback supplied by the caller, and
 * maps a heading in degrees to one of eight compass points. The constructor looks up both default
 * sensors. start registers one shared listener for both sensors at UI rate, and stop unregisters
 * that listener from every sensor. The listener hands each event straight to the stored callback,
 * so setCompassCallback must run before start.
 */
package so.android;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class Compass  {
    public interface CompassCallback {
        void sensorChanged(SensorEvent event);
        void accuracyChanged(Sensor sensor, int accu);
    }
    Context context;
    private SensorManager sensorManager;
    Sensor accelerometer;
    Sensor magnetometer;

    public Compass(Context context) {
        this.context = context;
        sensorManager = (SensorManager)this.context.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
    }

    CompassCallback callback;
    public void setCompassCallback(CompassCallback compassCallback) {
        this.callback = compassCallback;
    }
    public void start() {
        sensorManager.registerListener(listener,accelerometer,  SensorManager.SENSOR_DELAY_UI);
        sensorManager.registerListener(listener,magnetometer,  SensorManager.SENSOR_DELAY_UI);
    }
    public void stop() {
        sensorManager.unregisterListener(listener);
    }

    public static String degToCompass(float num) {
        String[] arr = {"N","NE","E","SE","S","SW","W","NW"};
        // Dividing by 45 and rounding picks the nearest sector, and the double modulo keeps
        // negative results in 0..7: -30 rounds to -1, and (-1%8+8)%8 = 7 gives "NW"; 350 rounds to
        // 8, which wraps to 0, "N".
        return arr[(Math.round(num/45)%8+8)%8];
    }

    private SensorEventListener listener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            callback.sensorChanged(event);
        }
        @Override
        public void onAccuracyChanged(Sensor sensor, int accu) {
            callback.accuracyChanged(sensor, accu);
        }
    };

}
