/*
 * Holds one recorded fingerprint sample as a flat record: who captured it and on which device, two
 * image ids, a start and end coordinate and time, raw sensor readings kept as strings, and single
 * numeric readings such as light, pressure, orientation angles and signal strengths. The COLUMN_
 * constants name the stored columns that match these fields, and the DAO reached through
 * MelvolorDatabase reads and writes whole instances. load looks an entry up on the calling thread,
 * while save and delete each hand this object to the DAO on a new thread and return at once.
 * equals and hashCode first defer to the base class, then compare or fold every field declared
 * here.
 */
package com.melvolor.sdk.models;

import com.melvolor.sdk.CApplication;

@SuppressWarnings("deprecation")
public class CLinearBuildingFingerprint extends CMelvolorEntity<CLinearBuildingFingerprint>{

    /**
     * Name of the table these records live in; each COLUMN_ constant below pairs with the field of
     * matching meaning, e.g. COLUMN_START_LATITUDE ("start_lat") with startLat.
     */
    public static final String TABLE_NAME = "linear_building_fingerprints";

    public static final String COLUMN_USER_ID = "user_id";
    public static final String COLUMN_DEVICE_MANUFACTURER = "device_manufacturer";
    public static final String COLUMN_DEVICE_MODEL = "device_model";
    public static final String COLUMN_DEVICE_ID = "device_id";
    public static final String COLUMN_IMAGE_ID_1 = "image_id1";
    public static final String COLUMN_IMAGE_ID_2 = "image_id2";
    public static final String COLUMN_START_LATITUDE = "start_lat";
    public static final String COLUMN_START_LONGITUDE = "start_lng";
    public static final String COLUMN_END_LATITUDE = "end_lat";
    public static final String COLUMN_END_LONGITUDE = "end_lng";
    public static final String COLUMN_START_TIME = "start_time";
    public static final String COLUMN_END_TIME = "end_time";
    public static final String COLUMN_WIFI_DATA = "wifi_data";
    public static final String COLUMN_GYRO_DATA = "gyro_data";
    public static final String COLUMN_MAGNETOMETER_DATA = "magnetometer_data";
    public static final String COLUMN_ACCELEROMETER_DATA = "accelerometer_data";
    public static final String COLUMN_BEACON_DATA = "beacon_data";
    public static final String COLUMN_ORIENTATION_DATA = "orientation_data";
    public static final String COLUMN_BAROMETRIC_PRESSURE_DATA = "barometric_pressure_data";
    public static final String COLUMN_ROLL_DATA = "roll_data";
    public static final String COLUMN_AZIMUTH_DATA = "azimuth_data";
    public static final String COLUMN_PITCH_DATA = "pitch_data";
    public static final String COLUMN_STEPS_SINCE_DEVICE_BOOT = "steps_since_device_boot";
    public static final String COLUMN_LUX = "lux";
    public static final String COLUMN_GPS_FIX = "gps_fix";
    public static final String COLUMN_GPS_STATS = "gps_stats";
    public static final String COLUMN_GPS_ERROR = "gps_error";
    public static final String COLUMN_MICROPHONE_LEVEL = "microphone_level";
    public static final String COLUMN_PROXIMITY = "proximity";
    public static final String COLUMN_GSM_STRENGTH = "gsm_strength";
    public static final String COLUMN_WIFI_STRENGTH = "wifi_strength";

    /**
     * Id of the user the sample belongs to; equals compares it with !=, and hashCode folds it to
     * an int by XORing its high 32 bits into its low 32.
     */
    private long userId;


    private String deviceManufacturer;


    private String deviceModel;


    private String deviceId;


    /**
     * The two image ids are plain longs with no link to any other object here, so a default of 0
     * is indistinguishable from an id that was set to 0.
     */
    private long imageId1;


    private long imageId2;


    /**
     * Start and end coordinates are kept as four separate doubles rather than as a position
     * object, so nothing here checks that they fall in valid latitude or longitude ranges.
     */
    private double startLat;


