package com.eq_3.soap;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.elneren.common.model.Configuration;
import com.eq_3.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import unnamed.AutoModeCommand;
import unnamed.Credentials;
import unnamed.CubeState;
import unnamed.DaySchedule;
import unnamed.DeviceError;
import unnamed.DeviceErrorType;
import unnamed.DeviceState;
import unnamed.DeviceStates;
import unnamed.ErrorHandler;
import unnamed.MaxBinder;
import unnamed.PermanentTemperatureCommand;
import unnamed.Room;
import unnamed.RoomList;
import unnamed.SoapClient;
import unnamed.SoapData;
import unnamed.TemporaryTemperatureCommand;
import unnamed.TimeSlice;

/**
 * Service that communicates with the MAX cube over SOAP
 *
 */
public class MaxService extends Service {

    private CubeState cubeState;
    private NotificationManager notificationManager;

    /**
     * class for accessing the connected service
     */
    private final IBinder binder = new MaxBinder(this);

    private boolean retrying = false;
    private Credentials credentials;

    private final Handler errorHandler = new ErrorHandler(this);
    public CubeState getCubeState() {
        return cubeState;
    }

    /**
     * Gets max rooms object.
     *
     * @return the rooms connected to the cube, or null if it couldn't connect
     * at the time
     */
    public ArrayList getRooms() {
        // A null result means the last refresh failed or clearState() was called.
        if (cubeState != null)
            return cubeState.getRooms();
        else
            return null;
    }

    /**
     * Clear all data
     */
    public void clearState() {
        cubeState = null;
    }


    /**
     * Perform login, and then first request to refresh data
     * @param login User login
     * @param password User password
     */
    public void login(String login, String password) {
        // Credentials are stored before the network call so that later re-logins in sendCommand
        // and refreshCubeState can reuse them.
        credentials = new Credentials(login, password);
        SoapClient.getInstance().login(login, password);
        // Login always ends with a fresh cube state, and that call may throw.
        refreshCubeState();
    }

    /**
     * Log out.
     * @return Result of logout operation
     */
    boolean logout() {
        boolean ret;

        // Any exception during logout is reported as false, so callers need not handle it.
        try {
            ret = SoapClient.getInstance().logout();

        } catch (Exception e) {
            ret = false;
        }

        return ret;
    }

    /**
     * Perform the refresh operation
     * @throws Exception On SOAP error
     */
    public void refreshCubeState() {
        try{
            Object response;
            try {
                response = SoapClient.getInstance().call("getMaxCubeState");
                // A reply that is not SoapData is treated as an expired session: log in again with
                // the stored credentials and fetch once more. This needs login() to have run
                // first, because only login() sets credentials.
                if (!(response instanceof SoapData)) {
                    SoapClient.getInstance().login(credentials.getLogin(), credentials.getPassword());
                    response = SoapClient.getInstance().call("getMaxCubeState");
                }
            } catch (Exception e) {
                // On any failure cubeState is left null, so getRooms() then reports "not
                // connected" instead of returning stale rooms.
                cubeState = null;
                throw e;
            }

            if (response == null) {
                cubeState = null;
                throw new Exception("Server data is null");
            }

            if (response instanceof SoapData)
                cubeState = new CubeState((SoapData) response);
            else {
                cubeState = null;
                throw new Exception("Server data is not SoapObject");
            }
            // the screens read RoomList: a re-login's new state reaches them too
            RoomList.setCubeState(cubeState);
        } catch (Exception e) {
            // sneakyThrow lets checked exceptions escape without a throws clause, so callers get
            // the original exception type unchanged.
            throw sneakyThrow(e);
        }
    }


    /**
     * Set mode for all rooms: AUTO
     * @return Operation result
     */
    public boolean setAllRoomsAuto() {
        // Stops at the first room that fails. Rooms before it keep their new mode, and the
        // schedule values are not applied.
        for (int i = 0; i < cubeState.getRooms().size(); i++) {
            if (!sendAutoMode(i)) {
                return false;
            }
        }
        applyAutoSettings();
        return true;
    }

    /**
     * Select preset
     * @param preset Selected preset: 102 comfort, 101 eco
     * @return Operation result
     */
    public boolean setAllRoomsPreset(int preset) {
        Double temperature = 0.0;

        // Preset values other than 102 and 101 change nothing and still return true.
        switch (preset) {
            case 102:
                for (int i = 0; i < cubeState.getRooms().size(); ++i) {
                    temperature = cubeState.getRooms().get(i).getComfortTemperature();
                    if (!setTemperature(temperature, i)) {
                        return false;
                    }
                }
                break;
            case 101:
                for (int i = 0; i < cubeState.getRooms().size(); ++i) {
                    temperature = cubeState.getRooms().get(i).getEcoTemperature();
                    if (!setTemperature(temperature, i)) {
                        return false;
                    }
                }
                break;
        }
        return true;
    }



