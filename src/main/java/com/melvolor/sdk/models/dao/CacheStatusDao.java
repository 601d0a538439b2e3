/*
 * Declares the Room queries for the cache_status table: insert-or-replace, delete, clear, full and
 * filtered reads, and a raw query whose SQL the caller supplies.
 */
package com.melvolor.sdk.models.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.RawQuery;
import androidx.sqlite.db.SupportSQLiteQuery;

import com.melvolor.sdk.internal.models.CCacheStatus;

import java.util.List;

@Dao
public interface CacheStatusDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void addAll(List<CCacheStatus> cContainers);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void add(CCacheStatus cContainer);

    @Delete
    void delete(CCacheStatus cContainer);

    @Query("Delete from cache_status")
    void clear();

    @Query("Select * from cache_status")
    List<CCacheStatus> getAll();

    /**
     * LIKE compares case-insensitively for ASCII text and treats % and _ in table as wildcards; a
     * null table matches no row.
     */
    @Query("Select * from cache_status where building like :building and table_ref like :table")
    CCacheStatus get(long building, String table);

    @RawQuery
    List<CCacheStatus> loadItems(SupportSQLiteQuery query);

}
