/*
 * Pairs a period's end time with its temperature; the package-private constructor lets only code
 * in this package create one.
 */
package unnamed;

import java.util.Date;

/**
 * One period of a day's program: the temperature until its end.
 */
public class TimeSlice {

    private final Date endTime;
    private final Double temperature;

    TimeSlice(Date endTime, Double temperature) {
        this.endTime = endTime;
        this.temperature = temperature;
    }

    public Date getEndTime() {
        return endTime;
    }

    public Double getTemperature() {
        return temperature;
    }
}