    /**
     * Apply temperatures in automatic modes
     */
    private void applyAutoSettings() {
        for (int i = 0; i < cubeState.getRooms().size(); ++i) {
            // Only rooms in "Auto" mode take their until time and temperature from the current
            // schedule slice. sendAutoMode sets nothing but the mode string, so bulk operations
            // call this afterwards.
            if (cubeState.getRooms().get(i).getMode().equals("Auto")) {
                cubeState.getRooms().get(i).setUntil(getCurrentPeriod(i).getEndTime());
                cubeState.getRooms().get(i).setTemperature(getCurrentPeriod(i).getTemperature());
            }
        }
    }

    /**
     * Set all rooms timer mode
     * @param preset Selected preset: 102 comfort, 101 eco
     * @param date End of period
     * @return Operation result
     */
    public boolean setAllRoomsPresetUntil(int preset, Date date) {
        Double temperature = 0.0;

        switch (preset) {
            case 102:
                for (int i = 0; i < cubeState.getRooms().size(); ++i) {
                    temperature = cubeState.getRooms().get(i).getComfortTemperature();
                    if (!setTemperatureUntil(date, temperature, i)) {
                        return false;
                    }
                }
                break;
            case 101:
                for (int i = 0; i < cubeState.getRooms().size(); ++i) {
                    temperature = cubeState.getRooms().get(i).getEcoTemperature();
                    if (!setTemperatureUntil(date, temperature, i)) {
                        return false;
                    }
                }
                break;
        }
        return true;
    }

    /**
     * Set temperature until end of period
     * @param date Selected date
     * @param temperature Selected temperature
     * @param room_index Selected room
     * @return Operation result
     */
    public boolean setTemperatureUntil(Date date, double temperature, int room_index) {
        TemporaryTemperatureCommand command = new TemporaryTemperatureCommand(new Float(temperature), date, cubeState.getRooms().get(room_index).getRoomID());

        try {
            // The local Room is updated only after the cube accepts the command, so the local copy
            // reflects only commands that succeeded.
            if(!sendCommand(command)) {
                return false;
            }

        } catch (Exception e) {
            return false;
        }
        cubeState.getRooms().get(room_index).setTemperature(temperature);
        cubeState.getRooms().get(room_index).setMode("Temporary");

        // Exact equals comparison: a temperature that matches neither the eco nor the comfort
        // value exactly is labelled "Normal".
        if (cubeState.getRooms().get(room_index).getEcoTemperature().equals(temperature))
            cubeState.getRooms().get(room_index).setPresetName("Eco");
        else if (cubeState.getRooms().get(room_index).getComfortTemperature().equals(temperature))
            cubeState.getRooms().get(room_index).setPresetName("Comfort");
        else
            cubeState.getRooms().get(room_index).setPresetName("Normal");

        cubeState.getRooms().get(room_index).setUntil(date);
        return true;
    }

    /**
     * Set temperature until end of period for all rooms
     * @param date Selected date
     * @param temperature Selected temperature
     * @return Operation result
     */
    public boolean setAllTemperaturesUntil(Date date, double temperature) {
        // Stops at the first failing room. Earlier rooms keep the new temperature, and
        // applyAutoSettings is skipped.
        for (int i = 0; i < cubeState.getRooms().size(); ++i) {
            if (!setTemperatureUntil(date, temperature, i)) {
                return false;
            }
        }
        applyAutoSettings();
        return true;
    }

    /**
     * Set permanent temperature for room
     * @param temperature Selected temperature
     * @param room_index Selected room
     * @return Operation result
     */
    public boolean setTemperature(double temperature, int room_index) {
        PermanentTemperatureCommand command = new PermanentTemperatureCommand(new Float(temperature), cubeState.getRooms().get(room_index).getRoomID());

        try {
            if (!sendCommand(command))
                return false;

        } catch (final Exception e) {
            return false;
        }
        cubeState.getRooms().get(room_index).setTemperature(temperature);

        if (cubeState.getRooms().get(room_index).getEcoTemperature().equals(temperature))
            cubeState.getRooms().get(room_index).setPresetName("Eco");
        else if (cubeState.getRooms().get(room_index).getComfortTemperature().equals(temperature))
            cubeState.getRooms().get(room_index).setPresetName("Comfort");
        else
            cubeState.getRooms().get(room_index).setPresetName("Normal");

        cubeState.getRooms().get(room_index).setMode("Permanently");

        return true;
    }

