/*
 * Models a Bluetooth LE beacon that is stored as a Room row, sent and received as JSON through
 * Gson's @Expose and @SerializedName, and built from raw scan records by two static parsers. The
 * parsers return a beacon with floor 0, a MAC address from the BluetoothDevice, a UUID and the
 * live rssi; on any mismatch they return null. save, load, loadBeacon, hasNearby and clearTable
 * all go through the same beaconsDao on MelvolorDatabase. Only the no-argument clearTable and save
 * run on a new thread; the others block the caller. Distance comes from rssi and power in
 * calculateDistance, and getDistance sums it over a list.
 */
package com.melvolor.sdk.models;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanRecord;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.Index;
import androidx.room.TypeConverters;
import androidx.sqlite.db.SimpleSQLiteQuery;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.internal.positioning.BehaviorSerializer;
import com.melvolor.sdk.internal.positioning.CBehavior;
import com.melvolor.sdk.internal.positioning.CNotificationCondition;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.List;

/**
 * A row's identity is the five-column composite key, so the same uuid, minor and major under
 * another MAC address or garage id is a separate row; the unique index covers the same five
 * columns.
 */
@Entity(tableName = CBeacon.TABLE_NAME,
        primaryKeys = {CBeacon.COLUMN_UUID, CBeacon.COLUMN_MINOR_VALUE, CBeacon.COLUMN_MAJOR_VALUE, CBeacon.COLUMN_MAC_ADDRESS, CBeacon.COLUMN_GARAGE_ID},
        indices = {@Index(value = {CBeacon.COLUMN_UUID, CBeacon.COLUMN_MINOR_VALUE, CBeacon.COLUMN_MAJOR_VALUE, CBeacon.COLUMN_MAC_ADDRESS, CBeacon.COLUMN_GARAGE_ID}, unique = true)})
public class CBeacon extends CFloorItemWithRegion<CBeacon> {
    public static final String TABLE_NAME = "floor_item_beacons";
    public static final String COLUMN_MAC_ADDRESS = "mac_address";
    public static final String COLUMN_UUID = "uuid";
    public static final String COLUMN_MAJOR_VALUE = "major_value";
    public static final String COLUMN_MINOR_VALUE = "minor_value";
    public static final String COLUMN_POWER = "power";
    public static final String COLUMN_LABEL_TEXT = "label_text";
    public static final String COLUMN_ADVERTISING_INTERVAL = "advertising_interval";
    public static final String COLUMN_WEIGHT = "weight";
    public static final String COLUMN_DESCRIPTION = "description";
    public static final String COLUMN_MANUFACTURER = "manufacturer";

    public static final String COLUMN_GARAGE_ID = "garage_id";
    public static final String COLUMN_NOTIFICATION_CONDITIONS = "conditions";
    public static final String COLUMN_NOTIFICATION_BEHAVIOR = "behavior";
    public static final String COLUMN_NOTIFICATION_IMAGE_URL = "notification_image_url";
    public static final String COLUMN_NOTIFICATION_TEXT = "notification_text";
    public static final String COLUMN_NOTIFICATION_DRAW_PATH = "notification_draw_path";
    public static final float BEACON_SIZE = 2f;

    // Maps a nibble value 0 to 15 to its uppercase hex digit for bytesToHex.
    private static final char[] HEX_ARRAY = "0123456789ABCDEF".toCharArray();
    // Non-null because it is part of the primary key. The second-format parser stores it as 32 hex
    // characters without dashes, while parseIBeaconByteArray stores the 36-character dashed form
    // (8-4-4-4-12).
    @NonNull
    @Expose
    @ColumnInfo(name = COLUMN_UUID)
    @SerializedName(COLUMN_UUID)
    private String uuid;

    // Part of the primary key; both parsers fill it from BluetoothDevice.getAddress().
    @NonNull
    @Expose
    @ColumnInfo(name = COLUMN_MAC_ADDRESS)
    @SerializedName(COLUMN_MAC_ADDRESS)
    private String macAddress;

    // Parsed as an unsigned 16-bit value, 0 to 65535, from two big-endian bytes.
    @Expose
    @ColumnInfo(name = COLUMN_MINOR_VALUE)
    @SerializedName(COLUMN_MINOR_VALUE)
    private int minorValue;

    @Expose
    @ColumnInfo(name = COLUMN_MAJOR_VALUE)
    @SerializedName(COLUMN_MAJOR_VALUE)
    private int majorValue;

