package com.melvolor.sdk.internal.events;

/**
 * Disables (blocked true) or enables the floor list, as directions do while a path is drawn.
 */
public class BlockFloorListEvent {
    private final boolean blocked;

    public BlockFloorListEvent(boolean blocked) {
        this.blocked = blocked;
    }

    public boolean isBlocked() {
        return blocked;
    }
}
