/*
 * Models one fingerprint sample taken in a building: a measured and a user-selected
 * latitude/longitude, the floor, a Wi-Fi scan string, a beacon string, and a set of motion, light,
 * pressure, sound, GPS and signal readings, kept as strings or numbers. Instances are mutable
 * beans filled through setters and then persisted through the building-fingerprint DAO of
 * MelvolorDatabase, reached via the application context of CApplication. save and delete hand this
 * object to the DAO on a fresh background thread and return at once, while load queries on the
 * caller's thread. Equality and hashing combine the inherited serverId with every field declared
 * here, so two samples match only when all their stored readings are identical.
 */
package com.melvolor.sdk.models;

import com.melvolor.sdk.CApplication;

public class CBuildingFingerprint extends CMelvolorEntity<CBuildingFingerprint> {
    /**
     * Database table name for these records; the COLUMN_ constants below name its columns, each
     * annotated with its stored type.
     */
    public static final String TABLE_NAME = "building_fingerprints";

    public static final String COLUMN_LATITUDE = "latitude"; // double
    public static final String COLUMN_LONGITUDE = "longitude"; // double

    /**
     * The selected coordinates have their own pair of columns, separate from latitude/longitude,
     * and map to selectedLat/selectedLng; nothing in this class derives one pair from the other.
     */
    public static final String COLUMN_SELECTED_LATITUDE = "selected_latitude"; // double
    public static final String COLUMN_SELECTED_LONGITUDE = "selected_longitude"; // double

    /**
     * Kept as a single string; this class applies no parsing or format to it, so whatever layout
     * the producer uses is stored verbatim.
     */
    public static final String COLUMN_WIFI_ADDRESS_WITH_RSS = "wifi_address_with_rss"; // string
    public static final String COLUMN_BEACON_INFO = "beaconInfo"; // string
    public static final String COLUMN_IMAGE_ID = "image_id"; // long

    /**
     * Numeric floor kept apart from COLUMN_GOOGLE_FLOOR, which is a free-form string; the two are
     * set independently and never reconciled here.
     */
    public static final String COLUMN_FLOOR_NO = "floor_no"; // integer

    public static final String COLUMN_USER_ID = "user_id"; // long

    public static final String COLUMN_GOOGLE_FLOOR = "google_floor"; // string
    public static final String COLUMN_IS_WIFI = "is_wifi"; // boolean
    /**
     * Stored separately from the per-axis magnetx/magnety/magnetz columns; this class does not
     * compute one from the others.
     */
    public static final String COLUMN_MAGNETIC_FLUX = "magnetic_flux"; //string

    //Sensor Information
    public static final String COLUMN_GYROX = "gyrox"; //string
    public static final String COLUMN_GYROY = "gyroy"; //string
    public static final String COLUMN_GYROZ = "gyroz"; //string
    public static final String COLUMN_MAGNETX = "magnetx"; //string
    public static final String COLUMN_MAGNETY = "magnety"; //string
    public static final String COLUMN_MAGNETZ = "magnetz"; //string
    public static final String COLUMN_ACCELX = "accelx"; //string
    public static final String COLUMN_ACCELY = "accely"; //string
    public static final String COLUMN_ACCELZ = "accelz"; //string
    public static final String COLUMN_ORIENTATION = "orientation"; //double
    public static final String COLUMN_BAROMETER_PRESSURE = "barometer_pressure"; //double
    public static final String COLUMN_ROLL = "roll"; //double
    public static final String COLUMN_AZIMUTH = "azimuth"; //double
    public static final String COLUMN_PITCH = "pitch"; //double
    public static final String COLUMN_STEPS_SINCE_DEVICE_BOOT = "steps_since_device_boot"; //integer
    public static final String COLUMN_LUX = "lux"; //double
    public static final String COLUMN_GPS_FIX = "gps_fix"; //string
    public static final String COLUMN_GPS_SATS = "gps_sats"; //string
    public static final String COLUMN_GPS_ERROR = "gps_error"; //string
    public static final String COLUMN_MICROPHONE_LEVEL = "microphone_level"; //double
    public static final String COLUMN_PROXIMITY = "proximity"; //double
    public static final String COLUMN_GSM_STRENGTH = "gsm_strength"; //double
    public static final String COLUMN_WIFI_STRENGTH = "wifi_strength"; //double

