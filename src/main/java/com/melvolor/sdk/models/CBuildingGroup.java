/*
 * Named grouping of buildings persisted through MelvolorDatabase; the name is its only own field,
 * and building lists are fetched fresh from the buildings DAO on each call.
 */
package com.melvolor.sdk.models;

import com.melvolor.sdk.CApplication;

import java.util.ArrayList;
import java.util.List;

public class CBuildingGroup extends CMelvolorEntity<CBuildingGroup> {

    private static final String COLUMN_NAME = "name";

    private String name;

    public CBuildingGroup() {
    }

    public CBuildingGroup(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Passes no group value to the DAO, so it returns whatever getAll yields regardless of this
     * group's name or serverId.
     */
    public List<CBuilding> getBuildings() {
        return MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).buildingsDao().getAll();
    }

    /**
     * Queries again and maps each building to its serverId in list order; an empty result gives an
     * empty list.
     */
    public List<Long> getIds() {
        List<CBuilding> buildings = MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext())
               .buildingsDao().getAll();

        List<Long> ids = new ArrayList<>();
        for(CBuilding cBuilding : buildings) {
            ids.add(cBuilding.getServerId());
        }

        return ids;
    }

    public static CBuildingGroup load(long serverId){
        return MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).buildingGroupDao().get(serverId);
    }

    /**
     * Returns name directly, so it yields null when no name was set.
     */
    @Override
    public String toString() {
        return name;
    }

    @Override
    protected CBuildingGroup getThis() {
        return this;
    }
}
