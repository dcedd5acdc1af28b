package unnamed;

/**
 * Holds a room at one temperature until told otherwise.
 */
public class PermanentTemperatureCommand {

    final Float temperature;
    final int roomId;

    public PermanentTemperatureCommand(Float temperature, int roomId) {
        this.temperature = temperature;
        this.roomId = roomId;
    }
}
