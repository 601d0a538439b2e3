/*
 * Holds one nearby user as Gson maps it from JSON: each mapped field is bound to a JSON key by
 * @SerializedName and marked @Expose, and the class adds plain accessors plus two derived values.
 * getAge and isBirthdayToday both go through parseBirthday, which reads the birthday string once
 * per object and caches the age and a today flag in three unannotated fields. compareTo orders
 * users by a display title taken from the first non-empty of first name, last name, username and
 * email. As a Serializable class, instances can pass through Java serialization with their cached
 * birthday state.
 */
package com.melvolor.sdk.internal.api.models;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Calendar;

/**
 * Because compareTo looks only at the display title, a stable sort such as Collections.sort keeps
 * users that share a title in the order they arrived.
 */
public class NearbyUser implements Serializable, Comparable<NearbyUser> {

    private boolean birthdayParsed;
    /**
     * Cached match of month and day with today. It stays false when the string has fewer than two
     * parts or when the day or month does not parse, because the fallback 0 never equals a
     * calendar day or month.
     */
    private boolean birthdayToday;
    /**
     * Cached whole-year age; stays 0 until parseBirthday finds a positive year.
     */
    private int age;

    /**
     * The long constructor does not take this, so it is 0 until setId runs or Gson fills it from
     * the "id" key.
     */
    @Expose
    @SerializedName("id")
    private long id;
    @Expose
    @SerializedName("image_id")
    private long imageId;
    @Expose
    @SerializedName("associated_adaptivedisplay_id")
    private long associatedAdaptivedisplayId;
    @Expose
    @SerializedName("nearview_lat")
    private double nearviewLat;
    @Expose
    @SerializedName("nearview_lng")
    private double nearviewLng;
    @Expose
    @SerializedName("associated_beacon_id")
    private long associatedBeaconId;
    @Expose
    @SerializedName("beacon_uuid")
    private String beaconUuid;
    @Expose
    @SerializedName("beacon_mac")
    private String beaconMac;
    @Expose
    @SerializedName("rssi")
    private double rssi;
    @Expose
    @SerializedName("beacon_majorvalue")
    private String beaconMajorvalue;
    @Expose
    @SerializedName("beacon_minorvalue")
    private String beaconMinorvalue;
    @Expose
    @SerializedName("recentproductsearches_csv")
    private String recentproductsearchesCsv;
    /**
     * Like insertedAt and insertionTimeInMs below, this is not a constructor parameter, so only
     * Gson or its setter fills it.
     */
    @Expose
    @SerializedName("ttl_in_ms")
    private double ttlInMs;
    @Expose
    @SerializedName("inserted_at")
    private String insertedAt;
    @Expose
    @SerializedName("insertion_time_in_ms")
    private double insertionTimeInMs;
    @Expose
    @SerializedName("magneticfield_aggregate")
    private double magneticfieldAggregate;
    @Expose
    @SerializedName("magneticfieldx")
    private double magneticfieldx;
    @Expose
    @SerializedName("magneticfieldy")
    private double magneticfieldy;
    @Expose
    @SerializedName("magneticfieldz")
    private double magneticfieldz;
    @Expose
    @SerializedName("stepcount")
    private double stepcount;
    @Expose
    @SerializedName("accelx")
    private double accelx;
    @Expose
    @SerializedName("accely")
    private double accely;
    @Expose
    @SerializedName("accelz")
    private double accelz;
    @Expose
    @SerializedName("orientAzimuth")
    private double orientAzimuth;
    @Expose
    @SerializedName("orientPitch")
    private double orientPitch;
    @Expose
    @SerializedName("orientRoll")
    private double orientRoll;

