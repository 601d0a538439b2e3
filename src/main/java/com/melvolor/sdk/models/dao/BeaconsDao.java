/*
 * Declares beacon storage over CBeacon. Lookups go by id, floor, region, or uuid with major and
 * minor, in plain and RxJava Single forms. Nearby queries take a caller-built SupportSQLiteQuery.
 * Writes cover inserts, deletes by entity, list or id, and clearing.
 */
package com.melvolor.sdk.models.dao;

import androidx.sqlite.db.SupportSQLiteQuery;

import com.melvolor.sdk.models.CBeacon;

import io.reactivex.rxjava3.core.Single;

import java.util.List;

public interface BeaconsDao {
    List<CBeacon> getAll();

    List<CBeacon> getByFloor(long floorId);

    CBeacon get(long id);

    CBeacon get(String uuid, int major, int minor);

    Single<CBeacon> getWithRx(long id);

    Single<List<CBeacon>> getByFloorWithRx(long id);

    Single<CBeacon> getWithRx(String uuid, int major, int minor);

    List<CBeacon> getNearby(SupportSQLiteQuery query);

    Single<List<CBeacon>> getNearbyWithRx(SupportSQLiteQuery query);

    List<CBeacon> getByRegion(long id);

    void addAll(List<CBeacon> containers);

    void add(CBeacon container);

    void delete(List<CBeacon> containers);

    void delete(CBeacon container);

    void delete(long id);

    void clear();
}
