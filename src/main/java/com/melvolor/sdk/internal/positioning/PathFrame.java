/*
 * Models one leg of a route in one of three modes. A plain frame holds its own points. An outer
 * frame wraps a GPathFrame and forwards positions, instructions and distance to it. A connector
 * bridges the end of one frame to the start of the next. getPositions, getDistance and
 * getPathInstructions each choose their source from the isOuterFrame and isConnector flags. The
 * status string, extended with the nearest label's text when one is set, becomes the sentence
 * built by getTextToSpeechStatus.
 */
package com.melvolor.sdk.internal.positioning;

import com.melvolor.sdk.api.modules.v1_1.googleDirections.GPathFrame;
import com.melvolor.sdk.internal.utils.Utils;
import com.melvolor.sdk.models.CLabel;
import com.melvolor.sdk.models.CTransit;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;

import java.util.LinkedList;
import java.util.Objects;

public class PathFrame {

    /**
     * Read only by plain frames and connectors; for a wrapped frame getPositions returns the
     * GPathFrame's list instead.
     */
    private final LinkedList<LatLng> positions = new LinkedList<>();
    private CTransit toTransit = null;
    private String status = FINISH;
    private long floorId;
    private long buildingId;
    private String buildingName;
    /**
     * Meters; for a plain frame 0.0 means not yet computed, see getDistance.
     */
    private double distance = 0.0;
    private GPathFrame outerFrame;
    private boolean isOuterFrame;
    private boolean isConnector;
    private CLabel nearestLabel;

    public static final String FINISH = "Finish";
    public static final String GO_FORWARD = "Go forward";
    public static final String TURN_LEFT = "Turn left";
    public static final String TURN_RIGHT = "Turn right";
    public static final String TRANSIT = "Transit";
    public static final String TURN_SLIGHT_LEFT = "Turn slight left";
    public static final String TURN_SLIGHT_RIGHT = "Turn slight right";

    public PathFrame() {
        this.isOuterFrame = false;
        this.isConnector = false;
    }

    /**
     * Marks the frame as wrapped, so outerFrame must be non-null before getPositions, getDistance
     * or getPathInstructions is called, because each of them dereferences it.
     */
    public PathFrame(GPathFrame outerFrame) {
        this.isConnector = false;
        this.outerFrame = outerFrame;
        isOuterFrame = true;
    }

    public boolean isOuterFrame() {
        return isOuterFrame;
    }

    public boolean isShortOuterFrame() {
        return isOuterFrame && outerFrame != null && outerFrame.isShortFrame();
    }

    public String getPathInstructions() {
        // A connector returns its own status, which is GO_FORWARD once getConnector has built it;
        // a plain frame has no instruction text and yields null.
        if (isOuterFrame)
            return isConnector ? status : outerFrame.getPathInstructions();
        else
            return null;
    }