    @Expose
    @SerializedName("user_id")
    private long userId;
    @Expose
    @SerializedName("first_name")
    private String firstName;
    @Expose
    @SerializedName("last_name")
    private String lastName;
    @Expose
    @SerializedName("email_address")
    private String emailAddress;
    @Expose
    @SerializedName("image_url")
    private String imageUrl;
    @Expose
    @SerializedName("fb_id")
    private String facebookId;
    @Expose
    @SerializedName("wifi_address")
    private String wifiAddress;
    @Expose
    @SerializedName("device_token")
    private String deviceToken;
    @Expose
    @SerializedName("username")
    private String username;
    @Expose
    @SerializedName("device_type")
    private int deviceType;
    @Expose
    @SerializedName("fb_about")
    private String fbAbout;
    @Expose
    @SerializedName("fb_bio")
    private String fbBio;
    /**
     * Source string for parseBirthday. setFbBirthday does not reset birthdayParsed, so once getAge
     * or isBirthdayToday has run, a new value here no longer changes their results for this
     * object.
     */
    @Expose
    @SerializedName("fb_birthday")
    private String fbBirthday;
    @Expose
    @SerializedName("fb_gender")
    private String fbGender;
    @Expose
    @SerializedName("fb_link")
    private String fbLink;
    @Expose
    @SerializedName("fb_locale")
    private String fbLocale;
    @Expose
    @SerializedName("fb_middle_name")
    private String fbMiddleName;
    @Expose
    @SerializedName("fb_name")
    private String fbName;
    @Expose
    @SerializedName("fb_quotes")
    private String fbQuotes;
    @Expose
    @SerializedName("fb_name_format")
    private String fbNameFormat;
    @Expose
    @SerializedName("fb_relationship_status")
    private String fbRelationshipStatus;
    @Expose
    @SerializedName("fb_website")
    private String fbWebsite;
    @Expose
    @SerializedName("fb_timezone")
    private double fbTimezone;
    @Expose
    @SerializedName("has_kids")
    private byte hasKids;
    @Expose
    @SerializedName("work_history")
    private String workHistory;

    /**
     * Gson can instantiate through this no-argument constructor and then set fields from JSON;
     * keys absent from the JSON leave numbers at 0 and Strings at null.
     */
    public NearbyUser(){}

    /**
     * Sets every mapped field except id, ttlInMs, insertedAt and insertionTimeInMs, which keep
     * their defaults. Many neighbouring parameters share a type (long, double, String), so
     * arguments passed in the wrong order still compile; callers must follow the parameter order
     * exactly.
     */
    public NearbyUser(long imageId, long associatedAdaptivedisplayId, double nearviewLat,
                      double nearviewLng, long associatedBeaconId, String beaconUuid,
                      String beaconMac, double rssi, String beaconMajorvalue,
                      String beaconMinorvalue, String recentproductsearchesCsv,
                      double magneticfieldAggregate, double magneticfieldx, double magneticfieldy,
                      double magneticfieldz, double stepcount, double accelx, double accely,
                      double accelz, double orientAzimuth, double orientPitch, double orientRoll,
                      long userId, String firstName, String lastName, String emailAddress,
                      String imageUrl, String facebookId, String wifiAddress, String deviceToken,
                      String username, int deviceType, String fbAbout, String fbBio,
                      String fbBirthday, String fbGender, String fbLink, String fbLocale,
                      String fbMiddleName, String fbName, String fbQuotes, String fbNameFormat,
                      String fbRelationshipStatus, String fbWebsite, double fbTimezone,
                      byte hasKids, String workHistory) {
        this.imageId = imageId;
        this.associatedAdaptivedisplayId = associatedAdaptivedisplayId;
        this.nearviewLat = nearviewLat;
        this.nearviewLng = nearviewLng;
        this.associatedBeaconId = associatedBeaconId;
        this.beaconUuid = beaconUuid;
        this.beaconMac = beaconMac;
        this.rssi = rssi;
        this.beaconMajorvalue = beaconMajorvalue;
        this.beaconMinorvalue = beaconMinorvalue;
        this.recentproductsearchesCsv = recentproductsearchesCsv;
        this.magneticfieldAggregate = magneticfieldAggregate;
        this.magneticfieldx = magneticfieldx;
        this.magneticfieldy = magneticfieldy;
        this.magneticfieldz = magneticfieldz;
        this.stepcount = stepcount;
        this.accelx = accelx;
        this.accely = accely;
        this.accelz = accelz;
        this.orientAzimuth = orientAzimuth;
        this.orientPitch = orientPitch;
        this.orientRoll = orientRoll;
        this.userId = userId;
        this.firstName = firstName;
        this.lastName = lastName;
        this.emailAddress = emailAddress;
        this.imageUrl = imageUrl;
        this.facebookId = facebookId;
        this.wifiAddress = wifiAddress;
        this.deviceToken = deviceToken;
        this.username = username;
        this.deviceType = deviceType;
        this.fbAbout = fbAbout;
        this.fbBio = fbBio;
        this.fbBirthday = fbBirthday;
        this.fbGender = fbGender;
        this.fbLink = fbLink;
        this.fbLocale = fbLocale;
        this.fbMiddleName = fbMiddleName;
        this.fbName = fbName;
        this.fbQuotes = fbQuotes;
        this.fbNameFormat = fbNameFormat;
        this.fbRelationshipStatus = fbRelationshipStatus;
        this.fbWebsite = fbWebsite;
        this.fbTimezone = fbTimezone;
        this.hasKids = hasKids;
        this.workHistory = workHistory;
    }

