/*
 * Declares Room operations on the adaptive_display_ads table: replacing inserts of single ads or
 * lists, deletion, lookup of one ad by server id, a list filtered by building, and a list of all
 * ads.
 */
package com.melvolor.sdk.models.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.melvolor.sdk.models.CAd;

import java.util.List;

@Dao
public interface AdDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(CAd ad);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<CAd> ads);

    @Delete
    void delete(CAd ad);

    @Query("Select * from adaptive_display_ads where server_id like :serverId")
    CAd load(long serverId);

    @Query("Select * from adaptive_display_ads where building like :buildingId")
    List<CAd> loadByBuilding(long buildingId);

    @Query("Select * from adaptive_display_ads")
    List<CAd> getAll();
}
