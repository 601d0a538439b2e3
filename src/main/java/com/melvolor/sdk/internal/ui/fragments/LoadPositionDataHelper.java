/*
 * Builds one PositionData record for each floor of a building and publishes the list to observers.
 * Each record holds the floor's server id, rotation and waypoint holder, plus its top-left corner
 * as a LatLng both without and with the floor's rotation. The single shared instance keeps two
 * lists: one for the current building and one for another building. initPositionData replaces one
 * of these lists whole and then notifies, while ready() notifies without changing any data. Both
 * getters return null until the matching list is first built.
 */
package com.melvolor.sdk.internal.ui.fragments;

import com.melvolor.sdk.internal.positioning.PositionData;
import com.melvolor.sdk.models.CBuilding;
import com.melvolor.sdk.models.CFloor;
import com.melvolor.sdk.models.CWaypointsHolder;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;

import java.util.ArrayList;
import java.util.Observable;

public class LoadPositionDataHelper extends Observable {

    private static final LoadPositionDataHelper INSTANCE = new LoadPositionDataHelper();
    private ArrayList<PositionData> floorIdPositionDataMapCurrentBuilding;
    private ArrayList<PositionData> floorIdPositionDataMapAnotherBuilding;

    protected LoadPositionDataHelper() {
        super();
    }

    public static LoadPositionDataHelper get() {
        return INSTANCE;
    }

    /**
     * Synchronized because every caller shares INSTANCE. A null building returns at once, leaving
     * both lists as they were and notifying no one.
     */
    public synchronized void initPositionData(CBuilding building, boolean isAnotherBuilding) {
        if (building == null)
            return;
        ArrayList<PositionData> floorIdPositionDataMap = new ArrayList<>();
        for (CFloor floor : building.getFloors()) {
            CWaypointsHolder waypointsHolder = floor.getWaypoints();
            // Waypoints are deserialized here only when the holder is empty and not marked as
            // filled with ignore. The two values from getWaypointsSize are passed in order as the
            // two arguments.
            if (waypointsHolder.isEmpty() && !waypointsHolder.isFilledWithIgnore()) {
                int[] sizes = floor.getWaypointsSize();
                CWaypointsHolder waypoints = floor.getWaypoints();
                waypoints.setCanBeDeserialized(true);
                waypoints.deserialize(sizes[0], sizes[1]);
            }
            float floorOffsetY;
            float floorOffsetX;
            // Half of each floor dimension gives the offset from the centre to a corner along each
            // axis.
            floorOffsetY = floor.getHeight() / 2.0f;
            floorOffsetX = floor.getWidth() / 2.0f;
            LatLng centerLatLng = floor.getPosition();
            // Top-left corner: distance from the centre along the half-diagonal, bearing from the offsets
            LatLng clockwiseTopLeftUnRotated = SphericalUtil.computeOffset(centerLatLng, Math.sqrt(floorOffsetX * floorOffsetX + floorOffsetY * floorOffsetY), -Math.toDegrees(Math.atan2(floorOffsetX, floorOffsetY)));
            // Uses the same distance as the unrotated corner, with the bearing turned by the
            // floor's rotation so the corner swings around the centre. Example: width 20 and
            // height 10 give offsets 10 and 5, a distance of about 11.18 and atan2 of about
            // 63.43°, so the unrotated bearing is -63.43°; with rotation 30 the bearing becomes
            // -33.43°.
            LatLng clockwiseTopLeftWithRotation = SphericalUtil.computeOffset(floor.getPosition(), Math.sqrt(floorOffsetX * floorOffsetX + floorOffsetY * floorOffsetY), floor.getRotation() - Math.toDegrees(Math.atan2(floorOffsetX, floorOffsetY)));
            PositionData positionData = new PositionData();
            positionData.setFloorId(floor.getServerId());
            positionData.setRotation(floor.getRotation());
            positionData.setLeftTopNoRotation(clockwiseTopLeftUnRotated);
            positionData.setLeftTopWithRotation(clockwiseTopLeftWithRotation);
            positionData.setWaypointsHolder(waypointsHolder);
            floorIdPositionDataMap.add(positionData);
        }
        // The freshly built list replaces the chosen field outright; records from an earlier call
        // are not merged in.
        if (!isAnotherBuilding) {
            floorIdPositionDataMapCurrentBuilding = floorIdPositionDataMap;
        } else {
            floorIdPositionDataMapAnotherBuilding = floorIdPositionDataMap;
        }
        // java.util.Observable ignores notifyObservers unless setChanged was called first.
        setChanged();
        notifyObservers();
    }

    public ArrayList<PositionData> getFloorIdPositionDataMapCurrentBuilding() {
        return floorIdPositionDataMapCurrentBuilding;
    }

    public ArrayList<PositionData> getFloorIdPositionDataMapAnotherBuilding() {
        return floorIdPositionDataMapAnotherBuilding;
    }

    /**
     * Lets a caller wake observers without rebuilding any list; they then read whatever the
     * getters currently hold.
     */
    public void ready() {
        setChanged();
        notifyObservers();
    }
}
