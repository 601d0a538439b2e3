/*
 * Declares the Room queries for buildings_notification: list all rows, look up one by server id
 * alone or together with a building id, and run caller-built raw queries. Removal can go by server
 * id, by entity through @Delete, or of every row through clear. Inserts replace a conflicting row.
 */
package com.melvolor.sdk.models.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.RawQuery;
import androidx.sqlite.db.SupportSQLiteQuery;

import com.melvolor.sdk.internal.models.CBuildingNotification;

import java.util.List;

@Dao
public interface BuildingNotificationDao {

    @Query("Select * from buildings_notification")
    List<CBuildingNotification> getAll();

    @Query("Select * from buildings_notification where building_id = :buildingID and server_id = :id")
    CBuildingNotification getByBuilding(long buildingID, long id);

    /**
     * Writing the parameter first is the same as server_id = :id; the result is null when no row
     * matches.
     */
    @Query("Select * from buildings_notification where :id = server_id")
    CBuildingNotification get(long id);

    /**
     * Runs whatever SQL the caller builds; the columns it returns must map onto
     * CBuildingNotification fields.
     */
    @RawQuery
    List<CBuildingNotification> loadItems(final SupportSQLiteQuery query);

    @Query("Delete from buildings_notification where server_id = :serverID")
    void deleteNotification(long serverID);

    /**
     * Removes every notification, unlike the fingerprint clear, which only removes rows with
     * building 0.
     */
    @Query("Delete from buildings_notification")
    void clear();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void add(CBuildingNotification notification);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void addAll(List<CBuildingNotification> notifications);

    @Delete
    void delete(CBuildingNotification notification);
}
