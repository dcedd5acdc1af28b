/*
 * Shows the house or one room, chosen by the isHouse and index arguments, using RoomList and its
 * bound MaxService. Device errors and an open window appear as clickable symbols that open
 * Overview dialogs. Every button first checks the device states. The week-program button then
 * hands the choice to Overview's dialog 10, and the others start Dialog_when_to with the
 * temperature to set. showState() runs on resume and after changes made elsewhere, and it also
 * refreshes a list fragment shown beside it.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.eq_3.Dialog_when_to;
import com.eq_3.Overview;
import com.eq_3.OverviewFragment;
import com.eq_3.R;
import com.eq_3.soap.MaxService;

import java.util.ArrayList;

/**
 * Detail of the house or of one room: what MaxService reports for it, and the actions it offers.
 */
public class DetailFragment extends Fragment implements View.OnClickListener {

    /** The house or room of the detail that opened Overview's dialog 10. */
    public static Boolean forHouse;
    /**
     * Static and shared by every instance, so the last week-program click overwrites them.
     */
    public static ArrayList<Room> rooms;
    public static Integer roomIndex;

    boolean isHouse;
    /**
     * Position in RoomList.getRooms(); it is also passed as roomId to Dialog_when_to and to
     * MaxService room calls.
     */
    int index;
    private NumberPicker picker;

    /** Android recreates the fragment (a rotation) through this one, with the arguments it saved. */
    public DetailFragment() {
    }

    /**
     * Arguments rather than fields carry the choice, so a recreated instance reads the same values
     * in onCreate.
     */
    public DetailFragment(boolean isHouse, int index) {
        Bundle arguments = new Bundle();
        arguments.putBoolean("isHouse", isHouse);
        arguments.putInt("index", index);
        setArguments(arguments);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isHouse = getArguments().getBoolean("isHouse");
        index = getArguments().getInt("index");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.detail, container, false);
        for (int id : new int[] {R.id.detailEco, R.id.detailComfort, R.id.detailSetTemperature, R.id.detailWeekProgram})
            view.findViewById(id).setOnClickListener(this);
        // thermostats take 4.5 to 30.5 degrees in steps of 0.5: the picker counts half degrees
        picker = (NumberPicker) view.findViewById(R.id.detailTemperaturePicker);
        // 9 to 61 half degrees means 4.5 to 30.5 degrees; for example, the value 43 shows as 21.5.
        picker.setMinValue(9);
        picker.setMaxValue(61);
        picker.setFormatter(value -> value / 2.0 + " " + getString(R.string.degree));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // shows the state again when Overview comes back (Dialog_when_to saved); Overview asks for a
        // new login when it has no state
        if (RoomList.getCubeState() != null)
            showState();
    }

    /**
     * Looked up again on each call, so it follows the list RoomList holds at that moment.
     */
    private Room room() {
        return RoomList.getRooms().get(index);
    }

    /**
     * Shows the state the service holds now.
     */
    void showState() {
        MaxService service = RoomList.service;
        // The house has no temperature of its own and uses the service's average instead.
        double temperature = isHouse ? service.getAverageTemperature(100) : room().getTemperature();
        setText(R.id.detailName, isHouse ? getString(R.string.overview_house) : room().getName());
        setText(R.id.detailTemperature, String.format("%.1f %s", temperature, getString(R.string.degree)));
        setText(R.id.detailMode, isHouse ? service.getModeName()
                : room().getMode().equals("Auto") ? getString(R.string.Auto) : room().getPresetName());
        // Blank for the house; for a room, the end time comes from RoomList for this index.
        setText(R.id.detailNextChange, isHouse ? "" : getString(R.string.overview_next_change, RoomList.getAutoEndTime(index, false)));
        // Rounds to the nearest half degree. For example, 21.3 doubles to 42.6, rounds to 43 and
        // shows as 21.5, and NumberPicker clamps anything outside 9 to 61.
        picker.setValue((int) Math.round(temperature * 2));

        LinearLayout errors = (LinearLayout) getView().findViewById(R.id.detailErrors);
        // Cleared first, since showState runs again on every resume and refresh and would
        // otherwise repeat the symbols.
        errors.removeAllViews();
        for (Object item : isHouse ? service.getDeviceErrors() : service.getRoomErrors(index)) {
            DeviceError error = (DeviceError) item;
            // A low battery opens dialog 12, and every other error type opens dialog 13.
            if (error.getType() == DeviceErrorType.batteryLow)
                addSymbol(errors, R.drawable.branding_errorsymbol_battery, error.getName(), 12);
            else
                addSymbol(errors, R.drawable.branding_errorsymbol_wifi, error.getName(), 13);
        }
        if (!isHouse && service.hasOpenWindow(index))
            addSymbol(errors, R.drawable.branding_errorsymbol_window, getString(R.string.stateinvalidWindow), 0);
        // on a tablet the list stands beside the detail: it shows the same state
        Fragment list = getFragmentManager().findFragmentById(R.id.overviewFragment);
        if (list instanceof OverviewFragment)
            ((OverviewFragment) list).setupList();
    }

    private void setText(int id, String text) {
        ((TextView) getView().findViewById(id)).setText(text);
    }

    /**
     * Adds an error symbol with its text; a click on it shows the Overview dialog that explains it.
     */
    private void addSymbol(LinearLayout errors, int symbol, String text, int dialog) {
        TextView view = new TextView(getActivity());
        view.setCompoundDrawablesWithIntrinsicBounds(symbol, 0, 0, 0);
        view.setText(text);
        view.setOnClickListener(clicked -> getActivity().showDialog(dialog));
        errors.addView(view);
    }

    @Override
    public void onClick(View view) {
        ArrayList<DeviceState> devices = isHouse ? RoomList.getCubeState().getDeviceStates().getStates() : room().getDeviceStates();
        // When the device check fails, dialog 15 opens and the click does nothing else.
        if (!RoomList.service.checkRoomStates(devices)) {
            getActivity().showDialog(15);
        } else if (view.getId() == R.id.detailWeekProgram) {
            forHouse = isHouse;
            rooms = RoomList.getRooms();
            roomIndex = index;
            // ActivateSaveListener takes this detail from the selected item to learn whether it is
            // the house or a room, and which index.
            Overview.setSelectedItem((Overview) getActivity(), new SelectedItem(this));
            getActivity().showDialog(10);
        } else {
            // 101 for eco, 102 for comfort, and otherwise 100 for the picker's own value.
            int mode = view.getId() == R.id.detailEco ? 101 : view.getId() == R.id.detailComfort ? 102 : 100;
            // For example, the picker at 43 gives 21.5. Eco for a room uses that room's eco
            // temperature, while eco for the house uses the service's average for mode 101.
            double temperature = mode == 100 ? picker.getValue() / 2.0
                    : isHouse ? RoomList.service.getAverageTemperature(mode)
                    : mode == 101 ? room().getEcoTemperature() : room().getComfortTemperature();
            // Dialog_when_to asks until when, then has MaxService set the temperature
            startActivity(new Intent(getActivity(), Dialog_when_to.class).putExtra("house", isHouse)
                    .putExtra("temp", temperature).putExtra("mode", mode).putExtra("roomId", index));
        }
    }
}
