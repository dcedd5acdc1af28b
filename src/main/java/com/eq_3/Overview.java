/*
 * Hosts the room overview: onCreate loads tablet_layout and, on a fresh start, adds an
 * OverviewFragment to its container. Alert dialogs are built by numeric ID in onCreateDialog, each
 * button getting its own listener object that receives this activity. The options menu either
 * starts the Connection activity with the credentials kept in RoomList or finishes the activity,
 * and a restart hands control back to Login. onResume and onRestart fall back to dialog 16 when
 * the room data is missing or Login cannot be started. Static accessors let other classes read and
 * replace the selected item of a given instance.
 */
package com.eq_3;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import unnamed.RoomList;
import unnamed.DetailFragment;
import unnamed.NoConnectionOkListener;
import unnamed.BatteryLowOkListener;
import unnamed.TransmitErrorOkListener;
import unnamed.ActivateCancelListener;
import unnamed.ActivateSaveListener;
import unnamed.NeedsTimeOkListener;
import unnamed.StateInvalidOkListener;
import unnamed.WindowStateOkListener;
import unnamed.SelectedItem;

public class Overview extends FragmentActivity {
	private DialogInterface dialog = null;
	/**
	 * Read and written only through the static getSelectedItem and setSelectedItem.
	 */
	private SelectedItem selectedItem = null;

	  
	private void closeScreen() {
		this.finish();
	}
	
	@Override
	  public void onBackPressed() {
	    super.onBackPressed();
	  }

