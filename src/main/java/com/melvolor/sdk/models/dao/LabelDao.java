/*
 * Declares the Room queries for the label table, pairing several blocking lookups with RxJava
 * Single versions that run the same SQL. Writes replace rows on conflict. Reads filter by region,
 * floor, building, garage id, image URL, server id or approximate position.
 */
package com.melvolor.sdk.models.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.melvolor.sdk.models.CLabel;

import io.reactivex.rxjava3.core.Single;

import java.util.List;

@Dao
public interface LabelDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void addAll(List<CLabel> items);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void add(CLabel item);

    @Delete
    void delete(CLabel item);

    @Query("DELETE FROM label")
    void clear();

    @Query("SELECT * FROM label")
    List<CLabel> getAll();

    @Query("SELECT * FROM label")
    Single<List<CLabel>> getAllWithRx();

    @Query("SELECT * FROM label WHERE region = :regionId")
    List<CLabel> getByRegion(long regionId);

    @Query("SELECT * FROM label WHERE floor = :floorId")
    List<CLabel> getByFloor(long floorId);

    @Query("SELECT * FROM label WHERE floor = :floorId")
    Single<List<CLabel>> getByFloorWithRx(long floorId);

    @Query("SELECT * FROM label WHERE garage_id = :garageId")
    CLabel getByGarageId(long garageId);

    /**
     * SQL equality never matches NULL, so a null url finds no label and the method returns null.
     */
    @Query("SELECT * FROM label WHERE image_url = :url")
    CLabel getByUrl(String url);

    /**
     * When no row matches, Room's Single signals an error instead of emitting null.
     */
    @Query("SELECT * FROM label WHERE image_url = :url")
    Single<CLabel> getByUrlWithRx(String url);

    @Query("SELECT * FROM label WHERE floor_item_building_id = :building_id")
    List<CLabel> getByBuilding(long building_id);

    @Query("SELECT * FROM label WHERE floor_item_building_id = :building_id")
    Single<List<CLabel>> getByBuildingWithRx(long building_id);

    /**
     * Matches within 0.0000001 on each coordinate and exactly on floor. For example, 10.00000005
     * against a stored 10.0 differs by 5e-8 and matches.
     */
    @Query("SELECT * FROM label WHERE ABS(:latitude - lat) < 0.0000001 and ABS(:longitude - lng) < 0.0000001 and floor = :floor")
    CLabel getByPosition(double latitude,double longitude,long floor);

    @Query("SELECT * FROM label WHERE server_id = :id")
    CLabel getById(long id);

    @Query("SELECT * FROM label WHERE server_id = :id")
    Single<CLabel> getByIdWithRx(long id);
}
