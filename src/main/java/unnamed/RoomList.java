package unnamed;

import android.content.Context;

import com.eq_3.R;
import com.eq_3.soap.MaxService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Static state of the running app: the last loaded cube state, the login and the bound service.
 */
public class RoomList {

    public static String username;
    public static String password;
    public static MaxService service;
    private static CubeState cubeState;

    public static CubeState getCubeState() {
        return cubeState;
    }

    public static void setCubeState(CubeState state) {
        cubeState = state;
    }

    public static ArrayList<Room> getRooms() {
        return cubeState == null ? null : cubeState.getRooms();
    }

    /**
     * @return when the week program of the room changes next, as the service labels it
     */
    public static String getAutoEndTime(int index, boolean timeFormatted) {
        return service.getNextChangeLabel(index, timeFormatted);
    }

    /**
     * @return the time of an end date of today, else its date and time
     */
    public static String formatUntil(Date until, Context context) {
        SimpleDateFormat day = new SimpleDateFormat("dd.MM.yy");
        if (day.format(until).equals(day.format(new Date())))
            return new SimpleDateFormat("HH:mm").format(until) + " " + context.getString(R.string.oclock);
        return new SimpleDateFormat("dd.MM.yy HH:mm").format(until);
    }
}
