/*
 * Lets the user choose until when a temperature applies, either permanently or up to a chosen date
 * and time, for one room or for the whole house. The extras "house", "temp", "mode" and "roomId"
 * pick the layout. A single room shows its name, control mode and temperature. For the house, mode
 * 100 shows only the fixed temperature, while any other mode builds one page per room in a
 * PageFlipper with a DotIndicator and starts a scroll thread. Listener and handler helper classes
 * receive this instance and use the static accessors to read and change the date, time and page
 * state, then call refreshDisplay. stopFlag and finishedFlag share flagLock and are exposed for
 * those helpers; onDestroy sets stopFlag and interrupts the scroll thread.
 */
package com.eq_3;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import unnamed.DateChosenListener;
import unnamed.DialogClickListener;
import unnamed.DotIndicator;
import unnamed.NeedsTimeListener;
import unnamed.PageAnimator;
import unnamed.PageFlipper;
import unnamed.PageListener;
import unnamed.Room;
import unnamed.RoomList;
import unnamed.ScrollHandler;
import unnamed.ScrollRunnable;
import unnamed.TimeChosenListener;
import unnamed.TimeUtil;

public class Dialog_when_to extends Activity {
	
	/************************
	 * Activity status
	 ************************/
	private Double temperature;
	/**
	 * Index into RoomList.getRooms(); it stays 0 in the house layout, which never reads the extra.
	 */
	private int roomId = 0;
	private Boolean isHouse = false;
	/**
	 * The branches in onCreate treat 100 as a fixed temperature, 101 as eco and 102 as comfort
	 * temperature pages.
	 */
	private int mode;
	
	/************************
	 * House pages
	 ************************/
	private PageFlipper pageFlipper;
	private DotIndicator dotIndicator;
	
	/**
	 * Set only in the house layout for modes other than 100; it stays null otherwise, which
	 * onDestroy checks.
	 */
	private Thread scrollThread = null;
	private PageAnimator pageAnimator = null;
	private Boolean finishedFlag = false;
	private Boolean stopFlag = false;
	/**
	 * One lock serves both stopFlag and finishedFlag.
	 */
	private final Object flagLock = new Object();
	
	/***************
	 * Date & time
	 ***************/
	private String dateText;
	/**
	 * The two formats give dateText and timeText; updateDisplay compares dateText with currentDate
	 * through the same date format.
	 */
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
	
	private String timeText;
	private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm"); 
	
	/**
	 * Starts equal to currentDate in initViews and is replaced through setSelectedDate.
	 */
	private Date selectedDate;
	private Date currentDate = new Date();
		
	/*************************
	 * UI elements
	 *************************/
	private CheckBox permanentCheckBox;
	private EditText dateField;
	private EditText timeField;
	
	public static int getMode(final Dialog_when_to dialogWhenToInstance) {
		return dialogWhenToInstance.mode;
	}
	
	public static Handler getScrollHandler(final Dialog_when_to dialogWhenToInstance) {
		return dialogWhenToInstance.scrollHandler;
	}
	
	public static CheckBox getPermanentCheckBox(final Dialog_when_to dialogWhenToInstance) {
		return dialogWhenToInstance.permanentCheckBox;
	}
	
	public static EditText getDateField(final Dialog_when_to dialogWhenToInstance) {
		return dialogWhenToInstance.dateField;
	}
	
	public static PageAnimator getPageAnimator(final Dialog_when_to dialogWhenToInstance) {
		return dialogWhenToInstance.pageAnimator;
	}
	
	/**
	 * Returns the animator it stored so callers can assign and use it in one expression.
	 */
	public static PageAnimator setPageAnimator(final Dialog_when_to dialogWhenToInstance,
								final PageAnimator animator) {
		dialogWhenToInstance.pageAnimator = animator;
		
		return animator;
	}
	
	public static PageFlipper getPageFlipper(final Dialog_when_to dialogWhenToInstance) {
		return dialogWhenToInstance.pageFlipper;
	}
	
	public static DotIndicator getDotIndicator(final Dialog_when_to dialogWhenToInstance) {
		return dialogWhenToInstance.dotIndicator;
	}
	
	public static Boolean getIsHouse(final Dialog_when_to dialogWhenToInstance) {
		return dialogWhenToInstance.isHouse;
	}	
	
	public static Double getTemperature(final Dialog_when_to dialogWhenToInstance) {
		return dialogWhenToInstance.temperature;
	}
	
	public static String setDateText(final Dialog_when_to dialogWhenToInstance,
												final String dateText) {
		dialogWhenToInstance.dateText = dateText;
		
		return dialogWhenToInstance.dateText;
	}
	
