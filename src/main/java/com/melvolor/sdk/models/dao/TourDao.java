/*
 * Declares tour storage in building_tours: a replacing insert, a delete, and a lookup of all tours
 * whose building equals the given id.
 */
package com.melvolor.sdk.models.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.melvolor.sdk.models.CTour;

import java.util.List;

@Dao
public interface TourDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void add(CTour tour);

    @Delete
    void delete(CTour tour);

    @Query("Select * from building_tours where building = :buildingId")
    List<CTour> getByBuilding(long buildingId);
}
