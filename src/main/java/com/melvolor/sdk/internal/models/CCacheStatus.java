/*
 * Records when a given table's data was cached for a given building, one row in cache_status per
 * building/table pair written. getCacheStatus looks up the row for a building's server id and a
 * table name. Callers can compare its timestamp to decide whether to reload. clearTable wipes
 * every row on a background thread. Static calls rely on the shared database singleton.
 */
package com.melvolor.sdk.internal.models;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.models.CBuilding;
import com.melvolor.sdk.models.MelvolorDatabase;

@Entity(tableName = "cache_status")
public class CCacheStatus {

    /**
     * The column is named table_ref rather than table, likely because TABLE is an SQL keyword. It
     * holds the name of the cached table as free text.
     */
    public static final String COLUMN_TABLE = "table_ref";
    public static final String COLUMN_BUILDING = "building";
    public static final String COLUMN_TIMESTAMP = "timestamp";

    @PrimaryKey(autoGenerate = true)
    private long id;

    @ColumnInfo(name = COLUMN_BUILDING)
    private CBuilding building;

    @ColumnInfo(name = COLUMN_TABLE)
    private String table;

    @ColumnInfo(name = COLUMN_TIMESTAMP)
    private long timestamp;

    /**
     * Room can build rows through this no-arg constructor. Code should use the building-id
     * constructor.
     */
    @Deprecated
    public CCacheStatus() {

    }

    public CCacheStatus(long building) {
        // Chains to the no-arg constructor and records only the building id. The table name and
        // timestamp must be set separately before the row is useful.
        this();
        this.buildingId = building;
    }

    public CBuilding getBuilding() {
        return building;
    }

    public String getTable() {
        return table;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setBuilding(CBuilding building) {
        this.building = building;
    }

    public void setTable(String table) {
        this.table = table;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Keyed by the building's server id, not its local id. A building not yet on the server has
     * server id 0, and the lookup runs with that value.
     */
    public static CCacheStatus getCacheStatus(CBuilding building, String table) {
        return MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).cacheStatusDao().get(building.getServerId(), table);
    }

    /**
     * Runs on a new thread and returns immediately. Callers cannot wait for completion or see
     * failures, and a read right after may still find old rows.
     */
    public static void clearTable() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).cacheStatusDao().clear();
            }
        }).start();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Indexed to speed lookups by building. This id is set by the long constructor, while the
     * query in getCacheStatus receives the building's server id.
     */
    @ColumnInfo(index = true)
    private long buildingId;

    public long getBuildingId() {
        return buildingId;
    }

    public void setBuildingId(long buildingId) {
        this.buildingId = buildingId;
    }
}
