/*
 * Carries a LongSparseArray of CBuilding objects keyed by long, storing the caller's array
 * reference as given.
 */
package com.melvolor.sdk.internal.events;

import android.util.LongSparseArray;

import com.melvolor.sdk.models.CBuilding;

public class AddBuildingsEvent {

    private LongSparseArray<CBuilding> items;

    public AddBuildingsEvent(LongSparseArray<CBuilding> items) {
        this.items = items;
    }

    public LongSparseArray<CBuilding> getItems() {
        return items;
    }

}
