/*
 * Declares Room access to floor_item_regions: inserts that replace on conflict, deletes, and
 * lookups by floor, parent region, server id and title.
 */
package com.melvolor.sdk.models.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.melvolor.sdk.models.CRegion;

import java.util.List;

import io.reactivex.rxjava3.core.Single;

@Dao
public interface RegionsDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void addAll(List<CRegion> labels);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void add(CRegion label);

    @Delete
    void delete(CRegion label);

    @Query("Delete from floor_item_regions")
    void clear();

    /**
     * LIKE compares the number as text, so for an integer it behaves as an equality test.
     */
    @Query("Select * from floor_item_regions where floor like :floor")
    List<CRegion> getByFloor(long floor);

    /**
     * Same query as getByFloor, delivered through an RxJava Single.
     */
    @Query("Select * from floor_item_regions where floor like :floor")
    Single<List<CRegion>> getByFloorWithRx(long floor);

    @Query("Select * from floor_item_regions where region like :parent")
    List<CRegion> getByParent(long parent);

    @Query("Select * from floor_item_regions where server_id like :serverId limit 1")
    CRegion getById(long serverId);

    /**
     * LIKE ignores ASCII case here and treats % and _ in the name as wildcards; when several rows
     * match, the first row is returned.
     */
    @Query("Select * from floor_item_regions where title like :name")
    CRegion getByName(String name);
}
