/*
 * Declares operations on building_roles: replacing inserts of one or many CRole rows, deletion,
 * reads of all roles or those of one building or user, and a caller-built query for nearby roles.
 */
package com.melvolor.sdk.models.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.RawQuery;
import androidx.sqlite.db.SupportSQLiteQuery;

import com.melvolor.sdk.models.CRole;

import java.util.List;

@Dao
public interface RoleDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void addAll(List<CRole> roles);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void add(CRole role);

    @Delete
    void delete(CRole role);

    @Query("Select * from building_roles")
    List<CRole> getAll();

    /**
     * LIKE on a number compares text forms, so only the exact building id matches.
     */
    @Query("Select * from building_roles where building like :buildingId")
    List<CRole> getByBuilding(long buildingId);

    /**
     * Returns the first role of the user, or null.
     */
    @Query("Select * from building_roles where user_id like :userId")
    CRole get(long userId);

    /**
     * The caller supplies the whole SQL and its bindings; the columns it returns must map onto
     * CRole.
     */
    @RawQuery
    List<CRole> getNearby(SupportSQLiteQuery query);
}
