/*
 * Declares Room queries for the floors table, with blocking and RxJava Single forms of the
 * by-building and by-id reads, plus replace-on-conflict inserts, delete and clear.
 */
package com.melvolor.sdk.models.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.melvolor.sdk.models.CFloor;

import io.reactivex.rxjava3.core.Single;

import java.util.List;

@Dao
public interface FloorDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void addAll(List<CFloor> floors);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void add(CFloor floor);

    @Delete
    void delete(CFloor floor);

    @Query("Delete from floors")
    void clear();

    @Query("Select * from floors where parent_id = :parentId")
    Single<List<CFloor>> getByBuildingWithRx(long parentId);

    @Query("Select * from floors where parent_id = :parentId")
    List<CFloor> getByBuilding(long parentId);

    /**
     * A Single for one entity fails with Room's EmptyResultSetException when no floor has that id,
     * where the blocking get returns null.
     */
    @Query("Select * from floors where id = :id")
    Single<CFloor> getWithRx(long id);

    @Query("Select * from floors where id = :id")
    CFloor get(long id);

}
