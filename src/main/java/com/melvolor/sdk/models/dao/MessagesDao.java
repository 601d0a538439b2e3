/*
 * Declares Room access to the messages table: lookups by server id or of all rows, and a replacing
 * insert.
 */
package com.melvolor.sdk.models.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.melvolor.sdk.models.CMessage;

import java.util.List;

@Dao
public interface MessagesDao {
    /**
     * Returns a list, which is empty when no message has that id.
     */
    @Query("SELECT * FROM messages where server_id = :id")
    List<CMessage> get(long id);

    @Query("SELECT * FROM messages")
    List<CMessage> get();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void add(CMessage message);
}
