/*
 * Shows a full-screen alert view that stays upright as the device turns, and drives an alarm whose
 * state is held in alarmEnabled, mediaPlayer and the repeating runnable on myHandler. onCreate
 * must run first, since it builds the handler, layout and status list that enterAlertMode and
 * stopAlert use. An orientation listener, enabled in onResume and disabled in onPause, feeds
 * orientationChanged, which snaps readings to quarter turns and calls changeUI to animate a
 * counter-rotation. NFC intents reaching the running screen go through onNewIntent: "action"
 * toggles the alarm and "switch" closes the screen when the alarm is off. The static aa and
 * activityStarted expose the live instance to other code.
 */
package com.brilevex.divingphotopro;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.RelativeLayout;

import java.util.LinkedList;

/**
 * Alert screen. While the alarm is on, it loops a sound and cycles the background colour. NFC
 * "action" messages or switchAlert toggle it, and leaving (stopping) or destroying the screen
 * always stops it.
 */
public class AlertActivity extends Activity {
    /**
     * Set true in onCreate and false in onDestroy, so it reports whether an instance is between
     * those two callbacks.
     */
    public static boolean activityStarted;

    Handler myHandler;
    Runnable myRunnable;
    MediaPlayer mediaPlayer;
    Camera camera;
    /**
     * Decides every toggle: switchAlert and the NFC "action" branch call enterAlertMode when false
     * and stopAlert when true.
     */
    private boolean    alarmEnabled      = false;
    View alertView;

    /**
     * Empty until enterAlertMode fills it; peek throws on an empty list, so the colour runnable
     * must not run before then.
     */
    StatusLinkedList statusList;
    Camera.Parameters p;
    PackageManager pm;

    /**
     * Holds the most recently created instance; assigned in onCreate, cleared in onDestroy.
     */
    public static AlertActivity aa;

    RelativeLayout relLayout;
    AudioManager audioManager;
    boolean noCam = false;
    public int lastOrientation;

    /**
     * Fraction of the view's own size used as the pivot, so 0.5 turns the view about its centre.
     */
    private static final float PIVOT_VALUE = 0.5f;

    private static final long DEFAULT_ROTATE_DURATION_MS = 500;
    private static final int ORIENTATION_PORTRAIT_NORMAL = 90;
    private static final int ORIENTATION_PORTRAIT_INVERTED = 270;
    private static final int ORIENTATION_LANDSCAPE_NORMAL = 0;
    private static final int ORIENTATION_LANDSCAPE_INVERTED = 180;

    private OrientationEventListener mOrientationEventListener;
    private float oldAngle;

    private int mOrientation = OrientationEventListener.ORIENTATION_UNKNOWN;

    private int current_rotation = 0;
    boolean firstRotate = true;

    /**
     * Last accepted device orientation, which after snapping is always 0, 90, 180 or 270; it
     * starts at 0.
     */
    private int current_orientation = 0;

