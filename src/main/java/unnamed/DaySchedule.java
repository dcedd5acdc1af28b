/*
 * Parses one day of a week program from SoapData. The English day name decides which date the
 * slices fall on. Each slice's "HH:mm" end time and its temperature become a TimeSlice on that
 * date.
 */
package unnamed;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * The program of one week day. Its slices end on the next date that is this day, today included.
 */
public class DaySchedule {

    private final String day;
    private final ArrayList<TimeSlice> timeSlices = new ArrayList<>();

    DaySchedule(SoapData data) throws Exception {
        day = data.get("name");
        Calendar dayOfWeek = Calendar.getInstance();
        // Parsing only a weekday name gives a date in 1970; only its DAY_OF_WEEK is used.
        dayOfWeek.setTime(new SimpleDateFormat("EEEE", Locale.ENGLISH).parse(day));
        Calendar date = Calendar.getInstance();
        // Days ahead to that weekday, from 0 to 6. On a Wednesday, "Monday" gives (2 - 4 + 7) % 7
        // = 5, and "Wednesday" gives 0, which is today.
        date.add(Calendar.DAY_OF_MONTH,
                (dayOfWeek.get(Calendar.DAY_OF_WEEK) - date.get(Calendar.DAY_OF_WEEK) + 7) % 7);
        for (SoapData slice : data.children("slice")) {
            String[] end = slice.get("end").split(":");
            date.set(Calendar.HOUR_OF_DAY, Integer.parseInt(end[0]));
            date.set(Calendar.MINUTE, Integer.parseInt(end[1]));
            date.set(Calendar.SECOND, 0);
            date.set(Calendar.MILLISECOND, 0);
            timeSlices.add(new TimeSlice(date.getTime(), Double.valueOf(slice.get("temperature"))));
        }
    }

    /**
     * @return the English name of the day, e.g. "Monday"
     */
    public String getDay() {
        return day;
    }

    public ArrayList<TimeSlice> getTimeSlices() {
        return timeSlices;
    }
}
