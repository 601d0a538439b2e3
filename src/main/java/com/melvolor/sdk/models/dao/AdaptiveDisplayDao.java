/*
 * Declares Room operations on the adaptive_display table: replacing inserts of one display or a
 * list, deletion, lookup of one display by server id, and lists filtered by floor or unfiltered.
 * The filters compare columns to the bound number with LIKE.
 */
package com.melvolor.sdk.models.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.melvolor.sdk.models.CAdaptiveDisplay;

import java.util.List;

@Dao
public interface AdaptiveDisplayDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void addAll(List<CAdaptiveDisplay> adaptiveDisplays);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void add(CAdaptiveDisplay adaptiveDisplay);

    @Query("Select * From adaptive_display where floor like :floor")
    List<CAdaptiveDisplay> getList(long floor);

    @Delete
    void delete(CAdaptiveDisplay adaptiveDisplay);

    @Query("Select * from adaptive_display where server_id like :id")
    CAdaptiveDisplay get(long id);

    @Query("Select * from adaptive_display")
    List<CAdaptiveDisplay> getAll();

}
