/*
 * Event with no fields; its type alone is the signal it carries.
 */
package com.melvolor.sdk.internal.events;

public class FloorUpdatedEvent {

    public FloorUpdatedEvent() {

    }

}
