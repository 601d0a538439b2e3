package com.melvolor.sdk.internal.events;

/**
 * fires when need to show/hide the loading view
 */
public class LoadingViewEvent {

    /**
     * Fixed at construction; switching between show and hide needs a new event.
     */
    private boolean show;

    public LoadingViewEvent(boolean show) {
        this.show = show;
    }

    public boolean isShow() {
        return show;
    }

}
