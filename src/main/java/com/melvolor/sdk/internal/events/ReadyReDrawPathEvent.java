/*
 * Carries one readiness flag for a path redraw, fixed at construction.
 */
package com.melvolor.sdk.internal.events;

public class ReadyReDrawPathEvent {

    private boolean isReady;

    public ReadyReDrawPathEvent(boolean isReady) {
        this.isReady = isReady;
    }

    public boolean isReady() {
        return isReady;
    }
}
