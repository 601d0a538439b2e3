/*
 * Reports the start or cancellation of one-time positioning, optionally carrying a CUser. Each
 * setter returns this, so values can be chained after construction.
 */
package com.melvolor.sdk.internal.events;

import com.melvolor.sdk.models.CUser;

public class OneTimePositioningEvent {

    private boolean start;
    private boolean cancelled;
    private CUser user;

    /**
     * start stays false and user stays null until set.
     */
    public OneTimePositioningEvent(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public OneTimePositioningEvent(boolean start, boolean cancelled) {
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
     * Returns this, e.g. new OneTimePositioningEvent(false).setStart(true).setUser(u).
     */
    public OneTimePositioningEvent setStart(boolean start) {
        this.start = start;
        return this;
    }

    public OneTimePositioningEvent setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
        return this;
    }

    public CUser getUser() {
        return user;
    }

    public OneTimePositioningEvent setUser(CUser user) {
        this.user = user;
        return this;
    }

}
