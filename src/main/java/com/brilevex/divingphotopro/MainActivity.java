/*
 * Runs the diving camera screen. It opens an android.hardware.Camera, hosts a CameraPreview in a
 * frame with grid and flash overlays, and routes on-screen taps, hardware keys and a Bluetooth LE
 * remote into the same capture, flash and mode logic. The controls are not laid out again when the
 * device turns; the orientation listener works out a rotation, and changeRotation, checkClock and
 * rotateTo animate every control to a matching angle. onResume opens the camera and starts the
 * orientation listener, compass and LE scan, and onPause undoes them. currentMediaMode,
 * currentMode, cameraModeIndex, mCameraId and the flash flags are shared by the click handler, the
 * key handler and the remote's command handler.
 */
package com.brilevex.divingphotopro;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.transition.TransitionManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.brilevex.divingphotopro.app.App;
import com.brilevex.divingphotopro.app.Command;
import com.brilevex.divingphotopro.cam.Cam2;
import com.brilevex.divingphotopro.cam.CameraMode;
import com.brilevex.divingphotopro.view.LockButton;
import com.brilevex.divingphotopro.view.LockButtonCallback;
import com.brilevex.divingphotopro.view.LockView;
import com.brilevex.divingphotopro.view.LockView2;
import com.fivehundredpx.android.blur.BlurringView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;

import so.android.Compass;

import util.DepthLogUtil2;
import util.DiveTime;

/**
 * A single onClick serves every view registered with this activity as listener and picks its
 * action from the view id.
 */
public class MainActivity extends Activity implements View.OnClickListener {

    public static final int FRONT_PHOTO_MODE = 1, BACK_VIDEO_MODE = 2, FRONT_VIDEO_MODE = 3;
    public static final int BACK_PHOTO_MODE = 0;
    private static final int ORIENTATION_PORTRAIT_NORMAL = 90;
    private static final int ORIENTATION_PORTRAIT_INVERTED = 270;
    private static final int ORIENTATION_LANDSCAPE_NORMAL = 0;
    private static final int ORIENTATION_LANDSCAPE_INVERTED = 180;
    /**
     * Camera id handed to CameraPreview and used to choose between back and front EV preferences.
     * It is read from preferences on resume, set to 0 or 1 by useBack and useFront, and set from a
     * CameraMode entry by selectCameraMode.
     */
    private int mCameraId;
    public boolean isMovie = false;
    public boolean isFront;
    /**
     * currentMode (MODE_WATER or MODE_NORMAL) picks capturePictureNow or autoCapture for a photo.
     * currentMediaMode (MODE_PICTURE or MODE_VIDEO) picks between taking a picture and starting or
     * stopping a recording.
     */
    public static int MODE_NORMAL = 100, MODE_WATER = 101, MODE_PICTURE = 200, MODE_VIDEO = 201;
    public int currentMode = MODE_WATER, currentMediaMode = MODE_PICTURE;

    /**
     * Remembers which of the four mode buttons shows its highlighted icon, so selectMode can put
     * back its plain icon before highlighting the next one.
     */
    private int currentModeForMenu = BACK_PHOTO_MODE;
    private FrameLayout mPreviewFrame;
    private CameraPreview mPreview;
    private Camera mCamera;
    private SeekBar mEvBar;
    /**
     * Stays at -1 until the first orientation event arrives; getCurrentOrientationDegree reports 0
     * in that case.
     */
    private int mOrientation = -1;
    private ImageButton settingButton, flashButton, helpButton, moreButton;
    private ObjectAnimator captureButtonObjectAnimator, shutterFlashObjectAnimator, settingButtonObjectAnimator, frontPhotoButtonAnimator, frontVideoButtonAnimator, backPhotoButtonAnimator, backVideoButtonAnimator;
    private ObjectAnimator moreButtonAnimator, helpButtonAnimator;
    private ImageButton backPhotoButton, frontPhotoButton, backVideoButton, frontVideoButton;
    private TextView backPhotoButtonDescription, frontPhotoButtonDescription, backVideoButtonDescription, frontVideoButtonDescription, moreButtonDescription, helpButtonDescription;
    private RelativeLayout controlPanel, subControlPanel, sub_ev_panel, bleDialog;
    private TextView dateTime, recordTimeText, progressBarText, cameraMode, waterText;
    /**
     * Seconds shown by the record timer. showStopButton sets it to 0, and each tick of
     * updateRecorderTimer adds one.
     */
    private int recordedSecond;
    private Handler recordTimerHandler, timeHandler;
    private View myFlashMoment, bleDialogBox;
    private RelativeLayout myGrid;
    private RelativeLayout myStatusBar;
    private Handler systemUiHandler;
    public BlurringView blurringView;
    private Handler handler;
    /**
     * -10 marks "no rotation applied yet", so the first rotateTo uses its absolute target instead
     * of stepping by 90 from an earlier angle.
     */
    private float oldAngle;
    /**
     * firstTimeInit makes the first camera open use camera 0. isFlashOn is the state of the flash
     * toggle. useFlash records that choice so a shutter press or recording can turn the light on
     * later.
     */
    private boolean firstTimeInit = true, isFlashOn = false, useFlash = false;
    private boolean supportFlash, supportFront;
    private TextView batteryLevel;
    private LinearLayout batteryGroup;
    private ImageView batteryImage;
    private CameraManager cManager;
    private ImageButton photoMovieButton;
    private ImageButton gridlineButton;
    private ImageButton captureButton;
    private BatteryLevelReceiver batteryReceiver;
    private ImageButton flipCameraButton;
    private ImageButton ev_button;
    private ImageView flashOnOffButton, cancelImageView, connectionStatus;
    private Runnable diveTimeRunnable;
    private Runnable immersiveRunnable;
    private DiveTime diveTime;
    private TextView pressureOutput;
    private float[] pressure;
    private float altitude;
    private float depth;
    boolean enableMeter = false;
    /**
     * Surface pressure in hPa that depth is measured from. It starts at standard atmosphere and is
     * replaced by the current reading after a break of 20 minutes or more.
     */
    private float start_pressure = SensorManager.PRESSURE_STANDARD_ATMOSPHERE;
    private final float density_of_water = 1029;
    private final float g = (float) 9.81;
    /**
     * Interval in milliseconds between NDL updates; it is also passed to the DiveTime
     * calculations.
     */
    private int time = 6000;
    String pressureOutputText = "", ndlText = "";
    Handler alertHandler;
    RelativeLayout alertLayout;
    View alertView;
    Runnable alertRunnable;
    MediaPlayer alertMediaPlayer;
    private OrientationEventListener mOrientationEventListener;
    boolean enableCompass = true;
    public int lastOrientation;
    TextView compassDirection;
    Compass compass;
    /**
     * current_orientation holds the device angle snapped to a multiple of 90 (0 to 270).
     * current_rotation holds the last rotation handed to changeRotation. The compass also reads
     * current_rotation.
     */
    int current_orientation = 0;
    private int current_rotation = 0;
    /**
     * firstRotate forces the first orientation event to apply a rotation even if it matches
     * current_rotation's initial 0. firstRender limits the lock on layout to the first layout
     * pass.
     */
    boolean firstRotate = true, firstRender = true;
    LockButton lockButton;
    App app;
    DepthLogUtil2 depthLog2;
    private final static int REQUEST_ENABLE_BT = 1;
    /**
     * These flags make the permission and Bluetooth-enable requests appear at most once while this
     * activity lives, even though onResume runs again after each system dialog.
     */
    private boolean enableBtRequested = false, permissionsRequested = false;
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.VIBRATE, Manifest.permission.RECORD_AUDIO, Manifest.permission.WAKE_LOCK, Manifest.permission.RECEIVE_BOOT_COMPLETED, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
    private BluetoothAdapter mBluetoothAdapter;
    private boolean mScanning;
    private BluetoothGatt mBluetoothGatt;
    private boolean gpsOK = false;
    private static final long SCAN_PERIOD = 1000 * 60 * 10;
    /**
     * Index into cameraModeArrayList for the remote's mode cycling. The orientation listener also
     * uses it to get the camera id and facing.
     */
    int cameraModeIndex = 0;
    List<CameraMode> cameraModeArrayList;
    public int targetW, targetH;
    private ProtectedSeekBar lockSeekBar;
    LockView lockView;
    LockView2 lockView2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The App instance is kept for use by the rest of the activity.
        app = (App) getApplication();

        // supportFlash only changes which capture icon setFrontCamera shows. supportFront is set
        // here and not read anywhere else in this class.
        supportFlash = this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
        supportFront = Camera.getNumberOfCameras() > 1;


        systemUiHandler = new Handler();
        recordTimerHandler = new Handler();
        handler = new Handler();
        // Sets the sentinel so the first call to rotateTo takes its target angle as is.
        oldAngle = -10;
        cManager = new CameraManager();

        // Builds the list of camera modes (id, facing, photo/video/SOS) that the orientation logic
        // and the remote cycle through. cameraModeIndex indexes into it.
        cameraModeArrayList = (new Cam2()).getCameraMode(this);