    private double startLng;


    private double endLat;


    private double endLng;


    /**
     * Start and end times are longs compared exactly; nothing here checks that endTime is not
     * before startTime.
     */
    private long startTime;


    private long endTime;


    /**
     * Raw per-sensor readings are kept as opaque strings that nothing in this class parses, so
     * equals uses String.equals and two samples holding the same readings in different text
     * formats are unequal.
     */
    private String wifiData;


    private String gyroData;


    private String magnetometerData;


    private String accelerometerData;


    private String beaconData;


    /**
     * Single numeric readings are stored as doubles and compared with Double.compare, so NaN
     * matches NaN and 0.0 does not match -0.0, unlike ==.
     */
    private double orientationData;


    private double barometricPressureData;


    private double rollData;


    private double azimuthData;


    private double pitchData;


    /**
     * An int, so hashCode adds it directly instead of folding it the way it folds longs and
     * doubles.
     */
    private int stepsSinceDeviceBoot;


    private double lux;


    /**
     * The GPS fields are strings that equals compares null-safely: both null counts as a match.
     */
    private String gpsFix;


    private String gpsStats;


    private String gpsError;


    private double microphoneLevel;


    private double proximity;


    /**
     * The signal strengths are ints, compared with != and added directly into hashCode.
     */
    private int gsmStrength;


    private int wifiStrength;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getDeviceManufacturer() {
        return deviceManufacturer;
    }

