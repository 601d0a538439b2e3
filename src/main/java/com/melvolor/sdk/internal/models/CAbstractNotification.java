/*
 * Holds the columns shared by the per-user notification tables: owner, display counters, timestamp
 * and a deleted flag. Room maps a superclass's annotated fields into each subclass entity, so this
 * class declares no table of its own. CBeaconNotification and CBuildingNotification extend it and
 * add their target column and unique index. loadLast reads from the shared database singleton, so
 * the application instance must already exist.
 */
package com.melvolor.sdk.internal.models;

import androidx.room.ColumnInfo;
import androidx.room.PrimaryKey;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.models.CUser;
import com.melvolor.sdk.models.MelvolorDatabase;

public class CAbstractNotification {

    /**
     * Index name reused by both subclasses. Each table gets its own index under this name, made
     * unique over the user column plus that table's target column, so a user holds at most one row
     * per target.
     */
    protected static final String UNIQUE_INDEX = "beacon_user";
    public static final String COLUMN_USER_ID = "user_id";
    public static final String COLUMN_USER = "user";
    public static final String COLUMN_DELETED = "deleted";
    public static final String COLUMN_TIMESTAMP = "timestamp";
    public static final String COLUMN_TOTAL_TIMES_SHOWN = "total_times_shown";
    public static final String COLUMN_DAILY_TIMES_SHOWN = "daily_times_shown";

    @PrimaryKey(autoGenerate = true)
    private long id;

    /**
     * Starts at -1 so a row never given an owner is distinguishable from a real user id.
     */
    @ColumnInfo(name = COLUMN_USER_ID, index = true)
    private long userId = -1;

    /**
     * Room stores this object through a type converter, and the declared default of -1 fills the
     * column for rows inserted without a value.
     */
    @ColumnInfo(name = COLUMN_USER, defaultValue = "-1")
    private CUser user;

    @ColumnInfo(name = COLUMN_TIMESTAMP)
    private long timestamp;

    /**
     * The total counter and the daily counter below are plain values here. Whatever increments or
     * resets them does so through the setters.
     */
    @ColumnInfo(name = COLUMN_TOTAL_TIMES_SHOWN)
    private int totalTimesShown;

    @ColumnInfo(name = COLUMN_DAILY_TIMES_SHOWN)
    private int dailyTimesShown;

    @ColumnInfo(name = COLUMN_DELETED)
    private boolean deleted;

    public CUser getUser() {
        return user;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setUser(CUser user) {
        this.user = user;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getTotalTimesShown() {
        return totalTimesShown;
    }

    public void setTotalTimesShown(int totalTimesShown) {
        this.totalTimesShown = totalTimesShown;
    }

    public int getDailyTimesShown() {
        return dailyTimesShown;
    }

    public void setDailyTimesShown(int dailyTimesShown) {
        this.dailyTimesShown = dailyTimesShown;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    /**
     * The clazz argument does not affect the query. The lookup always goes to the beacon
     * notification DAO by user id, so the result is a CBeaconNotification or whatever getByUser
     * returns when nothing matches.
     */
    public static CBeaconNotification loadLast(long userId, Class<? extends CAbstractNotification> clazz) {
        return MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).beaconNotificationDao().getByUser(userId);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
