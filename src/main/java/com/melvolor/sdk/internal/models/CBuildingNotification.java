/*
 * Stores one notification record per user and building in the building_notification table, reusing
 * the shared notification columns. The building counterpart of CBeaconNotification: load finds a
 * record for a building/user pair by the building's server id, and deleteNotification removes one
 * by primary key. The long constructor sets only the building id. Static calls use the database
 * singleton, so the application instance must exist.
 */
package com.melvolor.sdk.internal.models;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.models.CBuilding;
import com.melvolor.sdk.models.MelvolorDatabase;

/**
 * Unique over user_id and the building column, so each user has at most one row per building.
 */
@Entity(tableName = "building_notification",
        indices = {@Index(name = CAbstractNotification.UNIQUE_INDEX, value = {CAbstractNotification.COLUMN_USER_ID, CBuildingNotification.COLUMN_BUILDING}, unique = true)})
public class CBuildingNotification extends CAbstractNotification {

    public static final String COLUMN_BUILDING = "building";

    // Room can instantiate rows through this no-arg constructor. Code should create records with
    // the building-id constructor.
    @Deprecated
    public CBuildingNotification() {

    }

    @ColumnInfo(name = COLUMN_BUILDING)
    private CBuilding building;

    public CBuilding getBuilding() {
        return building;
    }

    public void setBuilding(CBuilding building) {
        this.building = building;
    }

    public CBuildingNotification(long building) {
        // Calling this() first keeps inherited defaults, such as userId = -1, in place before the
        // building id is assigned.
        this();
        this.buildingId = building;
    }

    /**
     * Load notification details of a building
     *
     * @param building building
     * @param userId user id
     * @return notification details of the building for the user if they exist
     */
    public static CBuildingNotification load(final CBuilding building, final long userId) {
        // A server id of 0 marks a building unknown to the server. The query is keyed by server
        // id, so such a building is rejected with an exception instead of being looked up.
        if (building.getServerId() == 0) {
            throw new IllegalStateException("Building doesn't exists in database");
        }
        return MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).buildingNotificationDao().getByBuilding(building.getServerId(), userId);
    }

    // Removes by the notification's primary key. The building and user are not checked.
    public static void deleteNotification(long id) {
        MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).buildingNotificationDao().deleteNotification(id);
    }

    // Indexed for lookups by building. It is separate from the unique index, which uses the
    // building object column.
    @ColumnInfo(index = true)
    private long buildingId;

    public long getBuildingId() {
        return buildingId;
    }

    public void setBuildingId(long buildingId) {
        this.buildingId = buildingId;
    }
}
