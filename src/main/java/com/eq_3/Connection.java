/*
 * Shows connection progress while two background threads run: one started from ConnectRunnable and
 * one from CubeStateRunnable, each paired with a Handler built on this activity. The helper
 * classes get this instance and reach its private views, handlers, threads, locks and flags
 * through the static accessors below. Three flags (stop, cube stop, destroyed) each have their own
 * lock object, so worker threads and the UI thread can set and read them. startProcess resets the
 * UI and flags and then (re)starts both threads. terminateEverything interrupts both threads and
 * asks the live Login activity to unbind its service.
 */
package com.eq_3;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import unnamed.ConnectHandler;
import unnamed.ConnectRunnable;
import unnamed.ControlButtonListener;
import unnamed.CubeStateHandler;
import unnamed.CubeStateRunnable;
import unnamed.NoCubeConnectionListener;
import unnamed.NoServerConnectionListener;
import unnamed.UnknownUserListener;

public class Connection extends Activity {
	
	/**********************
	 *   ProgressBar var
	 **********************/
	private ProgressBar connectProgressBar;
	/**
	 * Percentage shown next to the bar, as "N %"; progressLock is handed out through
	 * getProgressLock so that callers can synchronize updates of progressValue, the bar and this
	 * text.
	 */
	private TextView progressText;
	/**
	 * Shared progress counter; getProgressValue and setProgressValue do not take progressLock
	 * themselves, so callers that need a consistent read-modify-write must hold it.
	 */
	private int progressValue = 0;
	private final Object progressLock = new Object();
	
	/********************
	 *   Stop Thread var
	 ********************/
	private boolean stopRequested = false;
	/**
	 * Guards stopRequested in setStopRequested and isStopRequested.
	 */
	private final Object stopLock = new Object();
	
	private boolean cubeStopRequested = false;
	private final Object cubeLock = new Object();
	
	/****************
	 *   Button var
	 ****************/
	private Button controlButton;
	/**
	 * Values for buttonState; setButtonState maps cancelState to the cancel text and tryAgainState
	 * to the try-again text.
	 */
	public static final byte cancelState = 0;
	public static final byte tryAgainState = 1;
	/**
	 * Starts as cancelState, and setButtonState only acts on a change, so the startProcess call
	 * made from onCreate leaves the layout's own button text in place.
	 */
	private byte buttonState = cancelState;
	
	/*************************
	 *   Handler and Runnable
	 *************************/
	private Thread connectThread = null;
	/**
	 * Both runnables and handlers are final fields built with this at construction; a restart
	 * reuses the same Runnable object in a new Thread.
	 */
	private final Runnable connectRunnable = new ConnectRunnable(this);
	private final Handler connectHandler = new ConnectHandler(this);
	
	private Thread cubeStateThread = null;
	private final Runnable cubeStateRunnable = new CubeStateRunnable(this);
	private final Handler cubeStateHandler = new CubeStateHandler(this);
	
	// activity destroyed state
	private Boolean destroyed = false;
	private final Object destroyedLock = new Object();
		
	/********************
	 * ProgressBar
	 ********************/
	public static int getProgressValue(final Connection connectInstance) {
		return connectInstance.progressValue;
	}
	
	/**
	 * Returns the stored value so a caller can assign and use it in one expression; no bounds are
	 * checked against the bar's max of 100.
	 */
	public static int setProgressValue(final Connection connectInstance, final int value) {
		connectInstance.progressValue = value;
	
		return value;
	}
	
	public static Handler getConnectHandler(final Connection connectInstance) {
		return connectInstance.connectHandler;
	}
	
	public static ProgressBar getProgressBar(final Connection connectInstance) {
		return connectInstance.connectProgressBar;
	}
	
	public static TextView getProgressText(final Connection connectInstance) {
		return connectInstance.progressText;
	}
	
	public static Object getProgressLock(final Connection connectInstance) {
		return connectInstance.progressLock;
	}	
	
	public static Thread getConnectThread(final Connection connectInstance) {
		return connectInstance.connectThread;
	}
	
	/**
	 * Lets helper classes run the private teardown: both threads interrupted, flags cleared,
	 * service unbound.
	 */
	public static void terminateConnection(final Connection connectInstance) {
		connectInstance.terminateEverything();
	}
	
	/*****************
	* Stop Thread var
	*****************/
	private void setStopRequested(final boolean requested)
	{
		// Written under stopLock so the worker threads read the value set by the UI thread.
		synchronized (stopLock) {
			try {stopRequested = requested;}catch(Exception e) {}
		}
	}
	
	private boolean isStopRequested() {
		boolean rc = false;
		synchronized (stopLock) {
			try {rc = stopRequested;}catch(Exception e) {}
		}
		return rc;
	}	
	
	public static void setStopRequestedFlag(final Connection connectInstance,
												final boolean requested) {
		connectInstance.setStopRequested(requested);
	}
	
	/**
	 * Reads the field directly, while checkStopRequested goes through isStopRequested and
	 * stopLock.
	 */
	public static boolean getStopRequestedFlag(final Connection connectInstance) {
		return connectInstance.stopRequested;
	}
	
