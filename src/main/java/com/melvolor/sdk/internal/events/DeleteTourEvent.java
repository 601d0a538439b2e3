/*
 * Carries a list of CTour objects to delete, built either from a caller's list or from a single
 * tour.
 */
package com.melvolor.sdk.internal.events;

import com.melvolor.sdk.models.CTour;

import java.util.ArrayList;
import java.util.List;

public class DeleteTourEvent {

    private List<CTour> list;

    public DeleteTourEvent(List<CTour> list) {
        this.list = list;
    }

    /**
     * Wraps the one tour in a new ArrayList of size one, so callers read a single deletion the
     * same way as many.
     */
    public DeleteTourEvent(CTour tour) {
        list = new ArrayList<>();
        list.add(tour);
    }

    public List<CTour> getList() {
        return list;
    }
}
