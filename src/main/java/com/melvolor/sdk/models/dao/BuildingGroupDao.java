/*
 * Declares the Room queries for building_groups: look up one group by server id, list all groups,
 * insert or replace one or many, and delete one group. BuildingGroupDao_Impl below shows that
 * delete matches on server_id.
 */
package com.melvolor.sdk.models.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.melvolor.sdk.models.CBuildingGroup;

import java.util.List;

@Dao
public interface BuildingGroupDao {
    @Query("Select * from building_groups where server_id like :serverId")
    CBuildingGroup get(long serverId);

    @Query("Select * from building_groups")
    List<CBuildingGroup> getAll();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void addAll(List<CBuildingGroup> groups);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void add(CBuildingGroup group);

    @Delete
    void delete(CBuildingGroup group);
}