    /**
     * Set temperature for all rooms
     * @param temperature Selected temperature
     * @return Operation result
     */
    public boolean setAllTemperatures(Double temperature) {
        for (int i = 0; i < cubeState.getRooms().size(); ++i) {
            if (!setTemperature(temperature, i)) {
                return false;
            }
        }
        applyAutoSettings();
        return true;
    }

    /**
     * Set temperature mode for specified room: AUTO
     * @param roomIndex Selected room
     * @return Operation result
     */
    public boolean setRoomAutoMode(Integer roomIndex) {
        if(sendAutoMode(roomIndex)) {
            applyAutoSettings();
            return true;
        }
        return false;
    }

    /**
     * Send auto mode command
     * @param position Selected room
     * @return Operation result
     */
    boolean sendAutoMode(Integer position) {
        AutoModeCommand command = new AutoModeCommand(cubeState.getRooms().get(position).getRoomID());
        boolean commandIsSent = false;
        try {
            commandIsSent = sendCommand(command);
        } catch (final Exception e) {
            commandIsSent = false;
        }

        // Only the mode string changes here. Until time and temperature come from
        // applyAutoSettings.
        if (commandIsSent) {
            cubeState.getRooms().get(position).setMode("Auto");
        }

        return commandIsSent;
    }


    /**
     * Check if all values set to AUTO
     * @return Operation result
     */
    public boolean allRoomsAuto() {
        for (int i = 0; i < cubeState.getRooms().size(); i++)
            if (RoomList.getRooms() == null){
                Log.w("MaxService: " , "getMaxRooms is null");
                return false;
            }
        else if(!RoomList.getRooms().get(i).getMode().equals("Auto"))
            return false;
        return true;
    }

    public boolean allRoomsSameTemperature() {
        if (cubeState == null || cubeState.getRooms() == null || cubeState.getRooms().isEmpty() || cubeState.getRooms().get(0) == null)
            return false;

        // Every room is compared with room 0; null entries after it are skipped.
        Double temp = cubeState.getRooms().get(0).getTemperature();
        for (int i = 1; i < cubeState.getRooms().size(); i++) {
            if (cubeState.getRooms().get(i) == null)
                continue;
            if (!cubeState.getRooms().get(i).getTemperature().equals(temp))
                return false;
        }
        return true;
    }

    /**
     * Send command and work with response
     * @param command Command
     * @return Operation result
     * @throws Exception
     */
    boolean sendCommand(Object command) throws Exception {
        try {
            Log.d("MaxService", "MaxService.sendCommand() first try...");
            return SoapClient.getInstance().sendCommand(command);
        } catch (final Exception e) {
            final String message = e.getMessage();
            Log.w("MaxService", "SoapClient.sendCommand throws Exception: " + message);
            // Only these two auth-failure messages trigger a re-login and a resend. Any other
            // failure goes straight to the error report below.
            if (message != null && (message.equalsIgnoreCase("Subject is not authenticated") || message.equalsIgnoreCase("SubjectNotAuthorized"))) {
                // The retrying flag limits each failure chain to one re-login and resend. If the
                // nested call fails with an auth message again, it clears the flag and reports the
                // error instead of recursing further.
                if (retrying) {
                    retrying = false;
                } else {
                    // login() also fetches the cube state again and replaces cubeState, so Room
                    // objects read before this point may no longer be in the list.
                    login(credentials.getLogin(), credentials.getPassword());
                    retrying = true;
                    Log.d("MaxService", "MaxService.sendCommand() second try...");
                    boolean sent;
                    try {
                        sent = sendCommand(command);
                    } finally {
                        // also when the resend fails otherwise: the next expiry logs in again
                        retrying = false;
                    }
                    if (sent)
                        return true;
                }
            }
            // Every failure that reaches here posts message 1000 to errorHandler before throwing.
            // The new exception wraps e.toString(), so its message carries the class name and no
            // longer equals the original text.
            errorHandler.sendEmptyMessage(1000);
            throw new Exception(e.toString());
        }
    }