	@Override
	  public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.tablet_layout);
	    // The fragment manager restores its fragments after a recreation, so adding only when
	    // there is no saved state keeps a single OverviewFragment in the container.
	    if (savedInstanceState == null)
	      getSupportFragmentManager().beginTransaction().add(R.id.overviewFragment, new OverviewFragment()).commit();
	  }

	/**
	 * Called by the framework for showDialog(id), which caches the returned dialog per ID, so each
	 * case is built only the first time that ID is shown. IDs 0, 10 and 12 to 16 are handled; any
	 * other ID yields null.
	 */
	@Override
	  protected Dialog onCreateDialog(final int dialogID) {
	    AlertDialog dialog;
	    AlertDialog.Builder builder;
	
	    switch (dialogID) {
	      case 10:
	        String valueTempWP = "";
	
	        builder = new AlertDialog.Builder(this);
	
	        // The message depends on DetailFragment's static state: the house text when forHouse
	        // is set, otherwise the room text followed by the name of the room at roomIndex.
	        if (DetailFragment.forHouse)
	          valueTempWP = getResources().getString(R.string.activatesWP4house);
	        else
	          valueTempWP = getString(R.string.activatesWP4room) + " "
	              + DetailFragment.rooms.get(DetailFragment.roomIndex).getName();
	
	        // Not cancelable, so the dialog closes only through Save or Cancel; the same holds for
	        // the single OK button of the other dialogs.
	        builder
	            .setTitle(R.string.activateWP)
	            .setMessage(valueTempWP)
	            .setCancelable(false)
	            .setPositiveButton(R.string.save, new ActivateSaveListener(this))
	            .setNegativeButton(R.string.cancel, new ActivateCancelListener(this));
	        dialog = builder.create();
	        break;
	      case 12: // low battery Error
	        builder = new AlertDialog.Builder(this);
	        builder
	            .setTitle(R.string.errorShortDescriptionBatteryLow)
	            .setMessage(R.string.errorDescritptionLowBattery)
	            .setCancelable(false)
	            .setPositiveButton(R.string.ok, new BatteryLowOkListener(this));
	        dialog = builder.create();
	        break;
	      case 13: // Transmit error
	        builder = new AlertDialog.Builder(this);
	        builder.setTitle(R.string.errorShortDescriptionTransmitError).setMessage(R.string.errorDescritptionNoWifi)
	            .setCancelable(false).setPositiveButton(R.string.ok, new TransmitErrorOkListener(this));
	        dialog = builder.create();
	        break;
	      case 14: // atTime
	        builder = new AlertDialog.Builder(this);
	        builder
	            .setTitle(R.string.action_done)
	            .setMessage(R.string.needsTime)
	            .setCancelable(false)
	            .setPositiveButton(R.string.ok, new NeedsTimeOkListener(this));
	        dialog = builder.create();
	        break;
	      case 15: // state invalid
	        builder = new AlertDialog.Builder(this);
	        builder
	            .setMessage(R.string.stateinvalid)
	            .setCancelable(false)
	            .setPositiveButton(R.string.ok, new StateInvalidOkListener(this));
	        dialog = builder.create();
	        break;
	
	      case 16: // lost connection to server
	        builder = new AlertDialog.Builder(this);
	        builder
	            .setTitle(R.string.dialog_no_connection_server_title)
	            .setMessage(R.string.dialog_no_connection_server)
	            .setCancelable(false)
	            .setPositiveButton("OK", new NoConnectionOkListener(this));
	        dialog = builder.create();
	        break;
	      case 0:
	        builder = new AlertDialog.Builder(this);
	        builder.setMessage(R.string.stateinvalidWindow)
	            .setCancelable(false).setPositiveButton(R.string.ok, new WindowStateOkListener(this));
	        dialog = builder.create();
	        break;
	      default:
	        dialog = null;
	    }
	    return dialog;
	  }

	@Override
	  public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.menu, menu);
	    return true;
	  }

	@Override
	  public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
	    switch (item.getItemId()) {
	      // Refresh starts Connection with index 1, value "0" and the stored credentials; with
	      // FLAG_ACTIVITY_CLEAR_TOP, if Connection is already in this task, the activities above
	      // it, this one included, are finished.
	      case R.id.refresh:
	        Intent conn = new Intent(getApplicationContext(), Connection.class);
	        conn.putExtra("index", 1);
	        conn.putExtra("value", "0");
	        conn.putExtra("username", RoomList.username);
	        conn.putExtra("passwd", RoomList.password);
	        conn.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        startActivity(conn);
	        return true;
	      // Logout only finishes this activity through closeScreen.
	      case R.id.logout:
	        closeScreen();
	        return true;
	      default:
	        // Unmatched items go to super, which dispatches them to the fragments, where
	        // OverviewFragment handles the imprint item.
	        return super.onOptionsItemSelected(item);
	    }
	  }
	
	/**
	 * Runs when the activity comes back after being stopped: it reopens Login with the same extras
	 * as a refresh and finishes itself; if starting Login throws, dialog 16 is shown instead.
	 */
	@Override
	  public void onRestart() {
	    super.onRestart();
	    try {
	      Intent conn = new Intent();
	      conn.putExtra("index", 1);
	      conn.putExtra("value", "0");
	      conn.putExtra("username", RoomList.username);
	      conn.putExtra("passwd", RoomList.password);
	      conn.setClass(getApplicationContext(), Login.class);
	      startActivity(conn);
	      this.finish();
	    }
	    catch (Exception e) {
	      this.showDialog(16);
	    }
	  }

	@Override
	  public void onResume() {
	    // Dialog 16 is shown when RoomList holds no cube state or no rooms, so the list would have
	    // nothing to show.
	    if (RoomList.getCubeState() == null || RoomList.getRooms() == null) {
	      this.showDialog(16);
	    }
	    super.onResume();
	  }
	
	/**
	 * Static accessors take the activity as an argument; setSelectedItem returns the item it has
	 * just stored.
	 */
	public static DialogInterface getDialog(Overview o) {
		return o.dialog;
	}

	public static SelectedItem getSelectedItem(Overview o) {
		return o.selectedItem;
	}
	
	public static SelectedItem setSelectedItem(Overview o,SelectedItem newItem) {
		o.selectedItem = newItem;
		return o.selectedItem;
	}
}
