/*
 * Event carrying one int count of buildings.
 */
package com.melvolor.sdk.internal.events;

public class BuildingsCountEvent {

    private int count;

    public BuildingsCountEvent(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
