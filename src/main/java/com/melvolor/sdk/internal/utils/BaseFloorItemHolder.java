/*
 * Lazily created process-wide singleton holding at most one CBaseFloorItem: put replaces it, clear
 * drops it, and get returns null when it is empty. Only instance() is synchronized.
 */
package com.melvolor.sdk.internal.utils;

import com.melvolor.sdk.models.CBaseFloorItem;

public class BaseFloorItemHolder {
    private static BaseFloorItemHolder instance;
    private CBaseFloorItem item;

    private BaseFloorItemHolder() {
    }

    public static synchronized BaseFloorItemHolder instance() {
        if (instance == null) {
            instance = new BaseFloorItemHolder();
        }
        return instance;
    }

    public void put(CBaseFloorItem item) {
        this.item = item;
    }

    public CBaseFloorItem get() {
        return item;
    }

    public void clear() {
        this.item = null;
    }
}
