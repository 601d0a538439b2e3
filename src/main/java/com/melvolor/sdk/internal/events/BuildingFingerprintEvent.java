/*
 * Reports the start or cancellation of a building fingerprint run, optionally carrying a CUser.
 * Each setter returns this, so fields can be set in one chained expression.
 */
package com.melvolor.sdk.internal.events;

import com.melvolor.sdk.models.CUser;

public class BuildingFingerprintEvent {

    private boolean start;
    private boolean cancelled;
    private CUser user;

    /**
     * start stays false and user stays null until set.
     */
    public BuildingFingerprintEvent(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public BuildingFingerprintEvent(boolean start, boolean cancelled) {
        this.start = start;
        this.cancelled = cancelled;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public boolean isStart() {
        return start;
    }

    /**
     * Returns this, e.g. new BuildingFingerprintEvent(false).setStart(true).setUser(u).
     */
    public BuildingFingerprintEvent setStart(boolean start) {
        this.start = start;
        return this;
    }

    public BuildingFingerprintEvent setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
        return this;
    }

    public CUser getUser() {
        return user;
    }

    public BuildingFingerprintEvent setUser(CUser user) {
        this.user = user;
        return this;
    }
}