    public long getId(){
        return id;
    }
    public void setId(long id) {
        this.id = id;
    }

    public long getImageId() {
        return imageId;
    }
    public void setImageId(long imageId) {
        this.imageId = imageId;
    }

    public long getAssociatedAdaptivedisplayId() {
        return associatedAdaptivedisplayId;
    }
    public void setAssociatedAdaptivedisplayId(long associatedAdaptivedisplayId) {
        this.associatedAdaptivedisplayId = associatedAdaptivedisplayId;
    }

    public double getNearviewLat() {
        return nearviewLat;
    }

    public void setNearviewLat(double nearviewLat) {
        this.nearviewLat = nearviewLat;
    }

    public double getNearviewLng() {
        return nearviewLng;
    }

    public void setNearviewLng(double nearviewLng) {
        this.nearviewLng = nearviewLng;
    }

    public long getAssociatedBeaconId() {
        return associatedBeaconId;
    }
    public void setAssociatedBeaconId(long associatedBeaconId) {
        this.associatedBeaconId = associatedBeaconId;
    }

    public String getBeaconUuid() {
        return beaconUuid;
    }
    public void setBeaconUuid(String beaconUuid) {
        this.beaconUuid = beaconUuid;
    }

    public String getBeaconMac() {
        return beaconMac;
    }
    public void setBeaconMac(String beaconMac) {
        this.beaconMac = beaconMac;
    }

    public double getRssi() {
        return rssi;
    }
    public void setRssi(double rssi) {
        this.rssi = rssi;
    }

    public String getBeaconMajorvalue() {
        return beaconMajorvalue;
    }
    public void setBeaconMajorvalue(String beaconMajorvalue) {
        this.beaconMajorvalue = beaconMajorvalue;
    }

    public String getBeaconMinorvalue() {
        return beaconMinorvalue;
    }
    public void setBeaconMinorvalue(String beaconMinorvalue) {
        this.beaconMinorvalue = beaconMinorvalue;
    }

    public String getRecentproductsearchesCsv() {
        return recentproductsearchesCsv;
    }
    public void setRecentproductsearchesCsv(String recentproductsearchesCsv) {
        this.recentproductsearchesCsv = recentproductsearchesCsv;
    }

    public double getTtlInMs() {
        return ttlInMs;
    }
    public void setTtlInMs(double ttlInMs) {
        this.ttlInMs = ttlInMs;
    }
    public String getInsertedAt() {
        return insertedAt;
    }
    public void setInsertedAt(String insertedAt) {
        this.insertedAt = insertedAt;
    }
    public double getInsertionTimeInMs() {
        return insertionTimeInMs;
    }
    public void setInsertionTimeInMs(double insertionTimeInMs) {
        this.insertionTimeInMs = insertionTimeInMs;
    }
    public double getMagneticfieldAggregate() {
        return magneticfieldAggregate;
    }
    public void setMagneticfieldAggregate(double magneticfieldAggregate) {
        this.magneticfieldAggregate = magneticfieldAggregate;
    }
    public double getMagneticfieldx() {
        return magneticfieldx;
    }
    public void setMagneticfieldx(double magneticfieldx) {
        this.magneticfieldx = magneticfieldx;
    }
    public double getMagneticfieldy() {
        return magneticfieldy;
    }
    public void setMagneticfieldy(double magneticfieldy) {
        this.magneticfieldy = magneticfieldy;
    }
    public double getMagneticfieldz() {
        return magneticfieldz;
    }
    public void setMagneticfieldz(double magneticfieldz) {
        this.magneticfieldz = magneticfieldz;
    }
    public double getStepcount() {
        return stepcount;
    }
    public void setStepcount(double stepcount) {
        this.stepcount = stepcount;
    }
    public double getAccelx() {
        return accelx;
    }
    public void setAccelx(double accelx) {
        this.accelx = accelx;
    }
    public double getAccely() {
        return accely;
    }
    public void setAccely(double accely) {
        this.accely = accely;
    }
    public double getAccelz() {
        return accelz;
    }
    public void setAccelz(double accelz) {
        this.accelz = accelz;
    }
    public double getOrientAzimuth() {
        return orientAzimuth;
    }
    public void setOrientAzimuth(double orientAzimuth) {
        this.orientAzimuth = orientAzimuth;
    }
    public double getOrientPitch() {
        return orientPitch;
    }
    public void setOrientPitch(double orientPitch) {
        this.orientPitch = orientPitch;
    }
    public double getOrientRoll() {
        return orientRoll;
    }
    public void setOrientRoll(double orientRoll) {
        this.orientRoll = orientRoll;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getFacebookId() {
        return facebookId;
    }

    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }

