/*
 * Carries the floor to switch to for directions. Unlike most of these messages, its floor can be
 * replaced through setFloor.
 */
package com.melvolor.sdk.internal.events;

import com.melvolor.sdk.models.CFloor;

public class SwitchFloorDirectionEvent {
    private CFloor floor;

    public SwitchFloorDirectionEvent(CFloor floor) {
        this.floor = floor;
    }

    public CFloor getFloor() {
        return floor;
    }

    public void setFloor(CFloor floor) {
        this.floor = floor;
    }
}
