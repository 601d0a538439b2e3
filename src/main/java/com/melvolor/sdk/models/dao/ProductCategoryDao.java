/*
 * Declares the queries Room implements for product_categories: an insert that replaces on
 * conflict, reads by building, of all rows or by name, and a full delete.
 */
package com.melvolor.sdk.models.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.melvolor.sdk.models.CProductCategory;

import java.util.List;

@Dao
public interface ProductCategoryDao {
    /**
     * A category whose key already exists replaces the stored row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void add(CProductCategory category);

    /**
     * Matches on the building column; the query sets no order for the results.
     */
    @Query("Select * from product_categories where building = :buildingId")
    List<CProductCategory> get(long buildingId);

    @Query("Select * from product_categories")
    List<CProductCategory> getAll();

    /**
     * Returns the first category with this name, or null.
     */
    @Query("Select * from product_categories where name = :name limit 1")
    CProductCategory getByName(String name);

    /**
     * Removes every category for every building.
     */
    @Query("Delete from product_categories")
    void clear();
}