    /**
     * Get current period in specified
     * @param room_index Selected room
     * @return Selected period object
     */
    TimeSlice getCurrentPeriod(int room_index) {
        // Day names are formatted in English, whatever the device locale, because the week program
        // is matched against names like "Monday".
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE", Locale.ENGLISH);
        String currentDay = sdf.format(new Date());

        for (int i = 0; i < cubeState.getRooms().get(room_index).getWeekProgram().getDays().size(); i++) {
            DaySchedule day = cubeState.getRooms().get(room_index).getWeekProgram().getDays().get(i);

            if (day.getDay().equals(currentDay))
                for (int j = 0; j < day.getTimeSlices().size(); j++) {
                    TimeSlice timeSlice = day.getTimeSlices().get(j);
                    // Returns the first slice of today whose end is still in the future, so slices
                    // are expected in ascending end-time order.
                    if (timeSlice.getEndTime().after(new Date()))
                        return timeSlice;
                }
        }
        // If no slice of today ends later, this falls back to the first slice of the first day in
        // the list, which must exist.
        Room room = cubeState.getRooms().get(room_index);
        return room.getWeekProgram().getDays().get(0).getTimeSlices().get(0);
    }

    /**
     * Get average temperature in the building
     * @param type Type of temperatures: 102 comfort, 101 eco, 100 current
     * @return Average temperature
     */
    public Double getAverageTemperature(int type) {
        Double avg = 0.0;
        ArrayList<Room> rooms = cubeState.getRooms();
        for (int i = 0; i < rooms.size(); ++i) {
            // An unknown type adds nothing, so the result is 0.0. Example: current temperatures
            // 20.0 and 22.0 average to 21.0. An empty list gives 0.0/0, which is NaN.
            switch(type) {
                case 102:
                    avg += rooms.get(i).getComfortTemperature();
                    break;
                case 101:
                    avg += rooms.get(i).getEcoTemperature();
                    break;
                case 100:
                    avg += rooms.get(i).getTemperature();
                    break;
            }
        }
        return avg/rooms.size();
    }

    /**
     * Get mode name
     * @return Operation result
     */
    public String getModeName() {
        boolean is_comfort = true;
        boolean is_eco = true;
        ArrayList<Room> rooms = cubeState.getRooms();
        for (int i = 0; i < rooms.size(); ++i) {
            if (!rooms.get(i).getTemperature().equals(rooms.get(i).getComfortTemperature()))
                is_comfort = false;
            if (!rooms.get(i).getTemperature().equals(rooms.get(i).getEcoTemperature()))
                is_eco = false;
        }
        // Eco is checked first, so if every room matches both presets the result is Eco. An empty
        // room list also gives Eco, because both flags stay true.
        return is_eco ? getResources().getString(R.string.Eco) :
                (is_comfort ? getResources().getString(R.string.Comfort) : "");
    }

    /**
     * Get label for next change point
     * @param room_index Selected room
     * @param time_formatted Not used
     * @return Operation result
     */
    public String getNextChangeLabel(int room_index, boolean time_formatted) {

        // HH:mm and dd.MM.yy use the default locale; only the day name is forced to English.
        SimpleDateFormat time = new SimpleDateFormat("HH:mm");
        SimpleDateFormat date_formatted = new SimpleDateFormat("dd.MM.yy");
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE", Locale.ENGLISH);
        String currentDay = sdf.format(new Date());

        for (int i = 0; i < cubeState.getRooms().get(room_index).getWeekProgram().getDays().size(); i++) {
            DaySchedule day = cubeState.getRooms().get(room_index).getWeekProgram().getDays().get(i);

            if (day.getDay().equals(currentDay)) {
                for (int j = 0; j < day.getTimeSlices().size(); j++) {
                    TimeSlice timeSlice = day.getTimeSlices().get(j);
                    // A change still pending today is shown as a time, for example "18:00"
                    // followed by the o'clock string.
                    if (timeSlice.getEndTime().after(new Date()))
                    {
                        return time.format(timeSlice.getEndTime()) + " " + getResources().getString(R.string.oclock);
                    }
                }
                // wrap around to the first day after the last one
                int nextDayIndex = i + 1 >= cubeState.getRooms().get(room_index).getWeekProgram().getDays().size() ? 0 : i+1;
                DaySchedule nextDay = cubeState.getRooms().get(room_index).getWeekProgram().getDays().get(nextDayIndex);
                // With no later slice today, the label is the date of the next day's first slice
                // end. With seven days and today at index 6, the next day is index 0.
                return date_formatted.format(nextDay.getTimeSlices().get(0).getEndTime());
            }
        }
        // This is reached only when no day in the week program matches today's English name.
        return getString(R.string.errorMessage);
    }

    /**
     * Check that no device with the init flag is still not initialized
     * @param roomState States of devices
     * @return False if such a device is found
     */
    public boolean checkRoomStates(ArrayList<DeviceState> roomState) {
        boolean isAllOK = true;
        for (DeviceState rs : roomState) {
            if (rs == null || rs.getFlags() == null)
                continue;
            // A device counts only if it is flagged uninitialized and its init state is
            // "NotInitialized". Null entries and entries without flags are ignored.
            if (rs.getFlags().isUninitialized() && rs.getInitState().equals("NotInitialized"))
                isAllOK = false;
        }
        return isAllOK;
    }

