/*
 * Keeps an ordered list of path frames with a running total of their distances in meters. Adding
 * frames also grows the total; a position can then be matched to the frame whose polyline it lies
 * on, and a frame's neighbours can be looked up.
 */
package com.melvolor.sdk.api.modules.v1_1.googleDirections;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;

import java.util.LinkedList;
import java.util.List;

public class GRoute {

    /**
     * Only addPathFrames and setRoute keep this in step; frames added straight to the list from
     * getPathFrames leave it unchanged.
     */
    private double distance;
    private final LinkedList<GPathFrame> route;

    public GRoute() {
        route = new LinkedList<>();
    }

    public GRoute(LinkedList<GPathFrame> route) {
        this();
        addPathFrames(route);
    }

    public void addPathFrames(List<GPathFrame> route) {
        this.route.addAll(route);
        for(GPathFrame frame: route) {
            distance += frame.getDistance().getValueInMeters();
        }
    }

    public LinkedList<GPathFrame> getPathFrames() {
        return route;
    }

    /**
     * Replaces the frames in place. The distance is recomputed from the new frames.
     */
    public void setRoute(LinkedList<GPathFrame> route) {
        this.route.clear();
        distance = 0;
        addPathFrames(route);
    }

    public double getDistance() {
        return distance;
    }

    /**
     * A null position gives the first frame, which fails on an empty route; otherwise this returns
     * the first frame whose polyline holds the point, tested geodesically, or null if none does.
     */
    public GPathFrame getCurrentPathFrame(LatLng currentPosition) {
        if (currentPosition == null) {
            return route.getFirst();
        }

        for (GPathFrame frame : route) {
            if (PolyUtil.isLocationOnEdge(currentPosition, frame.getPositions(), true)) {
                return frame;
            }
        }

        return null;
    }

    /**
     * With frames A, B, C: A gives [null, B], B gives [A, C] and C gives [B, null]; a lone frame
     * gives [null, null], and so do null or unknown frames.
     */
    public GPathFrame[] getPrevAndNextFrames(GPathFrame pathFrame) {
        if (pathFrame == null) {
            return new GPathFrame[]{null, null};
        }

        final int index = route.indexOf(pathFrame);
        if (index < 0) {
            // Frame not found
            return new GPathFrame[]{null, null};
        }

        if (index == 0) {
            // Start frame
            return new GPathFrame[]{null, route.size() > 1 ? route.get(1) : null};
        }

        if (index == route.size() - 1) {
            // Finish frame
            return new GPathFrame[]{route.get(index - 1), null};
        }

        return new GPathFrame[]{route.get(index - 1), route.get(index + 1)};
    }

}
