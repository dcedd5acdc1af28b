/*
 * Drives the room list. login() and requestMaxCubeState() both post a cube-state request on
 * MainActivity's RequestThread and differ only in whether a login comes first. When the state
 * arrives on the main thread, showCubeState() fills the list, sets the status time and starts
 * polling. Polling therefore begins only after a first state has arrived.
 */
package com.elneren.common.controller;

import android.support.v4.app.ListFragment;
import android.widget.ArrayAdapter;

import com.elneren.common.R;

import java.util.ArrayList;
import java.util.Calendar;

import unnamed.CubeState;
import unnamed.Room;

/**
 * MainActivity's room list: name, temperature and mode of each room of the last cube state, which
 * it loads through the RequestThread. It reaches MainActivity through getMainActivity(), as
 * MainActivity may call it before it is attached.
 */
public class MainFragment extends ListFragment {

    /**
     * Logs in with the kept login and loads the state.
     */
    public void login() {
        request(true);
    }

    public void requestMaxCubeState() {
        request(false);
    }

    private void request(boolean login) {
        MainActivity activity = MainActivity.getMainActivity().get();
        // Runs on every request so that the handler exists before the post below.
        activity.startRequestThread();
        activity.getRequestThread().requestMaxCubeState(login);
    }

    /**
     * Shows the state in the list and its time in the menu, and starts polling.
     */
    public void showCubeState(CubeState state) {
        MainActivity activity = MainActivity.getMainActivity().get();
        ArrayList<String> rows = new ArrayList<>();
        for (Room room : state.getRooms())
            rows.add(room.getName() + "   " + room.getTemperature() + activity.getString(R.string.degree) + "   " + room.getMode());
        setListAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, rows));
        Calendar time = Calendar.getInstance();
        time.setTime(state.getTime());
        // Only the hour and minute of the state's time, in the device's default time zone, go to
        // the menu.
        activity.setLastStatusDate(time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE));
        activity.startPollingThread();
    }

    /**
     * Saves the kept login (where the old Login saved its login, in onPause).
     */
    public void saveAppIfNeeded() {
        MainActivity.getMainActivity().get().getSharedPreferencesHelper().save();
    }
}
