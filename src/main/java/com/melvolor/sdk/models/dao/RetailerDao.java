/*
 * Declares Room access to the retailers table: inserting one or many RRetailer rows with
 * replace-on-conflict, reading every row, and deleting every row; RetailerDao_Impl carries these
 * out.
 */
package com.melvolor.sdk.models.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.melvolor.sdk.api.modules.v1_1.retailigence.RRetailer;

import java.util.List;

@Dao
public interface RetailerDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void add(RRetailer retailer);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void addAll(List<RRetailer> retailers);

    @Query("Select * from retailers")
    List<RRetailer> getAll();

    @Query("Delete from retailers")
    void clear();
}
