/*
 * Declares Room access to the `users` table: list all users, fetch one by id, replace-insert,
 * delete, and find the logged-in user.
 */
package com.melvolor.sdk.models.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.melvolor.sdk.models.CUser;

import io.reactivex.rxjava3.core.Single;

import java.util.List;

@Dao
public interface UserDao {
    @Query("Select * from users")
    List<CUser> get();

    @Query("Select * from users where id = (:id)")
    CUser get(long id);

    @Query("Select * from users")
    Single<List<CUser>> getWithRx();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void add(CUser user);

    @Query("Delete FROM users")
    void clear();

    @Delete
    void delete(CUser user);

    /**
     * Returns null when no user has is_logged_in set to 1, and only one user when several do.
     */
    @Query("Select * from users where is_logged_in = 1")
    CUser getCurrentUser();
}