    // Signed calibrated transmit power from the scan record; calculateDistance divides rssi by it.
    @Expose
    @ColumnInfo(name = COLUMN_POWER)
    @SerializedName(COLUMN_POWER)
    private int power;

    // Fields marked @Ignore have no Room column, so they travel only through JSON and come back at
    // their defaults when a row is read from the database.
    @Expose
    @Ignore
    @SerializedName(COLUMN_ADVERTISING_INTERVAL)
    private int advertisingInterval;

    @Expose
    @Ignore
    @SerializedName(COLUMN_LABEL_TEXT)
    private String labelText;

    @Expose
    @ColumnInfo(name = COLUMN_MANUFACTURER)
    @SerializedName(COLUMN_MANUFACTURER)
    private String manufacturer;

    @Expose
    @Ignore
    @SerializedName(COLUMN_DESCRIPTION)
    private String description;

    @Expose
    @Ignore
    @SerializedName(COLUMN_WEIGHT)
    private int weight;

    @Expose
    @Ignore
    @SerializedName("image_id")
    private long image_id;

    @Expose
    @Ignore
    @SerializedName("beacon_id")
    private long beacon_id;

    // Indexed and part of the primary key, so clearing or filtering by garage can use the index.
    @ColumnInfo(index = true, name = COLUMN_GARAGE_ID)
    @Expose
    @SerializedName(COLUMN_GARAGE_ID)
    private long garageId;
    @Expose
    @Ignore
    @SerializedName("lat")
    private double lat;
    @Expose
    @Ignore
    @SerializedName("lng")
    private double lng;

    @Expose
    @Ignore
    @ColumnInfo(name = COLUMN_NOTIFICATION_TEXT)
    @SerializedName(COLUMN_NOTIFICATION_TEXT)
    private String notificationText;
    @Expose
    @Ignore
    @ColumnInfo(name = COLUMN_NOTIFICATION_IMAGE_URL)
    @SerializedName(COLUMN_NOTIFICATION_IMAGE_URL)
    private String notificationImageUrl;

    @Ignore
    @Expose
    @SerializedName("notification_draw_path")
    private boolean notificationDrawPath;

    // Stored in Room through BehaviorSerializer; the JSON key differs from the column name.
    @TypeConverters(BehaviorSerializer.class)
    @Expose
    @ColumnInfo(name = COLUMN_NOTIFICATION_BEHAVIOR)
    @SerializedName("notification_behavior")
    private CBehavior behavior;

    @ColumnInfo(name = COLUMN_NOTIFICATION_CONDITIONS)
    @Expose
    @Ignore
    @SerializedName("notification_conditions")
    private CNotificationCondition conditions;

    // Signal strength from the latest scan; calculateDistance treats 0 as unknown.
    private int rssi;

    // Defaults to true and is not persisted, so every beacon loaded from the database starts
    // available.
    @Ignore
    private boolean isAvailable = true;
    @Ignore
    private long addTime;

    // Passes floor 0 to the parent, the same floor both parsers use.
    @Deprecated
    public CBeacon() {
        super(0L);
    }

    public CBeacon(long floor) {
        super(floor);
    }

