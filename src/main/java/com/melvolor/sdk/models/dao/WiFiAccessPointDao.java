/*
 * Declares Room access to the `wifi_access_point` table of CWifiAccessPoint rows, read all at
 * once, by id, by floor, by region or through a caller-built query.
 */
package com.melvolor.sdk.models.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.RawQuery;
import androidx.sqlite.db.SupportSQLiteQuery;

import com.melvolor.sdk.models.CWifiAccessPoint;

import java.util.List;

@Dao
public interface WiFiAccessPointDao {
    /**
     * Results come in ascending priority order; the other reads state no order.
     */
    @Query("Select * from wifi_access_point order by priority asc")
    List<CWifiAccessPoint> getAll();

    @Query("Select * from wifi_access_point where id = (:id)")
    CWifiAccessPoint get(long id);

    /**
     * Runs the caller's query and maps the returned rows to CWifiAccessPoint.
     */
    @RawQuery()
    List<CWifiAccessPoint> loadItems(SupportSQLiteQuery query);

    @Query("Select * from wifi_access_point where floor_server_id = (:floor)")
    List<CWifiAccessPoint> getByFloor(long floor);

    /**
     * Finds access points through the floors table: the subquery collects the server ids of the
     * region's floors, and access points on any of those floors are returned.
     */
    @Query("Select * from wifi_access_point where floor_server_id in (select distinct(server_id) from floors where region_id = (:region))")
    List<CWifiAccessPoint> getByRegion(long region);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void addAll(List<CWifiAccessPoint> points);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void add(CWifiAccessPoint point);

    @Delete()
    void delete(CWifiAccessPoint point);

    @Query("Delete FROM wifi_access_point")
    void clear();
}
