/*
 * Declares the Room reads and writes for the routes table in terms of CRoute objects, with
 * RouteDao_Impl supplying the bodies; inserts replace a conflicting row rather than fail.
 */
package com.melvolor.sdk.models.dao;

import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.RawQuery;
import androidx.sqlite.db.SupportSQLiteQuery;

import com.melvolor.sdk.models.CRoute;

import java.util.List;

@androidx.room.Dao
public interface RouteDao {
    @Query("Select * from routes")
    List<CRoute> getAll();

    @Query("Select * from routes where floor like (:floorId)")
    List<CRoute> getByFloor(long floorId);

    @Query("Select * from routes where server_id like (:serverId)")
    CRoute get(long serverId);

    /**
     * The caller supplies the full SQL, so results fill only the routes columns it selects.
     */
    @RawQuery
    List<CRoute> getNearby(SupportSQLiteQuery query);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void addAll(List<CRoute> routes);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void add(CRoute route);

    @Delete
    void delete(CRoute route);
}
