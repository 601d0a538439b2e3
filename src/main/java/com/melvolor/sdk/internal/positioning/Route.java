/*
 * Keeps an ordered list of path frames with a running total distance. It answers queries against
 * that list: which frame a point lies on, which frames belong to a floor, and which frames
 * surround a given one with connectors skipped.
 */
package com.melvolor.sdk.internal.positioning;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;

import java.util.LinkedList;

public class Route {

    private final LinkedList<PathFrame> route = new LinkedList<>();
    private double distance;

    public Route() {
    }

    public Route(LinkedList<PathFrame> route) {
        addPathFrames(route);
    }

    /**
     * Adds each frame's getDistance() to the total; setDistance can later replace that total.
     */
    private void addPathFrames(LinkedList<PathFrame> routes) {
        this.route.addAll(routes);
        for (PathFrame frame : routes)
            distance += frame.getDistance();
    }

    public LinkedList<PathFrame> getRoute() {
        return route;
    }

    public LinkedList<PathFrame> getRoute(long floorId) {
        LinkedList<PathFrame> pathFrames = new LinkedList<>();
        for (PathFrame frame : route) {
            // Together the two tests keep exactly the frames whose floor id equals floorId, so an
            // argument of 0 selects only frames with floor id 0.
            if (frame.getFloorId() == 0 && floorId == 0) pathFrames.add(frame);
            else {
                if (frame.getFloorId() != 0 && floorId != 0 && frame.getFloorId() == floorId) {
                    pathFrames.add(frame);
                }
            }
        }
        return pathFrames;
    }


    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    /**
     * A null position yields the first frame, or NoSuchElementException on an empty route.
     * Otherwise it returns the first frame in route order whose polyline passes, geodesically,
     * within PolyUtil's default tolerance of the point, or null if none does.
     */
    public PathFrame getCurrentPathFrame(LatLng position) {
        if (position == null) {
            return route.getFirst();
        } else {
            for (PathFrame frame : this.route) {
                if (PolyUtil.isLocationOnEdge(position, frame.getPositions(), true)) {
                    return frame;
                }
            }
        }
        return null;
    }

    public PathFrame[] getPrevAndNextFrames(PathFrame frame) {
        if (frame == null) return new PathFrame[]{null, null};
        int index = route.indexOf(frame);
        // For a connector not found in the list, index becomes the slot after the last connector
        // that isn't the final element; in [A, C1, B, C2, D] that is 4, which is D.
        if (index < 0 && frame.isConnector()) {
            for (int i = 0; i < route.size(); i++) {
                if (route.get(i).isConnector() && i + 1 < route.size()) {
                    i++;
                    index = i;
                }
            }
        }
        if (index < 0) return new PathFrame[]{null, null};
        else if (index == 0) return new PathFrame[]{null, route.size() > 1 ? route.get(1) : null};
        else if (index == route.size() - 1) return new PathFrame[]{route.get(index - 1), null};
        else {
            PathFrame next = route.get(index + 1);
            PathFrame prev = route.get(index - 1);
            // Connectors are skipped only in this middle case: in [A, C, B, D], B at index 2 gets
            // A and D.
            next = next != null && next.isConnector() ? (index + 2 < route.size() ? route.get(index + 2) : null) : next;
            prev = prev != null && prev.isConnector() ? (index >= 2 ? route.get(index - 2) : null) : prev;
            return new PathFrame[]{prev, next};
        }
    }
}
