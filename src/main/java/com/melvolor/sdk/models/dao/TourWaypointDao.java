/*
 * Declares operations on the waypoints table: replacing inserts of one or many CTourWaypoint rows,
 * deletion, reads of all rows, of one tour's rows or of one server_id, and a caller-built query
 * for nearby waypoints.
 */
package com.melvolor.sdk.models.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.RawQuery;
import androidx.sqlite.db.SupportSQLiteQuery;

import com.melvolor.sdk.models.CTourWaypoint;

import java.util.List;

@Dao
public interface TourWaypointDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void addAll(List<CTourWaypoint> waypoints);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void add(CTourWaypoint waypoint);

    @Delete
    void delete(CTourWaypoint waypoint);

    @Query("Select * from waypoints")
    List<CTourWaypoint> getAll();

    /**
     * LIKE on a number compares text forms, so only the exact tour id matches.
     */
    @Query("Select * from waypoints where tour like :tour")
    List<CTourWaypoint> getByTour(long tour);

    /**
     * Returns a single waypoint, or null when no row has that server_id.
     */
    @Query("Select * from waypoints where server_id like :serverId")
    CTourWaypoint get(long serverId);

    @RawQuery
    List<CTourWaypoint> getNearby(SupportSQLiteQuery query);
}
