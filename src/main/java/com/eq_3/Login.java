/*
 * Collects the user name and password, can remember them in private preferences, and on login
 * binds MaxService and opens Connection with the credentials as extras. onCreate sets a static
 * instance and onDestroy clears it, so Connection can reach unbindMaxService during teardown. When
 * SaveLogin is stored, onCreate logs in at once with the stored name and the password passed
 * through PasswordCipher.decrypt, before the UI is built. onPause saves the preferences and
 * onResume clears the password field unless remembering is checked.
 */
package com.eq_3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.eq_3.soap.MaxService;

import unnamed.LoginClickListener;
import unnamed.MaxServiceConnection;
import unnamed.PasswordCipher;

public class Login extends Activity {
	
	/******************
	 *   Login-GUI var
	 ******************/
	private EditText usernameField;
	private EditText passwordField;
	private CheckBox stayLoggedCheckBox;
		
	/*******
	 * Web
	 *******/
	private boolean serviceBound = false;
	/**
	 * Kept so that stopService uses the same intent that was bound.
	 */
	private Intent serviceIntent = null;
	
	// also used in onDestroy()
	public void unbindMaxService() {
		// Acts only if bindService reported success, and resets the flag, so repeated calls from
		// Connection and onDestroy unbind only once.
		if (serviceBound) {
			unbindService(serviceConnection);
			if (serviceIntent != null) {
				stopService(serviceIntent);
			}
			
			serviceBound = false;
		}
	}
	
	// static instance of Login, set by every instance 
	private static Login instance = null;
	
	private final ServiceConnection serviceConnection = new MaxServiceConnection(this);
	
	public static EditText getUsernameField(final Login loginInstance) {
		return loginInstance.usernameField;
	}
	
	public static Login getInstance() {
		return instance;
	}
	
	private final View.OnClickListener loginClickListener = new LoginClickListener(this);
	
	public static EditText getPasswordField(final Login loginInstance) {
		return loginInstance.passwordField;
	}
	
	public void onBackPressed() {
		super.onBackPressed();
		this.finish();
	}
		
	private void savePreferences() {
		final SharedPreferences pref = getPreferences(Activity.MODE_PRIVATE);
	    final SharedPreferences.Editor ed = pref.edit();
	    
	    // With the box checked, the name is stored and the password is stored through
	    // PasswordCipher.encrypt; otherwise both are blanked and SaveLogin is false, so no
	    // auto-login happens on the next start.
	    if(stayLoggedCheckBox.isChecked()) {
		    ed.putString("username", usernameField.getText().toString());
		    ed.putString("password", PasswordCipher.encrypt(passwordField.getText().toString()));
		    ed.putBoolean("SaveLogin", stayLoggedCheckBox.isChecked());
		    
	    } else {
	    	ed.putString("username", "");
	    	ed.putString("password", "");
	    	ed.putBoolean("SaveLogin", false);
	    }    
	    // commit writes synchronously; this runs from onPause, each time the activity leaves the
	    // foreground.
	    ed.commit();
	    
	    Log.d("!!!", "Preferences saved");
	}
	
	public void onCreate(final Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    // set static instance
	    instance = this;
	    
	    final Window window = getWindow();
	    window.setFormat(PixelFormat.RGBA_8888);
	    
	    // Get saved login data
	    final SharedPreferences pref = getPreferences(Activity.MODE_PRIVATE);
	    
	    // Auto-login happens before setContentView, so Connection starts without the user pressing
	    // the button.
	    if(pref.getBoolean("SaveLogin", false)) {
	    	login(pref.getString("username", ""), PasswordCipher.decrypt(pref.getString("password", "")));
	    }
	    
	    setContentView(R.layout.login);
	    
	    final Button button = (Button)findViewById(R.id.Button_Login);
	    button.setOnClickListener(loginClickListener);
	    usernameField = (EditText)findViewById(R.id.EditText_UserName);
	    passwordField = (EditText)findViewById(R.id.EditText_Password);
	    stayLoggedCheckBox = (CheckBox)findViewById(R.id.CheckBox_StayLogged);
	    
	    usernameField.setText(pref.getString("username", ""));
	    stayLoggedCheckBox.setChecked(pref.getBoolean("SaveLogin", false));
	    
	    // The stored password is shown only when remembering is on, matching what savePreferences
	    // keeps.
	    if(stayLoggedCheckBox.isChecked())
	    	passwordField.setText(PasswordCipher.decrypt(pref.getString("password", "")));
	}
	
	public void onDestroy() {
		unbindMaxService();
		// reset
		instance = null;
		
		super.onDestroy();
	}
	
	public void onPause() {
		savePreferences();
		
		super.onPause();
	}
	
	public void onResume() {
		super.onResume();
		
		// Without remembering, returning to this screen always asks for the password again.
		if(!stayLoggedCheckBox.isChecked()) {
	    	passwordField.setText("");
	    }
	}
	    
	public void login(final String username, final String password) {
		
		serviceIntent = new Intent(this, MaxService.class);
		    
		// serviceBound holds bindService's result, which unbindMaxService checks before unbinding.
		serviceBound = bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
		    
		// Connection receives index 1, value "0" and the credentials under "username" and
		// "passwd"; this activity is not finished and stays on the back stack.
		final Intent login = new Intent();
		login.putExtra("index", 1);
		login.putExtra("value", "0");
		login.putExtra("username", username);
		login.putExtra("passwd", password);
		login.setClass(Login.this, Connection.class);
		startActivity(login);
	}
}
