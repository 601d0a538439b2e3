/*
 * Stores one beacon notification record per user and beacon in the beacon_notification table, on
 * top of the shared notification columns. The static helpers reach the table through the database
 * singleton: load finds a record for a beacon/user pair, and deleteNotification removes one by id.
 * The long constructor records only the beacon id, so the beacon object and the counters start
 * unset.
 */
package com.melvolor.sdk.internal.models;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.models.CBeacon;
import com.melvolor.sdk.models.MelvolorDatabase;

/**
 * The unique index spans user_id and the beacon column, so inserting a second row for the same
 * pair violates the constraint.
 */
@Entity(tableName = "beacon_notification",
        indices = {@Index(name = CAbstractNotification.UNIQUE_INDEX, value = {CAbstractNotification.COLUMN_USER_ID, CBeaconNotification.COLUMN_BEACON}, unique = true)})
public class CBeaconNotification extends CAbstractNotification{

    public static final String COLUMN_BEACON = "beacon";

    // Room can instantiate rows through this no-arg constructor. Code should create records with
    // the beacon-id constructor instead.
    @Deprecated
    public CBeaconNotification() {

    }

    public CBeaconNotification(long beacon) {
        // Delegates to the no-arg constructor so field defaults, such as userId = -1, still apply
        // before the beacon id is set.
        this();
        this.beaconId = beacon;
    }

    @ColumnInfo(name = COLUMN_BEACON, defaultValue = "-1")
    private CBeacon beacon;

    public CBeacon getBeacon() {
        return beacon;
    }

    public void setBeacon(CBeacon beacon) {
        this.beacon = beacon;
    }

    /**
     * Load notification details of a beacon
     *
     * @param beacon beacon
     * @param userId user id
     * @return notification details of the beacon for the user if they exist
     */
    public static CBeaconNotification load(final CBeacon beacon, final long userId) {
        // A server id of 0 means the beacon was never synced. The lookup is keyed by server id, so
        // it refuses such a beacon rather than querying with 0.
        if (beacon.getServerId() == 0) {
            throw new IllegalStateException("Beacon doesn't exists in database");
        }
        return MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).beaconNotificationDao().getByBeacon(beacon.getServerId(), userId);
    }

    // Deletes by the notification's own primary key, not by beacon or user.
    public static void deleteNotification(long id) {
        MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).beaconNotificationDao().deleteNotification(id);
    }

    // Indexed separately from the unique index, which covers the beacon object column, not this
    // id.
    @ColumnInfo(index = true)
    private long beaconId;

    public long getBeaconId() {
        return beaconId;
    }

    public void setBeaconId(long beaconId) {
        this.beaconId = beaconId;
    }
}
