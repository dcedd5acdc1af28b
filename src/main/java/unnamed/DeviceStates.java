package unnamed;

import java.util.ArrayList;

/**
 * The states of all devices of the house.
 */
public class DeviceStates {

    private final ArrayList<DeviceState> states = new ArrayList<>();

    public ArrayList<DeviceState> getStates() {
        return states;
    }
}
