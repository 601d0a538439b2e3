/*
 * Reports the start or cancellation of a linear building fingerprint run, optionally carrying a
 * CUser. Each setter returns this, so values can be chained after construction.
 */
package com.melvolor.sdk.internal.events;

import com.melvolor.sdk.models.CUser;

public class BuildingLinearFingerprintEvent {

    private boolean start;
    private boolean cancelled;
    private CUser user;

    /**
     * start stays false and user stays null until their setters run.
     */
    public BuildingLinearFingerprintEvent(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public BuildingLinearFingerprintEvent(boolean start, boolean cancelled) {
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
     * Returns this, e.g. new BuildingLinearFingerprintEvent(false).setStart(true).
     */
    public BuildingLinearFingerprintEvent setStart(boolean start) {
        this.start = start;
        return this;
    }

    public BuildingLinearFingerprintEvent setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
        return this;
    }

    public CUser getUser() {
        return user;
    }

    public BuildingLinearFingerprintEvent setUser(CUser user) {
        this.user = user;
        return this;
    }
}
