package com.melvolor.sdk.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Тип данных, который описывает точку в туре. В точке содержится ссылка на текущую точку, а также указатель на
 * следующую и предыдущую точку в маршруте. Таким образом выстраивается граф.
 *
 * @see CTour
 */
public class CTourWaypoint extends CMelvolorEntity<CTourWaypoint> implements Cloneable {
    public static final String COLUMN_TOUR = "tour";
    public static final String COLUMN_CURRENT_WAYPOINT_ID = "current_waypoint_id";
    public static final String COLUMN_PREVIOUS_WAYPOINT_ID = "previous_waypoint_id";
    public static final String COLUMN_NEXT_WAYPOINT_ID = "next_waypoint_id";

    /**
     * Ссылка на текущую точку.
     */
    @Expose
    @SerializedName("current_waypoint_id")
    private String currentWaypointId = "";

    /**
     * Waypoint ids start as empty strings, not null, until they are set or filled from JSON.
     */
    @Expose
    @SerializedName("next_waypoint_id")
    private String nextWaypointId = "";

    @Expose
    @SerializedName("previous_waypoint_id")
    private String previousWaypointId = "";

    /**
     * Read from the JSON key "tour_id". The tour object itself is not serialized; CTour.loadItems
     * sets it.
     */
    @Expose
    @SerializedName("tour_id")
    private long tourId;

    private CTour tour;

    public CTourWaypoint() {
    }

    public String getCurrentWaypointId() {
        return this.currentWaypointId;
    }

    public void setCurrentWaypointId(String currentWaypointId) {
        this.currentWaypointId = currentWaypointId;
    }

    public String getNextWaypointId() {
        return this.nextWaypointId;
    }

    public void setNextWaypointId(String nextWaypointId) {
        this.nextWaypointId = nextWaypointId;
    }

    public String getPreviousWaypointId() {
        return this.previousWaypointId;
    }

    public void setPreviousWaypointId(String previousWaypointId) {
        this.previousWaypointId = previousWaypointId;
    }

    public CTour getTour() {
        return this.tour;
    }

    public void setTour(CTour tour) {
        this.tour = tour;
        if (tour != null) {
            this.tourId = tour.getServerId();
        }
    }

    @Override
    public CTourWaypoint clone() throws CloneNotSupportedException {
        return (CTourWaypoint) super.clone();
    }

    /**
     * Copies only the three waypoint ids; tourId and tour keep this object's values. This
     * overloads the base copyFrom, so calls through a CMelvolorEntity reference skip these
     * fields.
     */
    public void copyFrom(CTourWaypoint tourWaypoint) {
        super.copyFrom(tourWaypoint);
        this.currentWaypointId = tourWaypoint.currentWaypointId;
        this.nextWaypointId = tourWaypoint.nextWaypointId;
        this.previousWaypointId = tourWaypoint.previousWaypointId;
    }

    public long getTourId() {
        return tourId;
    }

    public void setTourId(long tourId) {
        this.tourId = tourId;
    }

    @Override
    protected CTourWaypoint getThis() {
        return this;
    }


}
