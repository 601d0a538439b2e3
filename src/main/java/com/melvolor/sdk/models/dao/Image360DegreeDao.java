/*
 * Declares the Room queries for the floor_item_degree_image table. It covers bulk and single
 * inserts that replace conflicting rows, a delete by entity and a clear. Reads return all rows,
 * rows by floor or region, or one row by server id.
 */
package com.melvolor.sdk.models.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.melvolor.sdk.models.CImage360Degree;

import java.util.List;

@Dao
public interface Image360DegreeDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void addAll(List<CImage360Degree> items);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void add(CImage360Degree items);

    @Delete
    void delete(CImage360Degree item);

    @Query("Delete from floor_item_degree_image")
    void clear();

    @Query("Select * from floor_item_degree_image")
    List<CImage360Degree> getAll();

    /**
     * LIKE against a bound number has no wildcard characters, so it matches rows whose floor, read
     * as text, equals that number's text.
     */
    @Query("Select * from floor_item_degree_image where floor like :floorServerId")
    List<CImage360Degree> getByFloor(long floorServerId);

    @Query("Select * from floor_item_degree_image where server_id like :serverId")
    CImage360Degree get(long serverId);

    @Query("Select * from floor_item_degree_image where region like :regionServerId")
    List<CImage360Degree> getByRegion(long regionServerId);

}
