/*
 * Builds a snapshot from the portal's SoapData. The time is parsed as epoch milliseconds, and each
 * room child becomes a Room. The device states of every room are also collected into one
 * DeviceStates for the whole house.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Date;

/**
 * The state of a cube as the portal reports it: the rooms and the devices of the whole house.
 */
public class CubeState {

    private final Date time;
    private final ArrayList<Room> rooms = new ArrayList<>();
    private final DeviceStates deviceStates = new DeviceStates();

    public CubeState(SoapData data) throws Exception {
        // Long.parseLong throws NumberFormatException for a null or non-numeric time, which fails
        // the whole constructor.
        time = new Date(Long.parseLong(data.get("time")));
        for (SoapData room : data.child("rooms").children("room")) {
            rooms.add(new Room(room));
            // Takes the Room just added, so the house-wide list keeps the order of the rooms.
            deviceStates.getStates().addAll(rooms.get(rooms.size() - 1).getDeviceStates());
        }
    }

    public ArrayList<Room> getRooms() {
        return rooms;
    }

    public DeviceStates getDeviceStates() {
        return deviceStates;
    }

    /**
     * @return when the portal took this state
     */
    public Date getTime() {
        return time;
    }
}
