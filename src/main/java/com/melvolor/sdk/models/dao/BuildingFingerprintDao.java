/*
 * Declares the Room queries for building_fingerprints: fetch by building, by server id, or all
 * rows; insert or replace one or many; and delete one entity. clear removes only the rows whose
 * building column is 0 and leaves rows that belong to other buildings.
 */
package com.melvolor.sdk.models.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.melvolor.sdk.models.CBuildingFingerprint;

import java.util.List;

@Dao
public interface BuildingFingerprintDao {
    @Query("Select * from building_fingerprints where building = :buildingId")
    List<CBuildingFingerprint> getList(long buildingId);

    /**
     * The long is compared with LIKE; with no wildcard characters, this matches a server_id whose
     * text is the same as the number's.
     */
    @Query("Select * from building_fingerprints where server_id like :serverId")
    CBuildingFingerprint get(long serverId);

    @Query("Select * from building_fingerprints")
    List<CBuildingFingerprint> getAll();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void add(CBuildingFingerprint fingerprint);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void addAll(List<CBuildingFingerprint> fingerprints);

    @Delete
    void delete(CBuildingFingerprint fingerprint);

    @Query("Delete from building_fingerprints where building = 0")
    void clear();
}