    public void setDeviceManufacturer(String deviceManufacturer) {
        this.deviceManufacturer = deviceManufacturer;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public long getImageId1() {
        return imageId1;
    }

    public void setImageId1(long imageId1) {
        this.imageId1 = imageId1;
    }

    public long getImageId2() {
        return imageId2;
    }

    public void setImageId2(long imageId2) {
        this.imageId2 = imageId2;
    }

    public double getStartLat() {
        return startLat;
    }

    public void setStartLat(double startLat) {
        this.startLat = startLat;
    }

    public double getStartLng() {
        return startLng;
    }

    public void setStartLng(double startLng) {
        this.startLng = startLng;
    }

    public double getEndLat() {
        return endLat;
    }

    public void setEndLat(double endLat) {
        this.endLat = endLat;
    }

    public double getEndLng() {
        return endLng;
    }

    public void setEndLng(double endLng) {
        this.endLng = endLng;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getWifiData() {
        return wifiData;
    }

    public void setWifiData(String wifiData) {
        this.wifiData = wifiData;
    }

    public String getGyroData() {
        return gyroData;
    }

    public void setGyroData(String gyroData) {
        this.gyroData = gyroData;
    }

    public String getMagnetometerData() {
        return magnetometerData;
    }

    public void setMagnetometerData(String magnetometerData) {
        this.magnetometerData = magnetometerData;
    }

    public String getAccelerometerData() {
        return accelerometerData;
    }

    public void setAccelerometerData(String accelerometerData) {
        this.accelerometerData = accelerometerData;
    }

    public String getBeaconData() {
        return beaconData;
    }

    public void setBeaconData(String beaconData) {
        this.beaconData = beaconData;
    }

    public double getOrientationData() {
        return orientationData;
    }

    public void setOrientationData(double orientationData) {
        this.orientationData = orientationData;
    }

    public double getBarometricPressureData() {
        return barometricPressureData;
    }

    public void setBarometricPressureData(double barometricPressureData) {
        this.barometricPressureData = barometricPressureData;
    }

    public double getRollData() {
        return rollData;
    }

    public void setRollData(double rollData) {
        this.rollData = rollData;
    }

    public double getAzimuthData() {
        return azimuthData;
    }

    public void setAzimuthData(double azimuthData) {
        this.azimuthData = azimuthData;
    }

    public double getPitchData() {
        return pitchData;
    }

    public void setPitchData(double pitchData) {
        this.pitchData = pitchData;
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

    public String getGpsStats() {
        return gpsStats;
    }

    public void setGpsStats(String gpsStats) {
        this.gpsStats = gpsStats;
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

    public int getGsmStrength() {
        return gsmStrength;
    }

    public void setGsmStrength(int gsmStrength) {
        this.gsmStrength = gsmStrength;
    }

    public int getWifiStrength() {
        return wifiStrength;
    }

    public void setWifiStrength(int wifiStrength) {
        this.wifiStrength = wifiStrength;
    }

    /**
     * Runs the DAO lookup on the calling thread and blocks until it returns, handing back whatever
     * the DAO's get yields for this id; unlike save and delete, it starts no thread.
     */
    public static CLinearBuildingFingerprint load(final long id) {
        return MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).linearBuildingFingerprintDao().get(id);
    }

    /**
     * Two fingerprints are equal only if the base class's equals agrees and every field declared
     * here matches. A field added to the class must be added both here and in hashCode, or equal
     * objects may hash differently.
     */
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        // Inherited state is checked before any field here, so a mismatch in the base class
        // returns false without comparing the fields below.
        if (!super.equals(o)) {
            return false;
        }

        CLinearBuildingFingerprint that = (CLinearBuildingFingerprint) o;

        if (userId != that.userId) {
            return false;
        }
        if (imageId1 != that.imageId1) {
            return false;
        }
        if (imageId2 != that.imageId2) {
            return false;
        }
        // Double.compare treats every NaN as equal to itself, which matches hashCode's use of
        // doubleToLongBits and keeps the two methods consistent.
        if (Double.compare(that.startLat, startLat) != 0) {
            return false;
        }
        if (Double.compare(that.startLng, startLng) != 0) {
            return false;
        }
        if (Double.compare(that.endLat, endLat) != 0) {
            return false;
        }
        if (Double.compare(that.endLng, endLng) != 0) {
            return false;
        }
        if (startTime != that.startTime) {
            return false;
        }
        if (endTime != that.endTime) {
            return false;
        }
        if (Double.compare(that.orientationData, orientationData) != 0) {
            return false;
        }
        if (Double.compare(that.barometricPressureData, barometricPressureData) != 0) {
            return false;
        }
        if (Double.compare(that.rollData, rollData) != 0) {
            return false;
        }
        if (Double.compare(that.azimuthData, azimuthData) != 0) {
            return false;
        }
        if (Double.compare(that.pitchData, pitchData) != 0) {
            return false;
        }
        if (stepsSinceDeviceBoot != that.stepsSinceDeviceBoot) {
            return false;
        }
        if (Double.compare(that.lux, lux) != 0) {
            return false;
        }
        if (Double.compare(that.microphoneLevel, microphoneLevel) != 0) {
            return false;
        }
        if (Double.compare(that.proximity, proximity) != 0) {
            return false;
        }
        if (gsmStrength != that.gsmStrength) {
            return false;
        }
        if (wifiStrength != that.wifiStrength) {
            return false;
        }
        // Null-safe string match: both null is equal, exactly one null is unequal, otherwise
        // String.equals decides.
        if (deviceManufacturer != null ? !deviceManufacturer.equals(that.deviceManufacturer) : that.deviceManufacturer != null) {
            return false;
        }
        if (deviceModel != null ? !deviceModel.equals(that.deviceModel) : that.deviceModel != null) {
            return false;
        }
        if (deviceId != null ? !deviceId.equals(that.deviceId) : that.deviceId != null) {
            return false;
        }
        if (wifiData != null ? !wifiData.equals(that.wifiData) : that.wifiData != null) {
            return false;
        }
        if (gyroData != null ? !gyroData.equals(that.gyroData) : that.gyroData != null) {
            return false;
        }
        if (magnetometerData != null ? !magnetometerData.equals(that.magnetometerData) : that.magnetometerData != null) {
            return false;
        }
        if (accelerometerData != null ? !accelerometerData.equals(that.accelerometerData) : that.accelerometerData != null) {
            return false;
        }
        if (beaconData != null ? !beaconData.equals(that.beaconData) : that.beaconData != null) {
            return false;
        }
        if (gpsFix != null ? !gpsFix.equals(that.gpsFix) : that.gpsFix != null) {
            return false;
        }
        if (gpsStats != null ? !gpsStats.equals(that.gpsStats) : that.gpsStats != null) {
            return false;
        }
        // The last check returns its result directly instead of falling through to a final return
        // true.
        return gpsError != null ? gpsError.equals(that.gpsError) : that.gpsError == null;
    }

    /**
     * Starts a new thread on each call and returns before the DAO's add has run; nothing waits for
     * it or reports its outcome, so a load straight after save may not see the row.
     */
    public void save() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // CLinearBuildingFingerprint.this is needed because a plain this inside the
                // anonymous Runnable would refer to the Runnable; the DAO receives this object
                // with whatever field values it holds when the thread runs.
                MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).linearBuildingFingerprintDao().add(CLinearBuildingFingerprint.this);
            }
        });
        t.start();
    }

    /**
     * Removal also runs on its own thread after delete returns. Calling save and then delete
     * starts two independent threads with no ordering between them, so the order of the calls does
     * not fix the final stored state.
     */
    public void delete() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).linearBuildingFingerprintDao().delete(CLinearBuildingFingerprint.this);
            }
        });
        t.start();
    }

    /**
     * Starts from super.hashCode and folds in each field as 31 * result + h, covering the same
     * fields as equals. Longs and double bit patterns are reduced to an int by XORing the high
     * half into the low half; e.g. userId 0x100000002 gives 0x100000002 ^ 0x1 = 0x100000003, which
     * casts to int 3.
     */
    public int hashCode() {
        int result = super.hashCode();
        // Scratch value reused for each double's raw 64-bit pattern before it is folded.
        long temp;
        result = 31 * result + (int) (userId ^ (userId >>> 32));
        result = 31 * result + (deviceManufacturer != null ? deviceManufacturer.hashCode() : 0);
        result = 31 * result + (deviceModel != null ? deviceModel.hashCode() : 0);
        result = 31 * result + (deviceId != null ? deviceId.hashCode() : 0);
        result = 31 * result + (int) (imageId1 ^ (imageId1 >>> 32));
        result = 31 * result + (int) (imageId2 ^ (imageId2 >>> 32));
        // doubleToLongBits maps every NaN to one canonical pattern, so all NaN values hash alike,
        // just as equals treats them alike.
        temp = Double.doubleToLongBits(startLat);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(startLng);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(endLat);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(endLng);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (int) (startTime ^ (startTime >>> 32));
        result = 31 * result + (int) (endTime ^ (endTime >>> 32));
        result = 31 * result + (wifiData != null ? wifiData.hashCode() : 0);
        result = 31 * result + (gyroData != null ? gyroData.hashCode() : 0);
        result = 31 * result + (magnetometerData != null ? magnetometerData.hashCode() : 0);
        result = 31 * result + (accelerometerData != null ? accelerometerData.hashCode() : 0);
        result = 31 * result + (beaconData != null ? beaconData.hashCode() : 0);
        temp = Double.doubleToLongBits(orientationData);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(barometricPressureData);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(rollData);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(azimuthData);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(pitchData);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        // Ints already fit the result, so they are added without folding.
        result = 31 * result + stepsSinceDeviceBoot;
        temp = Double.doubleToLongBits(lux);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (gpsFix != null ? gpsFix.hashCode() : 0);
        result = 31 * result + (gpsStats != null ? gpsStats.hashCode() : 0);
        result = 31 * result + (gpsError != null ? gpsError.hashCode() : 0);
        temp = Double.doubleToLongBits(microphoneLevel);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(proximity);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + gsmStrength;
        result = 31 * result + wifiStrength;
        return result;
    }

    /**
     * Implements the base class's getThis with T bound to this class, so base code typed on T gets
     * this object back without a cast.
     */
    @Override
    protected CLinearBuildingFingerprint getThis() {
        return this;
    }
}
