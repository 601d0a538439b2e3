/*
 * Models one link between two floors (its kind is one of the TYPE_ constants), with a waypoint row
 * and column on each end, and stores it in the transits table through MelvolorDatabase's transit
 * DAO. Each floor is held two ways: as a cached CFloor object and as a server id. The floor
 * getters return the cached object when there is one and otherwise look the floor up by id, so
 * data read from JSON, which carries only the ids, still resolves to floors. Gson reads and writes
 * only the @Expose fields, so the floor objects and the rotated coordinates stay out of JSON.
 * Static helpers load one row by id, delete rows by server id, or clear the table.
 */
package com.melvolor.sdk.models;

import androidx.sqlite.db.SimpleSQLiteQuery;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.internal.utils.Log;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Collection;

/**
 * Implementation of transit model (stairs, escalator, lift, entrance, garage)
 */
public class CTransit extends CMapItem<CTransit> {
    public static final String TABLE_NAME = "transits";

    public static final String COLUMN_FROM_FLOOR = "from_floor";
    public static final String COLUMN_TO_FLOOR = "to_floor";
    public static final String COLUMN_FROM_WAYPOINT_ROW = "from_waypoint_row";
    public static final String COLUMN_FROM_WAYPOINT_COLUMN = "from_waypoint_column";
    public static final String COLUMN_TO_WAYPOINT_ROW = "to_waypoint_row";
    public static final String COLUMN_TO_WAYPOINT_COLUMN = "to_waypoint_column";
    public static final String COLUMN_ROTATED_LATITUDE = "rotated_longitude";
    public static final String COLUMN_ROTATED_LONGITUDE = "rotated_latitude";
    public static final String COLUMN_TYPE = "type";
    public static final String ENTRANCE_NAME = "entrance_name";
    public static final String GARAGE_NAME = "garage_name";
    public static final String IS_PARKING_GARAGE = "is_parking_garage";

    public static final int TYPE_STAIRS = 0;
    public static final int TYPE_ESCALATOR = 1;
    public static final int TYPE_LIFT = 2;
    public static final int TYPE_ENTRANCE = 3;
    public static final int TYPE_GARAGE = 4;

    private CFloor fromFloor;
    private CFloor toFloor;

    /**
     * Defaults to -1 until JSON or a setter supplies a waypoint index; the same holds for the
     * other three waypoint fields.
     */
    @Expose
    @SerializedName("from_waypoint_row")
    private int fromWaypointRow = -1;
    @Expose
    @SerializedName("from_waypoint_column")
    private int fromWaypointColumn = -1;
    @Expose
    @SerializedName("to_waypoint_row")
    private int toWaypointRow = -1;
    @Expose
    @SerializedName("to_waypoint_column")
    private int toWaypointColumn = -1;
    @Expose
    @SerializedName("type")
    private int type = TYPE_STAIRS;
    @Expose
    @SerializedName("is_parking_garage")
    private int isParkingGarage = 0;

    /**
     * The JSON key from_image_id fills the floor id, which getFromFloor uses for its lookup when
     * no CFloor object is cached; to_image_id does the same for the destination floor.
     */
    @Expose
    @SerializedName("from_image_id")
    private long fromFloorId;
    @Expose
    @SerializedName("to_image_id")
    private long toFloorId;
    /**
     * Not exposed to Gson. getRotatedPosition builds its result from this pair when no LatLng
     * object is set.
     */
    private double rotated_latitude;
    private double rotated_longitude;
    private LatLng rotatedPosition;

    @Expose
    @SerializedName("entrance_name")
    private String entranceName;

    @Expose
    @SerializedName("garage_name")
    private String garageName;

    @Override
    protected CTransit getThis() {
        return this;
    }

    public CFloor getFromFloor() {
        // The lookup result is not stored in fromFloor, so every call without a cached floor runs
        // a new synchronous query on the calling thread.
        return fromFloor == null ? MelvolorDatabase.getDatabase(CApplication.instance()
                .getApplicationContext()).floorDao().get(fromFloorId) : fromFloor;
    }

    public void setFromFloor(CFloor floor) {
        this.fromFloor = floor;
        // Keeps the id equal to the cached floor's server id; a null floor throws here.
        this.fromFloorId = floor.getServerId();
    }

    public CFloor getToFloor() {
        return toFloor == null ? MelvolorDatabase.getDatabase(CApplication.instance()
                .getApplicationContext()).floorDao().get(toFloorId) : toFloor;
    }

