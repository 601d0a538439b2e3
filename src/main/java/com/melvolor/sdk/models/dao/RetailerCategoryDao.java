/*
 * Declares Room access to retailer_categories, whose categories are linked to one another by
 * parent id. It offers an insert that replaces on conflict, reads by parent, by a set of names or
 * by id, and a full delete.
 */
package com.melvolor.sdk.models.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.melvolor.sdk.api.modules.v1_1.retailigence.RRetailerCategory;

import java.util.List;

@Dao
public interface RetailerCategoryDao {
    /**
     * A category whose id already exists replaces the stored row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void add(RRetailerCategory category);

    /**
     * The subcategories of a parent.
     */
    @Query("Select * from retailer_categories where parent = :parentId")
    List<RRetailerCategory> get(long parentId);

    /**
     * Returns the rows whose name is any of the given names; a null name matches nothing.
     */
    @Query("Select * from retailer_categories where name in (:names)")
    List<RRetailerCategory> get(String... names);

    /**
     * The category with this id, or null.
     */
    @Query("Select * from retailer_categories where id = :id limit 1")
    RRetailerCategory getFirst(long id);

    /**
     * The first subcategory of a parent, or null.
     */
    @Query("Select * from retailer_categories where parent = :parentId limit 1")
    RRetailerCategory getByParent(long parentId);

    @Query("Delete from retailer_categories")
    void clear();
}
