package unnamed;

/**
 * A problem of one device, by the device's name.
 */
public class DeviceError {

    private final DeviceErrorType type;
    private final String name;

    public DeviceError(DeviceErrorType type, String name) {
        this.type = type;
        this.name = name;
    }

    public DeviceErrorType getType() {
        return type;
    }

    public String getName() {
        return name;
    }
}
