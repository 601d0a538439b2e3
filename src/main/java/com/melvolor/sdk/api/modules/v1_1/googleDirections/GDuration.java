package com.melvolor.sdk.api.modules.v1_1.googleDirections;

/**
 * How long a directions step takes: as the text to show and in seconds.
 */
public class GDuration {
    private final String text;
    private final int valueInSeconds;

    public GDuration(String text, int valueInSeconds) {
        this.text = text;
        this.valueInSeconds = valueInSeconds;
    }
}
