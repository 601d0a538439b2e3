/*
 * Pairs a CBuilding with a flag saying whether it is selected, so one event type can report both
 * selection and deselection.
 */
package com.melvolor.sdk.internal.events;

import com.melvolor.sdk.models.CBuilding;

public class BuildingSelectedEvent {

    private CBuilding building;
    private boolean isSelected;

    public BuildingSelectedEvent(CBuilding building, boolean isSelected) {
        this.building = building;
        this.isSelected = isSelected;
    }

    public CBuilding getBuilding() {
        return building;
    }

    public boolean isSelected() {
        return isSelected;
    }
}
