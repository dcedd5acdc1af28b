package com.eq_3;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import unnamed.SplashTimeout;

public class SplashScreen extends Activity {
	
	private Boolean splashActive = true;
	  
	private void scheduleFinish() {
	    // Runs SplashTimeout on the creating thread's looper 2000 ms after onCreate.
	    new Handler().postDelayed(new SplashTimeout(this), 2000);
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
	    // afterwards.
	    setSplashActive(false);
	    super.onPause();
	  }
}
