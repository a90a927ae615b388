/*
 * Helpers that set up the device for the app's tests and act for the window system and the user's
 * finger. install grants permissions, resets the app's static state, registers cameras and sends a
 * battery state. cameraScreen starts MainActivity, runs the main looper, then reports the preview
 * surface as created, in that order. Other helpers click and slide, feed sensor readings and read
 * back text and images. Remote plays the BLE remote by answering the app's scan, connection and
 * notifications.
 */
package com.brilevex.divingphotopro;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.Camera;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.FrameLayout;

import java.time.Duration;
import java.util.UUID;

import com.brilevex.divingphotopro.app.App;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Sets up the device as the phone would for the app: granted install permissions, a back and a
 * front camera, the battery state; and does what the window system and the user's finger do.
 */
public class Phone {

    public static void install(boolean withFrontCamera) {
        Application app = RuntimeEnvironment.getApplication();
        // Granted ahead of time, so the app's permission checks pass without any dialog.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.VIBRATE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WAKE_LOCK, Manifest.permission.RECEIVE_BOOT_COMPLETED,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.NFC,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        // Static flags and indices start from known values in each test that calls install.
        AlertActivity.activityStarted = false;
        PlayerControlActivity.activityStarted = false;
        App.currentMusicIndex = 0;
        App.currentMovieIndex = 0;
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Clearing first keeps a second install from adding cameras twice; the back camera is id 0
        // and the front camera id 1.
        ShadowCamera.clearCameraInfo();
        ShadowCamera.addCameraInfo(0, cameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK));
        if (withFrontCamera) {
            ShadowCamera.addCameraInfo(1, cameraInfo(Camera.CameraInfo.CAMERA_FACING_FRONT));
        }
        // A sticky broadcast of level 45 on a scale of 100, that is 45%, which a receiver
        // registered later still gets.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    static Camera.CameraInfo cameraInfo(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        // The back camera reports a mounting of 90 degrees and the front camera 270.
        info.orientation = facing == Camera.CameraInfo.CAMERA_FACING_BACK ? 90 : 270;
        return info;
    }

    /** Starts the camera screen and creates its preview surface. */
    public static MainActivity startCameraScreen() {
        return cameraScreen().get();
    }

    public static ActivityController<MainActivity> cameraScreen() {
        // setup runs create, start and resume. Idling runs the work those posted before the
        // surface callbacks fire.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        createSurface(controller.get());
        return controller;
    }

    /** The camera screen comes back to the front after another screen closed. */
    public static void comeBack(ActivityController<MainActivity> controller) {
        // Same order as cameraScreen: resume, run posted work, then report the surface again.
        controller.restart().resume();
        idle();
        createSurface(controller.get());
    }

    /** Opens the screen that activity asked for last. */
    public static <T extends android.app.Activity> ActivityController<T> follow(android.app.Activity activity, Class<T> type) {
        // Takes the last started intent off the queue. The assertion fails on the wrong screen,
        // and if none was started getComponent fails on null. The new screen is built from that
        // same intent, so its extras arrive.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        org.junit.Assert.assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    public static CameraPreview preview(MainActivity activity) {
        // The preview must be the first child of the camera_preview frame; otherwise the cast
        // fails.
        return (CameraPreview) ((FrameLayout) activity.findViewById(R.id.camera_preview)).getChildAt(0);
    }

    /** What the window system does once the preview is on screen. */
    public static void createSurface(MainActivity activity) {
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview(activity)).getFakeSurfaceHolder();
        // Only surfaceCreated is called, once for each callback registered on the fake holder.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
    }

    /** Slides the lock icon from where it stands to the screen's left end. */
    public static void slideLockToLeft(MainActivity activity) {
        View lock = activity.findViewById(R.id.lock_button);
        int[] at = new int[2];
        lock.getLocationOnScreen(at);
        // Down at the lock's horizontal centre and its top edge, then a move and an up at x 0. The
        // screen coordinates are sent to the view as they are.
        touch(lock, MotionEvent.ACTION_DOWN, at[0] + lock.getWidth() / 2, at[1]);
        touch(lock, MotionEvent.ACTION_MOVE, 0, at[1]);
        touch(lock, MotionEvent.ACTION_UP, 0, at[1]);
        idle();
    }

    static void touch(View view, int action, float x, float y) {
        // Down time, event time and meta state are 0. Dispatch is synchronous, so the event can be
        // recycled right after it.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Shared instances, so readings sent with read reach listeners registered for the sensors that
     * sensors() adds.
     */
    public static final Sensor ACCELEROMETER = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    public static final Sensor MAGNETOMETER = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);

    /** Gives the device an accelerometer and a magnetometer; do it before the screen starts. */
    public static ShadowSensorManager sensors() {
        ShadowSensorManager sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE));
        sensors.addSensor(ACCELEROMETER);
        sensors.addSensor(MAGNETOMETER);
        return sensors;
    }

    public static void read(ShadowSensorManager sensors, Sensor sensor, float... values) {
        // Delivers the values to every listener registered for that sensor.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, values).build(), sensor);
    }

    /** Holds the device upright, turned by degrees, as OrientationEventListener reads it. */
    public static void tilt(ShadowSensorManager sensors, int degrees) {
        // Gravity of 9.81 lies in the screen plane and z is 0, so the device counts as upright. At
        // 0 degrees the reading is (0, 9.81, 0); at 90 degrees it is (-9.81, 0, 0).
        double a = Math.toRadians(90 - degrees);
        read(sensors, ACCELEROMETER, (float) (-9.81 * Math.cos(a)), (float) (9.81 * Math.sin(a)), 0);
    }

    /** The resource an ImageView shows. */
    public static int imageOf(MainActivity activity, int id) {
        // Returns the id of the resource the drawable was loaded from; the view must be an
        // ImageView.
        return shadowOf(((android.widget.ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    public static String textOf(android.app.Activity activity, int id) {
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }

    public static void idle() {
        // Runs every task already due on the main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The BLE remote: found by the app's scan, connected, and its services discovered. */
    public static class Remote {
        final BluetoothGatt gatt;
        final BluetoothGattCallback callback;
        /**
         * A notify characteristic with the app's UUID and no permissions.
         */
        final BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(
                UUID.fromString(App.CHARACTERISTIC_UUID), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);

        public Remote() {
            // A device carrying the app's DEVICE_NAME.
            BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
            shadowOf(device).setName(App.DEVICE_NAME);
            // The app must already be scanning: the device goes to its one LE scan callback with
            // an RSSI of -40 and an empty scan record.
            shadowOf(BluetoothAdapter.getDefaultAdapter()).getSingleLeScanCallback().onLeScan(device, -40, new byte[0]);
            // The app's connect call during onLeScan has opened the first GATT; its callback is
            // kept for later events.
            gatt = shadowOf(device).getBluetoothGatts().get(0);
            callback = shadowOf(gatt).getGattCallback();
            // Gives the characteristic a writable client configuration descriptor, as a notifying
            // characteristic has.
            characteristic.addDescriptor(new BluetoothGattDescriptor(
                    UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), BluetoothGattDescriptor.PERMISSION_WRITE));
            BluetoothGattService service = new BluetoothGattService(
                    UUID.fromString(App.SERVICE_UUID), BluetoothGattService.SERVICE_TYPE_PRIMARY);
            service.addCharacteristic(characteristic);
            // The service becomes discoverable before the connection is reported, so the app finds
            // the characteristic when it looks for services.
            shadowOf(gatt).addDiscoverableService(service);
            callback.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        }

        /** One notification: button id at index 7, click id at 8; then the 100 ms lock passes. */
        public void press(int button, int click) {
            // 150 ms of looper time, more than the 100 ms lock, so the next press counts.
            send(button, click);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        }

        public void send(int button, int click) {
            // Nine bytes, the first seven filler. The casts to byte wrap values over 127, so 255
            // is sent as -1.
            characteristic.setValue(new byte[]{1, 2, 3, 4, 5, 6, 7, (byte) button, (byte) click});
            callback.onCharacteristicChanged(gatt, characteristic);
        }
    }
}