    public LinkedList<LatLng> getPositions() {
        return isOuterFrame && !isConnector ? outerFrame.getPositions() : positions;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getNearestStatus() {
        StringBuilder builder = new StringBuilder();
        builder.append(status);
        // Example: status "Turn left" with a label whose text is "Lobby" gives "Turn left near
        // Lobby".
        if (nearestLabel != null) builder.append(" near ").append(nearestLabel.getText());
        return builder.toString();
    }

    public CLabel getNearestLabel() {
        return nearestLabel;
    }

    public String getTextToSpeechStatus(double distance, boolean isFeet) {
        StringBuilder builder = new StringBuilder();
        String stat = getNearestStatus().toLowerCase();
        // The keyword test runs on the whole lowered string, label text included, so "Transit near
        // Turnstile" matches "turn" and gets "after"; text matching neither word gets "in".
        String after = stat.contains("turn") ? "after" : stat.contains("forward") ? "for" : "in";
        // Uses the distance argument, not the frame's own distance, formatted by
        // Utils.convertDistance, with the unit word chosen by isFeet.
        builder.append(getNearestStatus()).append(" ").append(after).append(" ")
                .append(Utils.convertDistance(distance, isFeet))
                .append(" ").append(isFeet ? "feet" : "meters");
        return builder.toString();
    }

    public CTransit getToTransit() {
        return toTransit;
    }

    public void setToTransit(CTransit toTransit) {
        this.toTransit = toTransit;
    }

    public long getFloorId() {
        return floorId;
    }

    public void setFloorId(long floorId) {
        this.floorId = floorId;
    }

    public double getDistance() {
        if (!isOuterFrame) {
            // Caches the straight-line span from the first to the last point, not the length
            // through the points in between. With fewer than two points it stays 0.0, and a span
            // of exactly zero is recomputed on every call. Points added after the first
            // computation don't change the cached value.
            if (distance == 0.0 && positions.size() > 1)
                distance = SphericalUtil.computeDistanceBetween(positions.getFirst(), positions.getLast());
            return distance;
        }
        // A connector reports the gap length set by getConnector; a wrapped frame reports its
        // GPathFrame's distance in meters.
        return isConnector ? distance : outerFrame.getDistance().getValueInMeters();
    }

    public void setStatusFromText(String txt) {
        // Only exact, case-sensitive matches of the six movement constants change status. Any
        // other text, FINISH included, leaves it unchanged, and a null txt throws
        // NullPointerException from the string switch.
        switch (txt) {
            case TURN_SLIGHT_LEFT:
                status = TURN_SLIGHT_LEFT;
                break;
            case GO_FORWARD:
                status = GO_FORWARD;
                break;
            case TURN_SLIGHT_RIGHT:
                status = TURN_SLIGHT_RIGHT;
                break;
            case TRANSIT:
                status = TRANSIT;
                break;
            case TURN_LEFT:
                status = TURN_LEFT;
                break;
            case TURN_RIGHT:
                status = TURN_RIGHT;
                break;
            default:
                break;
        }
    }

    public long getBuildingId() {
        return buildingId;
    }

    public void setBuildingId(long buildingId) {
        this.buildingId = buildingId;
    }

    public String getBuildingName() {
        return buildingName;
    }

    public void setBuildingName(String buildingName) {
        this.buildingName = buildingName;
    }

    public boolean isConnector() {
        return isConnector;
    }

    /**
     * Returns null when either frame is null or either has no points. Otherwise the connector
     * takes the previous frame's second-to-last and last points, then the current frame's first
     * and second. It therefore overlaps one segment of each neighbour when each has two or more
     * points. Floor and building ids come from current.
     */
    public static PathFrame getConnector(PathFrame previous, PathFrame current) {
        if (previous != null && current != null) {
            PathFrame frame = new PathFrame();
            frame.isConnector = true;
            // Flagged as wrapped while having no outerFrame; the connector flag makes every
            // accessor read this frame's own fields instead.
            frame.isOuterFrame = true;
            frame.buildingName = current.getBuildingName();
            frame.buildingId = current.getBuildingId();
            frame.floorId = current.getFloorId();
            LinkedList<LatLng> prevList = previous.getPositions();
            LinkedList<LatLng> currentList = current.getPositions();
            if (!prevList.isEmpty() && !currentList.isEmpty()) {
                if (prevList.size() > 1) frame.positions.add(prevList.get(prevList.size() - 2));
                frame.positions.add(prevList.getLast());
                frame.positions.add(currentList.getFirst());
                if (currentList.size() > 1) frame.positions.add(currentList.get(1));
                frame.status = GO_FORWARD;
                // Stored in meters, like the distances of the other frame kinds.
                frame.distance = SphericalUtil.computeDistanceBetween(prevList.getLast(), currentList.getFirst());
                return frame;
            }
        }
        return null;
    }

    public void setNearestLabel(CLabel label) {
        this.nearestLabel = label;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PathFrame pathFrame = (PathFrame) o;
        // Compares the stored fields directly, including the cached distance and the positions
        // field rather than getPositions(). Route.getPrevAndNextFrames depends on this equality
        // through indexOf.
        return floorId == pathFrame.floorId
                && buildingId == pathFrame.buildingId
                && Double.compare(pathFrame.distance, distance) == 0
                && isOuterFrame == pathFrame.isOuterFrame
                && isConnector == pathFrame.isConnector
                && Objects.equals(positions, pathFrame.positions)
                && Objects.equals(toTransit, pathFrame.toTransit)
                && Objects.equals(status, pathFrame.status)
                && Objects.equals(buildingName, pathFrame.buildingName)
                && Objects.equals(outerFrame, pathFrame.outerFrame)
                && Objects.equals(nearestLabel, pathFrame.nearestLabel);
    }

    @Override
    public int hashCode() {
        return Objects.hash(positions, toTransit, status, floorId, buildingId, buildingName, distance, outerFrame, isOuterFrame, isConnector, nearestLabel);
    }
}
