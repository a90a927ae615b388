package com.brilevex.divingphotopro;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

public class Tut1Activity extends Activity {

	public Tut1Activity() {
		
	}
	
	TextView message1, message2;
	Handler handler = new Handler();
	Runnable openMain;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tut1);
		
		// Puts the immersive flags back whenever the system shows the status bar again.
		getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
			    new View.OnSystemUiVisibilityChangeListener() {
			        @Override
			        public void onSystemUiVisibilityChange(int visibility) {
			            if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
			            	immersive();
			            }
			        }
			    });
		
		immersive();
		
		message1 = (TextView) findViewById(R.id.tut_note_message1);
		message2 = (TextView) findViewById(R.id.tut_note_message2);
		
		Typeface fontHelveticaNeueMedium = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeueLTPro-Md.otf");
		
		message1.setTypeface(fontHelveticaNeueMedium);
		message2.setTypeface(fontHelveticaNeueMedium);
		
		// The Handler is tied to the main looper, so run() executes on the UI thread 3000 ms after
		// the screen is shown. Leaving the screen cancels it, and coming back starts it again.
		// This activity is then finished, so Back does not return to it.
		openMain = new Runnable() {
			
			@Override
			public void run() {
				
				PreferenceCenter.setTutorialComplete(getApplicationContext());
				
				Intent intent = new Intent(getApplicationContext(), MainActivity.class);
				startActivity(intent);
				finish();
			}
		};
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		handler.postDelayed(openMain, 3000);
	}

	@Override
	protected void onPause(){
		super.onPause();
		handler.removeCallbacks(openMain);
	}
	
	@Override
	protected void onNewIntent(Intent intent){
	}
	
	/**
	 * Each |= sets its flag, whatever the flags were before the call.
	 */
	private void immersive(){
		
		int flags = getWindow().getDecorView().getSystemUiVisibility();
	    flags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
	    flags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
	    flags |= View.SYSTEM_UI_FLAG_FULLSCREEN;
	    flags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
	    
	    getWindow().getDecorView().setSystemUiVisibility(flags);
	}
}
