/*
 * Declares Room queries on the `destinations` table of CTransit rows: lookup by _id, by start or
 * end waypoint, or by tour, plus inserts that replace conflicting rows and deletes of one row or
 * all rows.
 */
package com.melvolor.sdk.models.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.RawQuery;
import androidx.sqlite.db.SupportSQLiteQuery;

import com.melvolor.sdk.models.CTransit;

import io.reactivex.rxjava3.core.Single;

import java.util.List;

@Dao
public interface TransitDao {
    @Query("Select * from destinations where _id = (:id)")
    CTransit getById(long id);

    @Query("Select * from destinations where start_waypoint = (:id)")
    List<CTransit> getFrom(long id);

    /**
     * Same query as getFrom, but wrapped in an RxJava Single so it runs when subscribed to.
     */
    @Query("Select * from destinations where start_waypoint = (:id)")
    Single<List<CTransit>> getFromWithRx(long id);

    @Query("Select * from destinations where end_waypoint = (:id)")
    List<CTransit> getTo(long id);

    @Query("Delete FROM destinations")
    void clear();

    @Delete()
    void clear(CTransit transit);

    @Query("Select * from destinations where tour = (:tour)")
    List<CTransit> getAll(long tour);

    /**
     * Runs whatever query the caller builds and maps the returned rows to CTransit.
     */
    @RawQuery()
    List<CTransit> remove(SupportSQLiteQuery query);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void addAll(List<CTransit> pointTransits);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void add(CTransit transit);
}