    /**
     * Angle the previous animation ended on; the next RotateAnimation starts here so successive
     * turns continue from where the view was left.
     */
    private int old_ui_rotation = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dcp_activity_alert);
        alertView = findViewById(R.id.alert_view);

        aa = this;
        Log.v("HIHI", "HIHI");

        myHandler = new Handler();

        relLayout = (RelativeLayout) findViewById(R.id.relLayout);

        statusList = new StatusLinkedList();

        activityStarted = true;

        immersive();

        // Created but not enabled here; onResume enables it and onPause disables it, so readings
        // arrive only while the screen is in front.
        mOrientationEventListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                orientationChanged(orientation);
            }
        };

    }

    /**
     * Readings within 60 degrees of the current orientation, measured the short way round the
     * circle, are ignored so the view does not flip back and forth near a boundary. Example with
     * current 0: a reading of 350 gives distance 350, folded to 10, and is ignored; 290 gives 70,
     * passes, and snaps to (290 + 45) / 90 * 90 = 270.
     */
    private void orientationChanged(int orientation) {
        if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
            return;
        }
        int distance = Math.abs(orientation - current_orientation);
        if (distance > 180) {
            distance = 360 - distance;
        }
        if (distance <= 60) {
            return;
        }
        // Snap to the nearest multiple of 90 degrees
        orientation =  (orientation + 45) / 90 * 90;
        // Readings of 315 and above snap to 360, which this folds back to 0; for example 330
        // becomes 375 / 90 * 90 = 360, then 0.
        orientation %= 360;
        if (orientation != current_orientation) {
            this.current_orientation = orientation;
            changeUI();
        }

    }

    /**
     * Combines the display's own rotation with the device orientation, so the view is turned only
     * by the amount the window does not already account for.
     */
    private void changeUI() {
        int degrees = 0;
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        // Counter-rotate the alert view so it stays upright relative to the device
        int ui_rotation = (360 - ((degrees + current_orientation) % 360)) % 360;
        // Example: display at ROTATION_0 and device at 90 give (360 - 90) % 360 = 270; device at 0
        // gives (360 - 0) % 360 = 0, the outer modulo keeping the result below 360.
        RotateAnimation animation = new RotateAnimation(old_ui_rotation, ui_rotation, Animation.RELATIVE_TO_SELF, PIVOT_VALUE, Animation.RELATIVE_TO_SELF, PIVOT_VALUE);

        animation.setDuration(DEFAULT_ROTATE_DURATION_MS);
        // Without fillAfter the view would snap back to unrotated when the animation ends, because
        // RotateAnimation changes only how the view is drawn, not its properties.
        animation.setFillAfter(true);
        alertView.startAnimation(animation);

        old_ui_rotation = ui_rotation;
    }

    private void rotateTo(int newOrientation, float oldRotation) {
        float orientation = oldRotation;
        if (oldAngle != -10 && newOrientation != OrientationEventListener.ORIENTATION_UNKNOWN) {
            if (newOrientation == ORIENTATION_LANDSCAPE_NORMAL) {
                orientation = oldAngle - 90;
            } else {
                orientation = oldAngle + 90;
            }
        }
    oldAngle = orientation;
    }

    private void animateRotate(View view, float to) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "rotation", view.getRotation(), to);
        animator.setDuration(DEFAULT_ROTATE_DURATION_MS);
        animator.start();
    }

    private void immersive() {
        int immersive = getWindow().getDecorView().getSystemUiVisibility();

        // XOR flips each flag rather than setting it, so the result depends on the current
        // visibility; from a clear state it turns on fullscreen, hidden navigation and sticky
        // immersive mode.
        immersive = immersive ^ View.SYSTEM_UI_FLAG_FULLSCREEN;

        immersive = immersive ^ View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

        immersive = immersive ^ View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

        getWindow().getDecorView().setSystemUiVisibility(immersive);
    }

    public void openAlert (){

        try{
            // stopAlert releases whichever player this field holds and sets it back to null.
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setLooping(true);


            // Looked up by name at run time; if no raw resource called alert exists the id is 0,
            // openRawResourceFd throws, and the catch below leaves the alarm silent.
            int resourceId = getResources().getIdentifier("alert", "raw",getPackageName());
            AssetFileDescriptor afd = getResources().openRawResourceFd(resourceId);
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            // The descriptor may be closed once setDataSource returns, since the player keeps its
            // own reference.
            afd.close();
            // prepare blocks until the player is ready, so start can follow directly.
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            Log.v("0", e.getMessage());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // React to NDEF messages delivered with the intent
        if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction())) {

            Parcelable[] rawMsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);

            if(rawMsgs != null){
                NdefMessage[] msgs = new NdefMessage[rawMsgs.length];
                for(int i = 0; i < rawMsgs.length; i++){
                    msgs[i] = (NdefMessage) rawMsgs[i];

                    // Only the first record of each message is read; its payload is decoded with
                    // the platform default charset and must match the command word exactly.
                    byte[] payload = msgs[i].getRecords()[0].getPayload();
                    String s1 = new String(payload);

                    // A "switch" message closes the screen only while the alarm is off; with the
                    // alarm on it is ignored.
                    if (s1.compareTo("switch") == 0) {
                        if (!alarmEnabled) {
                            finish();
                        }
                    }

                    // With several messages in one intent, each "action" flips the state again, so
                    // two of them cancel out.
                    if (s1.compareTo("action") == 0) {
                        if (!alarmEnabled) {
                            enterAlertMode();
                        } else {
                            stopAlert();
                        }
                    }
                }
            }

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.v("0", "onConfigurationChanged");

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Also called in onStop, so leaving the screen always silences the alarm.
        stopAlert();
        // Resets both statics so they no longer describe this finished instance.
        activityStarted = false;
        aa = null;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Paired with the enable in onResume, so orientation callbacks stop while the screen is
        // not in front.
        mOrientationEventListener.disable();
    }

    // Not in onPause: a scanned tag pauses the screen before onNewIntent reads the alarm's state.
    @Override
    protected void onStop() {
        super.onStop();

        // Runs on every stop even if the alarm never started; stopAlert copes because it
        // null-checks mediaPlayer and camera and clears the handler unconditionally.
        stopAlert();
    }

    @Override
    protected void onResume() {
        super.onResume();

        PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);

        // On devices without an orientation sensor the listener stays disabled and the view never
        // rotates.
        if (mOrientationEventListener.canDetectOrientation()) {
            mOrientationEventListener.enable();
        }
    }

    /**
     * Public toggle following the same rule as an NFC "action" message.
     */
    public void switchAlert() {
        if (!alarmEnabled) {
            enterAlertMode();
        } else {
            stopAlert();
        }
    }

    public void enterAlertMode() {

        // Set first, so any later toggle takes the stop path.
        alarmEnabled = true;

        // Five entries give the colour order black, red, green, blue, yellow, repeating every five
        // seconds.
        statusList.add(new StatusObject(Color.BLACK, "torch"));
        statusList.add(new StatusObject(Color.RED, "off"));
        statusList.add(new StatusObject(Color.GREEN, "torch"));
        statusList.add(new StatusObject(Color.BLUE, "off"));
        statusList.add(new StatusObject(Color.YELLOW, "torch"));

        pm = this.getPackageManager();

        // If the sound fails to load, openAlert only logs it and the colour cycle below still
        // starts.
        openAlert();

        // Cycle the background colour once per second
        myRunnable = new Runnable() {
            @Override
            public void run() {

                // peek reads the head without removing it; next then moves it to the tail.
                relLayout.setBackgroundColor(statusList.peek().getScreenColor());

                // After five runs the list is back in its starting order.
                statusList.next();

                // Each run schedules the next, forming a chain that only stopAlert's
                // removeCallbacksAndMessages breaks.
                myHandler.postDelayed(myRunnable, 1000);

            }
        };

        // The first colour change comes one second after entering alert mode, not immediately.
        myHandler.postDelayed(myRunnable, 1000);

    }


    /**
     * Needs onCreate to have run, since relLayout and myHandler are used without checks; calling
     * it when already stopped just repeats the reset.
     */
    public void stopAlert() {
        alarmEnabled = false;
        // Transparent lets whatever lies behind relLayout show through instead of the last cycled
        // colour.
        relLayout.setBackgroundColor(Color.TRANSPARENT);

        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Passing null removes every pending callback and message on this handler, ending the
        // colour chain.
        myHandler.removeCallbacksAndMessages(null);

        // Runs only when a camera object is held in camera; it turns the flash off and releases
        // the device so it can be opened again.
        if (camera != null) {
            p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(p);
            camera.startPreview();
            camera.stopPreview();
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // Swallow the volume keys
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            // Returning true consumes both press and release, so the volume keys do nothing while
            // this screen has focus.
            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Pairs a background colour with a light status word; the colour cycle reads only the colour.
     */
    class StatusObject {
        int screenColor;
        String lightStatus;

        public StatusObject(int screenColor, String lightStatus) {
            this.screenColor = screenColor;
            this.lightStatus = lightStatus;
        }

        public int getScreenColor() {
            return screenColor;
        }

        public String getLightStatus() {
            return lightStatus;
        }
    }

    /**
     * Round-robin queue over a LinkedList; order advances by rotating elements rather than by
     * keeping an index.
     */
    class StatusLinkedList {
        LinkedList<StatusObject> list;

        public StatusLinkedList() {
            list = new LinkedList<>();
        }

        public void add(StatusObject so) {
            list.add(so);
        }

        public StatusObject peek() {
            // getFirst throws NoSuchElementException when the list is empty.
            return list.getFirst();
        }

        // Moves the head of the list to its tail
        public StatusObject next() {
            // poll returns null on an empty list, in which case null is appended.
            StatusObject temp = list.poll();
            list.add(temp);
            return temp;
        }
    }
}
