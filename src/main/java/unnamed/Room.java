package unnamed;

import java.util.ArrayList;
import java.util.Date;

/**
 * One room of the house: its temperatures, its mode ("Auto", "Permanently", "Temporary"), the
 * preset its temperature matches ("Eco", "Comfort", "Normal"), its week program and devices.
 */
public class Room {

    private int roomID;
    private String name;
    private Double temperature;
    private Double ecoTemperature;
    private Double comfortTemperature;
    private String mode;
    private String presetName;
    private Date until;
    private WeekProgram weekProgram;
    private final ArrayList<DeviceState> deviceStates = new ArrayList<>();

    public Room() {
    }

    Room(SoapData data) throws Exception {
        roomID = Integer.parseInt(data.get("id"));
        name = data.get("name");
        temperature = Double.valueOf(data.get("temperature"));
        ecoTemperature = Double.valueOf(data.get("ecoTemperature"));
        comfortTemperature = Double.valueOf(data.get("comfortTemperature"));
        mode = data.get("mode");
        presetName = data.get("presetName");
        String end = data.get("until");
        until = end == null || end.isEmpty() ? null : new Date(Long.parseLong(end));
        weekProgram = new WeekProgram(data.child("weekProgram"));
        for (SoapData device : data.child("devices").children("device"))
            deviceStates.add(new DeviceState(device));
    }

    public int getRoomID() {
        return roomID;
    }

    public String getName() {
        return name;
    }

    public Double getTemperature() {
        return temperature;
    }

    public void setTemperature(double temperature) {
        this.temperature = temperature;
    }

    public Double getEcoTemperature() {
        return ecoTemperature;
    }

    public Double getComfortTemperature() {
        return comfortTemperature;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getPresetName() {
        return presetName;
    }

    public void setPresetName(String presetName) {
        this.presetName = presetName;
    }

    public Date getUntil() {
        return until;
    }

    public void setUntil(Date until) {
        this.until = until;
    }

    public WeekProgram getWeekProgram() {
        return weekProgram;
    }

    public ArrayList<DeviceState> getDeviceStates() {
        return deviceStates;
    }

    /**
     * @return whether any device of the room raises a flag
     */
    public boolean hasFlag() {
        for (DeviceState device : deviceStates)
            if (device.getFlags().any())
                return true;
        return false;
    }
}
