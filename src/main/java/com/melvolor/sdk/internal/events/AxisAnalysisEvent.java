/*
 * Reports the start or cancellation of an axis analysis, optionally carrying a CUser. Setters
 * return this, so values can be chained after construction.
 */
package com.melvolor.sdk.internal.events;

import com.melvolor.sdk.models.CUser;

public class AxisAnalysisEvent {

    private boolean start;
    private boolean cancelled;
    private CUser user;

    /**
     * start stays false and user stays null.
     */
    public AxisAnalysisEvent(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public AxisAnalysisEvent(boolean start, boolean cancelled) {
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
     * Returns this so calls chain, e.g. new AxisAnalysisEvent(false).setStart(true).setUser(u).
     */
    public AxisAnalysisEvent setStart(boolean start) {
        this.start = start;
        return this;
    }

    public AxisAnalysisEvent setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
        return this;
    }

    public CUser getUser() {
        return user;
    }

    public AxisAnalysisEvent setUser(CUser user) {
        this.user = user;
        return this;
    }
}
