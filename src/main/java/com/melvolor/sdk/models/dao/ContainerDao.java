/*
 * Declares Room queries for the containers table: insert-or-replace, delete, clear, lookups by
 * floor, building, id, parent and name, a full read and a caller-supplied raw query.
 */
package com.melvolor.sdk.models.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.RawQuery;
import androidx.sqlite.db.SupportSQLiteQuery;

import com.melvolor.sdk.models.CContainer;

import java.util.List;

@Dao
public interface ContainerDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void addAll(List<CContainer> cContainers);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void add(CContainer cContainer);

    @Delete
    void delete(CContainer cContainer);

    @Query("Delete from containers")
    void clear();

    /**
     * The numeric ids in these queries are matched with LIKE; the text of a number holds no
     * wildcard, so 7 matches only 7.
     */
    @Query("Select * from containers where floor like :floorId")
    List<CContainer> getByFloor(long floorId);

    @Query("Select * from containers where building_id like :buildingId")
    List<CContainer> getByRegion(long buildingId);

    @Query("Select * from containers where id like :id limit 1")
    CContainer get(long id);

    @Query("Select * from containers")
    List<CContainer> getAll();

    @RawQuery
    List<CContainer> loadItems(SupportSQLiteQuery query);

    @Query("Select * from containers where parent_id like :id")
    List<CContainer> getByParent(long id);

    /**
     * Matches the name exactly but ignores ASCII case, and returns at most one row, or null if
     * none matches.
     */
    @Query("Select * from containers where name = :containerName COLLATE NOCASE limit 1")
    CContainer getByName(String containerName);
}
