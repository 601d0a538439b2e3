package com.melvolor.sdk.internal.enums;

/**
 * The kinds of map markers the server stores, by the numeric type it sends and expects: each kind
 * comes as a marker (a pin that keeps its size) or static (drawn to scale on the floor).
 */
public enum MarkerType {
    LABEL_MARKER(1),
    LABEL_STATIC(2),
    ICON_MARKER(3),
    ICON_STATIC(4),
    CONTAINER_MARKER(5),
    CONTAINER_STATIC(6);

    private final int id;

    MarkerType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
