/*
 * Contract for storing building categories: single and batch add, delete, reading all, and looking
 * one up by server id either blocking or as an RxJava Single.
 */
package com.melvolor.sdk.models.dao;

import com.melvolor.sdk.models.CBuildingCategory;

import io.reactivex.rxjava3.core.Single;

import java.util.List;

public interface BuildingsCategoryDao {

    void addAll(List<CBuildingCategory> cContainers);

    void add(CBuildingCategory cContainer);

    void delete(CBuildingCategory cContainer);

    List<CBuildingCategory> getAll();

    CBuildingCategory get(long serverId);

    Single<CBuildingCategory> getWithRx(long serverId);
}