	public static Thread getScrollThread(final Dialog_when_to dialogWhenToInstance) {
		return dialogWhenToInstance.scrollThread;
	}
	
	public static SimpleDateFormat getDateFormat(final Dialog_when_to dialogWhenToInstance) {
		return dialogWhenToInstance.dateFormat;
	}
	
	public static Date getSelectedDate(final Dialog_when_to dialogWhenToInstance) {
		return dialogWhenToInstance.selectedDate;
	}
	
	public static Date setSelectedDate(final Dialog_when_to dialogWhenToInstance,
				final Date date) {
			dialogWhenToInstance.selectedDate = date;
		
			return date;
		}
	
	private void initViews() {
		dateField = (EditText)findViewById(R.id.dialog_dateField);
		timeField = (EditText)findViewById(R.id.dialog_timeField);
		
		// set time and date fields to fixed
		dateField.setFocusable(false);
		timeField.setFocusable(false);
		
		// set permanent check box
		permanentCheckBox = (CheckBox)findViewById(R.id.dialog_permanent_chkbox);
		// The screen starts in permanent mode with greyed fields; clearHighlights restores the
		// normal field background and unchecks the box.
		permanentCheckBox.setChecked(true);
		
		dateField.setBackgroundColor(Color.GRAY);
		timeField.setBackgroundColor(Color.GRAY);
		
		// set date and time
		currentDate = new Date();
		// currentDate is passed through TimeUtil.adjustDate, and selectedDate, dateText and
		// timeText all start from that adjusted value.
		currentDate = TimeUtil.adjustDate(currentDate); 
		selectedDate = currentDate;
		dateText = dateFormat.format(currentDate);
		timeText = timeFormat.format(currentDate);
		
		// Looks up the same checkbox again, so the permanent box, both fields and both buttons
		// share one listener.
		findViewById(R.id.dialog_permanent_chkbox).setOnClickListener(clickListener);
		dateField.setOnClickListener(clickListener);
		timeField.setOnClickListener(clickListener);
		findViewById(R.id.dialog_save_btn).setOnClickListener(clickListener);
		findViewById(R.id.dialog_cancel_btn).setOnClickListener(clickListener);
	}
	
	public static void resetHighlights(final Dialog_when_to dialogWhenToInstance) {
		dialogWhenToInstance.clearHighlights();
	}
	
	public static void setFinishedFlagFor(final Dialog_when_to dialogWhenToInstance,
								final boolean finishedFlag) {
		dialogWhenToInstance.setFinishedFlag(finishedFlag);
	}
	
	/**
	 * stopFlag is written only under flagLock; onDestroy sets it before interrupting the scroll
	 * thread.
	 */
	private void setStopFlag(final boolean stopFlag) {
		synchronized (flagLock) {
			try {this.stopFlag = stopFlag;}
			catch (Exception e) {
				
			}
		}
	}
	
	private boolean isStopFlag() {
		boolean rc = false;
		
		synchronized (flagLock) {
			try {rc = stopFlag;}
			catch (Exception e) {
				
			}
		}
		
		return rc;
	}
	
	public static boolean isStopFlagFor(final Dialog_when_to dialogWhenToInstance) {
		return dialogWhenToInstance.isStopFlag();
	}
	
	public static int getRoomId(final Dialog_when_to dialogWhenToInstance) {
		return dialogWhenToInstance.roomId;
	}
	
	public static EditText getTimeField(final Dialog_when_to dialogWhenToInstance) {
		return dialogWhenToInstance.timeField;
	}
	
	public static String setTimeText(final Dialog_when_to dialogWhenToInstance,
			final String timeText) {
		dialogWhenToInstance.timeText = timeText;
		
		return dialogWhenToInstance.timeText;
	}
	
	public static SimpleDateFormat getTimeFormat(final Dialog_when_to dialogWhenToInstance) {
		return dialogWhenToInstance.timeFormat;
	}
	
	public static Date getCurrentDate(final Dialog_when_to dialogWhenToInstance) {
		return dialogWhenToInstance.currentDate;
	}
	
	/**
	 * Shows the "today" string when the chosen date formats the same as currentDate, and the date
	 * itself otherwise; the time always gets the localized o'clock suffix.
	 */
	private void updateDisplay() {
		// Display selected date in textbox
		if (dateText.equals(dateFormat.format(currentDate)))
			dateField.setText(R.string.today);
		else
			dateField.setText(dateText);
		
		timeField.setText(timeText + " " + this.getResources().getString(R.string.oclock));
	}
	
	public static void refreshDisplay(final Dialog_when_to dialogWhenToInstance) {
		dialogWhenToInstance.updateDisplay();
	}
	
