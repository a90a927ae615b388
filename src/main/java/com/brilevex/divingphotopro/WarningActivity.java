package com.brilevex.divingphotopro;

import android.app.Activity;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

public class WarningActivity extends Activity{
	private int current_orientation = 0;
    private int old_ui_rotation = 0;
    
    private static final float PIVOT_VALUE = 0.5f;
    
    private static final long DEFAULT_ROTATE_DURATION_MS = 500L;
    
    public static WarningActivity wa;
    
    private OrientationEventListener mOrientationEventListener;
    
    View warningView;
    
	public WarningActivity(){}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_warning);
		
		// The static field points to the most recently created instance.
		wa = this;
		warningView = findViewById(R.id.warning_view);
		mOrientationEventListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {

            @Override
            public void onOrientationChanged(int orientation) {
                orientationChanged(orientation);
            }
        };
        
        immersive();
	}
	
	private void orientationChanged(int orientation) {
        // We keep the last known orientation. So if the user first orient
        // the camera then point the camera to floor or sky, we still have
        // the correct orientation.
        if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) return;

        // Only react once the orientation has moved more than 60 degrees
        // from the current one.
        int delta = Math.abs(orientation - current_orientation);
        // Takes the shorter way round the circle, so 350 against 0 gives a delta of 10, not 350.
        if (delta > 180) delta = 360 - delta;
        if (delta > 60) {
            // Rounds to the nearest multiple of 90. For example, 130 gives 175/90*90 = 90, and 320
            // gives 365/90*90 = 360, which % 360 turns into 0.
            orientation = (orientation + 45) / 90 * 90;
            orientation = orientation % 360;
            if (orientation == current_orientation) {
                // Nothing changed.
                return;
            }
            current_orientation = orientation;
            changeUI();
        }
    }
	
	private void changeUI(){
		Display display = getWindowManager().getDefaultDisplay();
	    int degrees = 0;
	    switch (display.getRotation()) {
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
		// Starts from the previous target angle, so each animation continues from where the last
		// one stopped. setFillAfter keeps the view at the end angle afterwards.
		// The view is turned against device orientation plus display rotation. Orientation 90 with
		// ROTATION_0 gives (360 - 90) % 360 = 270.
		degrees = (current_orientation + degrees) % 360;
	    degrees = (360 - degrees) % 360;
	    Animation animationRotation = new RotateAnimation(old_ui_rotation, degrees, Animation.RELATIVE_TO_SELF, PIVOT_VALUE, Animation.RELATIVE_TO_SELF, PIVOT_VALUE);
	   
	    animationRotation.setDuration(DEFAULT_ROTATE_DURATION_MS);
	    animationRotation.setFillAfter(true);
	    warningView.startAnimation(animationRotation);
	    
	    old_ui_rotation = degrees;
	}
	
	/**
	 * Here ^= flips each flag, so this turns them on only from a state where
	 * they are off. LAYOUT_HIDE_NAVIGATION is not touched here.
	 */
	private void immersive(){
		
		int flags = getWindow().getDecorView().getSystemUiVisibility();
		flags ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		flags ^= View.SYSTEM_UI_FLAG_FULLSCREEN;
		flags ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
	    
	    getWindow().getDecorView().setSystemUiVisibility(flags);
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		
		// The listener runs only between onResume and onPause. Without an orientation sensor it is
		// never enabled, and the view keeps its initial angle.
		if (mOrientationEventListener.canDetectOrientation()) {
        	mOrientationEventListener.enable();
        }
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		
		mOrientationEventListener.disable();
	}
}
