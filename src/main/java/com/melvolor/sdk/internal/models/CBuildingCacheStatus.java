/*
 * Records square areas around user positions and when building data for each was cached, so
 * callers can tell whether a fresh download is needed. getLastCache first purges rows older than
 * the expiry threshold, then looks up a row for each corner of a square around the location. It
 * returns a match only when all four lookups succeed and at least one row's stored bounds contain
 * the location. Among the four rows it returns the one with the newest timestamp. Every database
 * call goes through the shared singleton, and clearTable wipes the table on a background thread.
 */
package com.melvolor.sdk.internal.models;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;
import androidx.sqlite.db.SimpleSQLiteQuery;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.models.MelvolorDatabase;
import com.google.android.gms.maps.model.LatLng;

@Entity(tableName = "buildings_cache")
public class CBuildingCacheStatus {

    public static final String COLUMN_RT_LAT = "right_top_latitude";
    public static final String COLUMN_RT_LON = "right_top_longitude";

    public static final String COLUMN_RB_LAT = "right_bottom_latitude";
    public static final String COLUMN_RB_LON = "right_bottom_longitude";

    public static final String COLUMN_LT_LAT = "left_top_latitude";
    public static final String COLUMN_LT_LON = "left_top_longitude";

    public static final String COLUMN_LB_LAT = "left_bottom_latitude";
    public static final String COLUMN_LB_LON = "left_bottom_longitude";

    public static final String COLUMN_TIMESTAMP = "timestamp";
    /**
     * Used both as the entity's table name and inside the hand-built delete statement in
     * getLastCache, so renaming the table means changing both.
     */
    public static final String TABLE_NAME = "buildings_cache";

    @PrimaryKey(autoGenerate = true)
    private long id;

    public double getRightTopLon() {
        return rightTopLon;
    }

    public double getRightTopLat() {
        return rightTopLat;
    }

    public double getRightBottomLon() {
        return rightBottomLon;
    }

    public double getRightBottomLat() {
        return rightBottomLat;
    }

    public double getLeftTopLon() {
        return leftTopLon;
    }

    public double getLeftTopLat() {
        return leftTopLat;
    }

    public double getLeftBottomLon() {
        return leftBottomLon;
    }

    public double getLeftBottomLat() {
        return leftBottomLat;
    }

    // Coordinates of square near users locations to cache the buildings in area

    @ColumnInfo(name = COLUMN_RT_LAT)
    private double rightTopLat;

    @ColumnInfo(name = COLUMN_RT_LON)
    private double rightTopLon;

    @ColumnInfo(name = COLUMN_RB_LAT)
    private double rightBottomLat;

    @ColumnInfo(name = COLUMN_RB_LON)
    private double rightBottomLon;

    @ColumnInfo(name = COLUMN_LT_LAT)
    private double leftTopLat;

    @ColumnInfo(name = COLUMN_LT_LON)
    private double leftTopLon;

    @ColumnInfo(name = COLUMN_LB_LAT)
    private double leftBottomLat;

    @ColumnInfo(name = COLUMN_LB_LON)
    private double leftBottomLon;

    @ColumnInfo(name = COLUMN_TIMESTAMP)
    private long timestamp;

    /**
     * Last created-updated cache that this location include
     * @param expiredTime time in past that indicate threshold when is cache outdated
     * @param location location of user
     * @param radius radius where is located user inside cache square to at least 80%
     * @return building cache status that we are searching for if exists
     */
    public static CBuildingCacheStatus getLastCache(final long expiredTime, final LatLng location, final double radius) {
        // The radius is added directly to degrees, shrunk to 80 percent. For example, location
        // (10.0, 20.0) with radius 0.01 gives an offset of 0.008, so the left-bottom corner
        // becomes (9.992, 19.992) and the right-top corner (10.008, 20.008).
        double latLongRadius = radius * 0.8;

        LatLng lb = new LatLng(location.latitude - latLongRadius, location.longitude - latLongRadius); // Left bottom
        LatLng rb = new LatLng(location.latitude - latLongRadius, location.longitude + latLongRadius); // Right bottom
        LatLng lt = new LatLng(location.latitude + latLongRadius, location.longitude - latLongRadius); // Left top
        LatLng rt = new LatLng(location.latitude + latLongRadius, location.longitude + latLongRadius); // Right top

        // Coordinates and the threshold are turned into strings because the DAO lookup takes
        // string arguments and the purge statement below is assembled as text.
        final String lbLtStr = String.valueOf(lb.latitude);
        final String lbLnStr = String.valueOf(lb.longitude);
        final String rbLtStr = String.valueOf(rb.latitude);
        final String rbLnStr = String.valueOf(rb.longitude);
        final String ltLtStr = String.valueOf(lt.latitude);
        final String ltLnStr = String.valueOf(lt.longitude);
        final String rtLtStr = String.valueOf(rt.latitude);
        final String rtLnStr = String.valueOf(rt.longitude);
        final String expiredTimeStr = String.valueOf(expiredTime);

        // Expired rows are deleted before any lookup, so a stale square can never be returned.
        // Every call therefore also writes to the table.
        MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).buildingCacheStatusDao().removeItems(
                new SimpleSQLiteQuery("Delete from " + TABLE_NAME + " where " + COLUMN_TIMESTAMP + "<" + expiredTimeStr));

