/*
 * Declares cache-status storage for CBuildingCacheStatus: add one entry, look one up by building
 * and floor id strings, run caller-built queries to load or remove items, and clear the table.
 */
package com.melvolor.sdk.models.dao;

import androidx.sqlite.db.SupportSQLiteQuery;

import com.melvolor.sdk.internal.models.CBuildingCacheStatus;

import java.util.List;

public interface BuildingCacheStatusDao {
    void add(CBuildingCacheStatus buildingCacheStatus);

    CBuildingCacheStatus get(String buildingId, String floorId);

    List<CBuildingCacheStatus> loadItems(SupportSQLiteQuery query);

    List<CBuildingCacheStatus> removeItems(SupportSQLiteQuery query);

    void clearTable();
}
