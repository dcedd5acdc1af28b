/*
 * Builds its day list once in the constructor from the children named day, in document order. A
 * null element leaves the list empty, any exception from DaySchedule propagates, and getDays hands
 * out the list itself rather than a copy.
 */
package unnamed;

import java.util.ArrayList;

/**
 * A room's week program, the days in the portal's order.
 */
public class WeekProgram {

    private final ArrayList<DaySchedule> days = new ArrayList<>();

    WeekProgram(SoapData data) throws Exception {
        if (data != null)
            for (SoapData day : data.children("day"))
                days.add(new DaySchedule(day));
    }

    public ArrayList<DaySchedule> getDays() {
        return days;
    }
}
