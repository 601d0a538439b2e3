/*
 * Declares how CHeatmarker rows are stored and read through Room: inserts replace colliding rows,
 * clear empties the table, and lookups filter by floor, region or server id with LIKE on a long,
 * which compares text forms. getNearby takes caller-built SQL instead of a fixed query.
 */
package com.melvolor.sdk.models.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.RawQuery;
import androidx.sqlite.db.SupportSQLiteQuery;

import com.melvolor.sdk.models.CHeatmarker;

import java.util.List;

@Dao
public interface HeatmarkerDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void addAll(List<CHeatmarker> heatmarkerList);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void add(CHeatmarker heatmarker);

    @Delete
    void delete(CHeatmarker heatmarker);

    @Query("Delete from heatmarkers")
    void clear();

    @Query("Select * from heatmarkers")
    List<CHeatmarker> getAll();

    @Query("Select * from heatmarkers where floor_id like :floor")
    List<CHeatmarker> getByFloor(long floor);

    @Query("Select * from heatmarkers where region_id like :region")
    List<CHeatmarker> getByRegion(long region);

    @Query("Select * from heatmarkers where server_id like :serverId limit 1")
    CHeatmarker get(long serverId);

    /**
     * The caller supplies the whole SQL and its arguments; each returned row is mapped to
     * CHeatmarker, so the query must select the heatmarkers columns.
     */
    @RawQuery
    List<CHeatmarker> getNearby(SupportSQLiteQuery query);
}
