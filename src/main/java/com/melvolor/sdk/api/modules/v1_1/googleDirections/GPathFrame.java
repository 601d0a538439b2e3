/*
 * Models one step of a route: its decoded polyline points, plus distance, duration, maneuver and
 * instruction text. Full frames come from parsed steps, while short frames carry only points and a
 * distance. Maneuver and instructions stay writable, so a later pass can move them from one frame
 * to another.
 */
package com.melvolor.sdk.api.modules.v1_1.googleDirections;

import com.google.android.gms.maps.model.LatLng;

import java.util.LinkedList;
import java.util.Objects;

public class GPathFrame {

    private LinkedList<LatLng> positions;
    private GDistance distance;
    private GDuration duration;
    private String maneuver;
    private String pathInstructions;
    /**
     * True only for frames built by the two-argument constructor, whose duration, maneuver and
     * instructions start as null.
     */
    private boolean shortFrame;

    public GPathFrame(LinkedList<LatLng> positions, GDistance distance, GDuration duration, String maneuver, String pathInstructions) {
        this.positions = positions;
        this.distance = distance;
        this.duration = duration;
        this.maneuver = maneuver;
        this.pathInstructions = pathInstructions;
    }

    public GPathFrame(LinkedList<LatLng> positions, GDistance distance) {
        this.positions = positions;
        this.distance = distance;

        shortFrame = true;
    }

    public LinkedList<LatLng> getPositions() {
        return positions;
    }

    public GDistance getDistance() {
        return distance;
    }

    public GDuration getDuration() {
        return duration;
    }

    public String getManeuver() {
        return maneuver;
    }

    public void setManeuver(String maneuver) {
        this.maneuver = maneuver;
    }

    public String getPathInstructions() {
        return pathInstructions;
    }

    public void setPathInstructions(String pathInstructions) {
        this.pathInstructions = pathInstructions;
    }

    public boolean isShortFrame() {
        return shortFrame;
    }

    /**
     * Compares every field, and compares the point lists element by element; GRoute's index lookup
     * relies on this, so two frames with equal content count as the same frame.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        GPathFrame that = (GPathFrame) o;
        return shortFrame == that.shortFrame
                && Objects.equals(positions, that.positions)
                && Objects.equals(distance, that.distance)
                && Objects.equals(duration, that.duration)
                && Objects.equals(maneuver, that.maneuver)
                && Objects.equals(pathInstructions, that.pathInstructions);
    }

    /**
     * The hash covers the settable maneuver and instructions, so changing them changes the hash; a
     * frame must not be changed while it sits in a hash-based collection.
     */
    @Override
    public int hashCode() {
        return Objects.hash(positions, distance, duration, maneuver, pathInstructions, shortFrame);
    }
}
