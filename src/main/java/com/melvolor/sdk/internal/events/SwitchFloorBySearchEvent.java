/*
 * Asks to switch to a floor found by search. It carries the floor, the ShowPoiEvent to apply and a
 * switch flag.
 */
package com.melvolor.sdk.internal.events;

import com.melvolor.sdk.models.CFloor;

public class SwitchFloorBySearchEvent {

    private CFloor floor;

    private ShowPoiEvent event;

    /**
     * The two-argument constructor leaves this false. Only the three-argument constructor or
     * setSwitchFloor can set it to true.
     */
    private boolean switchFloor = false;

    public SwitchFloorBySearchEvent(CFloor floor, ShowPoiEvent showPoiEvent) {
        this.floor = floor;
        this.event = showPoiEvent;
    }

    public SwitchFloorBySearchEvent(CFloor floor, ShowPoiEvent showPoiEvent, boolean switchFloor) {
        this.floor = floor;
        this.event = showPoiEvent;
        this.switchFloor = switchFloor;
    }

    public CFloor getFloor() {
        return floor;
    }

    public ShowPoiEvent getEvent() {
        return event;
    }

    public boolean isSwitchFloor() {
        return switchFloor;
    }

    public void setSwitchFloor(boolean switchFloor) {
        this.switchFloor = switchFloor;
    }
}
