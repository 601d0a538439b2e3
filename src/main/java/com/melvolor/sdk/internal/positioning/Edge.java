package com.melvolor.sdk.internal.positioning;

/**
 * A one-way step of the route graph to a neighbouring vertex, at the given cost.
 */
class Edge {
    final Vertex target;
    final double weight;

    Edge(Vertex target, double weight) {
        this.target = target;
        this.weight = weight;
    }
}
