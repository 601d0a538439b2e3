/*
 * Wraps one CTour so it can travel as a single event object.
 */
package com.melvolor.sdk.internal.events;

import com.melvolor.sdk.models.CTour;

public class AddTourEvent {

    private CTour tour;

    public AddTourEvent(CTour tour) {
        this.tour = tour;
    }

    public CTour getTour() {
        return tour;
    }

}
