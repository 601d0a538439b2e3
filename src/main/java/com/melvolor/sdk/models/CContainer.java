/*
 * Models a floor-item container that can hold other containers, reading and writing rows through
 * the container DAO of the app's database. The static load and loadByName methods fetch one
 * container and then fill its sub-container set through loadItems. loadItems queries children by
 * this container's server id and caches them until loadItemsForce clears the flag. save and
 * clearTable start a new thread for their DAO call and return at once, so callers cannot assume
 * the write has finished when they return.
 */
package com.melvolor.sdk.models;

import com.melvolor.sdk.CApplication;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CContainer extends CFloorItemText<CContainer> {

    public static final String TABLE_NAME = "floor_item_containers";
    public static final String COLUMN_DESCRIPTION = "description";
    public static final String COLUMN_PARENT = "parent";

    /**
     * Children found by loadItems. The set is cleared and refilled in place, so a reference
     * obtained from getSubContainers sees each later reload.
     */
    private final Set<CContainer> containers = new HashSet<>();
    private CContainer parent;
    private String description;
    private long parentId;
    private CHeatmarker nearestHeatmarker;
    /**
     * Lets repeated loadItems calls skip the database query. It is read and written only inside
     * methods synchronized on this object.
     */
    private boolean itemsLoaded;
    /**
     * Builds a container on floor 0.
     */
    @Deprecated
    public CContainer() {
        super(0);
    }
    public CContainer(long floor) {
        super(floor);
    }

    public static CContainer load(long id) {
        CContainer load = MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).containerDao().get(id);
        if (load != null)
            load.loadItems();
        return load;
    }

    public void save() {
        // The DAO write runs on a new thread, so this method returns before the row is stored and
        // passes no failure back to the caller.
        new Thread() {
            @Override
            public void run() {
                MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).containerDao().add(CContainer.this);
            }
        }.start();

    }

    public static CContainer loadByName(String name) {
        CContainer load = MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).containerDao().getByName(name);
        if (load != null)
            load.loadItems();
        return load;
    }

    public synchronized void loadItemsForce() {
        itemsLoaded = false;
        // The flag is reset inside the same synchronized call, so no other thread can observe the
        // cleared flag before the reload runs.
        loadItems();
    }

    public synchronized void loadItems() {
        if (itemsLoaded)
            return;
        // Children are matched on this container's server id rather than on parentId or parent.
        List<CContainer> containers1 = MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).containerDao().getByParent(getServerId());
        // The set is cleared before adding, so children from an earlier load that are no longer in
        // the database do not remain.
        this.containers.clear();
        this.containers.addAll(containers1);
        itemsLoaded = true;


    }

    public static void clearTable() {
        new Thread() {
            @Override
            public void run() {
                MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).containerDao().clear();
            }
        }.start();

    }

    public CContainer getParent() {
        return parent;
    }

    public void setParent(CContainer parent) {
        this.parent = parent;
    }

    public String getDescription() {
        return description;
    }

    public Set<CContainer> getSubContainers() {
        return containers;
    }

    @Override
    public void copyFrom(CMelvolorEntity cFloorItem) {
        super.copyFrom(cFloorItem);
        // Only another container supplies a description. For any other entity type the existing
        // description is kept after the base fields are copied.
        if (cFloorItem instanceof CContainer)
            this.description = ((CContainer) cFloorItem).getDescription();
    }

    @Override
    protected CContainer getThis() {
        return this;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public CHeatmarker getNearestHeatmarker() {
        return nearestHeatmarker;
    }

    public void setNearestHeatmarker(CHeatmarker heatmarker) {
        nearestHeatmarker = heatmarker;
    }

    public long getParentId() {
        return parentId;
    }

    /**
     * This value and parent are stored separately, and setting one does not change the other.
     */
    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

}