    /**
     * Fields mirror the COLUMN_ constants one to one; primitives default to 0, 0.0 or false and
     * strings to null until a setter runs, and equals/hashCode treat those defaults like any other
     * value.
     */
    private long imageId;
    private int floorNo;
    private double lat;
    private double lng;
    private double selectedLat;
    private double selectedLng;
    private String wifiAddressWithRss;
    private long userId;
    private String googleFloor;
    private boolean isWifi;
    private String magneticFlux;
    /**
     * Per-axis gyroscope, magnetometer and accelerometer values are Strings, not numbers, so
     * equality is exact text comparison: "1.0" and "1.00" count as different readings.
     */
    private String gyrox;
    private String gyroy;
    private String gyroz;
    private String magnetx;
    private String magnety;
    private String magnetz;
    private String accelx;
    private String accely;
    private String accelz;
    private double orientation;
    private double barometerPressure;
    private double roll;
    private double azimuth;
    private double pitch;
    /**
     * Plain int with no range check; negative values are stored as given.
     */
    private int stepsSinceDeviceBoot;
    private double lux;
    private String gpsFix;
    private String gpsSats;
    private String gpsError;
    private double microphoneLevel;
    private double proximity;
    private double gsmStrength;
    private double wifiStrength;
    private String beaconInfo;

    public long getImageId() {
        return imageId;
    }

    public void setImageId(long imageId) {
        this.imageId = imageId;
    }

    public int getFloorNo() {
        return floorNo;
    }

