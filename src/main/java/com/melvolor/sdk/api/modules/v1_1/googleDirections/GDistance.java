package com.melvolor.sdk.api.modules.v1_1.googleDirections;

/**
 * The length of a directions step: as the text to show and in metres.
 */
public class GDistance {
    private final String text;
    private final int valueInMeters;

    public GDistance(String text, int valueInMeters) {
        this.text = text;
        this.valueInMeters = valueInMeters;
    }

    public int getValueInMeters() {
        return valueInMeters;
    }
}
