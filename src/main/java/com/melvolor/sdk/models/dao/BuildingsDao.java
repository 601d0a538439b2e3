/*
 * Contract for storing and querying buildings: add, delete and clear, plus lookups by server id
 * (blocking or as an RxJava Single), by a coordinate pair, by four coordinate bounds, by search
 * text with a limit, or through a raw query.
 */
package com.melvolor.sdk.models.dao;

import androidx.sqlite.db.SupportSQLiteQuery;

import com.melvolor.sdk.models.CBuilding;

import io.reactivex.rxjava3.core.Single;

import java.util.List;

public interface BuildingsDao {

    void addAll(List<CBuilding> cContainers);

    void add(CBuilding cContainer);

    void delete(CBuilding cContainer);

    List<CBuilding> getAll();

    CBuilding get(long serverId);

    Single<CBuilding> getWithRx(long serverId);

    List<CBuilding> getNearby(SupportSQLiteQuery query);

    List<CBuilding> getNearby(double latitude, double longitude);

    List<CBuilding> get(double latMin, double lonMin, double latMax, double lonMax, boolean nearby);

    List<CBuilding> getAll(String searchText, int limit, boolean nearby);

    Single<List<CBuilding>> getAllWithRx();

    void clear();
}