    public void setFloorNo(int floorNo) {
        this.floorNo = floorNo;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public double getSelectedLat() {
        return selectedLat;
    }

    public void setSelectedLat(double selectedLat) {
        this.selectedLat = selectedLat;
    }

    public double getSelectedLng() {
        return selectedLng;
    }

    public void setSelectedLng(double selectedLng) {
        this.selectedLng = selectedLng;
    }

    public String getWifiAddressWithRss() {
        return wifiAddressWithRss;
    }

    public void setWifiAddressWithRss(String wifiAddressWithRss) {
        this.wifiAddressWithRss = wifiAddressWithRss;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getGoogleFloor() {
        return googleFloor;
    }

    public void setGoogleFloor(String googleFloor) {
        this.googleFloor = googleFloor;
    }

    /**
     * The accessor pair is isWifi()/setIsWifi(boolean); both read and write the same isWifi field.
     */
    public boolean isWifi() {
        return isWifi;
    }

    public void setIsWifi(boolean isWifi) {
        this.isWifi = isWifi;
    }

    public String getGyrox() {
        return gyrox;
    }

    public void setGyrox(String gyrox) {
        this.gyrox = gyrox;
    }

    public String getGyroy() {
        return gyroy;
    }

    public void setGyroy(String gyroy) {
        this.gyroy = gyroy;
    }

    public String getGyroz() {
        return gyroz;
    }

    public void setGyroz(String gyroz) {
        this.gyroz = gyroz;
    }

    public String getMagnetx() {
        return magnetx;
    }

    public void setMagnetx(String magnetx) {
        this.magnetx = magnetx;
    }

    public String getMagnety() {
        return magnety;
    }

    public void setMagnety(String magnety) {
        this.magnety = magnety;
    }

    public String getMagnetz() {
        return magnetz;
    }

    public void setMagnetz(String magnetz) {
        this.magnetz = magnetz;
    }

    public String getAccelx() {
        return accelx;
    }

    public void setAccelx(String accelx) {
        this.accelx = accelx;
    }

    public String getAccely() {
        return accely;
    }

    public void setAccely(String accely) {
        this.accely = accely;
    }

    public String getAccelz() {
        return accelz;
    }

    public void setAccelz(String accelz) {
        this.accelz = accelz;
    }

    public String getBeaconInfo() {
        return beaconInfo;
    }

    public void setBeaconInfo(String beaconInfo) {
        this.beaconInfo = beaconInfo;
    }

    public double getOrientation() {
        return orientation;
    }

    public void setOrientation(double orientation) {
        this.orientation = orientation;
    }

    public double getBarometerPressure() {
        return barometerPressure;
    }

    public void setBarometerPressure(double barometerPressure) {
        this.barometerPressure = barometerPressure;
    }

    public double getRoll() {
        return roll;
    }

    public void setRoll(double roll) {
        this.roll = roll;
    }

    public double getAzimuth() {
        return azimuth;
    }

    public void setAzimuth(double azimuth) {
        this.azimuth = azimuth;
    }

    public double getPitch() {
        return pitch;
    }

    public void setPitch(double pitch) {
        this.pitch = pitch;
    }

    public int getStepsSinceDeviceBoot() {
        return stepsSinceDeviceBoot;
    }

    public void setStepsSinceDeviceBoot(int stepsSinceDeviceBoot) {
        this.stepsSinceDeviceBoot = stepsSinceDeviceBoot;
    }

    public double getLux() {
        return lux;
    }

    public void setLux(double lux) {
        this.lux = lux;
    }

    public String getGpsFix() {
        return gpsFix;
    }

    public void setGpsFix(String gpsFix) {
        this.gpsFix = gpsFix;
    }

    public String getGpsSats() {
        return gpsSats;
    }

    public void setGpsSats(String gpsSats) {
        this.gpsSats = gpsSats;
    }

    public String getGpsError() {
        return gpsError;
    }

    public void setGpsError(String gpsError) {
        this.gpsError = gpsError;
    }

    public double getMicrophoneLevel() {
        return microphoneLevel;
    }

    public void setMicrophoneLevel(double microphoneLevel) {
        this.microphoneLevel = microphoneLevel;
    }

    public double getProximity() {
        return proximity;
    }

    public void setProximity(double proximity) {
        this.proximity = proximity;
    }

    public double getGsmStrength() {
        return gsmStrength;
    }

    public void setGsmStrength(double gsmStrength) {
        this.gsmStrength = gsmStrength;
    }

    public double getWifiStrength() {
        return wifiStrength;
    }

    public void setWifiStrength(double wifiStrength) {
        this.wifiStrength = wifiStrength;
    }

    public String getMagneticFlux() {
        return this.magneticFlux;
    }
    public void setMagneticFlux(String magneticFlux) { this.magneticFlux = magneticFlux; }

    /**
     * Persists this object asynchronously: each call starts a new Thread that passes this instance
     * to the DAO's add and returns before the write happens. The caller gets no result or error
     * signal, and an exception thrown by add ends only that thread. The same instance, not a
     * snapshot, is handed over, so setters called right after save may or may not be reflected in
     * what is written.
     */
    public void save() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // CBuildingFingerprint.this is required because a bare this inside the anonymous
                // Runnable would refer to the Runnable, not the fingerprint.
                MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).buildingFingerprintDao().add(CBuildingFingerprint.this);
            }
        }).start();
    }

    /**
     * Removes this object through the DAO's delete on its own new thread, returning immediately.
     * Because save and delete each start an independent thread, calling save then delete does not
     * guarantee the add finishes before the delete runs.
     */
    public void delete() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).buildingFingerprintDao().delete(CBuildingFingerprint.this);
            }
        }).start();
    }

    /**
     * Unlike save and delete, this runs the DAO's get on the calling thread and returns its result
     * directly, so it blocks until the query completes; the id is passed straight through to get.
     */
    public static CBuildingFingerprint load(long id) {
        return MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).buildingFingerprintDao().get(id);
    }

    /**
     * Field-by-field equality layered on the base class: identity short-circuits first, then class
     * and serverId are checked, then every field declared here must match, so records with equal
     * serverId but any differing reading are unequal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass rather than instanceof means a subclass instance never equals a
        // CBuildingFingerprint, keeping the relation symmetric.
        if (o == null || getClass() != o.getClass()) return false;
        // super.equals repeats the class check and compares serverId, so records with different
        // server ids are unequal whatever their readings.
        if (!super.equals(o)) return false;

        CBuildingFingerprint that = (CBuildingFingerprint) o;

        if (imageId != that.imageId) return false;
        if (floorNo != that.floorNo) return false;
        // Double.compare is used instead of == so NaN equals NaN and 0.0 differs from -0.0, which
        // matches how Double.doubleToLongBits treats them in hashCode.
        if (Double.compare(that.lat, lat) != 0) return false;
        if (Double.compare(that.lng, lng) != 0) return false;
        if (Double.compare(that.selectedLat, selectedLat) != 0) return false;
        if (Double.compare(that.selectedLng, selectedLng) != 0) return false;
        if (userId != that.userId) return false;
        if (isWifi != that.isWifi) return false;
        if (Double.compare(that.orientation, orientation) != 0) return false;
        if (Double.compare(that.barometerPressure, barometerPressure) != 0)
            return false;
        if (Double.compare(that.roll, roll) != 0) return false;
        if (Double.compare(that.azimuth, azimuth) != 0) return false;
        if (Double.compare(that.pitch, pitch) != 0) return false;
        if (stepsSinceDeviceBoot != that.stepsSinceDeviceBoot) return false;
        if (Double.compare(that.lux, lux) != 0) return false;
        if (Double.compare(that.microphoneLevel, microphoneLevel) != 0)
            return false;
        if (Double.compare(that.proximity, proximity) != 0) return false;
        if (Double.compare(that.gsmStrength, gsmStrength) != 0) return false;
        if (Double.compare(that.wifiStrength, wifiStrength) != 0) return false;
        // String fields are compared null-safely: two nulls are equal, null versus non-null is
        // not, otherwise String.equals decides.
        if (wifiAddressWithRss != null ? !wifiAddressWithRss.equals(that.wifiAddressWithRss) : that.wifiAddressWithRss != null)
            return false;
        if (googleFloor != null ? !googleFloor.equals(that.googleFloor) : that.googleFloor != null)
            return false;
        if (gyrox != null ? !gyrox.equals(that.gyrox) : that.gyrox != null)
            return false;
        if (gyroy != null ? !gyroy.equals(that.gyroy) : that.gyroy != null)
            return false;
        if (gyroz != null ? !gyroz.equals(that.gyroz) : that.gyroz != null)
            return false;
        if (magnetx != null ? !magnetx.equals(that.magnetx) : that.magnetx != null)
            return false;
        if (magnety != null ? !magnety.equals(that.magnety) : that.magnety != null)
            return false;
        if (magnetz != null ? !magnetz.equals(that.magnetz) : that.magnetz != null)
            return false;
        if (accelx != null ? !accelx.equals(that.accelx) : that.accelx != null)
            return false;
        if (accely != null ? !accely.equals(that.accely) : that.accely != null)
            return false;
        if (accelz != null ? !accelz.equals(that.accelz) : that.accelz != null)
            return false;
        if (beaconInfo != null ? !beaconInfo.equals(that.beaconInfo) : that.beaconInfo != null)
            return false;
        if (gpsFix != null ? !gpsFix.equals(that.gpsFix) : that.gpsFix != null)
            return false;
        if (gpsSats != null ? !gpsSats.equals(that.gpsSats) : that.gpsSats != null)
            return false;
        if (gpsError != null ? !gpsError.equals(that.gpsError) : that.gpsError != null)
            return false;
        return magneticFlux != null ? magneticFlux.equals(that.magneticFlux) : that.magneticFlux == null;

    }

    /**
     * Starts from the base hash of serverId and folds in each field in a fixed order with the
     * multiply-by-31 step, covering exactly the fields equals checks, so equal objects hash equal.
     * Int overflow simply wraps, which is harmless because only consistency matters; reordering
     * the steps changes hash values but not correctness.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        long temp;
        // A long is folded to an int by XOR-ing its high and low 32 bits; for imageId = 5 the high
        // half is 0, so the contribution is 5.
        result = 31 * result + (int) (imageId ^ (imageId >>> 32));
        result = 31 * result + floorNo;
        // Doubles are hashed through their IEEE bit pattern, then folded like a long: lat = 1.0
        // has bits 0x3FF0000000000000, the low half is 0, so the fold yields 0x3FF00000
        // (1072693248).
        temp = Double.doubleToLongBits(lat);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(lng);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(selectedLat);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(selectedLng);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        // A null string contributes 0, matching equals, where two nulls compare equal.
        result = 31 * result + (wifiAddressWithRss != null ? wifiAddressWithRss.hashCode() : 0);
        result = 31 * result + (int) (userId ^ (userId >>> 32));
        result = 31 * result + (googleFloor != null ? googleFloor.hashCode() : 0);
        result = 31 * result + (isWifi ? 1 : 0);
        result = 31 * result + (gyrox != null ? gyrox.hashCode() : 0);
        result = 31 * result + (gyroy != null ? gyroy.hashCode() : 0);
        result = 31 * result + (gyroz != null ? gyroz.hashCode() : 0);
        result = 31 * result + (magnetx != null ? magnetx.hashCode() : 0);
        result = 31 * result + (magnety != null ? magnety.hashCode() : 0);
        result = 31 * result + (magnetz != null ? magnetz.hashCode() : 0);
        result = 31 * result + (accelx != null ? accelx.hashCode() : 0);
        result = 31 * result + (accely != null ? accely.hashCode() : 0);
        result = 31 * result + (accelz != null ? accelz.hashCode() : 0);
        result = 31 * result + (beaconInfo != null ? beaconInfo.hashCode() : 0);
        temp = Double.doubleToLongBits(orientation);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(barometerPressure);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(roll);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(azimuth);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(pitch);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + stepsSinceDeviceBoot;
        temp = Double.doubleToLongBits(lux);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (gpsFix != null ? gpsFix.hashCode() : 0);
        result = 31 * result + (gpsSats != null ? gpsSats.hashCode() : 0);
        result = 31 * result + (gpsError != null ? gpsError.hashCode() : 0);
        temp = Double.doubleToLongBits(microphoneLevel);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(proximity);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(gsmStrength);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(wifiStrength);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (magneticFlux != null ? magneticFlux.hashCode() : 0);
        return result;
    }

    /**
     * Satisfies the base class's self-typed getThis by returning this instance with its concrete
     * type.
     */
    @Override
    protected CBuildingFingerprint getThis() {
        return this;
    }
}