	private void setFinishedFlag(final boolean finishedFlag) {
		synchronized (flagLock) {
			try {this.finishedFlag = finishedFlag;}
			catch (Exception e) {
				
			}
		}
	}
	
	private boolean isFinishedFlag() {
		boolean rc = false;
		
		synchronized (flagLock) {
			try {rc = finishedFlag;}
			catch (Exception e) {
				
			}
		}
		
		return rc;
	}
	
	public static boolean checkFinishedFlag(final Dialog_when_to dialogWhenToInstance) {
		return dialogWhenToInstance.isFinishedFlag();
	}
	
	/**
	 * Reverses the initial permanent look: normal edit-text backgrounds and an unchecked permanent
	 * box.
	 */
	private void clearHighlights() {
		dateField.setBackgroundResource(android.R.drawable.edit_text);
		timeField.setBackgroundResource(android.R.drawable.edit_text);
		permanentCheckBox.setChecked(false);
	}
	
	/*************************
	* Handler and Runnable
	*************************/
	private final Runnable scrollRunnable = new ScrollRunnable(this);
	private final Handler scrollHandler = new ScrollHandler(this);

	private final View.OnClickListener clickListener = new DialogClickListener(this);

	private final DatePickerDialog.OnDateSetListener dateSetListener = new DateChosenListener(this);
	
	private final TimePickerDialog.OnTimeSetListener timeSetListener = new TimeChosenListener(this);
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        final Bundle extras = intent.getExtras();
        
        final Window window = getWindow();
        window.setFormat(PixelFormat.RGBA_8888);
        
        // Reads the extras as sent by the caller; getDouble yields 0.0 when "temp" is absent.
        isHouse = extras.getBoolean("house");
        temperature = extras.getDouble("temp");
        mode = extras.getInt("mode");
        ArrayList <Room>listRoom;
		
		// A null room list becomes an empty one, so the index check and the page loop below need
		// no extra null test.
		if (RoomList.getRooms() == null) {
			listRoom = new ArrayList <Room>();
		} else {
			listRoom = RoomList.getRooms();
		}
       