    /**
     * Get device problems
     * @return Device problems
     */
    public ArrayList getDeviceErrors()
    {
        ArrayList<DeviceError> states = new ArrayList<>();

        DeviceStates deviceState = cubeState.getDeviceStates();
        for (int i = 0; i < deviceState.getStates().size(); i++) {
            if (deviceState.getStates().get(i).getFlags().isBatteryLow())
                states.add(new DeviceError(DeviceErrorType.batteryLow, deviceState.getStates().get(i).getName()));
            // A radio state other than "Ok" (any case) counts as a transmit error even without the
            // flag. One device can therefore add both a battery and a transmit entry.
            if (deviceState.getStates().get(i).getFlags().hasTransmitError() || !deviceState.getStates().get(i).getRadioState().equalsIgnoreCase("Ok")) {
                Log.w("!!!","radiostate is " + deviceState.getStates().get(i).getRadioState());
                states.add(new DeviceError(DeviceErrorType.transmitError, deviceState.getStates().get(i).getName()));
            }
        }

        return states;
    }

    /**
     * Get possible errors in room devices
     *
     * @param room_index Selected room
     * @return List of problems
     */
    public ArrayList getRoomErrors(int room_index) {
        ArrayList<DeviceError> states = new ArrayList<>();

        Room room = cubeState.getRooms().get(room_index);
        for (int i = 0; i < room.getDeviceStates().size(); i++) {
            if (room.getDeviceStates().get(i).getFlags().isBatteryLow())
                states.add(new DeviceError(DeviceErrorType.batteryLow, room.getDeviceStates().get(i).getName()));
            // Same rules as getDeviceErrors, limited to the devices of one room.
            if (room.getDeviceStates().get(i).getFlags().hasTransmitError() || !room.getDeviceStates().get(i).getRadioState().equalsIgnoreCase("Ok")) {
                states.add(new DeviceError(DeviceErrorType.transmitError, room.getDeviceStates().get(i).getName()));
            }
        }

        return states;
    }

    /**
     * Reads the mode of every room; always returns false
     *
     * @return Result operation
     */
    public boolean isPermanent() {
        for (int i = 0; i < cubeState.getRooms().size(); i++)
            if (!cubeState.getRooms().get(i).getMode().equals("Permanently")) {
            }
        return false;
    }

    /**
     * Check if any room has flag
     *
     * @return Result operation
     */
    public boolean hasAnyRoomFlag(){
        for (int i = 0; i < cubeState.getRooms().size(); ++i){
            Room room = cubeState.getRooms().get(i);
            if (room.hasFlag()){
                return true;
            }
        }
        return false;
    }

    /**
     * Check if window is opened
     *
     * @param room_index Selected room
     * @return Result operation
     */
    public boolean hasOpenWindow(int room_index)
    {
        // Returns false when no cube state is loaded, without reading the room index.
        if(this.cubeState == null || this.cubeState.getRooms() == null)
            return false;

        boolean windowIsOpened = false;
        for (int i = 0; i < cubeState.getRooms().get(room_index).getDeviceStates().size(); i++) {
            Room room = RoomList.getRooms().get(room_index);
            DeviceState state = room.getDeviceStates().get(i);
            Log.w("MAX", "window is: " + state.getFlags().isWindowOpen());
            if (state.getFlags().isWindowOpen()) {
                // One open window among the room's devices is enough for true.
                windowIsOpened = true;
            }
        }

        return windowIsOpened;
    }

    /**
     * Returns the binder for clients of the service
     */
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Is executed on service started
     */
    @Override
    public void onCreate() {
        Configuration.setConfigBaseUrl(getString(R.string.EQPortalBaseURL));
        notificationManager = (NotificationManager) getSystemService(
                NOTIFICATION_SERVICE);
    }

    /**
     * Is executed on service destroyed
     */
    @Override
    public void onDestroy() {

        try{
            // Logout errors are swallowed so the notification below is still cancelled.
            logout();
        }
        catch(Exception e){}
        // The string resource id connection_started is used as the notification id.
        notificationManager.cancel(R.string.connection_started);
    }

    /**
     * Rethrows a checked exception without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, and the cast is unchecked, so any
        // Throwable is thrown as is. The declared return type only lets callers write "throw
        // sneakyThrow(e)"; this method never returns.
        throw (T) thrown;
    }
}
