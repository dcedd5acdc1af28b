package unnamed;

/**
 * State of one device (thermostat, window contact) as the portal reports it.
 */
public class DeviceState {

    private final String name;
    private final String radioState;
    private final String initState;
    private final Flags flags;

    DeviceState(SoapData data) {
        name = data.get("name");
        radioState = data.get("radioState");
        initState = data.get("initState");
        flags = new Flags(data);
    }

    public String getName() {
        return name;
    }

    public String getRadioState() {
        return radioState;
    }

    public String getInitState() {
        return initState;
    }

    public Flags getFlags() {
        return flags;
    }

    public static class Flags {

        private final boolean batteryLow;
        private final boolean transmitError;
        private final boolean windowOpen;
        private final boolean uninitialized;

        Flags(SoapData data) {
            batteryLow = Boolean.parseBoolean(data.get("batteryLow"));
            transmitError = Boolean.parseBoolean(data.get("transmitError"));
            windowOpen = Boolean.parseBoolean(data.get("windowOpen"));
            uninitialized = Boolean.parseBoolean(data.get("uninitialized"));
        }

        public boolean isBatteryLow() {
            return batteryLow;
        }

        public boolean hasTransmitError() {
            return transmitError;
        }

        public boolean isWindowOpen() {
            return windowOpen;
        }

        public boolean isUninitialized() {
            return uninitialized;
        }

        boolean any() {
            return batteryLow || transmitError || windowOpen || uninitialized;
        }
    }
}
