/*
 * Rounds a moment up to the next half-hour step.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;

/**
 * Time helpers of Dialog_when_to.
 */
public class TimeUtil {

    /**
     * @return the next full half hour after the date (the steps the cube keeps a temperature in)
     */
    public static Date adjustDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Minute 60 relies on Calendar's lenient rollover: 14:10 gives 14:30, both 14:30 and 14:45
        // give 15:00, and 23:50 gives 00:00 of the next day.
        calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE) < 30 ? 30 : 60);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }
}