        // The listener converts raw device angles into a camera-relative rotation in steps of 90.
        // When that rotation changes, it re-rotates the UI and tells the preview.
        mOrientationEventListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {

            @Override
            public void onOrientationChanged(int orientation) {
                // Monitors orientation values to determine the target rotation value
                lastOrientation = mOrientation;
                if (orientation == ORIENTATION_UNKNOWN) {
                    return;
                }
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(Integer.parseInt(cameraModeArrayList.get(cameraModeIndex).cameraId), info);
                // Rounds to the nearest multiple of 90 using integer division. For example, raw
                // 130 gives 175/90*90 = 90, and raw 350 gives 395/90*90 = 360, which the modulo on
                // the next line turns into 0.
                orientation = (orientation + 45) / 90 * 90;
                current_orientation = orientation % 360;
                int rotation = 0;

                // Front sensors are mirrored, so the device angle is subtracted from the sensor
                // orientation. For back sensors it is added. Example: a back sensor at 90 with the
                // device at 90 gives (90+90)%360 = 180. A front sensor at 270 with the device at
                // 90 gives (270-90+360)%360 = 180. The added 360 keeps the front result
                // non-negative.
                if (cameraModeArrayList.get(cameraModeIndex).face == CameraMode.Face.FRONT) {
                    rotation = (info.orientation - orientation + 360) % 360;
                } else {  // back-facing camera
                    rotation = (info.orientation + orientation) % 360;
                }

                mOrientation = rotation;

                // Only a change of rotation, or the very first event, re-animates the controls.
                // This keeps the listener from restarting animations on every sensor tick.
                if (mOrientation != current_rotation || firstRotate) {

                    current_rotation = rotation;
                    changeRotation(current_rotation, lastOrientation);
                    if (mPreview != null) {
                        mPreview.setCameraOrientation();
                    }
                    firstRotate = false;
                }
            }
        };

        setContentView(R.layout.dcp_activity_main);
        // configScreen sets fullscreen flags and registers a decor-view listener. The listener
        // registered a few lines below replaces it, because the decor view holds only one such
        // listener.
        configScreen();

        initViews();

        // Keeps the screen on and at full brightness while the camera screen is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = 1f;
        getWindow().setAttributes(lp);

        // Whenever the system UI comes back (the fullscreen bit is cleared), immersive() flips the
        // hide flags again. Tapping the preview or pressing other keys calls configScreen, which
        // replaces this listener with its own delayed one.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    immersive();
                }
            }
        });

        immersive();

        // The four callbacks below keep capture and settings consistent with the lock. While
        // locked or being locked, capture is disabled and settings are hidden. Unlocking turns
        // both back on. up() shows the capture button again after the press ends.
        lockButton = new LockButton(this, this);

        lockButton.setCallback(new LockButtonCallback() {
            @Override
            public void pressToLock() {
                captureButton.setEnabled(false);
                captureButton.setVisibility(View.INVISIBLE);
                settingButton.setVisibility(View.INVISIBLE);
            }

            @Override
            public void locked() {
                captureButton.setEnabled(false);
                settingButton.setVisibility(View.INVISIBLE);
            }

            @Override
            public void unlocked() {
                captureButton.setEnabled(true);
                settingButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void up() {
                captureButton.setVisibility(View.VISIBLE);
            }
        });

        lockButton.init();

        ViewGroup vg = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        // The lock is applied on the first global layout pass only, once the view tree has been
        // laid out. The listener stays registered, but firstRender turns later passes into no-ops.
        vg.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (firstRender) {
                    lockButton.lock();
                    lockButton.lockUI();
                }
                firstRender = false;
            }
        });


        // The pressure meter and NDL logging only exist when enableMeter is true. It is false by
        // default, so none of this block runs unless the flag is changed.
        if (enableMeter) {
            pressureOutput = (TextView) findViewById(R.id.pressureOutput);
            SensorManager sensorManager = (SensorManager) getSystemService(Activity.SENSOR_SERVICE);
            Sensor pressureSensor = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
            sensorManager.registerListener(new SensorEventListener() {
                @Override
                public void onSensorChanged(SensorEvent sensorEvent) {
                    pressure = sensorEvent.values;
                    pressureOutputText = "Press : " + Math.round(pressure[0] * 100.0) / 100.0;
                    altitude = SensorManager.getAltitude(start_pressure, pressure[0]);
                    pressureOutputText += "\nAltitude : " + Math.round(altitude * 100.0) / 100.0;
                    // Converts the pressure difference from hPa to Pa (times 100) and divides by
                    // water density times gravity to get metres. Example: 2013.25 hPa against
                    // 1013.25 gives 100000 / (1029 × 9.81) ≈ 9.91 m.
                    depth = (pressure[0] - start_pressure) * 100 / (density_of_water * g);
                    pressureOutputText += "\nDepth : " + Math.round(depth * 100.0) / 100.0 + "m";
                    pressureOutput.setText(pressureOutputText + ndlText);

                }

                @Override
                public void onAccuracyChanged(Sensor sensor, int i) {

                }
            }, pressureSensor, SensorManager.SENSOR_DELAY_UI);

            diveTime = new DiveTime();
            // Recomputes three NDL figures from the latest pressure every time ms and logs them
            // with the depth. It reschedules itself at the end, so it keeps running until the
            // handler is cleared.
            diveTimeRunnable = new Runnable() {
                @Override
                public void run() {
                    if (pressure != null) {
                        double ndl = diveTime.noDecoLimit(pressure[0], time);
                        double ndl2 = diveTime.noDecoLimit2(pressure[0], time);
                        double ndl3 = diveTime.noDecoLimit3(pressure[0], time);
                        ndlText = "\nNDL (mins) : " + ndl;
                        ndlText += "\nNDL (ZH-16+M) : " + ndl2;
                        ndlText += "\nNDL (PADI) : " + ndl3;

                        depthLog2.addLog(depth, pressure[0], ndl);
                    }

                    pressureOutput.setText(pressureOutputText + ndlText);
                    handler.postDelayed(diveTimeRunnable, time);
                }
            };
            // depthLog2 is created after this post. That still works because the posted runnable
            // only runs after onCreate has returned on the same main looper.
            handler.post(diveTimeRunnable);
            depthLog2 = new DepthLogUtil2(this);
        }

        // The compass keeps the latest accelerometer and magnetometer vectors. Once both exist, it
        // turns them into an azimuth and writes a heading to the label.
        if (enableCompass) {
            compassDirection = (TextView) findViewById(R.id.compass_direction);

            compass = new Compass(this);
            compass.setCompassCallback(new Compass.CompassCallback() {
                @Override
                public void sensorChanged (SensorEvent event) {
                    if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                        mGravity = event.values;
                    }

                    if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                        mGeomagnetic = event.values;
                    }

                    if (mGravity != null && mGeomagnetic != null) {
                        SensorManager.getRotationMatrix(Rotation, null, mGravity, mGeomagnetic);

                        // orientation contains azimuth, pitch and roll
                        SensorManager.getOrientation(Rotation, degree);

                        // getOrientation returns the azimuth in radians in degree[0]; it is
                        // converted to degrees here. degree[1] and degree[2] are left in radians
                        // and not used.
                        degree[0] = (float) Math.toDegrees(degree[0]);
                        // Throttles the label: after both vectors exist, ten readings only
                        // increment the counter, the eleventh updates the text and resets it to 0,
                        // so the label changes once per eleven readings.
                        if (degreeChangeCount < 10) {
                            degreeChangeCount++;
                        } else {

                                float displayDegree = degree[0];
                                // When the rotation is 0, the heading is shifted by 90 degrees to
                                // account for the controls' orientation.
                                if (current_rotation == 0) {
                                    displayDegree = displayDegree + 90;
                                }

                                // The "#" pattern prints the heading with no decimals; 329.6 is
                                // shown as 330.
                                DecimalFormat format = new DecimalFormat("#");

                                // The azimuth runs from -180 to 180, so negative headings are
                                // wrapped. For example, -30 becomes 330. With rotation 0 and an
                                // azimuth of -30, the +90 shift gives 60 and no wrap is needed.
                                if (displayDegree < 0) {
                                    displayDegree = 360 + displayDegree;
                                }
                                compassDirection.setText(Compass.degToCompass(displayDegree) + format.format(displayDegree) + "°");
                                degreeChangeCount = 0;

                        }
                    }
                }

                @Override
                public void accuracyChanged (Sensor sensor, int accuracy){

                }
            });

        }


        // Bluetooth is required because the LE remote is the main way to drive the camera under
        // water. Without an adapter, the screen closes.
        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();

