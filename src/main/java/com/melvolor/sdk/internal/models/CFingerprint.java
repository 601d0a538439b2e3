/*
 * Holds one positioning sample: a user's location and floor captured together with Wi-Fi
 * access-point readings, plus the time it was taken. Room persists each sample as a row in the
 * fingerprint table. The @Expose and @SerializedName fields map it to JSON with the listed keys.
 * The user object is only held in memory: @Ignore keeps it out of the table and it has no @Expose.
 * buildingId is stored in the table but has no @Expose, so Gson instances built to require @Expose
 * leave it out of the JSON. Values are filled through setters after construction.
 */
package com.melvolor.sdk.internal.models;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.melvolor.sdk.models.CUser;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@Entity(tableName = "fingerprint")
public class CFingerprint implements Serializable {

    @PrimaryKey(autoGenerate = true)
    private long id;

    /**
     * Indexed in the table and sent as user_id. The long constructor sets only this field.
     */
    @Expose
    @SerializedName("user_id")
    @ColumnInfo(index = true)
    private long userId;

    @Expose
    @SerializedName("lng")
    private double longitude;

    /**
     * Kept as free text, separate from the numeric floorNumber. Both are set independently.
     */
    @Expose
    @SerializedName("google_floor")
    private String googleFloor;

    /**
     * Access-point addresses and signal strengths packed into one string, sent under
     * wifi_address_with_rssi. The packing format is set by whoever calls setMacRssi.
     */
    @Expose
    @SerializedName("wifi_address_with_rssi")
    private String macRssi;

    @Expose
    @SerializedName("lat")
    private double latitude;

    /**
     * Sent under the key time. The unit is whatever the caller passes to setTimestamp.
     */
    @Expose
    @SerializedName("time")
    private long timestamp;

    /**
     * Stored locally as floorId but sent as image_id.
     */
    @Expose
    @SerializedName("image_id")
    private long floorId;

    @Ignore
    private CUser user;

    @Expose
    @SerializedName("floor_no")
    private int floorNumber;

    private long buildingId;

    /**
     * Room can build rows through this no-arg constructor. Every field keeps its Java default
     * until a setter runs.
     */
    public CFingerprint() {

    }

    public CFingerprint(long userId) {
        this.userId = userId;
    }

    public void setBuildingId(long buildingId) {
        this.buildingId = buildingId;
    }

    public void setFloorId(long floorId) {
        this.floorId = floorId;
    }

    public void setGoogleFloor(String googleFloor) {
        this.googleFloor = googleFloor;
    }

    public void setFloorNumber(int floorNumber) {
        this.floorNumber = floorNumber;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setMacRssi(String macRssi) {
        this.macRssi = macRssi;
    }

    public long getUserId() {
        return userId;
    }

    public CUser getUser() {
        return user;
    }

    public void setUser(CUser user) {
        this.user = user;
    }

    public void setId(long id) {
        this.id = id;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public int getFloorNumber() {
        return floorNumber;
    }

    public long getBuildingId() {
        return buildingId;
    }

    public long getFloorId() {
        return floorId;
    }

    public long getId() {
        return id;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getGoogleFloor() {
        return googleFloor;
    }

    public String getMacRssi() {
        return macRssi;
    }
}