	public static Handler getCubeStateHandler(final Connection connectInstance) {
		return connectInstance.cubeStateHandler;
	}
	
	public static Object getStopLock(final Connection connectInstance) {
		return connectInstance.stopLock;
	}	
	
	public static Thread getCubeStateThread(final Connection connectInstance) {
		return connectInstance.cubeStateThread;
	}
	
	/******************
	 * Start the Threads
	 ******************/
	private void startProcess() {
		// set activity destroyed state
		setDestroyedState(false);
		
		// The bar is reset to 0 of 100 on every start, including a retry, together with its "0 %"
		// text and the cancel button.
		connectProgressBar.setMax(100);
		connectProgressBar.setProgress(0);
		progressText.setText("0 %");
		this.setButtonState(cancelState);
		
		// Both flags are cleared before the threads are created, so a restarted thread starts with
		// no stop request left over from an earlier run.
		this.setStopRequested(false);
		this.setCubeStopRequested(false);
		
		// start connect thread
		try {
			// An earlier thread is only interrupted, not joined, so its runnable may still be
			// finishing while the new thread starts.
			if (connectThread != null) {
				if (!connectThread.isInterrupted()) {
					connectThread.interrupt();
				}
				connectThread = null;
			}
			
			// The thread name identifies the worker in logs and thread dumps.
			connectThread = new Thread(null, connectRunnable, "ConnectToServer_Service");
			connectThread.start();
		} catch (Exception e) {
			// A failure is logged and the cube-state thread below is still attempted.
			Log.e("MAX: Connection Activity", "startProcess: cannot start connect thread. " + e.toString());
		}
		
		// start getMaxCubeState
		try {
			// Same replace-and-restart pattern as for connectThread.
			if (cubeStateThread != null) {
				if (!cubeStateThread.isInterrupted()) {
					cubeStateThread.interrupt();
				}
				cubeStateThread = null;
			}
			
			cubeStateThread = new Thread(null, cubeStateRunnable, "GetMaxCubeState_Service");
			cubeStateThread.start();
		} catch (Exception e) {
			Log.e("MAX: Connection Activity", "startProcess: cannot start getMaxCubeStateThread. " + e.toString());
		}
	}
	
	/**
	 * Public entry point so helper classes can restart both threads, for example after a retry.
	 */
	public static void startConnection(final Connection connectInstance) {
		connectInstance.startProcess();
	}
	
	/*********************
	* Stop Cube State var
	**********************/
	private void setCubeStopRequested(final boolean requested)
	{
		synchronized (cubeLock) {
			try {cubeStopRequested = requested;}catch(Exception e) {}
		}
	}
	
	private boolean isCubeStopRequested() {
		boolean rc = false;
		synchronized (cubeLock) {
			try {rc = cubeStopRequested;}catch(Exception e) {}
		}
		return rc;
	}	
	
	public static void setCubeStopRequestedFlag(final Connection connectInstance,
												final boolean requested) {
		connectInstance.setCubeStopRequested(requested);
	}
	
	public static boolean getCubeStopRequestedFlag(final Connection connectInstance) {
		return connectInstance.cubeStopRequested;
	}
	
	public static Object getCubeLock(final Connection connectInstance) {
		return connectInstance.cubeLock;
	}	
	
	/***************
	 * End Threads
	 ***************/
	private void terminateEverything() {
		// connectThread
		try {
			// Interrupts and drops the reference; a second call finds null and skips this step.
			if (connectThread != null) {
				if (!connectThread.isInterrupted()) {
					connectThread.interrupt();
				}
				connectThread = null;
			}
		} catch (Exception e) {
			Log.e("MAX: Connection Activity", "terminateEverything: connectThread. " + e.toString());
		}
		// The flag is cleared after the interrupt, leaving the activity ready for a later
		// startProcess.
		this.setStopRequested(false);
		
		// getMaxCubeState
		try {
			if (cubeStateThread != null) {
				if (!cubeStateThread.isInterrupted()) {
					cubeStateThread.interrupt();
				}
				cubeStateThread = null;
			}
		} catch (Exception e) {
			Log.e("MAX: Connection Activity", "terminateEverything: getMaxCubeStateThread. " + e.toString());
		}
		// Cleared like stopRequested, after the cube-state thread has been interrupted.
		this.setCubeStopRequested(false);
		
		// make log out
		try {
			Log.d("MAX: Connection Activity", "terminateEverything: make logout...");
			
			// Login.getInstance() is null once the Login activity has run onDestroy, and in that
			// case there is nothing to unbind.
			if (Login.getInstance() != null) {
				Login.getInstance().unbindMaxService();
			}
		} catch (Exception e) {
			Log.e("MAX: Connection Activity", "terminateEverything: logout. " + e.toString());
		}
	}
	
	/************************
	 * Activity destroyed state var
	 ************************/
	private void setDestroyedState(final boolean state)
	{
		// destroyedLock guards the destroyed flag, which helper classes read through
		// checkDestroyed.
		synchronized (destroyedLock) {
			try {destroyed = state;}catch(Exception e) {}
		}
	}
	