    public String getWifiAddress() {
        return wifiAddress;
    }

    public void setWifiAddress(String wifiAddress) {
        this.wifiAddress = wifiAddress;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public String getFbAbout() {
        return fbAbout;
    }

    public void setFbAbout(String fbAbout) {
        this.fbAbout = fbAbout;
    }

    public String getFbBio() {
        return fbBio;
    }

    public void setFbBio(String fbBio) {
        this.fbBio = fbBio;
    }

    public String getFbBirthday() {
        return fbBirthday;
    }

    public void setFbBirthday(String fbBirthday) {
        this.fbBirthday = fbBirthday;
    }

    public String getFbGender() {
        return fbGender;
    }

    public void setFbGender(String fbGender) {
        this.fbGender = fbGender;
    }

    public String getFbLink() {
        return fbLink;
    }

    public void setFbLink(String fbLink) {
        this.fbLink = fbLink;
    }

    public String getFbLocale() {
        return fbLocale;
    }

    public void setFbLocale(String fbLocale) {
        this.fbLocale = fbLocale;
    }

    public String getFbMiddleName() {
        return fbMiddleName;
    }

    public void setFbMiddleName(String fbMiddleName) {
        this.fbMiddleName = fbMiddleName;
    }

    public String getFbName() {
        return fbName;
    }

    public void setFbName(String fbName) {
        this.fbName = fbName;
    }

    public String getFbQuotes() {
        return fbQuotes;
    }

    public void setFbQuotes(String fbQuotes) {
        this.fbQuotes = fbQuotes;
    }

    public String getFbNameFormat() {
        return fbNameFormat;
    }

    public void setFbNameFormat(String fbNameFormat) {
        this.fbNameFormat = fbNameFormat;
    }

    public String getFbRelationshipStatus() {
        return fbRelationshipStatus;
    }

    public void setFbRelationshipStatus(String fbRelationshipStatus) {
        this.fbRelationshipStatus = fbRelationshipStatus;
    }

    public String getFbWebsite() {
        return fbWebsite;
    }

    public void setFbWebsite(String fbWebsite) {
        this.fbWebsite = fbWebsite;
    }

    public double getFbTimezone() {
        return fbTimezone;
    }

    public void setFbTimezone(double fbTimezone) {
        this.fbTimezone = fbTimezone;
    }

    public byte getHasKids() {
        return hasKids;
    }

    public void setHasKids(byte hasKids) {
        this.hasKids = hasKids;
    }

    public String getWorkHistory() {
        return workHistory;
    }

    public void setWorkHistory(String workHistory) {
        this.workHistory = workHistory;
    }

    /**
     * Orders by display title with String.compareTo, which is case-sensitive and compares UTF-16
     * units. "Zoe" therefore sorts before "adam" because uppercase letters come first, and two
     * users both titled "Ann" compare as 0.
     */
    @Override
    public int compareTo(NearbyUser another) {
        return userTitle(this).compareTo(userTitle(another));
    }
    /**
     * Returns the first of firstName, lastName, username and emailAddress that TextUtils.isEmpty
     * finds neither null nor "". A user with only username "kim" gets the title "kim". With all
     * four empty it returns a single space, which sorts ahead of any title starting with a letter
     * or digit.
     */
    private String userTitle(NearbyUser user) {
        if (!TextUtils.isEmpty(user.firstName))
            return user.firstName;
        else if (!TextUtils.isEmpty(user.lastName))
            return user.lastName;
        else if (!TextUtils.isEmpty(user.username))
            return user.username;
        else if (!TextUtils.isEmpty(user.emailAddress))
            return user.emailAddress;
        else
            return " ";
    }

    /**
     * Returns the age cached by parseBirthday, parsing on first use. It is 0 when the birthday is
     * missing, has only month and day, or carries no positive year.
     */
    public int getAge() {
        parseBirthday();
        return age;
    }

    /**
     * Accepts "month/day/year", "month/day" or a lone "year". Month and day feed birthdayToday and
     * tell whether this year's birthday has come; the year feeds age. A two-part string therefore
     * sets the birthday flag but leaves age at 0.
     */
    private void parseBirthday() {
        // The flag is set before any check, so even an empty or unparsable birthday counts as
        // parsed and is not retried on later calls.
        if (birthdayParsed) return;
        birthdayParsed = true;
        // A null or empty string leaves age at 0 and birthdayToday false.
        if (TextUtils.isEmpty(fbBirthday)) return;
        // Today's date comes from the default time zone, so results follow the device's clock and
        // zone.
        Calendar today = Calendar.getInstance();
        // String.split drops trailing empty strings, so "3/15/" yields two parts and is treated
        // like "3/15".
        String[] parts = fbBirthday.split("/");
        // True while this year's birthday is still to come; it takes one year off the age below.
        boolean beforeBirthday = false;
        // Month and day are read for both the two- and three-part forms; more than three parts
        // also enter here but yield no year below.
        if (parts.length >= 2) {
            int todayDay = today.get(Calendar.DAY_OF_MONTH);
            // Calendar.MONTH counts January as 0, so 1 is added to match the 1-based month in the
            // string.
            int todayMonth = today.get(Calendar.MONTH) + 1;
            // Parts are trimmed first, so " 3 / 15 " still parses; a non-numeric day stays 0.
            int birthdayDay = 0;
            try {
                birthdayDay = Integer.parseInt(parts[1].trim());
            } catch (NumberFormatException e) {
                // not a valid number
            }
            // A non-numeric month stays 0. Since todayMonth is at least 1, both comparisons below
            // then come out false, so the age is not reduced.
            int birthdayMonth = 0;
            try {
                birthdayMonth = Integer.parseInt(parts[0].trim());
            } catch (NumberFormatException e) {
                // not a valid number
            }
            // Both day and month must match and the year is ignored, so the flag is true on that
            // date every year.
            birthdayToday = todayDay == birthdayDay && todayMonth == birthdayMonth;
            // Example: with today at month 3 day 10 and the string "3/15/1990", the months tie and
            // 10 < 15 makes this true. On month 3 day 15 it is false, and birthdayToday is true.
            beforeBirthday = todayMonth < birthdayMonth || (todayMonth == birthdayMonth && todayDay < birthdayDay);

        }
        // 0 serves as the no-year marker that the positive check below relies on.
        int birthdayYear = 0;
        try {
            // A lone part is read as a year; beforeBirthday is then still false, so the age is
            // simply thisYear minus that year.
            if (parts.length == 1) {
                birthdayYear = Integer.parseInt(parts[0].trim());
            } else if (parts.length == 3) {
                // Three parts put the year last; two parts, or four or more, leave birthdayYear at
                // 0.
                birthdayYear = Integer.parseInt(parts[2].trim());
            }
        } catch (NumberFormatException e) {
            // not a valid number
        }
        // Zero or a negative year leaves age untouched. Age counts whole years: someone born in
        // December is counted a year older only from their birthday on.
        if (birthdayYear > 0) {
            int thisYear = today.get(Calendar.YEAR);
            // Continuing "3/15/1990" on month 3 day 10, the result is thisYear - 1990 - 1; from
            // day 15 on it is thisYear - 1990.
            age = thisYear - birthdayYear - (beforeBirthday ? 1 : 0);
        }
    }

    /**
     * Parses on first use like getAge, so whichever getter runs first fixes both cached values for
     * the life of the object.
     */
    public boolean isBirthdayToday() {
        parseBirthday();
        return birthdayToday;
    }


}
