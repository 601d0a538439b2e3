/*
 * Holds one user's profile, last known coordinates, parked car position and floor, and Bluetooth
 * scan preference, together with a process-wide current user. When the class is first loaded, the
 * static block fetches the guest row with server id -1 from MelvolorDatabase, or creates and
 * inserts it, and makes that guest the current user. That database access runs synchronously on
 * whichever thread first touches CUser. save and setCurrent write to the database on new
 * background threads, and setCurrent also notifies the positioning module. Age and the
 * birthday-today flag are derived lazily from the birthday string and cached until setBirthDay
 * resets them. compareTo orders users by the first non-empty name field.
 */
package com.melvolor.sdk.models;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.internal.positioning.PositioningModule;
import com.melvolor.sdk.internal.utils.MainDeepZoomListener;
import com.melvolor.sdk.internal.utils.MapUtils;
import com.google.android.gms.maps.model.LatLng;

import java.util.Calendar;
import java.util.List;

public class CUser extends CMelvolorEntity<CUser> implements Comparable<CUser> {
    public static final String COLUMN_FACEBOOK_ID = "facebook_id";
    public static final String COLUMN_AVATAR = "avatar";
    public static final String COLUMN_FIRST_NAME = "first_name";
    public static final String COLUMN_LAST_NAME = "last_name";
    public static final String COLUMN_EMAIL = "email";
    public static final String COLUMN_USERNAME = "username";
    public static final String COLUMN_DEVICE_TOKEN = "device_token";
    public static final String COLUMN_AUTH_TOKEN = "auth_token";
    public static final String COLUMN_ACTIVE = "active";
    public static final String COLUMN_GENDER = "gender";
    public static final String COLUMN_BIRTHDAY = "birthday";
    public static final String COLUMN_RELATIONSHIP_STATUS = "relationship_status";
    public static final String COLUMN_ENABLE_BT_SCAN = "enable_bt";
    public static final String COLUMN_ASKED_ENABLE_BT_SCAN = "asked_enable_bt";
    public static final String COLUMN_LATITUDE = "latitude";
    public static final String COLUMN_LONGITUDE = "longitude";
    public static final String COLUMN_CAR_LATITUDE = "car_latitude";
    public static final String COLUMN_CAR_LONGITUDE = "car_longitude";
    public static final String COLUMN_CAR_LOCATION_FLOOR_ID = "car_location_floor_id";

    public static final CUser GUEST;
    /**
     * Starts as GUEST and is replaced only through setCurrent(CUser).
     */
    private static CUser CURRENT;

    public static final int GENDER_UNKNOWN = 0;
    public static final int GENDER_MALE = 1;
    public static final int GENDER_FEMALE = 2;

    private String firstName;
    private String lastName;
    private String username;
    private String avatar;
    private String email;
    private boolean active;
    private String authToken;
    private String deviceToken;
    private String facebookId;
    private int gender;
    private String birthDay;
    private long carFloorId;
    private String relationshipStatus;
    /**
     * Cache flag for parseBirthday; age and birthdayToday are valid only while it is true.
     */
    private boolean birthdayParsed;
    private int age;
    private boolean birthdayToday;
    private double latitude;
    private double longitude;
    private double carLatitude;
    private double carLongitude;
    private boolean askedEnableBtScan;

    @Override
    protected CUser getThis() {
        return this;
    }