	private boolean isDestroyedState() {
		boolean rc = false;
		synchronized (destroyedLock) {
			try {rc = destroyed;}catch(Exception e) {}
		}
		return rc;
	}
	
	public static void setDestroyedFlag(final Connection connectInstance,
												final boolean state) {
		connectInstance.setDestroyedState(state);
	}
	
	public static boolean checkStopRequested(final Connection connectInstance) {
		return connectInstance.isStopRequested();
	}
	
	public static boolean checkCubeStopRequested(final Connection connectInstance) {
		return connectInstance.isCubeStopRequested();
	}
	
	public static boolean checkDestroyed(final Connection connectInstance) {
		return connectInstance.isDestroyedState();
	}
	
	/**************
	 * Button var
	 **************/
	public byte getButtonState() {
		// Read by helper classes, such as the button listener, to decide what a click does.
		return buttonState;
	}
	
	/**************
	 * Open Overview
	 **************/
	public void openOverview() {
		// Opens Overview with index 1 and an empty value, then finishes this activity so it is
		// removed from the back stack.
		final Intent openOverview = new Intent();
		openOverview.putExtra("index", 1);
		openOverview.putExtra("value", "");
		openOverview.setClass(Connection.this, Overview.class);
		startActivity(openOverview);
		Connection.this.finish();
	}
	
	/**********************
	 *   Button variation
	 **********************/
	public void setButtonState(final byte value) {
		// Repeating the current state, or passing a value other than the two constants, leaves
		// both the field and the text unchanged.
		if (buttonState != value) {
			switch (value) {
				case cancelState:
					// cancel
					buttonState = value;
					controlButton.setText(R.string.cancel);
					break;
					
				case tryAgainState:
					// try again
					buttonState = value;
					controlButton.setText(R.string.try_again);
					break;
			}
		}
	}
	
	/**
	 * The click listener gets this instance and reads getButtonState to choose between cancel and
	 * retry.
	 */
	private final View.OnClickListener buttonClickListener = new ControlButtonListener(this);
	
	@Override
	public void onBackPressed() {
		// Both stop flags go true first, for anything already running; terminateEverything then
		// interrupts the threads and sets them false again.
		this.setStopRequested(true);
		this.setCubeStopRequested(true);
		
		// The destroyed flag is set only after teardown, just before super.onBackPressed finishes
		// the activity.
		terminateEverything();
		
		// set activity destroyed state
		setDestroyedState(true);
		
		super.onBackPressed();
	}
	
	public void onCreate(final Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // The views must be looked up after setContentView and before startProcess, which writes
	    // to the bar, the text and the button.
	    setContentView(R.layout.connection);
	    
	    // initialize destroyed state
	    setDestroyedState(false);
	    
	    final Window window = getWindow();
	    window.setFormat(PixelFormat.RGBA_8888);
	    
	    connectProgressBar = (ProgressBar)findViewById(R.id.progressBar_connect);
	    // startProcess sets the progress back to 0 straight away.
	    connectProgressBar.incrementProgressBy(1);
	    progressText = (TextView)findViewById(R.id.TextView_progress);
	    controlButton = (Button)findViewById(R.id.Button_Control);
	    controlButton.setOnClickListener(buttonClickListener);
	    
	    // start connection thread
	    startProcess();
	}
	
	/**
	 * Ids 1000 (no server), 2000 (no cube) and 3000 (unknown user) build non-cancelable dialogs,
	 * so only the OK listener, which gets this instance, can close them; any other id returns
	 * null.
	 */
	@Override
	protected Dialog onCreateDialog(final int index) {
		Dialog dialog = null;
		AlertDialog.Builder builder = null;
		
		switch(index) {
			case 1000: {
				builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.dialog_no_connection_server_title)
					   .setMessage(R.string.dialog_no_connection_server)
					   .setCancelable(false)
						.setPositiveButton("OK", new NoServerConnectionListener(this));
				
				dialog = builder.create();
				break;
			}
			
			case 2000: {
				builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.dialog_no_connection_cube_title)
						.setMessage(R.string.dialog_no_connection_cube)
						.setCancelable(false)
						.setPositiveButton("OK", new NoCubeConnectionListener(this));
				
				dialog = builder.create();
				break;
			}
			
			case 3000: {
				builder = new AlertDialog.Builder(this);
				builder.setMessage(R.string.dialog_unknown_user)
						.setCancelable(false)
						.setPositiveButton("OK", new UnknownUserListener(this));
				
				dialog = builder.create();
				break;
			}
		}
		return dialog;
	}
	
	/**
	 * Marks the activity destroyed and clears the stop flags; the threads are not interrupted
	 * here, only through terminateEverything.
	 */
	public void onDestroy() {
		// set activity destroyed state
		setDestroyedState(true);
		
		this.connectProgressBar.setProgress(0);
		this.setStopRequested(false);
		this.setCubeStopRequested(false);
		
		super.onDestroy();
	}
}
