/*
 * Room queries over search_history that find entries by tip text, newest updated_at first, plus an
 * insert that replaces on conflict.
 */
package com.melvolor.sdk.models.dao;

import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.melvolor.sdk.internal.models.CSearchHistory;

import java.util.List;

@androidx.room.Dao
public interface SearchHistoryDao {
    @Query("Select * from search_history where user_id like :userId and tip like :tip order by updated_at Desc limit 1")
    CSearchHistory get(String tip, long userId);

    @Query("Select * from search_history where tip like :tip order by updated_at Desc limit 1")
    CSearchHistory get(String tip);

    /**
     * prefix is used as a LIKE pattern as given, so the caller must add a trailing % for prefix
     * matching, e.g. "caf%".
     */
    @Query("Select * from search_history where tip like (:prefix) order by updated_at Desc limit (:limit)")
    List<CSearchHistory> get(String prefix, int limit);


    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void add(CSearchHistory searchHistory);
}
