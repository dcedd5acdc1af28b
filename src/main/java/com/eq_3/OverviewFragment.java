/*
 * Shows the house and its rooms as a list and opens the detail of the tapped entry. setupList, run
 * from onActivityCreated, copies the cube state and room list from RoomList into fields and
 * installs an OverviewAdapter built with this fragment. Static accessors taking the fragment
 * expose those fields, a room's mode label and duration text, and the filling of a row's error
 * symbols. A click turns the row into a house flag and a room index and shows a DetailFragment
 * beside the list on tablets, or in its place with a back-stack entry on phones; the imprint menu
 * item is placed the same way.
 */
package com.eq_3;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import unnamed.RoomList;
import unnamed.DetailFragment;
import unnamed.OverviewAdapter;
import unnamed.CubeState;
import unnamed.Room;
import unnamed.ScreenUtil;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;

public class OverviewFragment extends ListFragment {
	    /**
	     * Set when the activity is created and reset to null in onDestroy, so it refers to the
	     * live fragment only between those two calls.
	     */
	    private static OverviewFragment instance = null;
	    /**
	     * Target of the detail view: the whole house while isHouse is true, otherwise the room at
	     * index position of the room list. Both start on the house, which is what the first tablet
	     * detail shows.
	     */
	    private boolean isHouse = true;
	    /**
	     * Assigned only in setupList, where it becomes true; while true, list row 0 is the house
	     * and each room sits one row below its index.
	     */
	    private boolean hasHouse;
	    private int position = 0;
	    private TextView timeStampView;
	    /**
	     * Snapshots taken in setupList; applySymbols reads these fields, while durationText and
	     * modeLabel fetch RoomList afresh on each call.
	     */
	    private ArrayList<Room> configs = null;
	    private CubeState systemStatus = null;

	    @Override
	  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	      View view = inflater.inflate(R.layout.overview, null);
	      
	      Log.d("MAX: List","onCreateView called");
	      