    // Fire-and-forget insert on a new thread; the method returns before the write finishes and
    // gives no result or error back.
    public void save() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).beaconsDao().add(CBeacon.this);
            }
        }).start();
    }

    // Reads one advertisement layout: a flags element (02 01 06) at offset 0, then a 16-bit
    // service UUID list element holding 9AFE, then a service data element with length and type
    // 0x16 whose data starts with 9AFE. Only a record whose first element is the flags element can
    // match; otherwise the loop walks on to a zero-length byte or the end and returns null.
    public static CBeacon parseEstimoteByteArray(BluetoothDevice bluetoothDevice, final int rssi, final byte[] scanRecord) {
        byte elementLength;
        // Each element: one length byte, one type byte, then (length - 1) data bytes
        for (int i = 0; i < scanRecord.length; i += 1 + elementLength) {
            // The length byte is signed, so any value of 0x80 or above is negative and fails
            // isElementInBounds.
            elementLength = scanRecord[i];
            if (elementLength == 0x00) {
                return null;
            }
            // Checking bounds before copyOfRange keeps it from padding with zeros or throwing when
            // a length byte points past the array.
            if (!isElementInBounds(scanRecord, i)) {
                return null;
            }
            // Each part becomes an uppercase hex string so it can be compared as text, e.g. a
            // length byte of 2 gives "02".
            String elementLengthHex = bytesToHex(Arrays.copyOfRange(scanRecord, i, i + 1));
            String elementTypeHex = bytesToHex(Arrays.copyOfRange(scanRecord, i + 1, i + 2));
            String elementDataHex = bytesToHex(Arrays.copyOfRange(scanRecord, i + 2, i + elementLength + 1));
            //Element Type for Flags
            if (i == 0 && elementLengthHex.equals("02") && elementTypeHex.equals("01") && elementDataHex.equals("06")) {
                //16-bit Service UUID List Element
                i += 1 + elementLength;
                // i has moved to the next element, so it is checked again before its length byte
                // is read.
                if (!isElementInBounds(scanRecord, i)) {
                    return null;
                }
                elementLength = scanRecord[i];
                elementLengthHex = bytesToHex(Arrays.copyOfRange(scanRecord, i, i + 1));
                elementTypeHex = bytesToHex(Arrays.copyOfRange(scanRecord, i + 1, i + 2));
                elementDataHex = bytesToHex(Arrays.copyOfRange(scanRecord, i + 2, i + elementLength + 1));
                if (elementLengthHex.equals("03") && elementTypeHex.equals("02") && elementDataHex.equals("9AFE")) {
                    //Service Data Element
                    i += 1 + elementLength;
                    if (!isElementInBounds(scanRecord, i)) {
                        return null;
                    }
                    elementLength = scanRecord[i];
                    elementLengthHex = bytesToHex(Arrays.copyOfRange(scanRecord, i, i + 1));
                    elementTypeHex = bytesToHex(Arrays.copyOfRange(scanRecord, i + 1, i + 2));
                    elementDataHex = bytesToHex(Arrays.copyOfRange(scanRecord, i + 2, i + elementLength + 1));
                    // A length of 0x16 (22) means 21 data bytes, or 42 hex characters, so
                    // substring(0, 4) and substring(6, 38) both fit. Characters 6 to 38 are data
                    // bytes 3 to 18, which is 16 bytes of UUID.
                    if (elementLengthHex.equals("16") && elementTypeHex.equals("16") && elementDataHex.substring(0, 4).equals("9AFE")) {
                        CBeacon beacon = new CBeacon(0L);
                        beacon.setManufacturer("Estimote");
                        beacon.setMacAddress(bluetoothDevice.getAddress());
                        beacon.setUuid(elementDataHex.substring(6, 38));
                        beacon.setRssi(rssi);
                        return beacon;
                    }
                }
            }
        }
        return null;
    }

    // True only when offset is inside the record, its length byte is positive, and the element's
    // last byte (offset + length) is still inside. E.g. a 30-byte record with length 3 at offset
    // 27 gives 30, not below 30, so it returns false.
    private static boolean isElementInBounds(byte[] record, int offset) {
        return offset >= 0 && offset < record.length
                && record[offset] > 0 && offset + record[offset] < record.length;
    }

    // Looks for the bytes 0x02, 0x15 at startByte + 2 and + 3, trying startByte from 2 to 5. From
    // the match it reads a 16-byte UUID at +4 to +19, major at +20 and +21, minor at +22 and +23,
    // and tx power at +24.
    public static CBeacon parseIBeaconByteArray(final BluetoothDevice bluetoothDevice, final int rssi, final ScanRecord scanRecord) {
        String uuid = "";
        String major = "";
        String minor = "";
        int power = 0;
        final byte[] bytes = scanRecord.getBytes();
        if (bytes == null) {
            return null;
        }
        int startByte = 2;
        boolean patternFound = false;
        // The second condition stops the search before reading past a short record.
        while (startByte <= 5 && startByte + 3 < bytes.length) {
            if (((int) bytes[startByte + 2] & 0xff) == 0x02 && //Identifies an iBeacon
                    ((int) bytes[startByte + 3] & 0xff) == 0x15) { //Identifies correct data length
                patternFound = true;
                break;
            }
            startByte++;
        }
        // Byte startByte + 24 must exist, so any record shorter than startByte + 25 bytes is
        // rejected.
        if (!patternFound || startByte + 24 >= bytes.length) {
            return null;
        }

        // Only the first 32 hex characters, from the 16 copied bytes, go into the dashed UUID
        // below.
        byte[] uuidBytes = new byte[18];
        System.arraycopy(bytes, startByte + 4, uuidBytes, 0, 16);
        String hexString = bytesToHex(uuidBytes);
        uuid = hexString.substring(0, 8) +
                "-" +
                hexString.substring(8, 12) +
                "-" +
                hexString.substring(12, 16) +
                "-" +
                hexString.substring(16, 20) +
                "-" +
                hexString.substring(20, 32);

        // Masking with 0xff keeps each byte unsigned; e.g. bytes 0x01, 0x02 give 1 * 256 + 2 =
        // 258.
        major = String.valueOf(((int) bytes[startByte + 20] & 0xff) * 0x100 + ((int) bytes[startByte + 21] & 0xff));
        minor = String.valueOf(((int) bytes[startByte + 22] & 0xff) * 0x100 + ((int) bytes[startByte + 23] & 0xff));
        try {
            // A byte widened to int keeps its sign, so this lies between -128 and 127; e.g. 0xC5
            // gives -59.
            int txPower = bytes[startByte + 24];
            if (txPower > 127) {
                txPower = txPower - 256;
            }
            power = txPower;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        CBeacon beacon = new CBeacon(0L);
        beacon.setMacAddress(bluetoothDevice.getAddress());
        beacon.setUuid(uuid);
        // Manufacturer holds the advertised device name, taken from the device first and the scan
        // record second, and stays null if neither has one.
        if (bluetoothDevice.getName() != null)
            beacon.setManufacturer(bluetoothDevice.getName());
        else if (scanRecord.getDeviceName() != null)
            beacon.setManufacturer(scanRecord.getDeviceName());
        beacon.setMajorValue(Integer.parseInt(major));
        beacon.setMinorValue(Integer.parseInt(minor));
        beacon.setPower(power);
        beacon.setRssi(rssi);
        return beacon;
    }

    // Writes two uppercase hex characters per byte, high nibble first; e.g. {0x0F, 0xA0} gives
    // "0FA0", and an empty array gives "".
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = HEX_ARRAY[v >>> 4];
            hexChars[j * 2 + 1] = HEX_ARRAY[v & 0x0F];
        }
        return new String(hexChars);
    }

    // Adds up the first topPickCount entries, each capped at defaultValue; a missing or null entry
    // counts as defaultValue. E.g. defaultValue 10, topPickCount 3 and distances 2 and 15 give 2 +
    // 10 + 10 = 22. A beacon with rssi 0 adds -1, since min(10, -1) is -1.
    public static double getDistance(List<CBeacon> beacons, double defaultValue, int topPickCount) {
        if (beacons == null || beacons.size() == 0) {
            return defaultValue * topPickCount;
        }
        double confidence = 0.0;
        for (int i = 0; i < topPickCount; i++) {
            if (beacons.size() > i && beacons.get(i) != null) {
                confidence += Math.min(defaultValue, beacons.get(i).calculateDistance());
            } else {
                confidence += defaultValue;
            }
        }

        return confidence;
    }

    // Getter and setter

    @Override
    protected CBeacon getThis() {
        // Gives the generic parent CFloorItemWithRegion its concrete type.
        return this;
    }

    public String getLabelText() {
        return labelText;
    }

    public void setLabelText(String label) {
        this.labelText = label;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }


    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    // Synchronous DAO lookup on the calling thread; minor is passed before major.
    public static CBeacon loadBeacon(String uuid, int minor, int major) {
        return MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).beaconsDao().get(uuid, minor, major);
    }

    public int getMinorValue() {
        return minorValue;
    }

    public void setMinorValue(int minorValue) {
        this.minorValue = minorValue;
    }

    public int getMajorValue() {
        return majorValue;
    }

    public void setMajorValue(int majorValue) {
        this.majorValue = majorValue;
    }

    public int getPower() {
        return power;
    }

    public void setPower(int power) {
        this.power = power;
    }

    public int getAdvertisingInterval() {
        return advertisingInterval;
    }

    public void setAdvertisingInterval(int advertisingInterval) {
        this.advertisingInterval = advertisingInterval;
    }

    public String getNotificationText() {
        return notificationText;
    }

    public void setNotificationText(String notificationText) {
        this.notificationText = notificationText;
    }

    public String getNotificationImageUrl() {
        return notificationImageUrl;
    }

    public void setNotificationImageUrl(String notificationImageUrl) {
        this.notificationImageUrl = notificationImageUrl;
    }


    public CBehavior getNotificationBehavior() {
        return behavior;
    }

    public void setNotificationBehavior(CBehavior behavior) {
        this.behavior = behavior;
    }

    public double calculateDistance() {
        return calculateDistance(this.power);
    }

    // The result comes from the ratio of rssi to txPower, and both are normally negative. E.g.
    // rssi -59 and power -59 give ratio 1.0 and 0.809784 + 0.111 ≈ 0.92. rssi -50 gives ratio ≈
    // 0.847, and 0.847^10 * 0.9 ≈ 0.17. The division is in double, so power 0 gives an infinite
    // ratio, not an exception.
    public double calculateDistance(int power) {
        int txPower = power;
        if (rssi == 0) {
            return -1.0; // if we cannot determine distance, return -1.
        }

        double ratio = rssi * 1.0 / txPower;
        if (ratio < 1.0) return Math.pow(ratio, 10) * 0.9;
        else return (Math.pow(ratio, 7.7095) * 0.8097840000000001) + 0.111;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public CNotificationCondition getNotificationConditions() {
        return conditions;
    }


    public void setNotificationConditions(CNotificationCondition conditions) {
        this.conditions = conditions;
    }

    public boolean isAvailable() {
        return isAvailable;
    }

    public void setIsAvailable(boolean available) {
        isAvailable = available;
    }

    @Override
    public int hashCode() {
        // Built only from uuid, major and minor, so rows that differ only in MAC address or garage
        // id share a hash.
        return getUniqueCombination().hashCode();
    }

    @Override
    public void copyFrom(CMelvolorEntity item) {
        // The parent copies its fields first. Only a CBeacon source adds the listed beacon fields;
        // rssi, isAvailable, addTime, labelText, garageId, lat, lng, image_id, beacon_id and
        // notificationDrawPath are left unchanged.
        super.copyFrom(item);
        if (item instanceof CBeacon) {
            CBeacon beacon = (CBeacon) item;
            this.uuid = beacon.uuid;
            this.macAddress = beacon.macAddress;
            this.manufacturer = beacon.manufacturer;
            this.description = beacon.description;
            this.minorValue = beacon.minorValue;
            this.majorValue = beacon.majorValue;
            this.weight = beacon.weight;
            this.power = beacon.power;
            this.advertisingInterval = beacon.advertisingInterval;
            this.notificationText = beacon.notificationText;
            this.behavior = beacon.behavior;
            this.conditions = beacon.conditions;
            this.notificationImageUrl = beacon.notificationImageUrl;
        }
    }

    public boolean isNotificationDrawPath() {
        return notificationDrawPath;
    }

    public void setNotificationDrawPath(boolean notificationDrawPath) {
        this.notificationDrawPath = notificationDrawPath;
    }

    public static CBeacon load(long beaconId) {
        return MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).beaconsDao().get(beaconId);
    }


    // A null target returns false without a query. Otherwise it runs a raw query on the calling
    // thread with the WHERE clause from getWhereDistanceStatement and reports whether any row
    // matched.
    public static boolean hasNearby(LatLng target, double ground_distance) {
        if (target == null) return false;

        List<CBeacon> beacons = MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).beaconsDao().getNearby(new SimpleSQLiteQuery("Select * from " + TABLE_NAME + " where " + getWhereDistanceStatement(target, ground_distance)));
        return beacons.size() > 0;
    }

    // Joins uuid, major and minor with "|", e.g. uuid "ABC", major 1 and minor 2 give "ABC|1|2".
    public String getUniqueCombination() {
        return TextUtils.join("|", new String[]{uuid, String.valueOf(majorValue), String.valueOf(minorValue)});
    }


    // Clears the table synchronously on the calling thread.
    public static void clearTable(long building_id) {
        MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).beaconsDao().clear();
    }

    // Same clear as above, but on a new thread, returning before it completes.
    public static void clearTable() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).beaconsDao().clear();
            }
        }).start();
    }

    public long getImage_id() {
        return image_id;
    }

    public long getBeacon_id() {
        return beacon_id;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public long getGarageId() {
        return garageId;
    }

    public void setGarageId(long garageId) {
        this.garageId = garageId;
    }

    // Not persisted; whatever the caller sets stays in memory only.
    public long getAddTime() {
        return addTime;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    public void setBeacon_id(long beacon_id) {
        this.beacon_id = beacon_id;
    }

    public void setImage_id(long image_id) {
        this.image_id = image_id;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    // Writes the same flag as setIsAvailable.
    public void setAvailable(boolean available) {
        isAvailable = available;
    }

    // Writes the same field as setNotificationBehavior.
    public void setBehavior(CBehavior behavior) {
        this.behavior = behavior;
    }

    // Writes the same field as setNotificationConditions.
    public void setConditions(CNotificationCondition conditions) {
        this.conditions = conditions;
    }

    public CBehavior getBehavior() {
        return behavior;
    }

    public CNotificationCondition getConditions() {
        return conditions;
    }
}
