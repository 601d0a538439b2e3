/*
 * Declares Room queries for the employees table: replace-on-conflict inserts, delete by entity,
 * clear, a full read and lookups by last building, last floor and id.
 */
package com.melvolor.sdk.models.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.melvolor.sdk.models.CEmployee;

import java.util.List;

@Dao
public interface EmployeeDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void addAll(List<CEmployee> employees);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void add(CEmployee employee);

    @Delete
    void delete(CEmployee employee);

    @Query("Delete from employees")
    void clear();

    @Query("Select * from employees")
    List<CEmployee> getAll();

    @Query("Select * from employees where last_building_id = :buildingId")
    List<CEmployee> getByRegion(long buildingId);

    @Query("Select * from employees where last_floor_id = :floorId")
    List<CEmployee> getByFloor(long floorId);

    /**
     * LIMIT 1 returns at most one employee; with no match Room returns null.
     */
    @Query("Select * from employees where id = :id LIMIT 1")
    CEmployee get(long id);

}