        // One lookup per corner of the shrunken square. What counts as a match is decided by the
        // DAO query.
        final CBuildingCacheStatus lbCache = getCacheStatus(lbLtStr, lbLnStr);
        final CBuildingCacheStatus ltCache = getCacheStatus(ltLtStr, ltLnStr);
        final CBuildingCacheStatus rbCache = getCacheStatus(rbLtStr, rbLnStr);
        final CBuildingCacheStatus rtCache = getCacheStatus(rtLtStr, rtLnStr);

        // Every corner must be covered by some cached row. A single missing corner means part of
        // the area lacks cached buildings.
        if (lbCache == null || ltCache == null || rbCache == null || rtCache == null) {
            return null;
        }

        // At least one cache square contains the position
        boolean findInArea = containsCenter(lbCache, location) || containsCenter(ltCache, location) || containsCenter(rbCache, location) || containsCenter(rtCache, location);
        // Corner coverage alone is not enough: at least one matched row's stored bounds must also
        // contain the location itself, checked by containsCenter.
        if (!findInArea){
            return null;
        }

        // Later checks overwrite earlier ones only when their timestamp is newer, so the most
        // recently created match wins.
        CBuildingCacheStatus lastStatus = null;
        // Seeds the running pick with the left-bottom row. The three checks below replace it only
        // with a strictly newer timestamp, so on a tie the earlier-checked row stays.
        if (lbCache.timestamp < Long.MAX_VALUE){
            lastStatus = lbCache;
        }

        if (ltCache.timestamp > lastStatus.timestamp){
            lastStatus = ltCache;
        }

        if (rbCache.timestamp > lastStatus.timestamp){
            lastStatus = rbCache;
        }

        if (rtCache.timestamp > lastStatus.timestamp){
            lastStatus = rtCache;
        }

        return lastStatus;
    }

    /**
     * Returns true only if none of the eight comparisons trips. Both top latitudes must be at most
     * the location's latitude, both bottom latitudes at least it, both left longitudes at most its
     * longitude, and both right longitudes at least it.
     */
    private static boolean containsCenter(CBuildingCacheStatus cache, LatLng location) {
        return !(cache.leftTopLat > location.latitude || cache.leftBottomLat < location.latitude || cache.rightTopLat > location.latitude || cache.rightBottomLat < location.latitude ||
                cache.leftTopLon > location.longitude || cache.rightTopLon < location.longitude || cache.leftBottomLon > location.longitude || cache.rightBottomLon < location.longitude);
    }

    /**
     * Looks up a single cache row by a coordinate pair given as strings. Each getLastCache call
     * makes four of these queries.
     */
    private static CBuildingCacheStatus getCacheStatus(String latitude, String longitude) {
        return MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).buildingCacheStatusDao().get(latitude, longitude);
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setLeftTopLat(double leftTopLat) {
        this.leftTopLat = leftTopLat;
    }

    public void setLeftTopLon(double leftTopLon) {
        this.leftTopLon = leftTopLon;
    }

    public void setRightTopLat(double rightTopLat) {
        this.rightTopLat = rightTopLat;
    }

    public void setRightTopLon(double rightTopLon) {
        this.rightTopLon = rightTopLon;
    }

    public void setLeftBottomLat(double leftBottomLat) {
        this.leftBottomLat = leftBottomLat;
    }

    public void setLeftBottomLon(double leftBottomLon) {
        this.leftBottomLon = leftBottomLon;
    }

    public void setRightBottomLat(double rightBottomLat) {
        this.rightBottomLat = rightBottomLat;
    }

    public void setRightBottomLon(double rightBottomLon) {
        this.rightBottomLon = rightBottomLon;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Clears the table on a new thread and returns at once, so rows may still exist right after
     * the call. Nothing reports when the clear finishes or whether it fails.
     */
    public static void clearTable() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).buildingCacheStatusDao().clearTable();
            }
        }).start();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
