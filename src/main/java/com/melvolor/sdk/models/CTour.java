/*
 * Models a building tour: its text fields, the building it belongs to and the waypoints that point
 * back to it. loadItems reads the waypoints from the database on a background thread, swaps in the
 * finished list and then sets the loaded flag. Both fields are volatile, so other threads see the
 * new list once the flag reads true. Callers poll isItemsLoaded to learn when a load has
 * completed.
 */
package com.melvolor.sdk.models;

import com.melvolor.sdk.CApplication;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Тип данных, который описывает тур по зданию:
 * <li>Здание, к которому он прикреплён;</li>
 * <li>Список точек маршрута;</li>
 * <li>Описание, название, категория;</li>
 * <li>Приватность тура.</li>
 *
 * @see CBuilding
 * @see CTourWaypoint
 */
public class CTour extends CMelvolorEntity<CTour> {
    public static final String TABLE_NAME = "building_tours";

    public static final String COLUMN_BUILDING = "building";

    public static final String COLUMN_CATEGORY = "category";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_DESCRIPTION = "description";
    public static final String COLUMN_PRIVACY = "privacy";
    public static final String COLUMN_START_WAYPOINT_ID = "start_waypoint_id";
    public static final String COLUMN_END_WAYPOINT_ID = "end_waypoint_id";
    public static final String COLUMN_CREATED_BY = "created_by";


    @Expose
    @SerializedName("tour_category")
    private String category;

    @Expose
    @SerializedName("tour_privacy")
    private String privacy;

    @Expose
    @SerializedName("tour_name")
    private String name;

    @Expose
    @SerializedName("tour_description")
    private String description;

    @Expose
    @SerializedName("start_waypoint_id")
    private String startWaypointId;

    @Expose
    @SerializedName("end_waypoint_id")
    private String endWaypointId;

    @Expose
    @SerializedName("created_by")
    private long createdBy;

    /**
     * Volatile flag that isItemsLoaded reads from any thread; it turns true only after the new
     * waypoint list is in place.
     */
    private volatile boolean itemsLoaded;
    private CBuilding building;
    private long buildingId;

    private volatile List<CTourWaypoint> waypoints = new ArrayList<>();


    public CBuilding getBuilding() {
        return this.building;
    }

    public long getCreatedBy() {
        return createdBy;
    }

    public String getCategory() {
        return category;
    }

    public String getDescription() {
        return description;
    }

    public String getName() {
        return name;
    }

    public String getPrivacy() {
        return privacy;
    }

    public String getStartWaypointId() {
        return startWaypointId;
    }

    public String getEndWaypointId() {
        return endWaypointId;
    }

    /**
     * Keeps buildingId in step with the building; passing null clears the reference but keeps the
     * old buildingId.
     */
    public void setBuilding(CBuilding building) {
        this.building = building;
        if (building != null) {
            this.buildingId = building.getServerId();
        }
    }

    public void setCreatedBy(long createdBy) {
        this.createdBy = createdBy;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrivacy(String privacy) {
        this.privacy = privacy;
    }

    public void setStartWaypointId(String startWaypointId) {
        this.startWaypointId = startWaypointId;
    }

    public void setEndWaypointId(String endWaypointId) {
        this.endWaypointId = endWaypointId;
    }

    /**
     * Если загрузка уже была произведена, то повторая загрузка будет принудительной.
     */
    public synchronized void loadItemsForce() {
        this.itemsLoaded = false;
        this.loadItems();
    }

    /**
     * Returns false while a load started by loadItems has not yet finished.
     */
    public boolean isItemsLoaded() {
        return this.itemsLoaded;
    }

    public synchronized void loadItems() {
        // The lock covers only starting the thread; the itemsLoaded check and the database query
        // run later on the new thread, so this returns before any waypoint is read.
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (itemsLoaded) {
                    return;
                }

                List<CTourWaypoint> waypoints = MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).tourWaypointDao().getByTour(getServerId());
                // A new list is filled and then takes the place of the old one, so a reload
                // replaces the old waypoints.
                List<CTourWaypoint> loaded = new ArrayList<>();
                for (CTourWaypoint waypoint : waypoints) {
                    // setTour also copies this tour's server id into the waypoint's tourId.
                    waypoint.setTour(getThis());
                    loaded.add(waypoint);
                }
                // One volatile write publishes the whole list, so getWaypoints returns either the
                // old list or the complete new one, never one that is partly filled.
                CTour.this.getThis().waypoints = loaded;

                itemsLoaded = true;
            }
        });

        thread.start();
    }

    /**
     * Returns the current list reference; before the first load finishes it is an empty list, not
     * null.
     */
    public List<CTourWaypoint> getWaypoints() {
        return waypoints;
    }

    /**
     * This overloads, not overrides, copyFrom(CMelvolorEntity). A call through a CMelvolorEntity
     * reference runs the base version and skips these fields. Building, buildingId, waypoints and
     * itemsLoaded are never copied.
     */
    public void copyFrom(CTour tour) {
        super.copyFrom(tour);
        this.name = tour.name;
        this.description = tour.description;
        this.category = tour.category;
        this.privacy = tour.privacy;
        this.startWaypointId = tour.startWaypointId;
        this.endWaypointId = tour.endWaypointId;
        this.createdBy = tour.createdBy;
    }

    public long getBuildingId() {
        return buildingId;
    }

    /**
     * Sets only the id; the building reference is left unchanged.
     */
    public void setBuildingId(long buildingId) {
        this.buildingId = buildingId;
    }

    @Override
    protected CTour getThis() {
        return this;
    }

    /** The tour picker lists tours by this text. */
    @Override
    public String toString() {
        return name;
    }
}