		if(!isHouse) {
			setContentView(R.layout.dialog_when_to);
			initViews();
			
			// there is a room (not house)
			roomId = extras.getInt("roomId");
			Room room;
			
			// An index past the end, or a null entry, falls back to a new Room; the mode label
			// then needs an exact Double.equals match with the eco or comfort value, and anything
			// else shows the normal label.
			if (roomId >= listRoom.size() || listRoom.get(roomId) == null) {
				room = new Room();
			} else {
				room = listRoom.get(roomId);
			}
			((TextView)findViewById(R.id.dialog_roomName)).setText(room.getName());
			
			// show current control mode
			if(temperature.equals(room.getEcoTemperature())) {
				((TextView)findViewById(R.id.dialog_controlMode)).setText(R.string.Eco);
			} else if (temperature.equals(room.getComfortTemperature())) {
				((TextView)findViewById(R.id.dialog_controlMode)).setText(R.string.Comfort);
			} else {
				((TextView)findViewById(R.id.dialog_controlMode)).setText(R.string.Normaly);
			}
			
			// show current temperature
			((TextView)findViewById(R.id.dialog_temperature)).setText(temperature.toString() + this.getApplication().getResources().getString(R.string.degree));
			
			// Runs after initViews, which set dateText and timeText.
			updateDisplay();
		} else {
			setContentView(R.layout.dialog_when_to_house);
			
			// init the views
			initViews();
			
			// Instantiate a new DotIndicator object and set its layout
			dotIndicator = new DotIndicator(getApplicationContext(), null);
			// Through Display Metrics, get the density of the screen
			final float density = getApplicationContext().getResources().getDisplayMetrics().density;
			// Dots are 10 dp high converted to pixels, so density 2.0 gives 20 px.
			final int indicatorHeight = Math.round(10 * density);
			dotIndicator.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, indicatorHeight));
			// And add the DotsIndicator to the dotsLayout
			LinearLayout linearLayout = (LinearLayout)findViewById(R.id.dotsLayout);
			linearLayout.addView(dotIndicator);
			
			// Instantiate a new PageFlipper and set its layout
			final int flipperHeight = Math.round(45 * density);
			// The flipper is 45 dp high; at density 1.5 that is 67.5, which Math.round makes 68
			// px.
			pageFlipper = new PageFlipper(getApplicationContext(), null);
			pageFlipper.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, flipperHeight));
			// Add the PageFlipper to the dotsLayout
			linearLayout.addView(pageFlipper);
			
			// Fixed mode hides room paging, so no pages, dots or scroll thread are created.
			if(mode == 100) {
				// fixed temperature
				// hide room selection
				findViewById(R.id.flipperLayout).setVisibility(View.GONE);
				// show current temperature
				((TextView)findViewById(R.id.dialog_temperature)).setText(temperature.toString() + this.getApplication().getResources().getString(R.string.degree));
			} else {
				// ECO or Comfort temperature
				// hide fixed temperature
				findViewById(R.id.fixtemp_layout).setVisibility(View.GONE);
				// inflater is used to "inflate" the XML layout file into the relative layouts and views.
				final LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
				
				//Here room is a ArrayList <Room>,
				//it allows iterating the whole room list in order to add the associated house_page template
				//in the Scrolling Order
				for (Room r: listRoom) {
					// Each inflated page expects child 0 to be a LinearLayout whose child 0 is a
					// RelativeLayout (name at 0, value at 1) and whose child 1 is the mode label;
					// a different layout breaks these casts.
					final RelativeLayout houseLayout = (RelativeLayout)inflater.inflate(R.layout.dialog_when_to_house_page, null);
					((TextView)((RelativeLayout)((LinearLayout)houseLayout.getChildAt(0)).getChildAt(0)).getChildAt(0)).setText(r.getName());
				
					// Modes other than 101 and 102 leave only the room name filled on the page.
					switch (mode) {
						case 101:
							((TextView)((RelativeLayout)((LinearLayout)houseLayout.getChildAt(0)).getChildAt(0)).getChildAt(1)).setText(r.getEcoTemperature().toString());
							((TextView)((LinearLayout)houseLayout.getChildAt(0)).getChildAt(1)).setText(R.string.Eco);
							break;
							
						case 102:
							((TextView)((RelativeLayout)((LinearLayout)houseLayout.getChildAt(0)).getChildAt(0)).getChildAt(1)).setText(r.getComfortTemperature().toString());
							((TextView)((LinearLayout)houseLayout.getChildAt(0)).getChildAt(1)).setText(R.string.Comfort);
							break;
					}
					// Add the Relative Layout to the PageFlipper
					pageFlipper.addView(houseLayout);
				}
				// After flipping in the Rooms, set the size the DotsIndicator
				dotIndicator.setDotCount(pageFlipper.getChildCount());
				
				// The thread starts only after all pages and dots exist; a failure to start is
				// ignored and the page listener is still attached.
				try {
					// start scrolling thread
					scrollThread = new Thread(null, scrollRunnable, "ScrollingPager_Service");
					scrollThread.start();
				}
				catch (Exception e) {
					
				}
				
				pageFlipper.setPageListener(new PageListener(this));
			}
			// Both layouts end by writing the date and time fields from dateText and timeText.
			updateDisplay();
		}
	}
	
	/**
	 * Ids 20 and 21 return pickers; 24 sets up the needs-time message, and any other id reaches
	 * builder.create() with an empty builder.
	 */
	@Override
	protected Dialog onCreateDialog(final int index) {
		// bring up current date
		final Calendar calendar = Calendar.getInstance();
		final int yearNow = calendar.get(Calendar.YEAR);
		final int monthNow = calendar.get(Calendar.MONTH);
		final int dayOfMonthNow = calendar.get(Calendar.DAY_OF_MONTH);
		// The date picker starts from the real today, while the time picker starts from
		// currentDate as adjusted in initViews, in 24-hour form.
		final Calendar timeCalendar = Calendar.getInstance();
		timeCalendar.setTime(currentDate);
		final int hour = timeCalendar.get(Calendar.HOUR_OF_DAY);
		final int minute = timeCalendar.get(Calendar.MINUTE);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	
		switch(index) {
		// Construct Date Picker dialog using current date as the initial date setting
		case 20:
			return new DatePickerDialog(this, dateSetListener, yearNow, monthNow, dayOfMonthNow);
			
		// Construct Time Picker dialog using current time as the initial time setting
		case 21:
			return new TimePickerDialog(this, timeSetListener, hour, minute, true);
			
			// Done Button
		case 24: {
			builder.setTitle(R.string.action_done)
				   .setMessage(R.string.needsTime)
				   .setCancelable(false)
				   .setPositiveButton("Ok", new NeedsTimeListener(this));
		}
		}
		
		return builder.create();
	}
	
	@Override
	public void onDestroy() {
		// stopFlag is set before the interrupt so a check of isStopFlagFor after the interrupt
		// already sees true.
		setStopFlag(true);
		
		if (scrollThread != null && !scrollThread.isInterrupted()) {
			scrollThread.interrupt();
		}
		
		super.onDestroy();
	}
	
	@Override
	public void onRestart() {
		// Coming back to this activity after it was stopped finishes it instead of showing it
		// again.
		finish();
		super.onRestart();
	}
}