    public void setToFloor(CFloor floor) {
        this.toFloor = floor;
        this.toFloorId = floor.getServerId();
    }

    public static CTransit load(long id) {
        return MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext())
                .transitDao().getById(id);
    }

    public int getFromWaypointRow() {
        return fromWaypointRow;
    }

    public void setFromWaypointRow(int fromWaypointRow) {
        this.fromWaypointRow = fromWaypointRow;
    }

    public int getFromWaypointColumn() {
        return fromWaypointColumn;
    }

    public void setFromWaypointColumn(int fromWaypointColumn) {
        this.fromWaypointColumn = fromWaypointColumn;
    }

    public int getToWaypointRow() {
        return toWaypointRow;
    }

    public void setToWaypointRow(int toWaypointRow) {
        this.toWaypointRow = toWaypointRow;
    }

    public int getToWaypointColumn() {
        return toWaypointColumn;
    }

    public void setToWaypointColumn(int toWaypointColumn) {
        this.toWaypointColumn = toWaypointColumn;
    }

    public long getFromFloorId() {
        return fromFloorId;
    }

    public void setFromFloorId(long fromFloorId) {
        // Changing only the id leaves any cached fromFloor in place, and getFromFloor keeps
        // returning that object.
        this.fromFloorId = fromFloorId;
    }

    public long getToFloorId() {
        return toFloorId;
    }

    public void setToFloorId(long toFloorId) {
        this.toFloorId = toFloorId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * An empty collection returns before touching the database. Otherwise the rows with the given
     * ids are deleted synchronously on the calling thread, and the completion log in finally is
     * written even if it throws.
     */
    public static void deleteTransits(Collection<Long> transitIds) {
        if (transitIds.isEmpty()) {
            return;
        }

        // For three ids this builds " IN (?,?,?)", which gives "Delete from transits where <server
        // id column> IN (?,?,?)", with the ids bound in the collection's iteration order.
        StringBuilder builder = new StringBuilder(" IN (");
        for (int i = 0; i < transitIds.size(); i++) {
            builder.append("?");
            if (i != transitIds.size() - 1) {
                builder.append(",");
            }
        }
        builder.append(")");
        long startTime = System.currentTimeMillis();
        try {
            Log.e("SQLITE", "delete started: " + startTime);
            MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext())
                    .transitDao().remove(new SimpleSQLiteQuery("Delete from " + TABLE_NAME + " where " + COLUMN_SERVER_ID + builder, transitIds.toArray()));
        } finally {
            Log.e("SQLITE", "delete completed: " + startTime);
        }
    }

    public static void clearTable() {
        // Runs on a new thread and returns at once, with no signal when the table is empty.
        new Thread(new Runnable() {
            @Override
            public void run() {
                MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext())
                        .transitDao().clear();
            }
        }).start();
    }

    public LatLng getRotatedPosition() {
        // With neither a LatLng nor the raw fields set, this returns a new LatLng(0, 0).
        return rotatedPosition == null ? new LatLng(rotated_latitude, rotated_longitude)
                : rotatedPosition;
    }

    public void setRotatedPosition(LatLng rotatedPosition) {
        // Updates both the object and the raw pair so that each form agrees; a null argument
        // throws.
        this.rotatedPosition = rotatedPosition;
        this.rotated_latitude = rotatedPosition.latitude;
        this.rotated_longitude = rotatedPosition.longitude;
    }

    public String getEntranceName() {
        return entranceName;
    }

    public void setEntranceName(String entranceName) {
        if (entranceName != null) {
            // The regex matches a backslash followed by a quote and leaves only the quote, so
            // Main\'s becomes Main's. A null argument is ignored and the previous name is kept.
            this.entranceName = entranceName.replaceAll("\\\\'", "'");
        }
    }

    public String getGarageName() {
        return garageName;
    }

    public void setGarageName(String garageName) {
        this.garageName = garageName;
    }

    public int isParkingGarage() {
        return isParkingGarage;
    }

    public void setIsParkingGarage(int isParkingGarage) {
        this.isParkingGarage = isParkingGarage;
    }

    public double getRotated_latitude() {
        return rotated_latitude;
    }

    public void setRotated_latitude(double rotated_latitude) {
        // This does not touch rotatedPosition, so once a LatLng has been set, getRotatedPosition
        // keeps returning it.
        this.rotated_latitude = rotated_latitude;
    }

    public double getRotated_longitude() {
        return rotated_longitude;
    }

    public void setRotated_longitude(double rotated_longitude) {
        this.rotated_longitude = rotated_longitude;
    }
}
