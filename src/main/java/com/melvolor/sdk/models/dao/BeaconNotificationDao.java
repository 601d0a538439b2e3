/*
 * Declares the Room operations on beacon notification rows: REPLACE inserts, delete by entity, a
 * soft delete that flags one beacon's rows, a full wipe, lookups by beacon and by user, and a
 * raw-query path for caller-built SQL.
 */
package com.melvolor.sdk.models.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.RawQuery;
import androidx.sqlite.db.SupportSQLiteQuery;

import com.melvolor.sdk.internal.models.CBeaconNotification;

import java.util.List;

@Dao
public interface BeaconNotificationDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void addAll(List<CBeaconNotification> cContainers);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void add(CBeaconNotification cContainer);

    @Delete
    void delete(CBeaconNotification cContainer);

    /**
     * Soft delete: the rows stay in the table and only their deleted flag is set to 1. clear or
     * delete is needed to actually remove them.
     */
    @Query("Update beacon_notifications set deleted = 1 where beacon = :beaconId")
    void deleteNotification(long beaconId);

    @Query("Delete from beacon_notifications")
    void clear();

    @Query("Select * from beacon_notifications")
    List<CBeaconNotification> getAll();

    /**
     * Matches only rows already flagged deleted for that beacon; when no such row exists, the
     * result is null.
     */
    @Query("Select * from beacon_notifications where deleted = 1 and beacon = :id")
    CBeaconNotification get(long id);

    @Query("Select * from beacon_notifications where beacon = :beaconId and user_id = :userId")
    CBeaconNotification getByBeacon(long beaconId, long userId);

    /**
     * Returns any one notification of the user; with no ORDER BY, which row comes back is up to
     * SQLite.
     */
    @Query("select * from beacon_notifications where user_id = :userId limit 1")
    CBeaconNotification getByUser(long userId);

    /**
     * The caller supplies the full SQL and its arguments, so Room cannot check this query against
     * the schema at build time.
     */
    @RawQuery
    List<CBeaconNotification> loadItems(SupportSQLiteQuery supportSQLiteQuery);
}
