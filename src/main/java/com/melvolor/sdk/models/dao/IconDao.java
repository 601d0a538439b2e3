/*
 * Declares how CIcon rows are stored and read through Room, with replace-on-conflict inserts and
 * lookups by floor, region or server id. getByFloorWithRx returns the floor query as a Single, and
 * server id lookups use limit 1.
 */
package com.melvolor.sdk.models.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.melvolor.sdk.models.CIcon;

import io.reactivex.rxjava3.core.Single;

import java.util.List;

@Dao
public interface IconDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void addAll(List<CIcon> iconList);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void add(CIcon icon);

    @Delete
    void delete(CIcon icon);

    /**
     * This no-argument overload empties the whole icons table, unlike delete(CIcon), which removes
     * the row matching that one entity.
     */
    @Query("Delete from icons")
    void delete();

    @Query("Select * from icons")
    List<CIcon> getAll();

    @Query("Select * from icons where floor_id like :floor")
    List<CIcon> getByFloor(long floor);

    @Query("Select * from icons where region_id like :region")
    List<CIcon> getByRegion(long region);

    @Query("Select * from icons where server_id like :serverId limit 1")
    CIcon get(long serverId);

    @Query("Select * from icons where floor_id like :floor")
    Single<List<CIcon>> getByFloorWithRx(long floor);
}