    static {
        // On a fresh database no guest row exists yet, so one is built as active with server id -1
        // and inserted before it becomes GUEST.
        CUser guest = load(-1);
        if (guest == null) {
            guest = new CUser();
            guest.setServerId(-1);
            guest.setActive(true);
            MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext())
                    .userDao().add(guest);
        }
        GUEST = guest;
        CURRENT = GUEST;
    }

    /**
     * This is an instance initializer, so it also gives true to the guest constructed in the
     * static block.
     */
    private boolean enableBtScan = true;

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

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getFacebookId() {
        return facebookId;
    }

    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public void save() {
        // Returns before the insert happens and gives no completion callback.
        new Thread(new Runnable() {
            @Override
            public void run() {
                MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext())
                        .userDao().add(CUser.this);
            }
        }).start();
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * In the shown code this is called only during guest setup.
     */
    private void setActive(boolean active) {
        this.active = active;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public boolean isFacebookUser() {
        return !TextUtils.isEmpty(facebookId);
    }

    public String getBirthDay() {
        return birthDay;
    }

    public void setBirthDay(String birthDay) {
        this.birthDay = birthDay;
        // Clears the cached age and flag so the next getAge or isBirthdayToday parses the new
        // value.
        resetBirthday();
    }

    public String getRelationshipStatus() {
        return relationshipStatus;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public LatLng getCarPosition() {
        return new LatLng(carLatitude, carLongitude);
    }

    public void setCarPosition(LatLng position) {
        this.carLatitude = position.latitude;
        this.carLongitude = position.longitude;
    }

    public long getCarFloorId() {
        return carFloorId;
    }

    public void setCarFloorId(long carFloorId) {
        this.carFloorId = carFloorId;
    }

    public int getAge() {
        parseBirthday();
        return age;
    }

    public boolean isBirthdayToday() {
        parseBirthday();
        return birthdayToday;
    }

    private void resetBirthday() {
        birthdayParsed = false;
        birthdayToday = false;
        age = 0;
    }

    /**
     * Accepts "month/day/year", "month/day" or a bare year. Example: "7/15/1990" read on 15 July
     * 2024 gives birthdayToday true and age 34; read on 14 July 2024 it gives age 33. The flag is
     * set before parsing, so a bad value is not re-parsed until setBirthDay.
     */
    private void parseBirthday() {
        if (!birthdayParsed) {
            this.birthdayParsed = true;
            if (!TextUtils.isEmpty(birthDay)) {
                final Calendar cal = Calendar.getInstance();
                // For "7/15" the parts are month 7 and day 15 with no year, so birthdayToday can
                // be set but age stays 0.
                String[] strings = birthDay.split("/");
                // True while this year's birthday is still to come; it takes one year off the age.
                boolean beforeBirthday = false;
                if (strings.length >= 2) {
                    int day = cal.get(Calendar.DAY_OF_MONTH);
                    // Calendar.MONTH counts from 0, so 1 is added to compare with the 1-based
                    // month in the string.
                    int month = cal.get(Calendar.MONTH) + 1;

                    // A day or month that fails to parse stays 0, which never equals a real date,
                    // so birthdayToday becomes false.
                    int d = 0;
                    try {
                        d = Integer.parseInt(strings[1].trim());
                    } catch (NumberFormatException e) {
                        //not a number
                    }

                    int m = 0;
                    try {
                        m = Integer.parseInt(strings[0].trim());
                    } catch (NumberFormatException e) {
                        //not a number
                    }
                    birthdayToday = day == d && month == m;
                    beforeBirthday = month < m || (month == m && day < d);
                }

                int y = 0;

                try {
                    if (strings.length == 1) {
                        y = Integer.parseInt(strings[0].trim());
                    } else if (strings.length == 3) {
                        y = Integer.parseInt(strings[2]);
                    }
                } catch (NumberFormatException e) {
                    //not a number
                }

                // When no year was parsed, age keeps its current value, which is 0 after
                // setBirthDay.
                if (y > 0) {
                    this.age = cal.get(Calendar.YEAR) - y - (beforeBirthday ? 1 : 0);
                }
            }
        }
    }

    public void setRelationshipStatus(String relationshipStatus) {
        this.relationshipStatus = relationshipStatus;
    }

    public boolean isEnableBtScan() {
        return enableBtScan;
    }

    public boolean askedEnableBtScan() {
        return askedEnableBtScan;
    }

    public void setEnableBtScan(boolean enableBtScan) {
        this.enableBtScan = enableBtScan;
    }

    public void setAskedEnableBtScan(boolean askedEnableBtScan) {
        this.askedEnableBtScan = askedEnableBtScan;
    }

    public static void setCurrent(CUser current) {
        // Compares by identity, so passing the same object again neither saves it nor notifies
        // positioning.
        if (CURRENT == current) {
            return;
        }
        CURRENT = current;
        setCurrent();
        // Runs synchronously on the caller's thread, while the save started just before it may
        // still be pending.
        PositioningModule.get().onCurrentUserChanged();
    }

    public static void setCurrent() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // CURRENT is read when the thread runs, so a later switch of the current user
                // before that point saves the newer user.
                if (CURRENT != null) {
                    MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext())
                            .userDao().add(CURRENT);
                }
            }
        }).start();
    }

    public static CUser current() {
        return CURRENT;
    }

    public static CUser load(long id) {
        return MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext())
                .userDao().get(id);
    }

    /**
     * Synchronized on the class and queries on the calling thread. It keeps the last user in list
     * order whose server id is not -1, and falls back to the first row. The handler's
     * handleMessage is called directly, not posted, so it runs on this thread; with no rows it is
     * never called.
     */
    public static synchronized void loadLastActive(Handler handler) {
        List<CUser> users = MelvolorDatabase.getDatabase(CApplication.instance()
                .getApplicationContext()).userDao().get();
        if (!users.isEmpty()) {
            CUser cUser = null;
            for (CUser user : users) {
                if (user.getServerId() != -1) {
                    cUser = user;
                }
            }
            if (cUser == null && !users.isEmpty()) {
                cUser = users.get(0);
            }
            Message msg = new Message();
            msg.obj = cUser;
            handler.handleMessage(msg);
        }
    }

    @Override
    public int compareTo(CUser another) {
        // Users with no name, username or email all have the title " " and compare as equal.
        return userTitle(this).compareTo(userTitle(another));
    }

    private String userTitle(CUser u) {
        if (!TextUtils.isEmpty(u.firstName)) {
            return u.firstName;
        }

        if (!TextUtils.isEmpty(u.lastName)) {
            return u.lastName;
        }

        if (!TextUtils.isEmpty(u.username)) {
            return u.username;
        }

        if (!TextUtils.isEmpty(u.email)) {
            return u.email;
        }
        return " ";
    }

    /**
     * Returns null when no building is given. When a floor and a zoom listener are both present, a
     * missing fix yields the floor's own position, and a fix is returned only if it lies on the
     * main ground overlay, otherwise null. Without a floor or listener, the positioning module's
     * value is returned unchecked and may be null.
     */
    public static LatLng getPositionInBuilding(CBuilding selectedBuilding) {
        if (selectedBuilding != null) {
            CFloor floor = CApplication.state().selectedFloor();
            boolean checkBounds = true;
            MainDeepZoomListener zoomListener = MainDeepZoomListener.get();
            LatLng latLng = PositioningModule.get().getPosition();
            if (floor != null && zoomListener != null) {
                if (latLng == null) {
                    return floor.getPosition();
                }
                LatLng position = new LatLng(latLng.latitude, latLng.longitude);
                checkBounds = MapUtils.isOnOverlay(
                        CApplication.state().getProjection(zoomListener.getGoogleMap()),
                        zoomListener.getMainGroundOverlay(), position);
            }
            return checkBounds ? latLng : null;
        }
        return null;
    }

    public double getCarLatitude() {
        return carLatitude;
    }

    public double getCarLongitude() {
        return carLongitude;
    }

    public void setCarLatitude(double carLatitude) {
        this.carLatitude = carLatitude;
    }

    public void setCarLongitude(double carLongitude) {
        this.carLongitude = carLongitude;
    }

    public void setBirthdayToday(boolean birthdayToday) {
        // Together with setAge and setBirthdayParsed, this lets the cached birthday values be set
        // directly; setBirthdayParsed(false) makes the next read parse the string again.
        this.birthdayToday = birthdayToday;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setBirthdayParsed(boolean birthdayParsed) {
        this.birthdayParsed = birthdayParsed;
    }
}
