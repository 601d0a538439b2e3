/*
 * Marker message with no fields; its type alone carries the request.
 */
package com.melvolor.sdk.internal.events;

public class SwitchToGPSModeEvent {

    public SwitchToGPSModeEvent() {
    }

}
