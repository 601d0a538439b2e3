/*
 * One node of the route graph: its grid cell, floor, colour and outgoing edges, plus the working
 * distance and predecessor that the shortest-path search fills in.
 */
package com.melvolor.sdk.internal.positioning;

/**
 * One walkable waypoint cell of a floor's grid as a node of the route graph. Vertices order by
 * the distance Dijkstra has found so far.
 */
class Vertex implements Comparable<Vertex> {
    long floorId;
    private int row;
    private int column;
    private int color;
    private Edge[] adjacencies;
    /**
     * Starts at Double.MAX_VALUE so a vertex not yet reached sorts after every reached one.
     */
    private double minDistance = Double.MAX_VALUE;
    /**
     * The vertex before this one on the best path found so far; null until set.
     */
    private Vertex previous;

    void setWaypoint(int row, int column, byte color) {
        this.row = row;
        this.column = column;
        this.color = color;
    }

    int getRow() {
        return row;
    }

    int getColumn() {
        return column;
    }

    int getColor() {
        return color;
    }

    long getFloorId() {
        return floorId;
    }

    void setFloorId(long floorId) {
        this.floorId = floorId;
    }

    Edge[] getAdjacencies() {
        return adjacencies;
    }

    void setAdjacencies(Edge[] adjacencies) {
        this.adjacencies = adjacencies;
    }

    double getMinDistance() {
        return minDistance;
    }

    void setMinDistance(double minDistance) {
        this.minDistance = minDistance;
    }

    Vertex getPrevious() {
        return previous;
    }

    void setPrevious(Vertex previous) {
        this.previous = previous;
    }

    @Override
    public int compareTo(Vertex other) {
        // Ascending by distance, so a priority queue yields the closest vertex first; unreached
        // vertices compare equal to each other.
        return Double.compare(minDistance, other.minDistance);
    }
}
