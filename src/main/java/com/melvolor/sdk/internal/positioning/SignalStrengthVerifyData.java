package com.melvolor.sdk.internal.positioning;

/**
 * The RSSI of the sighting that a CSignalStrengthCondition checks.
 */
class SignalStrengthVerifyData {

    private final int rssi;

    SignalStrengthVerifyData(int rssi) {
        this.rssi = rssi;
    }

    int getRssi() {
        return rssi;
    }
}
