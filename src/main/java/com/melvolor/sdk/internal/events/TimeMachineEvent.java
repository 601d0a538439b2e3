/*
 * Carries a single long timestamp, set once at construction and read through getTimestamp.
 */
package com.melvolor.sdk.internal.events;

public class TimeMachineEvent {

    private long timestamp;

    public TimeMachineEvent(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
