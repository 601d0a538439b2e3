/*
 * Declares the Room queries for the floor_item_fingerprint table. It has replacing inserts, a
 * delete and a clear, and lookups of all rows, one row by server id or rows by building id. A
 * raw-query entry point runs caller-built SQL.
 */
package com.melvolor.sdk.models.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.RawQuery;
import androidx.room.Transaction;
import androidx.sqlite.db.SupportSQLiteQuery;

import com.melvolor.sdk.models.CLinearBuildingFingerprint;

import java.util.List;

@Dao
public interface LinearBuildingFingerprintDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void addAll(List<CLinearBuildingFingerprint> items);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void add(CLinearBuildingFingerprint items);

    @Delete
    void delete(CLinearBuildingFingerprint items);

    @Query("DELETE FROM floor_item_fingerprint")
    void clear();

    @Query("SELECT * FROM floor_item_fingerprint")
    List<CLinearBuildingFingerprint> getAll();


    @Query("SELECT * FROM floor_item_fingerprint WHERE server_id = :id")
    CLinearBuildingFingerprint get(long id);


    /**
     * Filters on floor_item_building_id, so the argument is a building id despite its generic
     * name.
     */
    @Query("SELECT * FROM floor_item_fingerprint WHERE floor_item_building_id = :id")
    List<CLinearBuildingFingerprint> getList(long id);

    @SuppressWarnings("unused")
    @Transaction
    @RawQuery
    List<CLinearBuildingFingerprint> loadItems(SupportSQLiteQuery sqLiteQuery);
}
