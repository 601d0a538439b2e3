/*
 * Records which role a user holds in one building, and can carry the loaded building object
 * alongside the id. setBuilding keeps the building object and buildingId in step.
 */
package com.melvolor.sdk.models;

import java.io.Serializable;

/**
 * A user's role (a Roles value) in one building, stored in building_roles.
 */
public class CRole implements Serializable {

    private long id;
    private long userId;
    private String role;
    private long buildingId;
    /**
     * Marked transient, so Java serialization drops the object. After deserializing, getBuilding
     * returns null while buildingId is still there.
     */
    private transient CBuilding building;

    public CRole() {
    }

    public CRole(long buildingId) {
        this.buildingId = buildingId;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public long getBuildingId() {
        return buildingId;
    }

    public void setBuildingId(long buildingId) {
        this.buildingId = buildingId;
    }

    public CBuilding getBuilding() {
        return building;
    }

    public void setBuilding(CBuilding building) {
        this.building = building;
        // A null building clears only the object; buildingId keeps its previous value and is not
        // reset to zero.
        if (building != null) {
            this.buildingId = building.getServerId();
        }
    }
}
