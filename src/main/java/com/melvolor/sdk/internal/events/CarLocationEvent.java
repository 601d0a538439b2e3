/*
 * Reports the start or cancellation of a car location operation, with an int operation code and an
 * optional CUser. Setters return this for chaining, and the operation code can only be set through
 * the constructor.
 */
package com.melvolor.sdk.internal.events;

import com.melvolor.sdk.models.CUser;

public class CarLocationEvent {

    private boolean start;
    private boolean cancelled;
    private CUser user;
    private int continueOperation;

    /**
     * start stays false, continueOperation stays 0 and user stays null.
     */
    public CarLocationEvent(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public CarLocationEvent(boolean start, boolean cancelled, int continueOperation) {
        this.start = start;
        this.cancelled = cancelled;
        this.continueOperation = continueOperation;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public boolean isStart() {
        return start;
    }

    /**
     * Returns the continueOperation field, which is 0 when the one-argument constructor was used.
     */
    public int getOperation() {
        return continueOperation;
    }

    public CarLocationEvent setStart(boolean start) {
        this.start = start;
        return this;
    }

    public CarLocationEvent setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
        return this;
    }

    public CUser getUser() {
        return user;
    }

    public CarLocationEvent setUser(CUser user) {
        this.user = user;
        return this;
    }
}
