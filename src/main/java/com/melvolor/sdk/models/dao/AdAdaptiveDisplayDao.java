/*
 * Declares the Room data access operations for the ads_to_adaptive_display link table, which pairs
 * an advertisement id with an adaptive display id. Inserts replace conflicting rows, and reads
 * return either the rows for one display or every row.
 */
package com.melvolor.sdk.models.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.melvolor.sdk.models.CAdAdaptiveDisplay;

import java.util.List;

@Dao
public interface AdAdaptiveDisplayDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void addAll(List<CAdAdaptiveDisplay> adaptiveDisplays);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void add(CAdAdaptiveDisplay adaptiveDisplay);

    @Delete
    void delete(CAdAdaptiveDisplay adaptiveDisplay);

    @Query("Select * from ads_to_adaptive_display where adaptive_display like :id")
    List<CAdAdaptiveDisplay> get(long id);

    @Query("Select * from ads_to_adaptive_display")
    List<CAdAdaptiveDisplay> getAll();

}
