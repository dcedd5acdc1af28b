package com.eq_3;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import unnamed.SplashTimeout;

public class SplashScreen extends Activity {
	
	private Boolean splashActive = true;
	private final Handler handler = new Handler();
	private final Runnable splashTimeout = new SplashTimeout(this);
	  
	private void scheduleFinish() {
	    // Runs SplashTimeout on the main looper 2000 ms after the splash comes to the foreground.
	    handler.postDelayed(splashTimeout, 2000);
	  }
	  
	void setSplashActive(Boolean flag) {
	    synchronized (splashActive) {
	      splashActive = flag;
	    }
	  }

	@Override
	  protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    Log.d("SplashScreen", "onCreate");
	    setContentView(R.layout.splashscreen);
	  }

	@Override
	  protected void onResume() {
	    super.onResume();
	    scheduleFinish();
	  }

	@Override
	  protected void onStart() {
	    Log.d("SplashScreen", "onStart");
	    super.onStart();
	  }
	  
	@Override
	  public void onPause() {
	    // Marks the splash inactive once it leaves the foreground, before the timeout has fired or
	    // afterwards; a timeout not yet fired waits for the next onResume.
	    setSplashActive(false);
	    handler.removeCallbacks(splashTimeout);
	    super.onPause();
	  }
}