// Checks if Bluetooth is supported on the device.
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, "bluetooth not support", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        setMenuBackground();
        return true;
    }

    /**
     * Installs an inflater factory that restyles old-style icon menu items. It creates the item
     * view itself and posts the colour and text changes to run after inflation. For every other
     * tag, or when creation throws, it returns null so normal inflation goes ahead.
     */
    protected void setMenuBackground() {
        getLayoutInflater().setFactory(new LayoutInflater.Factory() {
            @Override
            public View onCreateView(String name, Context context, AttributeSet attrs) {
                if (name.equalsIgnoreCase("com.android.internal.view.menu.IconMenuItemView")) {
                    try {
                        LayoutInflater layoutInflater = getLayoutInflater();
                        final View view = layoutInflater.createView(name, null, attrs);
                        // The styling is posted rather than applied at once, so it runs after the
                        // inflater has finished setting up the view.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                view.setBackgroundResource(android.R.color.holo_blue_bright);
                                ((TextView) view).setTextColor(Color.BLACK);
                                ((TextView) view).setTextSize(18);
                            }
                        });
                        return view;
                    } catch (InflateException e) {

                    } catch (ClassNotFoundException e) {

                    }
                }
                return null;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Recording is stopped and the preview torn down before the item is even looked at, so any
        // menu selection leaves the camera released. onResume rebuilds the preview when this
        // screen comes back.
        mPreview.stopRecording();
        if (currentMediaMode == MODE_VIDEO) {
            showRecordingButton();
        }
        tryToKillSurfaceView();

        // Handle item selection
        switch (item.getItemId()) {
            case R.id.dcp_menu_navigator:
                Intent goNavigator = new Intent(MainActivity.this, NavigatorActivity.class);
                startActivity(goNavigator);
                break;
            case R.id.dcp_menu_alert:
                Intent goAlert = new Intent(MainActivity.this, AlertActivity.class);
                startActivity(goAlert);
                break;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The frame is emptied on every start. tryToInitSurfaceView adds a fresh preview and the
        // overlays, and this avoids re-adding views that still have this frame as parent.
        mPreviewFrame = (FrameLayout) findViewById(R.id.camera_preview);
        mPreviewFrame.removeAllViews();
        mPreviewFrame.setOnClickListener(this);


        // A single receiver instance is reused. It is registered here and unregistered in onStop,
        // so the two calls always pair up across start/stop cycles.
        if (batteryReceiver == null) {
            batteryReceiver = new BatteryLevelReceiver();
        }
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(batteryReceiver, filter);

        if (timeHandler == null) {
            timeHandler = new Handler();
        }


        // Clock label update: first after 500 ms, then every 6 s. It converts to a 12-hour clock;
        // for example 13:07 shows "1:07pm" and 12:30 shows "12:30pm". Minutes are zero-padded.
        timeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Calendar c = Calendar.getInstance();
                int hours = c.get(Calendar.HOUR_OF_DAY);
                int minutes = c.get(Calendar.MINUTE);
                int second = c.get(Calendar.SECOND);
                String suffix = "am";
                if (hours >= 12) {
                    suffix = "pm";
                    if (hours > 12) {
                        hours -= 12;
                    }
                }

                dateTime.setText(hours + ":" + String.format("%02d", minutes) + suffix);


                timeHandler.postDelayed(this, 6000);
            }
        }, 500);

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Undoes onStart: the battery receiver is unregistered and the clock's pending updates are
        // dropped.
        unregisterReceiver(batteryReceiver);
        timeHandler.removeCallbacksAndMessages(null);
    }


    /**
     * Returns true unless some permission is missing. On versions before M, or when context or
     * permissions is null, the check is skipped and the result is true.
     */
    public static boolean hasPermission(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // If any permission is missing, they are asked for once, and onResume stops here without
        // opening the camera, enabling orientation, starting the compass or scanning. It runs again
        // when the answer comes.
        if(!hasPermission(this, PERMISSIONS)) {
            if (!permissionsRequested) {
                permissionsRequested = true;
                ActivityCompat.requestPermissions(this, PERMISSIONS, 0);
            }
            return;
        }

        // The camera id is re-read from preferences on each resume, so a choice made on the
        // settings screen applies when returning.
        mCameraId = PreferenceCenter.getCameraChoice(MainActivity.this);

        if (mOrientationEventListener.canDetectOrientation()) {
            mOrientationEventListener.enable();
        }
        // On the first resume this opens camera 0 and clears firstTimeInit. Later resumes open the
        // camera stored in preferences.
        tryToInitSurfaceView(firstTimeInit);

        // mPreview is still null when the camera could not be opened the first time.
        if (mPreview != null) {
            mPreview.myStartPreview();
        }

        // If the screen was paused for 20 minutes or more, the surface pressure baseline is reset
        // to the current reading. Example: a pause of 1,500,000 ms gives 1500000/60000 = 25
        // minutes, which triggers the reset.
        if (enableMeter) {
            long lastTime = PreferenceCenter.getLastTime(MainActivity.this);
            if (lastTime > 0) {
                Date date = new Date();
                long duration = date.getTime() - lastTime;
                long diffInMinutes = duration / 60000;
                if (diffInMinutes >= 20 && pressure != null) {
                    start_pressure = pressure[0];
                    Toast.makeText(this, "Stop over 20 minutes, reset NDL", Toast.LENGTH_SHORT).show();
                }
            }
        }

        if (enableCompass) {
            compass.start();
        }

        // Enabling Bluetooth is only requested, once for this screen, so declining it does not
        // bring the request back. The scan below starts at once either way.
        if (!mBluetoothAdapter.isEnabled()) {
            if (!enableBtRequested) {
                enableBtRequested = true;
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            }
        }

        // The LE scan runs until a matching remote is found or onPause stops it. One second later,
        // if no scan result of any device has arrived yet (gpsOK still false), the status text
        // asks for location to be enabled.
        scanLeDevice(true);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!gpsOK) {
                    progressBarText.setText("Please enable location");
                }
            }
        }, 1000);

    }

    /**
     * XOR flips each bit, so a flag that is already set would be cleared. This relies on the
     * visibility listener calling it only after the system has cleared the fullscreen bit.
     */
    private void immersive() {
        // Toggles the navigation, fullscreen and sticky immersive flags on the current visibility
        int flags = getWindow().getDecorView().getSystemUiVisibility();
        flags ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        flags ^= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        flags ^= View.SYSTEM_UI_FLAG_FULLSCREEN;
        flags ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        getWindow().getDecorView().setSystemUiVisibility(flags);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The remote stays connected while the screens it drives are on top, until this one goes.
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        Log.v("0", "onPause");
        // Pause mirrors resume: orientation updates stop, the camera is released, the pause time
        // is stored for the 20-minute baseline check, the log is saved, and the compass and LE
        // scan stop.
        mOrientationEventListener.disable();
        tryToKillSurfaceView();
        PreferenceCenter.saveLastTime(this, (new Date()).getTime());
        if (enableMeter) {
            depthLog2.save();
        }
        if (enableCompass) {
            compass.stop();
        }

        scanLeDevice(false);
    }

    /**
     * mScanning is read by the GATT callbacks, so they only stop the scan when it is running.
     * stopLeScan must get the same callback object that started the scan.
     */
    private void scanLeDevice(final boolean enable) {
        if (enable) {
            mScanning = true;
            mBluetoothAdapter.startLeScan(mLeScanCallback);
        } else {
            mScanning = false;
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
    }

    private void tryToInitSurfaceView() {
        tryToInitSurfaceView(false);
    }

    /**
     * When the camera cannot be opened, a dialog is shown and its OK button ends the process.
     * Otherwise a new preview is built and placed under the grid and flash overlays.
     */
    private void tryToInitSurfaceView(boolean firstTimeInit) {


        mCamera = getCameraInstance(firstTimeInit);

        if (null == mCamera) {
            new AlertDialog.Builder(MainActivity.this)
                    .setTitle("Warning")
                    .setMessage("Camera is being used by other applications.")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            System.exit(1);
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        } else {

            mPreview = new CameraPreview(this, mCamera, mCameraId);

            // The children are added in order (preview, grid, flash overlay); later children of a
            // FrameLayout draw on top, so the grid and flash moment stay visible over the preview.
            mPreviewFrame.removeAllViews();
            mPreviewFrame.addView(mPreview);
            mPreviewFrame.addView(myGrid);
            mPreviewFrame.addView(myFlashMoment);
            if (PreferenceCenter.getGrid(this)) {
                myGrid.setVisibility(View.VISIBLE);
                gridlineButton.setSelected(true);
            }

            // Water mode preference 1 makes the capture button take the picture at once; any other
            // value uses autoCapture. The label is shown only in water mode.
            if (PreferenceCenter.getWaterMode(this) == 1) {

                waterText.setVisibility(View.VISIBLE);
                currentMode = MODE_WATER;


            } else {

                waterText.setVisibility(View.GONE);

                currentMode = MODE_NORMAL;

            }

            // The preview is started here, and onResume starts it again right after this returns.
            mPreview.myStartPreview();
        }
    }

    private void tryToKillSurfaceView() {
        // No preview was made while permissions or the camera were missing.
        if (mPreview == null) {
            return;
        }
        mPreview.stopRecording();
        // After stopping, the capture button is reset to the record icon in video mode, so it does
        // not stay on the stop icon.
        if (currentMediaMode == MODE_VIDEO) {
            showRecordingButton();
        }
        mPreview.myStopPreview();
        mPreview.mRelease();
    }

    public int getCurrentOrientationDegree() {
        Log.v("xxxxxx", "mOrientation - " + mOrientation);
        return mOrientation < 0 ? 0 : mOrientation;
    }

    /**
     * Maps the camera-relative rotation to one of four control layouts. Front cameras use the
     * opposite mapping to back cameras because their rotation was computed with the device angle
     * subtracted. For a back camera: 0 → landscape (angle 90), 90 → portrait (0), 180 → inverted
     * landscape (270), 270 → inverted portrait (180). Any other value changes nothing.
     */
    private void changeRotation(int orientation, int oldOrientation) {

        if (cManager.isFrontFacing(getCurrentCameraMode())) {
            switch (orientation) {
                case 0:
                    showInvertedLandscapeUi(checkClock(orientation, oldOrientation));
                    break;
                case 90:
                    showInvertedPortraitUi(checkClock(orientation, oldOrientation));
                    break;
                case 180:
                    showLandscapeUi(checkClock(orientation, oldOrientation));
                    break;
                case 270:
                    showPortraitUi(checkClock(orientation, oldOrientation));
                    break;
            }
        } else {
            switch (orientation) {
                case 0:
                    showLandscapeUi(checkClock(orientation, oldOrientation));
                    break;
                case 90:
                    showPortraitUi(checkClock(orientation, oldOrientation));
                    break;
                case 180:
                    showInvertedLandscapeUi(checkClock(orientation, oldOrientation));
                    break;
                case 270:
                    showInvertedPortraitUi(checkClock(orientation, oldOrientation));
                    break;
            }
        }

    }

    private int getOldOrientation() {
        return lastOrientation;
    }

    /**
     * Decides how rotateTo gets the new angle. 1 means oldAngle + 90. -1 marks a half-turn (old
     * and new 180 apart) and uses the absolute target. 0, also returned for every case not listed,
     * means oldAngle - 90. The front/back checks pick the direction because the two facings map
     * rotations oppositely. Example, back camera: old 90 → new 0 returns 1; old 0 → new 180
     * returns -1.
     */
    private int checkClock(int orientation, int oldOrientation) {
        int rotate = 0;
        if (oldOrientation == 90) {
            if (orientation == 180) {
                if (cManager.isFrontFacing(getCurrentCameraMode())) {
                    rotate = 1;
                }
            }
            if (orientation == 0) {

                if (!cManager.isFrontFacing(getCurrentCameraMode())) {
                    rotate = 1;
                }

            }
            if (orientation == 270) {
                rotate = -1;
            }
        }

        if (oldOrientation == 180) {
            if (orientation == 270) {
                if (cManager.isFrontFacing(getCurrentCameraMode())) {
                    rotate = 1;
                }
            }
            if (orientation == 90) {
                if (!cManager.isFrontFacing(getCurrentCameraMode())) {
                    rotate = 1;
                }
            }
            if (orientation == 0) {
                rotate = -1;
            }
        }
        if (oldOrientation == 270) {
            if (orientation == 0) {
                if (cManager.isFrontFacing(getCurrentCameraMode())) {
                    rotate = 1;
                }
            }
            if (orientation == 180) {
                if (!cManager.isFrontFacing(getCurrentCameraMode())) {
                    rotate = 1;
                }
            }
            if (orientation == 90) {
                rotate = -1;
            }
        }
        if (oldOrientation == 0) {
            if (orientation == 90) {
                if (cManager.isFrontFacing(getCurrentCameraMode())) {
                    rotate = 1;
                }
            }
            if (orientation == 270) {
                if (!cManager.isFrontFacing(getCurrentCameraMode())) {
                    rotate = 1;
                }
            }
            if (orientation == 180) {
                rotate = -1;
            }
        }
        return rotate;
    }

    /**
     * Turns a view by 90 degrees and shifts it by half the width/height difference, so it rotates
     * about its own centre. Example: 300 × 100 gives translations of (300-100)/2 = 100 on both
     * axes. The sizes are read at call time.
     */
    private void rotate90(View view) {
        int viewWidth = view.getWidth();
        int viewHeight = view.getHeight();

        view.setRotation(90);
        view.setTranslationX((viewWidth - viewHeight) / 2);
        view.setTranslationY(Math.abs(viewHeight - viewWidth) / 2);
    }

    private void initViews() {

        myStatusBar = (RelativeLayout) findViewById(R.id.my_status_bar);

        recordTimeText = (TextView) findViewById(R.id.record_timer);
        rotate90(recordTimeText);
        waterText = (TextView) findViewById(R.id.water_mode);
        dateTime = (TextView) findViewById(R.id.date_time);
        batteryLevel = (TextView) findViewById(R.id.battery_level);
        batteryImage = (ImageView) findViewById(R.id.battery_image);
        cameraMode = (TextView) findViewById(R.id.camera_mode);
        connectionStatus = (ImageView) findViewById(R.id.connection_status);
        flashOnOffButton = (ImageView) findViewById(R.id.flash_button);
        batteryGroup = (LinearLayout) findViewById(R.id.battery_group);
        backPhotoButtonDescription = (TextView) findViewById(R.id.back_photo_button_text);
        frontPhotoButtonDescription = (TextView) findViewById(R.id.front_photo_button_text);
        backVideoButtonDescription = (TextView) findViewById(R.id.back_video_button_text);
        frontVideoButtonDescription = (TextView) findViewById(R.id.front_video_button_text);
        helpButtonDescription = (TextView) findViewById(R.id.help_button_text);
        moreButtonDescription = (TextView) findViewById(R.id.more_button_text);
        captureButton = (ImageButton) findViewById(R.id.capture_button);
        settingButton = (ImageButton) findViewById(R.id.setting_button);
        controlPanel = (RelativeLayout) findViewById(R.id.control_panel);
        cancelImageView = (ImageView) findViewById(R.id.cancel_image_view);
        backPhotoButton = (ImageButton) findViewById(R.id.back_photo_button);
        frontPhotoButton = (ImageButton) findViewById(R.id.front_photo_button);
        backVideoButton = (ImageButton) findViewById(R.id.back_video_button);
        frontVideoButton = (ImageButton) findViewById(R.id.front_video_button);
        helpButton = (ImageButton) findViewById(R.id.help_button);
        moreButton = (ImageButton) findViewById(R.id.more_button);
        backPhotoButton.setOnClickListener(this);
        frontPhotoButton.setOnClickListener(this);
        backVideoButton.setOnClickListener(this);
        frontVideoButton.setOnClickListener(this);
        helpButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        flashOnOffButton.setOnClickListener(this);


        myGrid = (RelativeLayout) findViewById(R.id.my_gridlines);
        myFlashMoment = findViewById(R.id.frame_flash_moment);

        // isFront is true when the stored camera choice is 0.
        if (PreferenceCenter.getCameraChoice(MainActivity.this) == 0) {
            isFront = true;
        } else {
            isFront = false;
        }
        subControlPanel = (RelativeLayout) findViewById(R.id.sub_control_panel);
        subControlPanel.setOnClickListener(this);
        sub_ev_panel = (RelativeLayout) findViewById(R.id.sub_ev_panel);

        bleDialog = (RelativeLayout) findViewById(R.id.ble_dialog);
        bleDialogBox = findViewById(R.id.ble_dialog_box);

        progressBarText = (TextView) findViewById(R.id.progressBarText);
        captureButton.setOnClickListener(this);
        settingButton.setOnClickListener(this);
        sub_ev_panel.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        // The stored flash setting is read here, but the result is not kept.
        PreferenceCenter.getFlash(MainActivity.this);
        mEvBar = (SeekBar) findViewById(R.id.ev_seekBar);

    }

    /**
     * Sizes the preview frame to the image aspect within the base layout. An image bigger than the
     * screen on one axis is scaled to fit that axis; bigger on both, it fits by comparing ratios.
     * The ratios are taken before any scaling. Example: screen 1080 × 1920 (w × h), image 1200 ×
     * 1600: x conflict gives 1600 × 1080/1200 = 1440 high, 1080 wide; width is not below the
     * screen's, so the frame becomes 1080 × 1440.
     */
    public void configFrameLayout(int imageHeight, int imageWidth) {

        View baseLayout = findViewById(R.id.base_layout);
        int screenHeight = baseLayout.getHeight();
        int screenWidth = baseLayout.getWidth();
        double viewRatio = (double) screenHeight / screenWidth;
        double imageRatio = (double) imageHeight / imageWidth;
        if (imageWidth > screenWidth || imageHeight > screenHeight) {
            if (imageWidth > screenWidth && imageHeight <= screenHeight) {
                // x conflict
                imageHeight = (int) (imageHeight * ((double) screenWidth / imageWidth));
                imageWidth = screenWidth;

            } else if (imageWidth <= screenWidth && imageHeight > screenHeight) {
                // y conflict
                imageWidth = (int) (imageWidth * ((double) screenHeight / imageHeight));
                imageHeight = screenHeight;

            } else if (imageRatio >= viewRatio) {
                imageWidth = (int) (imageWidth * ((double) screenHeight / imageHeight));
                imageHeight = screenHeight;
            } else {
                imageHeight = (int) (imageHeight * ((double) screenWidth / imageWidth));
                imageWidth = screenWidth;
            }
        }

        // An image smaller on both axes stretches the frame to the screen's height or width,
        // keeping the image ratio. Example: image 540 × 960 on 1080 × 1920 has ratio 1.78 ≥ 1.78,
        // so the width becomes 540 × 1920/960 = 1080 and the height stays 1920.
        if (imageWidth < screenWidth && imageHeight < screenHeight) {
            if (imageRatio >= viewRatio) {
                screenWidth = (int) (imageWidth * ((double) screenHeight / imageHeight));
            } else {
                screenHeight = (int) (imageHeight * ((double) screenWidth / imageWidth));
            }
        } else {
            screenWidth = imageWidth;
            screenHeight = imageHeight;
        }

        ViewGroup.LayoutParams lytPrev = mPreviewFrame.getLayoutParams();
        lytPrev.height = screenHeight;
        lytPrev.width = screenWidth;
        mPreviewFrame.requestLayout();
    }

    /**
     * Puts the base layout in fullscreen and registers a listener that re-applies the flags 500 ms
     * after the system shows its bars. Each call replaces whichever decor-view listener was there
     * before, including the immersive one from onCreate.
     */
    private void configScreen() {
        final View baseLayout = findViewById(R.id.base_layout);
        baseLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);


        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    systemUiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            baseLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);
                        }

                    }, 500);


                }
            }
        });

    }

    /**
     * Animates from the view's current rotation to the target over 500 ms. Because rotateTo keeps
     * stepping the angle by ±90 without wrapping, each change turns one quarter in the chosen
     * direction.
     */
    private void animateRotate(final View view, float target) {

        final ObjectAnimator animation = ObjectAnimator.ofFloat(view, "rotation", view.getRotation(), target);

        animation.setDuration(500);
        animation.start();

    }

    /**
     * Works out the next control angle. The first call, or a half-turn (animate -1), uses the
     * target. Otherwise it steps ±90 from oldAngle. Example: portrait at 0 then a back-camera turn
     * to rotation 0 gives 1, so 0 + 90 = 90, the same as landscape's target. Targets 90 and 270
     * hide the status bar; 0 and 180 show it.
     */
    private void rotateTo(int animate, float target) {

        float angle = target;
        if (oldAngle != -10 && animate != -1) {
            if (animate == 0) {
                angle = oldAngle - 90;
            } else {
                angle = oldAngle + 90;
            }
        }

        oldAngle = angle;

        if (target == 90 || target == 270) {
            myStatusBar.setVisibility(View.INVISIBLE);
        } else {
            myStatusBar.setVisibility(View.VISIBLE);
        }

        animateRotate(captureButton, angle);
        animateRotate(settingButton, angle);
        animateRotate(backPhotoButton, angle);
        animateRotate(frontPhotoButton, angle);
        animateRotate(backVideoButton, angle);
        animateRotate(frontVideoButton, angle);
        animateRotate(helpButton, angle);
        animateRotate(moreButton, angle);
        animateRotate(backPhotoButtonDescription, angle);
        animateRotate(frontPhotoButtonDescription, angle);
        animateRotate(frontVideoButtonDescription, angle);
        animateRotate(backVideoButtonDescription, angle);
        animateRotate(helpButtonDescription, angle);
        animateRotate(moreButtonDescription, angle);
        animateRotate(lockButton.getLockIcon(), angle);

        animateRotate(compassDirection, angle);
        animateRotate(connectionStatus, angle);
        animateRotate(flashOnOffButton, angle);
        animateRotate(batteryGroup, angle);
        animateRotate(dateTime, angle);
        animateRotate(bleDialogBox, angle);

        Log.v("lastOrientation", getOldOrientation()+"");
    }

    /**
     * Each show*Ui method first removes all four parent-alignment rules from the cancel icon,
     * because leftover rules would combine with the new ones (top and bottom together stretch the
     * view). It then pins the icon to one corner and rotates the controls: portrait end/top at 0,
     * landscape end/bottom at 90, inverted portrait start/bottom at 180, inverted landscape
     * start/top at 270.
     */
    private void showPortraitUi(int orientation) {

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) cancelImageView.getLayoutParams();
        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_START);
        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_END);

        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        cancelImageView.setLayoutParams(layoutParams);


        rotateTo(orientation, 0);

    }

    private void showLandscapeUi(int orientation) {

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) cancelImageView.getLayoutParams();
        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_START);
        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_END);

        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        cancelImageView.setLayoutParams(layoutParams);

        rotateTo(orientation, 90);
    }

    private void showInvertedPortraitUi(int orientation) {

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) cancelImageView.getLayoutParams();
        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_START);
        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_END);

        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        cancelImageView.setLayoutParams(layoutParams);

        rotateTo(orientation, 180);
    }

    private void showInvertedLandscapeUi(int orientation) {

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) cancelImageView.getLayoutParams();
        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_START);
        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_END);

        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        cancelImageView.setLayoutParams(layoutParams);

        rotateTo(orientation, 270);
    }

    private void showSubControlPanel(int visibility) {
        subControlPanel.setVisibility(visibility);

    }

    /**
     * Opening the EV panel loads the stored EV for the current camera into the bar, offset by
     * STEP_OFFSET. Moves are saved and applied live. Example: a stored EV of -2 gives progress 4,
     * and moving the bar to 9 saves and applies 3. Camera id 0 uses the back value and any other
     * id the front value.
     */
    private void showSubEvPanel(int visibility) {

        sub_ev_panel.setVisibility(visibility);

        if (visibility == View.VISIBLE) {
            if (mCameraId == 0) {
                int value = PreferenceCenter.getEvBack(this);
                // setProgress is called before the new listener is attached; hiding the panel
                // clears the listener, so this call then runs with no listener.
                int position = value + STEP_OFFSET;
                mEvBar.setProgress(position);
                mEvBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar,
                                                  int progress, boolean fromUser) {

                        int position = progress - STEP_OFFSET;

                        PreferenceCenter.saveEvBack(MainActivity.this, position);

                        mPreview.setEvValue(position);
                    }
                });

            } else {

                int value = PreferenceCenter.getEvFront(this);

                int position = value + STEP_OFFSET;
                mEvBar.setProgress(position);
                mEvBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar,
                                                  int progress, boolean fromUser) {

                        int position = progress - STEP_OFFSET;
                        PreferenceCenter.saveEvFront(MainActivity.this, position);
                        mPreview.setEvValue(position);
                    }
                });

            }
        } else {

            mEvBar.setOnSeekBarChangeListener(null);

        }

    }

    /**
     * Entering video only swaps the capture icon. Leaving video also resets the torch and releases
     * the recorder. Either way, the preview is told to switch media mode last.
     */
    private void setMovieMode(boolean isMovie) {
        this.isMovie = isMovie;
        if (isMovie) {
            currentMediaMode = MODE_VIDEO;
            showRecordingButton();

        } else {
            currentMediaMode = MODE_PICTURE;
            showCaptureButton();
            resetFlash();
            mPreview.releaseMediaRecorder();

        }
        mPreview.switchMediaMode();
    }

    /**
     * All four show*Button methods cancel the record timer and hide its text, show the given
     * capture icon and the lock, and show settings only while unlocked, so a locked screen keeps
     * settings hidden.
     */
    private void showCaptureButton() {
        recordTimerHandler.removeCallbacksAndMessages(null);
        captureButton.setImageResource(R.drawable.b_camera_01);
        captureButton.setVisibility(View.VISIBLE);
        if (lockButton.getStatus() == LockButton.UNLOCKED) {
            settingButton.setVisibility(View.VISIBLE);
        }
        lockButton.getView().setVisibility(View.VISIBLE);
        recordTimeText.setVisibility(View.GONE);


    }

    private void showFrontCaptureButton() {
        recordTimerHandler.removeCallbacksAndMessages(null);
        captureButton.setImageResource(R.drawable.b_camera_selfie);
        captureButton.setVisibility(View.VISIBLE);
        if (lockButton.getStatus() == LockButton.UNLOCKED) {
            settingButton.setVisibility(View.VISIBLE);
        }

        lockButton.getView().setVisibility(View.VISIBLE);
        recordTimeText.setVisibility(View.GONE);


    }

    private void showFrontRecordingButton() {

        recordTimerHandler.removeCallbacksAndMessages(null);
        captureButton.setImageResource(R.drawable.b_video_selfie_01);
        captureButton.setVisibility(View.VISIBLE);
        if (lockButton.getStatus() == LockButton.UNLOCKED) {
            settingButton.setVisibility(View.VISIBLE);
        }
        lockButton.getView().setVisibility(View.VISIBLE);
        recordTimeText.setVisibility(View.GONE);

    }

    public void showRecordingButton() {
        recordTimerHandler.removeCallbacksAndMessages(null);
        captureButton.setImageResource(R.drawable.b_video_01);
        captureButton.setVisibility(View.VISIBLE);
        if (lockButton.getStatus() == LockButton.UNLOCKED) {
            settingButton.setVisibility(View.VISIBLE);
        }
        lockButton.getView().setVisibility(View.VISIBLE);
        recordTimeText.setVisibility(View.GONE);


    }

    /**
     * Starts the recording display: the counter is reset to "00:00" and ticks every second, and
     * the capture button is hidden for 2 s before it reappears.
     */
    public void showStopButton() {
        recordTimerHandler.removeCallbacksAndMessages(null);
        recordedSecond = 0;
        recordTimeText.setText("00:00");
        captureButton.setImageResource(R.mipmap.ic_stop_white_48dp);
        captureButton.setVisibility(View.INVISIBLE);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                captureButton.setVisibility(View.VISIBLE);
            }
        }, 2000);

        recordTimeText.setVisibility(View.VISIBLE);
        updateRecorderTimer();

    }

    /**
     * Each tick reposts itself, so the timer runs until a show*Button method clears
     * recordTimerHandler. Example: after 75 ticks it shows "01:15".
     */
    private void updateRecorderTimer() {
        recordTimerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                recordedSecond++;

                int min = recordedSecond / 60;
                int sec = recordedSecond % 60;
                recordTimeText.setText(String.format("%02d", min) + ":" + String.format("%02d", sec));
                updateRecorderTimer();
            }
        }, 1000);
    }


    /**
     * Stores the grid choice so tryToInitSurfaceView can restore it on the next camera open.
     */
    private void setGridline(boolean b) {
        gridlineButton.setSelected(b);
        PreferenceCenter.saveGrid(this, b);

        if (b) {
            myGrid.setVisibility(View.VISIBLE);
        } else {
            myGrid.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * True only after setFlashOn(1). resetFlash checks it before cycling the light off and back
     * on.
     */
    private boolean torchMayBeOn = false;

    /**
     * Maps 0 and 1 directly to preview light states and any other value to state 2. Only 1 marks
     * the torch as possibly on.
     */
    private void setFlashOn(int flash) {

        if (flash == 1) {
            torchMayBeOn = true;
        } else {
            torchMayBeOn = false;
        }

        if (flash == 0) {
            mPreview.setFlashLight(0);
        } else if (flash == 1) {
            mPreview.setFlashLight(1);
        } else {
            mPreview.setFlashLight(2);
        }
    }

    /**
     * If the torch may be on, the light is turned off now and set to 1 again one second later; the
     * flag is cleared at once, so a second call within that second does nothing.
     */
    private void resetFlash() {
        if (torchMayBeOn) {
            mPreview.setFlashLight(0);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPreview.setFlashLight(1);
                }
            }, 1000);

            torchMayBeOn = false;
        }
    }

    /**
     * Picks the capture icon for the new facing and media mode; back-camera icons are only set on
     * devices reporting flash support. Recording is then stopped before the preview switches
     * camera.
     */
    private void setFrontCamera(boolean b) {

        isFront = b;

        if (b) {
            if (currentMediaMode == MODE_PICTURE) {
                captureButton.setImageResource(R.drawable.b_camera_selfie);
            } else if (currentMediaMode == MODE_VIDEO) {
                captureButton.setImageResource(R.drawable.b_video_selfie_01);
            }
        } else {
            if (supportFlash) {
                if (currentMediaMode == MODE_PICTURE) {
                    captureButton.setImageResource(R.drawable.b_camera_01);
                } else if (currentMediaMode == MODE_VIDEO) {
                    captureButton.setImageResource(R.drawable.b_video_01);
                }
            }
        }

        mPreview.stopRecording();
        if (currentMediaMode == MODE_VIDEO) {
            showRecordingButton();
        }

        mPreview.switchCamera();
    }


    /**
     * Shows the control panel again; the capture paths hide it when a preview time is set for
     * photos.
     */
    public void enableCapture() {
        controlPanel.setVisibility(View.VISIBLE);
        controlPanel.requestLayout();
    }

    @Override
    public void onClick(View v) {

        // mPreview must already exist here; this log and several cases below use it.
        Log.v("PreviewAtOnClick", "" + mPreview.previewIsRunning);

        switch (v.getId()) {

            // Tapping the preview closes both sub-panels, triggers focus and re-applies
            // fullscreen.
            case R.id.camera_preview:

                showSubControlPanel(View.GONE);
                showSubEvPanel(View.GONE);
                mPreview.focusNow();
                configScreen();

                break;

            // Each mode button selects a camera/media pair, closes the sub-panel and shows the
            // matching capture icon. selectMode has already shown that icon.
            case R.id.front_video_button:
                selectMode(FRONT_VIDEO_MODE);
                subControlPanel.setVisibility(View.GONE);
                showFrontRecordingButton();
                break;

            case R.id.back_video_button:
                selectMode(BACK_VIDEO_MODE);
                subControlPanel.setVisibility(View.GONE);
                showRecordingButton();
                break;
            case R.id.back_photo_button:
                selectMode(BACK_PHOTO_MODE);
                subControlPanel.setVisibility(View.GONE);
                showCaptureButton();
                break;
            case R.id.front_photo_button:
                selectMode(FRONT_PHOTO_MODE);
                subControlPanel.setVisibility(View.GONE);
                showFrontCaptureButton();
                break;

            case R.id.capture_button:
                subControlPanel.setVisibility(View.INVISIBLE);

                sub_ev_panel.setVisibility(View.INVISIBLE);

                // With a preview time set, photo capture hides the controls until enableCapture
                // shows them again.
                if (PreferenceCenter.getPreviewTime(this) != 0 && currentMediaMode == MODE_PICTURE) {
                    //Viewを非表示
                    controlPanel.setVisibility(View.INVISIBLE);
                }

                // Unlike shutterPressed, this path does not turn the flash on for a picture;
                // useFlash only reaches video recording here.
                if (currentMediaMode == MODE_PICTURE) {

                    if (currentMode == MODE_WATER) {
                        mPreview.capturePictureNow();
                    } else {
                        mPreview.autoCapture();
                    }
                } else {
                    mPreview.checkRecordingState(useFlash);
                }


                break;
            // Help resets to back photo and the first camera mode before opening the alert screen.
            case R.id.help_button:
                subControlPanel.setVisibility(View.GONE);
                selectMode(BACK_PHOTO_MODE);
                cameraModeIndex = 0;

                Intent goAlert = new Intent(MainActivity.this, AlertActivity.class);
                startActivity(goAlert);
                break;
            case R.id.setting_button:




                // Opening the sub-panel hides lock, settings and capture so the panel has the
                // space. Tapping again closes it without restoring them; tapping the panel itself
                // restores them.
                if (subControlPanel.getVisibility() == View.GONE) {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        TransitionManager.beginDelayedTransition(subControlPanel);
                    }
                    showSubControlPanel(View.VISIBLE);
                    lockButton.getView().setVisibility(View.INVISIBLE);
                    settingButton.setVisibility(View.INVISIBLE);
                    captureButton.setVisibility(View.INVISIBLE);
                } else {
                    showSubControlPanel(View.GONE);
                }
                break;
            // The camera is released before settings open. onResume rebuilds the preview with any
            // changed choices when this screen returns.
            case R.id.more_button:

                mPreview.stopRecording();
                if (currentMediaMode == MODE_VIDEO) {
                    showRecordingButton();
                }

                tryToKillSurfaceView();

                Intent goSetting = new Intent(MainActivity.this, SettingsActivity.class);
                startActivity(goSetting);

                break;
            case R.id.sub_control_panel:
                if (subControlPanel.getVisibility() == View.VISIBLE) {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        TransitionManager.beginDelayedTransition(subControlPanel);
                    }

                    subControlPanel.setVisibility(View.GONE);


                    captureButton.setVisibility(View.VISIBLE);
                    settingButton.setVisibility(View.VISIBLE);
                    lockButton.getView().setVisibility(View.VISIBLE);
                }
                break;
            // The flash toggle works only while unlocked. Turning it on lights the torch at once
            // only in photo mode; in video, useFlash is passed on when recording starts. The
            // remote's flash command below does the same toggle without the lock check but only
            // for back-facing modes.
            case R.id.flash_button:
                if (lockButton.state == LockButton.UNLOCKED) {
                    if (isFlashOn) {
                        flashOnOffButton.setImageResource(R.mipmap.flash_off);
                        setFlashOn(0);
                        useFlash = false;
                    } else {
                        flashOnOffButton.setImageResource(R.mipmap.flash_on);
                        if (currentMediaMode == MODE_PICTURE) {
                            setFlashOn(1);
                        }
                        useFlash = true;
                    }
                    isFlashOn = !isFlashOn;
                }


                break;

        }

    }

    private void setModeText(String str) {
        cameraMode.setText(str);
    }

    /**
     * colorQueue works as a ring: each alert tick takes the head colour and appends it again,
     * cycling black, red, green, blue, yellow, white. Each startAlert call appends another six
     * entries.
     */
    Queue<Integer> colorQueue = new LinkedList<Integer>();

    Queue<String> lightQueue = new LinkedList<String>();

    /**
     * Starts a looping alert sound from the raw "alert" resource and a background that changes
     * colour every second. A failure to load the sound is only logged, so the colours still run.
     */
    private void startAlert() {

        alertHandler = new Handler();

        colorQueue.offer(Color.BLACK);
        colorQueue.offer(Color.RED);
        colorQueue.offer(Color.GREEN);
        colorQueue.offer(Color.BLUE);
        colorQueue.offer(Color.YELLOW);
        colorQueue.offer(Color.WHITE);

        lightQueue.offer("torch");
        lightQueue.offer("off");

        alertLayout = (RelativeLayout) findViewById(R.id.relLayout);

        try {
            alertMediaPlayer = new MediaPlayer();
            alertMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            alertMediaPlayer.setLooping(true);

            String packageName = this.getPackageName();
            int resourceId = this.getResources().getIdentifier("alert", "raw", packageName);
            AssetFileDescriptor afd = this.getResources().openRawResourceFd(resourceId);

            alertMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            alertMediaPlayer.prepare();
            alertMediaPlayer.start();


        } catch (Exception e) {
            Log.v("0", e.getMessage());
        }

        alertRunnable = new Runnable() {
            @Override
            public void run() {
                Integer color = colorQueue.poll();
                alertLayout.setBackgroundColor(color);
                colorQueue.offer(color);
                alertHandler.postDelayed(alertRunnable, 1000);
            }
        };

        alertHandler.postDelayed(alertRunnable, 1000);

        alarmEnabled = true;

    }

    /**
     * Stops the colour cycle and releases the sound player. The player reference is nulled so a
     * repeated stop skips the release.
     */
    private void stopAlert() {
        alertHandler.removeCallbacksAndMessages(null);

        if (alertMediaPlayer != null) {
            alertMediaPlayer.release();
            alertMediaPlayer = null;
        }

        alarmEnabled = false;
    }

    /**
     * Adds a centred image in a new wrapper over the base layout and fades it out over one second.
     * When the fade ends, the wrapper is set to GONE but stays attached.
     */
    private void showHint(int resId) {
        RelativeLayout mContentView = (RelativeLayout) findViewById(R.id.base_layout);
        final RelativeLayout layout = new RelativeLayout(this);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        layout.setLayoutParams(lp);

        ImageView img = new ImageView(this);
        img.setBackgroundResource(resId);

        layout.addView(img);
        mContentView.addView(layout);

        fadeOutAndHideImage(layout);

    }

    private void fadeOutAndHideImage(final View img) {
        Animation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.setDuration(1000);

        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                img.setVisibility(View.GONE);
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }
        });
        img.startAnimation(fadeOut);
    }


    private void flipCamera() {

        if (isFront) {
            setFrontCamera(false);
        } else {
            setFrontCamera(true);
        }
    }

    private void switchMoviePhoto() {
        if (isMovie) {
            setMovieMode(false);
        } else {
            setMovieMode(true);
        }
    }

    /**
     * Returns codes local to this method: video with stored camera choice 0 → 0, video otherwise →
     * 1, picture with choice 0 → 2, picture otherwise → 3. Any other media mode gives 0.
     */
    private int getCurrentMode() {
        if (currentMediaMode == MODE_VIDEO) {
            if (PreferenceCenter.getCameraChoice(this) == 0) {
                return 0;
            } else {
                return 1;
            }
        } else if (currentMediaMode == MODE_PICTURE) {
            if (PreferenceCenter.getCameraChoice(this) == 0) {
                return 2;
            } else {
                return 3;
            }
        }
        return 0;
    }

    /**
     * First restores the plain icon of the currently highlighted button, then sets up the chosen
     * mode. Photo modes also release the media recorder; video modes only stop recording.
     * mCameraId is set to 0 or 1 before the preview selects the same camera.
     */
    private void selectMode(int i) {


        switch (currentModeForMenu) {
            case BACK_PHOTO_MODE:
                backPhotoButton.setImageResource(R.drawable.b_camera_01);
                break;
            case FRONT_PHOTO_MODE:
                frontPhotoButton.setImageResource(R.drawable.b_camera_selfie);
                break;
            case BACK_VIDEO_MODE:
                backVideoButton.setImageResource(R.drawable.b_video_01);
                break;
            case FRONT_VIDEO_MODE:
                frontVideoButton.setImageResource(R.drawable.b_video_selfie_01);
                break;
        }

        // Any other value only clears the old highlight.
        switch (i) {
            case BACK_PHOTO_MODE:
                currentMediaMode = MODE_PICTURE;
                currentModeForMenu = BACK_PHOTO_MODE;
                showCaptureButton();

                backPhotoButton.setImageResource(R.drawable.b_camera_02);

                mPreview.stopRecording();
                mPreview.releaseMediaRecorder();
                useBack();
                mPreview.selectCamera(0);
                setModeText("Auto");
                break;
            case FRONT_PHOTO_MODE:
                currentMediaMode = MODE_PICTURE;
                currentModeForMenu = FRONT_PHOTO_MODE;

                showFrontCaptureButton();

                frontPhotoButton.setImageResource(R.drawable.b_camera_selfie_02);


                mPreview.stopRecording();
                mPreview.releaseMediaRecorder();
                useFront();
                mPreview.selectCamera(1);
                setModeText("Selfie");
                break;
            case BACK_VIDEO_MODE:
                currentMediaMode = MODE_VIDEO;
                currentModeForMenu = BACK_VIDEO_MODE;
                showRecordingButton();

                backVideoButton.setImageResource(R.drawable.b_video_02);
                mPreview.stopRecording();
                useBack();
                mPreview.selectCamera(0);
                setModeText("Video");

                break;
            case FRONT_VIDEO_MODE:
                currentMediaMode = MODE_VIDEO;
                currentModeForMenu = FRONT_VIDEO_MODE;
                frontVideoButton.setImageResource(R.drawable.b_video_selfie_02);

                showFrontRecordingButton();

                mPreview.stopRecording();
                useFront();
                mPreview.selectCamera(1);
                setModeText("Selfie Video");
                break;
        }

    }

    /**
     * Sets up the UI for one entry of cameraModeArrayList: all four icons are reset, then the one
     * matching the entry's facing and media mode is highlighted. Any mode other than MODE_PHOTO is
     * treated as video. The caller sets cameraModeIndex; this method only reads index i.
     */
    private void selectCameraMode(int i) {
        backPhotoButton.setImageResource(R.drawable.b_camera_01);
        frontPhotoButton.setImageResource(R.drawable.b_camera_selfie);
        backVideoButton.setImageResource(R.drawable.b_video_01);
        frontVideoButton.setImageResource(R.drawable.b_video_selfie_01);

        CameraMode cameraMode = cameraModeArrayList.get(i);
        if (cameraMode.mode == CameraMode.MediaMode.MODE_PHOTO) {
            currentMediaMode = MODE_PICTURE;
            if (cameraMode.face == CameraMode.Face.BACK) {
                backPhotoButton.setImageResource(R.drawable.b_camera_02);
                showCaptureButton();
            } else {
                frontPhotoButton.setImageResource(R.drawable.b_camera_selfie_02);
                showFrontCaptureButton();
            }
        } else {
            currentMediaMode = MODE_VIDEO;
            if (cameraMode.face == CameraMode.Face.BACK) {
                backVideoButton.setImageResource(R.drawable.b_video_02);
                showRecordingButton();
            } else {
                frontVideoButton.setImageResource(R.drawable.b_video_selfie_02);
                showFrontRecordingButton();
            }
        }

        mPreview.stopRecording();
        mPreview.releaseMediaRecorder();
        // The entry's camera id is a string and is parsed to int here; a non-numeric id would
        // throw NumberFormatException.
        mCameraId = Integer.parseInt(cameraMode.cameraId);
        mPreview.selectCamera(Integer.parseInt(cameraMode.cameraId));
    }


    public Camera getCameraInstance() {
        return getCameraInstance(false);
    }

    /**
     * A safe way to get an instance of the Camera object.
     */
    public Camera getCameraInstance(boolean first) {
        Camera c = null;
        try {
            if (!first) {
                c = Camera.open(PreferenceCenter.getCameraChoice(MainActivity.this)); // attempt to get a Camera instance
            } else {
                firstTimeInit = false;
                c = Camera.open(0);
                backPhotoButton.setImageResource(R.drawable.b_camera_02);
            }
        } catch (Exception e) {
            // Camera is not available (in use or does not exist)
        }
        return c; // returns null if camera is unavailable
    }

    public void useFront() {
        mCameraId = 1;
    }

    public void useBack() {
        mCameraId = 0;
    }

    /**
     * The overlay fades up to 0.8 alpha over 200 ms and, when that ends, back to 0 over 200 ms.
     * The end listener stores the fade-out animator in the same field, so the next flash cancels
     * whichever phase is running.
     */
    public void showShutterFlashOnScreen() {

        if (shutterFlashObjectAnimator != null) {
            shutterFlashObjectAnimator.cancel();
        }
        shutterFlashObjectAnimator = ObjectAnimator.ofFloat(myFlashMoment, View.ALPHA, myFlashMoment.getAlpha(), .8f);

        shutterFlashObjectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {

                shutterFlashObjectAnimator = ObjectAnimator.ofFloat(myFlashMoment, View.ALPHA, myFlashMoment.getAlpha(), 0f);
                shutterFlashObjectAnimator.setDuration(200);
                shutterFlashObjectAnimator.start();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        shutterFlashObjectAnimator.setDuration(200);
        shutterFlashObjectAnimator.start();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.v("KeyEvent", keyCode + "");
        // These keys act as the shutter only while the control panel is visible, and are consumed
        // even when hidden. Other keys re-apply fullscreen first. Volume-up never arrives here
        // because dispatchKeyEvent consumes it first.
        if (keyCode == KeyEvent.KEYCODE_CAMERA || keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS || keyCode == KeyEvent.KEYCODE_F12 || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (controlPanel.getVisibility() == View.VISIBLE) {
                shutterPressed();
            }
            return true;
        } else {
            configScreen();
        }

        return super.onKeyDown(keyCode, event);
    }

    private void shutterPressed() {

        subControlPanel.setVisibility(View.INVISIBLE);

        sub_ev_panel.setVisibility(View.INVISIBLE);

        if (PreferenceCenter.getPreviewTime(this) != 0 && currentMediaMode == MODE_PICTURE) {
            //Viewを非表示
            controlPanel.setVisibility(View.INVISIBLE);
        }

        if (currentMediaMode == MODE_PICTURE) {
            if (useFlash) {
                setFlashOn(1);

            }

            if (currentMode == MODE_WATER) {
                mPreview.capturePictureNow();
            } else {
                mPreview.autoCapture();
            }
        } else {
            mPreview.checkRecordingState(useFlash);
        }
    }

    /**
     * The preview is released after the framework finish call, but only when a camera was opened;
     * onCreate can finish before any camera exists.
     */
    @Override
    public void finish() {
        super.finish();
        if (mCamera != null) {
            mPreview.mRelease();
            mCamera = null;
        }
    }

    /**
     * Back and both volume keys are consumed here before any other key handling, so they neither
     * close the screen nor change the volume.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();

        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Used by the rotation code to know the current facing; it follows cameraModeIndex, which only
     * the remote changes.
     */
    public CameraMode getCurrentCameraMode() {
        return cameraModeArrayList.get(cameraModeIndex);
    }

    public class BatteryLevelReceiver extends BroadcastReceiver {
        public BatteryLevelReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Turns the broadcast's level and scale into a percentage and picks the highest icon
            // bucket it reaches. Example: level 45 of scale 100 gives 45, shown as "45%" with the
            // 30 icon. Values below 20 show the alert icon.
            int batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int batteryScale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            float per = (((float) batteryLevel / batteryScale) * 100f) ;

            MainActivity.this.batteryLevel.setText((int) per + "%");
            if ((int) per == 100) {
                MainActivity.this.batteryImage.setImageResource(R.mipmap.ic_battery_full_white_48dp);
            } else if ((int) per >= 90) {
                MainActivity.this.batteryImage.setImageResource(R.mipmap.ic_battery_90_white_48dp);
            } else if ((int) per >= 80) {
                MainActivity.this.batteryImage.setImageResource(R.mipmap.ic_battery_80_white_48dp);
            } else if ((int) per >= 60) {
                MainActivity.this.batteryImage.setImageResource(R.mipmap.ic_battery_60_white_48dp);
            } else if ((int) per >= 50) {
                MainActivity.this.batteryImage.setImageResource(R.mipmap.ic_battery_50_white_48dp);
            } else if ((int) per >= 30) {
                MainActivity.this.batteryImage.setImageResource(R.mipmap.ic_battery_30_white_48dp);
            } else if ((int) per >= 20) {
                MainActivity.this.batteryImage.setImageResource(R.mipmap.ic_battery_20_white_48dp);
            } else {
                MainActivity.this.batteryImage.setImageResource(R.mipmap.ic_battery_alert_white_48dp);
            }
        }
    }

    /**
     * Shift between stored EV values and seek bar progress: progress = EV + 6.
     */
    private static int STEP_OFFSET = 6;

    // Compass callback
    float[] mGravity;
    /**
     * The last accelerometer and magnetometer readings; the compass waits until both are set.
     * Rotation and degree are reused buffers for the rotation matrix and the azimuth/pitch/roll
     * output.
     */
    float[] mGeomagnetic;
    float Rotation[] = new float[9];
    float degree[] = new float[3];
    int degreeChangeCount = 0;


    /**
     * Set by startAlert and cleared by stopAlert.
     */
    private boolean alarmEnabled = false;

    public void regButton(String idaLine) {

    }

    // Device scan callback.
    private BluetoothAdapter.LeScanCallback mLeScanCallback =
            new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            gpsOK = true;
                            progressBarText.setText("Connecting");
                            String name = device.getName();
                            if (name != null && (name.equals(App.DEVICE_NAME) || name.equals(App.DEVICE_NAME2))) {
                                Log.v("0", name);
                                scanLeDevice(false);
                                // A connection of an earlier scan is closed before a new one opens.
                                if (mBluetoothGatt != null) {
                                    mBluetoothGatt.close();
                                }
                                mBluetoothGatt = device.connectGatt(MainActivity.this, true, mGattCallback);
                            }
                        }
                    });


                }
            };

    // Various callback methods defined by the BLE API.
    private final BluetoothGattCallback mGattCallback =
            new BluetoothGattCallback() {
                // GATT callbacks run off the main thread; UI changes are posted with
                // runOnUiThread.
                @Override
                public void onConnectionStateChange(BluetoothGatt gatt, int status,
                                                    int newState) {
                    Log.v("0", "onConnectionStateChange");
                    // A status of 133 returns at once, so neither service discovery nor the
                    // disconnected UI happens for it.
                    if (status == 133) {
                        return;
                    } else {

                        // Connecting starts service discovery, which leads to
                        // onServicesDiscovered. Disconnecting shows the unchecked icon and the
                        // Bluetooth dialog again.
                        if (newState == BluetoothProfile.STATE_CONNECTED) {
                            Log.v("0", "onConnectionStateChange - connected");
                            mBluetoothGatt.discoverServices();
                        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                            Log.v("0", "onConnectionStateChange - disconnected");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    connectionStatus.setImageResource(R.mipmap.uncheck);
                                    bleDialog.setVisibility(View.VISIBLE);
                                }
                            });

                        }
                    }
                }

                @Override
                public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                    Log.v("0", "onServicesDiscovered");
                    if (mScanning) {
                        scanLeDevice(false);
                    }
                    final NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    manager.cancelAll();
                    BluetoothGattCharacteristic characteristic = gatt.getService(UUID.fromString(App.SERVICE_UUID)).getCharacteristic(UUID.fromString(App.CHARACTERISTIC_UUID));
                    BluetoothGattDescriptor desc = characteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));

                    mBluetoothGatt.setCharacteristicNotification(characteristic, true);
                    desc.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    mBluetoothGatt.writeDescriptor(desc);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            connectionStatus.setImageResource(R.mipmap.check);
                            bleDialog.setVisibility(View.GONE);
                        }
                    });

                }

                @Override
                public void onCharacteristicRead(BluetoothGatt gatt,
                                                 BluetoothGattCharacteristic characteristic,
                                                 int status) {
                    Log.v("0", "onCharacteristicRead");
                }

                // cmd holds the last decoded command for the posted UI runnable. lockedCommand
                // drops notifications that arrive within 100 ms of an accepted one.
                Command cmd;
                boolean lockedCommand = false;

                @Override
                public void onCharacteristicChanged(BluetoothGatt gatt,
                                                    BluetoothGattCharacteristic characteristic) {
                    if (mScanning) {
                        scanLeDevice(false);
                    }

                    // Debounce: the first notification sets the flag and schedules its clearing
                    // 100 ms later on the main handler. Any notification before then is ignored
                    // entirely.
                    if (lockedCommand) return; else {
                        lockedCommand = true;
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                lockedCommand = false;
                            }
                        }, 100);
                    }

                    Log.v("0", "onCharacteristicChanged");

                    // Reads the value byte by byte as unsigned 8-bit integers until getIntValue
                    // returns null past the end. The null that stops the loop is added too, so a
                    // two-byte value [1, 2] becomes [1, 2, null] before it is handed to Command.
                    List<Integer> list = new ArrayList<Integer>();
                    int i = 0;
                    while (true) {
                        Integer value = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, i++);
                        list.add(value);
                        if (value == null) {
                            break;
                        }
                    }
                    System.out.println(Arrays.toString(characteristic.getValue()));
                    cmd = new Command(list.toArray(new Integer[list.size()]));

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            int b = cmd.getButtonId();
                            int c = cmd.getClickId();
                            Log.v("0", "b="+b);
                            Log.v("0", "c="+c);
                            // Button 0, single press: play if the player screen is up, otherwise
                            // act on the alert screen if it is up, otherwise fire the shutter. Any
                            // other click: next track on the player screen, or else toggle the
                            // flash, but only when the current camera mode is back-facing.
                            if (b == 0) {
                                if (c == Command.ONE_PRESS) {
                                    if (PlayerControlActivity.activityStarted) {
                                        PlayerControlActivity.pca.play();
                                    } else {
                                        if (AlertActivity.activityStarted) {
                                            AlertActivity.aa.switchAlert();
                                        } else {
                                            shutterPressed();
                                        }
                                    }
                                } else {
                                    if (PlayerControlActivity.activityStarted) {
                                        PlayerControlActivity.pca.next();
                                    } else {
                                        if (cameraModeArrayList.get(cameraModeIndex).face == CameraMode.Face.BACK) {
                                            if (isFlashOn) {
                                                flashOnOffButton.setImageResource(R.mipmap.flash_off);
                                                setFlashOn(0);
                                                useFlash = false;
                                            } else {
                                                flashOnOffButton.setImageResource(R.mipmap.flash_on);
                                                if (currentMediaMode == MODE_PICTURE) {
                                                    setFlashOn(1);
                                                }
                                                useFlash = true;
                                            }
                                            isFlashOn = !isFlashOn;
                                        }
                                    }
                                }
                            } else if (b == 1) {
                                // Button 1, single press, with the player screen up: switch its
                                // mode and show the music or movie icon to match.
                                if (c == Command.ONE_PRESS) {
                                    if (PlayerControlActivity.activityStarted) {
                                        PlayerControlActivity.pca.switchMode();
                                        if (PlayerControlActivity.pca.currentMode == 0) {
                                            //show music
                                            captureButton.setImageResource(R.drawable.b_music);
                                        } else {
                                            //show movie
                                            captureButton.setImageResource(R.drawable.b_movie);
                                        }

                                    } else {
                                        // Mode cycling is ignored while recording or without an
                                        // open camera.
                                        if (mPreview.isRecording) return;

                                        if (mCamera == null) return;

                                        // At index 0 with the alert screen up, the press closes
                                        // that screen and brings the preview back instead of
                                        // advancing.
                                        if (cameraModeIndex == 0 && (AlertActivity.activityStarted)) {
                                            AlertActivity.aa.finish();
                                            mPreviewFrame.setVisibility(View.VISIBLE);
                                            showCaptureButton();
                                        } else {

                                            // Otherwise the index advances with wrap-around. An
                                            // SOS entry is skipped to the next one, which is
                                            // selected while the preview is hidden and the alert
                                            // screen opens. Example with four modes where the last
                                            // is SOS: from index 2 the press lands on 3, moves to
                                            // 4, wraps to 0, selects mode 0 and opens the alert
                                            // screen. The next press then closes it through the
                                            // branch above.
                                            cameraModeIndex++;

                                            if (cameraModeIndex >= cameraModeArrayList.size()) {
                                                cameraModeIndex = 0;
                                            }

                                            CameraMode cameraMode = cameraModeArrayList.get(cameraModeIndex);

                                            if (cameraMode.mode != CameraMode.MediaMode.MODE_SOS) {
                                                selectCameraMode(cameraModeIndex);
                                            } else {

                                                cameraModeIndex++;
                                                if (cameraModeIndex >= cameraModeArrayList.size()) {
                                                    cameraModeIndex = 0;
                                                }
                                                selectCameraMode(cameraModeIndex);
                                                mPreviewFrame.setVisibility(View.INVISIBLE);
                                                captureButton.setImageResource(R.drawable.b_help_01);

                                                Intent goAlert = new Intent(MainActivity.this, AlertActivity.class);
                                                startActivity(goAlert);
                                            }

                                        }
                                    }
                                } else {
                                    // Button 1, any other click: toggles the player screen.
                                    // Closing it restores the preview and the photo icon; opening
                                    // it hides the preview and shows the music icon.
                                    if (PlayerControlActivity.activityStarted) {
                                        PlayerControlActivity.pca.finish();
                                        mPreviewFrame.setVisibility(View.VISIBLE);
                                        captureButton.setImageResource(R.drawable.b_camera_01);
                                    } else {
                                        mPreviewFrame.setVisibility(View.INVISIBLE);
                                        captureButton.setImageResource(R.drawable.b_music);
                                        Intent goPlayer = new Intent(MainActivity.this, PlayerControlActivity.class);
                                        startActivity(goPlayer);
                                    }

                                }
                            } else if (b == 255) {
                                // Button 255: a double press opens the warning screen. Any other
                                // click id calls finish through WarningActivity.wa.
                                if (cmd.getClickId() == Command.TWO_PRESS) {
                                    Intent goWarning = new Intent(MainActivity.this, WarningActivity.class);
                                    startActivity(goWarning);
                                } else {
                                    WarningActivity.wa.finish();
                                }
                            }
                        }
                    });
                }
            };

}
