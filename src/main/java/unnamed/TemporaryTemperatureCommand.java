/*
 * Bundles a temperature, an end date and a room id in final, package-private fields that code in
 * this package reads directly.
 */
package unnamed;

import java.util.Date;

/**
 * Holds a room at one temperature until a date.
 */
public class TemporaryTemperatureCommand {

    final Float temperature;
    final Date until;
    final int roomId;

    public TemporaryTemperatureCommand(Float temperature, Date until, int roomId) {
        this.temperature = temperature;
        this.until = until;
        this.roomId = roomId;
    }
}