	      timeStampView = (TextView) view.findViewById(R.id.timeStamp);
	      // Needed for this fragment's onOptionsItemSelected to receive the imprint item.
	      setHasOptionsMenu(true);
	      return view;
	  }
	  
	  @Override
	  public void onListItemClick(ListView l, View v, int position, long id) {
	    // Maps the list row to the detail target: with a house row, row 0 is the house and row 3,
	    // for example, becomes room index 2 with isHouse false.
	    if (hasHouse) {
	      if (position == 0) {
	        isHouse = true;
	        this.position = position;
	        Log.d("MAX: Overview", "isHouse>>" + isHouse);
	      } else {
	        this.position = position-1;
	        isHouse = false;
	        Log.d("MAX: Overview", "position>>" + (position-1));
	      }
	    } else {
	      // Without a house row the row number is used as the room index unchanged.
	      this.position = position;
	      Log.d("MAX: Overview", "NoHouse, position>>" + position);
	    }
	    // A new DetailFragment is built for each click; on tablets it replaces the detail pane
	    // beside the list without a back-stack entry.
	    if(ScreenUtil.isTablet(getActivity())) {
	      DetailFragment detail = new DetailFragment(
	          isHouse, this.position);
	        FragmentTransaction ft = getActivity().getSupportFragmentManager()
	                .beginTransaction();
	        ft.setCustomAnimations(android.R.anim.slide_in_left,
	                        android.R.anim.slide_out_right);
	        ft.replace(R.id.detailContainer, detail);
	        ft.commit();
	    }
	    else {
	      DetailFragment detail = new DetailFragment(
	              isHouse, this.position);
	        // On phones the detail takes over the list's container and goes onto the back stack,
	        // so Back pops it and brings the list back.
	        FragmentTransaction ft = getActivity().getSupportFragmentManager()
	                .beginTransaction();
	        ft.replace(R.id.overviewFragment, detail);
	        ft.addToBackStack("");
	        ft.commit();
	    }
	  }
	  
	  @Override
	  public boolean onOptionsItemSelected(MenuItem item) {
	    int itemId = item.getItemId();
	      switch (itemId) {
	        // Reaches this fragment through Overview's default menu branch; the imprint is placed
	        // by the same tablet and phone rules as a room detail.
	        case R.id.imprint:
	          Imprint imprint = new Imprint();
	          if (ScreenUtil.isTablet(getActivity())) {
	            FragmentTransaction ft = getActivity().getSupportFragmentManager()
	                    .beginTransaction();
	            ft.setCustomAnimations(android.R.anim.slide_in_left,
	                            android.R.anim.slide_out_right);
	            ft.replace(R.id.detailContainer, imprint);
	            ft.commit();
	          }
	          else {
	            FragmentTransaction ft = getActivity().getSupportFragmentManager()
	                    .beginTransaction();
	            ft.replace(R.id.overviewFragment, imprint);
	            ft.addToBackStack("");
	            ft.commit();
	          }
	          return true;
	      }
	    // Items other than the imprint are left to the default handling.
	    return super.onOptionsItemSelected(item);
	  }
	  
	  @Override
	  public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	      instance = this;
	      // Requests a 32-bit RGBA surface for the whole window.
	      getActivity().getWindow().setFormat(PixelFormat.RGBA_8888);
	      // setupList calls getListView and looks up the empty view through the activity, so it
	      // runs here, after the views exist, rather than in onCreateView.
	      setupList();
	      // On tablets the detail pane starts filled. isHouse and position still have their
	      // defaults here, so the house is shown; a recreated Overview keeps the detail it had.
	      if (ScreenUtil.isTablet(getActivity())
	          && getActivity().getSupportFragmentManager().findFragmentById(R.id.detailContainer) == null) {
	        DetailFragment detail = new DetailFragment(
	            isHouse, this.position);
	          FragmentTransaction ft = getActivity().getSupportFragmentManager()
	                  .beginTransaction();
	          ft.setCustomAnimations(android.R.anim.fade_in,
	                          android.R.anim.fade_out);
	          ft.replace(R.id.detailContainer, detail);
	          ft.commit();
	      }
	  }

	  @Override
	  public void onDestroy() {
	    // Unbinds the service held by Login, if a Login instance is alive and Overview is finishing
	    // (a recreation, such as a rotation, keeps it).
	    Login login = Login.getInstance();
	    if (login != null && getActivity().isFinishing()) {
	      login.unbindMaxService();
	    }
	    // Cleared after the unbind check so the static reference does not outlive the fragment.
	    instance = null;
	    super.onDestroy();
	  }
	  
	  public void setupList() {
	    // Re-reads RoomList on each call and installs a new adapter, so calling setupList again
	    // rebuilds the list from current data.
	    systemStatus = RoomList.getCubeState();
	    configs = RoomList.getRooms();
	    hasHouse = true;

	    getListView().setDivider(getResources().getDrawable(R.drawable.branding_seperator));
	    // The view with id empty, looked up in the activity, is shown in place of the list while
	    // the adapter has no rows.
	    getListView().setEmptyView(getActivity().findViewById(R.id.empty));

	    setListAdapter(new OverviewAdapter(this, getActivity()));
	  }
	  
	  /**
	   * Builds the duration text for a room by its index in the room list, not its list row:
	   * "Auto" gives the until text plus the automatic end time from RoomList, "Permanently" the
	   * durable text, "Temporary" the until text plus the formatted until value, and any other
	   * mode the error message. The null checks cover a missing list or a null entry; an index
	   * past the end still throws from get.
	   */
	  private String durationText(int index) {
	    ArrayList<Room> configs = RoomList.getRooms();

	    if (configs != null && configs.get(index) != null) {
	          if (configs.get(index).getMode().equals("Auto")) {
	          return getResources().getString(R.string.untill) + " " + RoomList.getAutoEndTime(index, false) + " ";
	        }
	        else if (configs.get(index).getMode().equals("Permanently")) {
	          return getResources().getString(R.string.durable);
	        }
	        else if (configs.get(index).getMode().equals("Temporary")) {
	          return getResources().getString(R.string.untill) + " "
	                  + RoomList.formatUntil(
	                      configs.get(index).getUntil(), getActivity()) + " ";
	        }
	        else {
	          return getString(R.string.errorMessage);
	        }
	    }
	    else {
	      return getString(R.string.errorMessage);
	    }
	  }
	  
	  /**
	   * Maps a room to its display label; for example mode "Temporary" with preset "Comfort" gives
	   * the Comfort text, and a preset other than Eco, Comfort or Normal gives the error message.
	   */
	  private String modeLabel(int index) {
	    ArrayList<Room> configs = RoomList.getRooms();

	    if (configs != null && configs.get(index) != null) {
	      // "Auto" is tested on getMode(), while the other labels come from getPresetName().
	      // An automatic room is therefore labelled Auto whatever its preset.
	      if (configs.get(index).getMode().equals("Auto")) {
	        return getResources().getString(R.string.Auto);
	      }
	      else if (configs.get(index).getPresetName().equals("Eco")) {
	        return getResources().getString(R.string.Eco);
	      }
	      else if (configs.get(index).getPresetName().equals("Comfort")) {
	        return getResources().getString(R.string.Comfort);
	      }
	      else if (configs.get(index).getPresetName().equals("Normal")) {
	        return getResources().getString(R.string.Normaly);
	      }
	      else {
	        return getString(R.string.errorMessage);
	      }
	    }
	    else {
	      return getString(R.string.errorMessage);
	    }
	  }
	  
	  /**
	   * Fills the symbol strip of one row: position -1 stands for the house and checks every
	   * device in the cube state for low battery and radio problems, while a room index checks
	   * that room's devices for those and for an open window.
	   */
	  private void applySymbols(int position, View row, Context context) {
	    boolean hasBatteryError = false;
	    boolean hasWindowError = false;
	    boolean hasWifiError = false;
	    Bitmap battery = BitmapFactory.decodeResource(context.getResources(), R.drawable.branding_errorsymbol_battery);
	    Bitmap wifi = BitmapFactory.decodeResource(context.getResources(), R.drawable.branding_errorsymbol_wifi);
	    Bitmap window = BitmapFactory.decodeResource(context.getResources(), R.drawable.branding_errorsymbol_window);
	    LinearLayout ll = (LinearLayout) row.findViewById(R.id.linearSymbols);
	    // Three ImageViews are appended on each call, one slot for each possible symbol.
	    ll.addView(new ImageView(context));
	    ll.addView(new ImageView(context));
	    ll.addView(new ImageView(context));

	    if (position == -1) { // serve global Error Symbol
	      for (int x = 0; x < systemStatus.getDeviceStates().getStates().size(); x++) {
	        if (systemStatus.getDeviceStates().getStates().get(x).getFlags()
	            .isBatteryLow()) {
	          hasBatteryError = true;
	          break;
	        }
	      }
	      for (int x = 0; x < systemStatus.getDeviceStates().getStates().size(); x++) {
	        // A device counts as a radio problem when it reports a transmit error or its radio
	        // state is anything other than ok, compared without regard to case.
	        if (systemStatus.getDeviceStates().getStates().get(x).getFlags()
	            .hasTransmitError()
	            || !systemStatus.getDeviceStates().getStates().get(x).getRadioState().equalsIgnoreCase("Ok")) {
	          hasWifiError = true;
	          break;
	        }
	      }

	    }
	    else { // serve symbols for single rooms
	      // Each scan stops at the first matching device, since one is enough to show the symbol.
	      for (int x = 0; x < configs.get(position).getDeviceStates().size(); x++) {
	        if (configs.get(position).getDeviceStates().get(x).getFlags()
	            .isBatteryLow()) {
	          hasBatteryError = true;
	          break;
	        }
	      }
	      for (int x = 0; x < configs.get(position).getDeviceStates().size(); x++) {
	        if (configs.get(position).getDeviceStates().get(x).getFlags()
	            .hasTransmitError()
	            || !configs.get(position).getDeviceStates().get(x).getRadioState().equalsIgnoreCase(
	                "ok")) {
	          hasWifiError = true;
	          break;
	        }
	      }
	      for (int x = 0; x < configs.get(position).getDeviceStates().size(); x++) {
	        if (configs.get(position).getDeviceStates().get(x).getFlags()
	            .isWindowOpen()) {
	          hasWindowError = true;
	          break;
	        }
	      }
	    }
	    // Fills the children in the order battery, radio, window, clearing each flag once used so
	    // each symbol appears at most once; for example, with only radio and window errors the
	    // first child gets the radio symbol, the second the window symbol, and the rest keep just
	    // the background.
	    for (int i = 0; i < ll.getChildCount(); i++) {
	      ((ImageView) ll.getChildAt(i)).setAdjustViewBounds(true);
	      ll.getChildAt(i).setBackgroundDrawable(getActivity().getApplication()
	              .getResources().getDrawable(R.drawable.branding_errorsymbol_bg));
	      if (hasBatteryError) {
	        ((ImageView) ll.getChildAt(i)).setImageBitmap(battery);
	        hasBatteryError = false;
	      }
	      else if (hasWifiError) {
	        ((ImageView) ll.getChildAt(i)).setImageBitmap(wifi);
	        hasWifiError = false;
	      }
	      else if (hasWindowError) {
	        ((ImageView) ll.getChildAt(i)).setImageBitmap(window);
	        hasWindowError = false;
	      }
	    }
	  }
	  
	  /**
	   * Static entry points taking the fragment; position here is the room index passed to the
	   * private helpers.
	   */
	  public static String getModeName(OverviewFragment of, int position) {
	    return of.modeLabel(position);
	  }

	  public static String getModeDuration(OverviewFragment of, int position) {
	    return of.durationText(position);
	  }
	  
	  public static CubeState getSystemStatus(OverviewFragment of) {
	    return of.systemStatus;
	  }
	  
	  public static ArrayList<Room> getConfigs(OverviewFragment of) {
	    return of.configs;
	  }
	  
	  public static boolean getHasHouse(OverviewFragment of) {
	    return of.hasHouse;
	  }
	  
	  public static TextView getTimeStampView(OverviewFragment of) {
	    return of.timeStampView;
	  }
	  
	  /**
	   * Passes position straight to applySymbols, where -1 selects the house and any other value a
	   * room index.
	   */
	  public static void refreshSymbols(OverviewFragment of, int position, View row, Context context) {
	    of.applySymbols(position, row, context);
	  }
}
