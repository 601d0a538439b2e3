package epic.mychart.android.library.trackmyhealth.enums;

/**
 * Where a flowsheet reading comes from. The number is kept in the sync job's extras, the string is
 * the platform name the server knows the source by.
 */
public enum FlowsheetReadingExternalSource {
    UNKNOWN(0, "Unknown"),
    GOOGLE_FIT(1, "GoogleFit"),
    HEALTH_CONNECT(2, "HealthConnect"),
    BLUETOOTH_LOW_ENERGY(3, "BluetoothLowEnergy");

    private final int _value;
    private final String _string;

    FlowsheetReadingExternalSource(int value, String string) {
        _value = value;
        _string = string;
    }

    public int getValue() {
        return _value;
    }

    public String getString() {
        return _string;
    }

    public static FlowsheetReadingExternalSource getExternalSource(int value) {
        for (FlowsheetReadingExternalSource source : values()) {
            if (source._value == value) return source;
        }
        return UNKNOWN;
    }

    public static FlowsheetReadingExternalSource getExternalSource(String string) {
        for (FlowsheetReadingExternalSource source : values()) {
            if (source._string.equalsIgnoreCase(string)) return source;
        }
        return UNKNOWN;
    }
}
