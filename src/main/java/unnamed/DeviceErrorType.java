package unnamed;

public enum DeviceErrorType {
    batteryLow, transmitError
}
