/*
 * Asks to switch to a floor, optionally with a ShowPoiEvent to apply and a callback.
 */
package com.melvolor.sdk.internal.events;

import com.melvolor.sdk.api.Callback;
import com.melvolor.sdk.models.CFloor;

public class SwitchFloorEvent {

    private CFloor floor;

    private ShowPoiEvent showPoiEvent;

    /**
     * Is null when the event is built with the two-argument constructor, until setCallback assigns
     * one, so anything reading getCallback must handle null.
     */
    private Callback callback;

    public SwitchFloorEvent(CFloor floor, ShowPoiEvent showPoiEvent) {
        this.floor = floor;
        this.showPoiEvent = showPoiEvent;
    }

    public SwitchFloorEvent(CFloor floor, ShowPoiEvent showPoiEvent, Callback callback) {
        this.floor = floor;
        this.showPoiEvent = showPoiEvent;
        this.callback = callback;
    }

    public CFloor getFloor() {
        return floor;
    }

    public ShowPoiEvent getShowPoiEvent() {
        return showPoiEvent;
    }

    public Callback getCallback() {
        return callback;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }
}
