/*
 * Models one heatmarker, a map marker tied to a floor and region whose look and wait-time text
 * change with a device count. It stores five ascending numeric thresholds, and for each band
 * between them a colour gradient, an image URL and a message. getViewModeData and
 * getWaitTimeMessage both turn a count into one of those five bands with the same half-open
 * ranges. The object also stores a query description (a select, a join and ten where slots) and
 * maps to one row of its table. save and clearTable run database work on a new thread and return
 * at once, while load and hasNearby query on the calling thread; copyFrom merges another
 * instance's stored fields into this one.
 */
package com.melvolor.sdk.models;

import android.text.TextUtils;

import androidx.sqlite.db.SimpleSQLiteQuery;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.internal.api.modules.IHeatmarkersModule;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.LatLng;

/**
 * Fixes the generic parameter of CFloorItemWithRegion to CHeatmarker itself, so inherited members
 * that use it get a CHeatmarker back, through getThis below.
 */
public class CHeatmarker extends CFloorItemWithRegion<CHeatmarker> {

    /**
     * Public size constant for a heatmarker; no code in this class reads it, so its unit is set by
     * whatever code uses it.
     */
    public static final float HEATMARKER_SIZE = 15.0f;
    /**
     * Table for these rows; hasNearby puts this name straight into its raw SELECT, so renaming it
     * here changes that query too.
     */
    public static final String TABLE_NAME = "floor_item_heatmarkers";
    /**
     * Column names for the stored fields. Each string must match the column name the database
     * uses, because queries are built from them as text.
     */
    public static final String COLUMN_WIDTH = "width";
    public static final String COLUMN_HEIGHT = "height";
    public static final String COLUMN_COLOR_GRADIENT_1 = "colorgradient_1";
    public static final String COLUMN_COLOR_GRADIENT_2 = "colorgradient_2";
    public static final String COLUMN_COLOR_GRADIENT_3 = "colorgradient_3";
    public static final String COLUMN_COLOR_GRADIENT_4 = "colorgradient_4";
    public static final String COLUMN_COLOR_GRADIENT_5 = "colorgradient_5";
    public static final String COLUMN_IMAGE_URL_1 = "image_url_1";
    public static final String COLUMN_IMAGE_URL_2 = "image_url_2";
    public static final String COLUMN_IMAGE_URL_3 = "image_url_3";
    public static final String COLUMN_IMAGE_URL_4 = "image_url_4";
    public static final String COLUMN_IMAGE_URL_5 = "image_url_5";
    public static final String COLUMN_CUSTOM_TEXT = "custom_text";
    public static final String COLUMN_GOOGLE_FLOOR = "google_floor";
    public static final String COLUMN_SHOW_ON_MAP = "show_on_map";
    public static final String COLUMN_REGION_IDS = "region_ids";
    public static final String COLUMN_IS_RUCKUS = "is_ruckus";
    public static final String COLUMN_VENUE_ID = "venue_id";
    public static final String COLUMN_ZONE_NAME = "zone_name";
    public static final String COLUMN_ZONE_MAP_NAME = "zone_map_name";
    /**
     * The threshold column names are spelled unevenly: slots 1 and 5 carry a min or max suffix and
     * underscores, while slots 2 to 4 have no underscore before the digit. Copy them exactly as
     * written rather than following a pattern.
     */
    public static final String COLUMN_MESSAGE_THRESHOLD_1 = "message_threshold_1_min_value";
    public static final String COLUMN_MESSAGE_THRESHOLD_2 = "message_threshold2";
    public static final String COLUMN_MESSAGE_THRESHOLD_3 = "message_threshold3";
    public static final String COLUMN_MESSAGE_THRESHOLD_4 = "message_threshold4";
    public static final String COLUMN_MESSAGE_THRESHOLD_5 = "message_threshold_5_max_value";
    /**
     * Column names for the five numeric band limits that getViewModeData and getWaitTimeMessage
     * compare the device count against.
     */
    public static final String COLUMN_THRESHOLD_1 = "numeric_threshold_1_min_value";
    public static final String COLUMN_THRESHOLD_2 = "numeric_threshold2";
    public static final String COLUMN_THRESHOLD_3 = "numeric_threshold3";
    public static final String COLUMN_THRESHOLD_4 = "numeric_threshold4";
    public static final String COLUMN_THRESHOLD_5 = "numeric_threshold_5_max_value";

    /**
     * View-mode key. getViewModeData picks the gradient colour only when the mode equals this
     * string exactly.
     */
    public static final String COLOR_GRADIENT = "heatmarker_color_gradient";
    /**
     * Second view-mode key. getViewModeData never compares against it, so any mode other than
     * COLOR_GRADIENT, this one included, yields an image URL.
     */
    public static final String IMAGE_URL = "heatmarker_image_url";

    /**
     * Column names for the stored query description: the primary table and column, the select
     * type, the join columns, and ten where clauses of table, column, comparison and value each.
     */
    public static final String COLUMN_SELECT_PRIMARY_TABLE_NAME = "select_primary_table_name";
    public static final String COLUMN_SELECT_PRIMARY_COLUMN_NAME = "select_primary_column_name";
    public static final String COLUMN_SELECT_TYPE = "select_type";
    public static final String COLUMN_JOIN_PRIMARY_BY_COLUMN_NAME = "join_primary_by_column_name";
    public static final String COLUMN_JOIN_DEPENDENT_TABLE_NAME = "join_dependent_table_name";
    public static final String COLUMN_JOIN_DEPENDENT_BY_COLUMN_NAME = "join_dependent_by_column_name";
    /**
     * Where slots 1 to 10 each use four columns. This class only stores the values and never
     * builds SQL from them.
     */
    public static final String COLUMN_WHERE_1_TABLE = "where1_table";
    public static final String COLUMN_WHERE_1_COLUMN = "where1_column";
    public static final String COLUMN_WHERE_1_COMPARISON = "where1_comparison";
    public static final String COLUMN_WHERE_1_VALUE = "where1_value";
    public static final String COLUMN_WHERE_2_TABLE = "where2_table";
    public static final String COLUMN_WHERE_2_COLUMN = "where2_column";
    public static final String COLUMN_WHERE_2_COMPARISON = "where2_comparison";
    public static final String COLUMN_WHERE_2_VALUE = "where2_value";
    public static final String COLUMN_WHERE_3_TABLE = "where3_table";
    public static final String COLUMN_WHERE_3_COLUMN = "where3_column";
    public static final String COLUMN_WHERE_3_COMPARISON = "where3_comparison";
    public static final String COLUMN_WHERE_3_VALUE = "where3_value";
    public static final String COLUMN_WHERE_4_TABLE = "where4_table";
    public static final String COLUMN_WHERE_4_COLUMN = "where4_column";
    public static final String COLUMN_WHERE_4_COMPARISON = "where4_comparison";
    public static final String COLUMN_WHERE_4_VALUE = "where4_value";
    public static final String COLUMN_WHERE_5_TABLE = "where5_table";
    public static final String COLUMN_WHERE_5_COLUMN = "where5_column";
    public static final String COLUMN_WHERE_5_COMPARISON = "where5_comparison";
    public static final String COLUMN_WHERE_5_VALUE = "where5_value";
    public static final String COLUMN_WHERE_6_TABLE = "where6_table";
    public static final String COLUMN_WHERE_6_COLUMN = "where6_column";
    public static final String COLUMN_WHERE_6_COMPARISON = "where6_comparison";
    public static final String COLUMN_WHERE_6_VALUE = "where6_value";
    public static final String COLUMN_WHERE_7_TABLE = "where7_table";
    public static final String COLUMN_WHERE_7_COLUMN = "where7_column";
    public static final String COLUMN_WHERE_7_COMPARISON = "where7_comparison";
    public static final String COLUMN_WHERE_7_VALUE = "where7_value";
    public static final String COLUMN_WHERE_8_TABLE = "where8_table";
    public static final String COLUMN_WHERE_8_COLUMN = "where8_column";
    public static final String COLUMN_WHERE_8_COMPARISON = "where8_comparison";
    public static final String COLUMN_WHERE_8_VALUE = "where8_value";
    public static final String COLUMN_WHERE_9_TABLE = "where9_table";
    public static final String COLUMN_WHERE_9_COLUMN = "where9_column";
    public static final String COLUMN_WHERE_9_COMPARISON = "where9_comparison";
    public static final String COLUMN_WHERE_9_VALUE = "where9_value";
    public static final String COLUMN_WHERE_10_TABLE = "where10_table";
    public static final String COLUMN_WHERE_10_COLUMN = "where10_column";
    public static final String COLUMN_WHERE_10_COMPARISON = "where10_comparison";
    public static final String COLUMN_WHERE_10_VALUE = "where10_value";

    /**
     * Passes 0 as the floor to the parent. Prefer the floor constructor so the marker is tied to a
     * real floor.
     */
    @Deprecated
    public CHeatmarker() {
        super(0);
    }
    /**
     * The floor id goes to CFloorItemWithRegion; every field below starts with its declared
     * default.
     */
    public CHeatmarker(long floor) {
        super(floor);
    }

    /**
     * Width and height are kept as plain floats; nothing in this class reads them, apart from
     * copying them in copyFrom.
     */
    private float width;
    private float height;
    /**
     * Five gradient values, one per threshold band in order. useColorGradients reports true only
     * when all five are non-empty.
     */
    private String colorgradient1;
    private String colorgradient2;
    private String colorgradient3;
    private String colorgradient4;
    private String colorgradient5;
    /**
     * Five image URLs, one per band, paired by index with the gradients above; useImageUrls needs
     * all five non-empty.
     */
    private String imageurl1;
    private String imageurl2;
    private String imageurl3;
    private String imageurl4;
    private String imageurl5;
    private String customText;
    private String googleFloor;
    /**
     * Starts true, so a new marker counts as shown until a setter or copyFrom changes it.
     */
    private boolean showOnMap = true;
    private String regionIds;
    /**
     * Also starts true for a new instance; copyFrom overwrites it with the other marker's value.
     */
    private boolean isRuckus = true;
    /**
     * Default band limits 1, 6, 11, 26 and 50 give the bands [1,6), [6,11), [11,26), [26,50) and
     * 50 or more. The band methods expect the limits to rise in this order.
     */
    private int numericThreshold1MinValue = 1;
    private int numericThreshold2 = 6;
    private int numericThreshold3 = 11;
    private int numericThreshold4 = 26;
    private int numericThreshold5MaxValue = 50;
    /**
     * Default messages, one per band. A count of 12 falls in [11,26), so getWaitTimeMessage
     * returns messageThreshold3, "5 minutes".
     */
    private String messageThreshold1MinValue = "0 minutes";
    private String messageThreshold2 = "2 minutes";
    private String messageThreshold3 = "5 minutes";
    private String messageThreshold4 = "10 minutes";
    private String messageThreshold5MaxValue = "15 minutes";
    private String venueId;
    private String zoneName;
    private String zoneMapName;
    /**
     * Parts of the stored query description; they are set, read and copied, but not interpreted in
     * this class.
     */
    private String selectPrimaryTableName;
    private String selectPrimaryColumnName;
    /**
     * Defaults to COUNT, so a marker that never sets a type still carries a valid enum value
     * rather than null.
     */
    private IHeatmarkersModule.SelectType selectType = IHeatmarkersModule.SelectType.COUNT;
    private String joinPrimaryByColumnName;
    private String joinDependentTableName;
    private String joinDependentByColumnName;
    /**
     * Ten where slots of four strings each; a slot left unset stays null.
     */
    private String where1Table;
    private String where1Column;
    private String where1Comparison;
    private String where1Value;
    private String where2Table;
    private String where2Column;
    private String where2Comparison;
    private String where2Value;
    private String where3Table;
    private String where3Column;
    private String where3Comparison;
    private String where3Value;
    private String where4Table;
    private String where4Column;
    private String where4Comparison;
    private String where4Value;
    private String where5Table;
    private String where5Column;
    private String where5Comparison;
    private String where5Value;
    private String where6Table;
    private String where6Column;
    private String where6Comparison;
    private String where6Value;
    private String where7Table;
    private String where7Column;
    private String where7Comparison;
    private String where7Value;
    private String where8Table;
    private String where8Column;
    private String where8Comparison;
    private String where8Value;
    private String where9Table;
    private String where9Column;
    private String where9Comparison;
    private String where9Value;
    private String where10Table;
    private String where10Column;
    private String where10Comparison;
    private String where10Value;
    /**
     * Starts true; copyFrom copies it along with the other stored fields.
     */
    private boolean isAvailable = true;
    /**
     * Holds the live map overlay drawn for this marker. Being transient, Java serialization skips
     * it, and copyFrom leaves it untouched, so an overlay stays with the instance that drew it.
     */
    private transient GroundOverlay imageOverlay;

    /**
     * Starts a new thread for each call and returns before the write happens. The caller gets no
     * completion signal, and fields changed after the call may or may not be in the stored row,
     * depending on when the thread runs.
     */
    public void save() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Gets the database from the application context and passes this object to the
                // DAO's add, which receives the outer instance, not a copy.
                MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext())
                        .heatmarkerDao()
                        .add(CHeatmarker.this);
            }
        }).start();
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public String getColorgradient1() {
        return colorgradient1;
    }

    public void setColorgradient1(String colorgradient1) {
        this.colorgradient1 = colorgradient1;
    }

    public String getColorgradient2() {
        return colorgradient2;
    }

    public void setColorgradient2(String colorgradient2) {
        this.colorgradient2 = colorgradient2;
    }

    public String getColorgradient3() {
        return colorgradient3;
    }

    public void setColorgradient3(String colorgradient3) {
        this.colorgradient3 = colorgradient3;
    }

    public String getColorgradient4() {
        return colorgradient4;
    }

    public void setColorgradient4(String colorgradient4) {
        this.colorgradient4 = colorgradient4;
    }

    public String getColorgradient5() {
        return colorgradient5;
    }

    public void setColorgradient5(String colorgradient5) {
        this.colorgradient5 = colorgradient5;
    }

    public String getImageurl1() {
        return imageurl1;
    }

    public void setImageurl1(String imageurl1) {
        this.imageurl1 = imageurl1;
    }

    public String getImageurl2() {
        return imageurl2;
    }

    public void setImageurl2(String imageurl2) {
        this.imageurl2 = imageurl2;
    }

    public String getImageurl3() {
        return imageurl3;
    }

    public void setImageurl3(String imageurl3) {
        this.imageurl3 = imageurl3;
    }

    public String getImageurl4() {
        return imageurl4;
    }

    public void setImageurl4(String imageurl4) {
        this.imageurl4 = imageurl4;
    }

    public String getImageurl5() {
        return imageurl5;
    }

    public void setImageurl5(String imageurl5) {
        this.imageurl5 = imageurl5;
    }

    public String getCustomText() {
        return customText;
    }

    public void setCustomText(String customText) {
        this.customText = customText;
    }

    public String getGoogleFloor() {
        return googleFloor;
    }

    public void setGoogleFloor(String googleFloor) {
        this.googleFloor = googleFloor;
    }

    public boolean isShowOnMap() {
        return showOnMap;
    }

    public void setShowOnMap(boolean showOnMap) {
        this.showOnMap = showOnMap;
    }

    public String getRegionIds() {
        return regionIds;
    }

    public void setRegionIds(String regionIds) {
        this.regionIds = regionIds;
    }

    /**
     * The getter is isRuckus and the setter is setRuckus; copyFrom uses the getter.
     */
    public boolean isRuckus() {
        return isRuckus;
    }

    public void setRuckus(boolean ruckus) {
        isRuckus = ruckus;
    }

    public int getNumericThreshold1MinValue() {
        return numericThreshold1MinValue;
    }

    /**
     * None of the threshold setters check order against the other limits, so callers must keep 1
     * <= 2 <= 3 <= 4 <= 5 for the bands to split the count as intended.
     */
    public void setNumericThreshold1MinValue(int numericThreshold1MinValue) {
        this.numericThreshold1MinValue = numericThreshold1MinValue;
    }

    public int getNumericThreshold2() {
        return numericThreshold2;
    }

    public void setNumericThreshold2(int numericThreshold2) {
        this.numericThreshold2 = numericThreshold2;
    }

    public int getNumericThreshold3() {
        return numericThreshold3;
    }

    public void setNumericThreshold3(int numericThreshold3) {
        this.numericThreshold3 = numericThreshold3;
    }

    public int getNumericThreshold4() {
        return numericThreshold4;
    }

    public void setNumericThreshold4(int numericThreshold4) {
        this.numericThreshold4 = numericThreshold4;
    }

    public int getNumericThreshold5MaxValue() {
        return numericThreshold5MaxValue;
    }

    public void setNumericThreshold5MaxValue(int numericThreshold5MaxValue) {
        this.numericThreshold5MaxValue = numericThreshold5MaxValue;
    }

    public String getMessageThreshold1MinValue() {
        return messageThreshold1MinValue;
    }

    public void setMessageThreshold1MinValue(String messageThreshold1MinValue) {
        this.messageThreshold1MinValue = messageThreshold1MinValue;
    }

    public String getMessageThreshold2() {
        return messageThreshold2;
    }

    public void setMessageThreshold2(String messageThreshold2) {
        this.messageThreshold2 = messageThreshold2;
    }

    public String getMessageThreshold3() {
        return messageThreshold3;
    }

    public void setMessageThreshold3(String messageThreshold3) {
        this.messageThreshold3 = messageThreshold3;
    }

    public String getMessageThreshold4() {
        return messageThreshold4;
    }

    public void setMessageThreshold4(String messageThreshold4) {
        this.messageThreshold4 = messageThreshold4;
    }

    public String getMessageThreshold5MaxValue() {
        return messageThreshold5MaxValue;
    }

    public void setMessageThreshold5MaxValue(String messageThreshold5MaxValue) {
        this.messageThreshold5MaxValue = messageThreshold5MaxValue;
    }

    public String getVenueId() {
        return venueId;
    }

    public void setVenueId(String venueId) {
        this.venueId = venueId;
    }

    public String getZoneName() {
        return zoneName;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    public String getZoneMapName() {
        return zoneMapName;
    }

    public void setZoneMapName(String zoneMapName) {
        this.zoneMapName = zoneMapName;
    }

    public String getSelectPrimaryTableName() {
        return selectPrimaryTableName;
    }

    public void setSelectPrimaryTableName(String selectPrimaryTableName) {
        this.selectPrimaryTableName = selectPrimaryTableName;
    }

    public String getSelectPrimaryColumnName() {
        return selectPrimaryColumnName;
    }

    public void setSelectPrimaryColumnName(String selectPrimaryColumnName) {
        this.selectPrimaryColumnName = selectPrimaryColumnName;
    }

    public IHeatmarkersModule.SelectType getSelectType() {
        return selectType;
    }

    public void setSelectType(IHeatmarkersModule.SelectType selectType) {
        this.selectType = selectType;
    }

    public String getJoinPrimaryByColumnName() {
        return joinPrimaryByColumnName;
    }

    public void setJoinPrimaryByColumnName(String joinPrimaryByColumnName) {
        this.joinPrimaryByColumnName = joinPrimaryByColumnName;
    }

    public String getJoinDependentTableName() {
        return joinDependentTableName;
    }

    public void setJoinDependentTableName(String joinDependentTableName) {
        this.joinDependentTableName = joinDependentTableName;
    }

    public String getJoinDependentByColumnName() {
        return joinDependentByColumnName;
    }

    public void setJoinDependentByColumnName(String joinDependentByColumnName) {
        this.joinDependentByColumnName = joinDependentByColumnName;
    }

    public String getWhere1Table() {
        return where1Table;
    }

    public void setWhere1Table(String where1Table) {
        this.where1Table = where1Table;
    }

    public String getWhere1Column() {
        return where1Column;
    }

    public void setWhere1Column(String where1Column) {
        this.where1Column = where1Column;
    }

    public String getWhere1Comparison() {
        return where1Comparison;
    }

    public void setWhere1Comparison(String where1Comparison) {
        this.where1Comparison = where1Comparison;
    }

    public String getWhere1Value() {
        return where1Value;
    }

    public void setWhere1Value(String where1Value) {
        this.where1Value = where1Value;
    }

    public String getWhere2Table() {
        return where2Table;
    }

    public void setWhere2Table(String where2Table) {
        this.where2Table = where2Table;
    }

    public String getWhere2Column() {
        return where2Column;
    }

    public void setWhere2Column(String where2Column) {
        this.where2Column = where2Column;
    }

    public String getWhere2Comparison() {
        return where2Comparison;
    }

    public void setWhere2Comparison(String where2Comparison) {
        this.where2Comparison = where2Comparison;
    }

    public String getWhere2Value() {
        return where2Value;
    }

    public void setWhere2Value(String where2Value) {
        this.where2Value = where2Value;
    }

    public String getWhere3Table() {
        return where3Table;
    }

    public void setWhere3Table(String where3Table) {
        this.where3Table = where3Table;
    }

    public String getWhere3Column() {
        return where3Column;
    }

    public void setWhere3Column(String where3Column) {
        this.where3Column = where3Column;
    }

    public String getWhere3Comparison() {
        return where3Comparison;
    }

    public void setWhere3Comparison(String where3Comparison) {
        this.where3Comparison = where3Comparison;
    }

    public String getWhere3Value() {
        return where3Value;
    }

    public void setWhere3Value(String where3Value) {
        this.where3Value = where3Value;
    }

    public String getWhere4Table() {
        return where4Table;
    }

    public void setWhere4Table(String where4Table) {
        this.where4Table = where4Table;
    }

    public String getWhere4Column() {
        return where4Column;
    }

    public void setWhere4Column(String where4Column) {
        this.where4Column = where4Column;
    }

    public String getWhere4Comparison() {
        return where4Comparison;
    }

    public void setWhere4Comparison(String where4Comparison) {
        this.where4Comparison = where4Comparison;
    }

    public String getWhere4Value() {
        return where4Value;
    }

    public void setWhere4Value(String where4Value) {
        this.where4Value = where4Value;
    }

    public String getWhere5Table() {
        return where5Table;
    }

    public void setWhere5Table(String where5Table) {
        this.where5Table = where5Table;
    }

    public String getWhere5Column() {
        return where5Column;
    }

    public void setWhere5Column(String where5Column) {
        this.where5Column = where5Column;
    }

    public String getWhere5Comparison() {
        return where5Comparison;
    }

    public void setWhere5Comparison(String where5Comparison) {
        this.where5Comparison = where5Comparison;
    }

    public String getWhere5Value() {
        return where5Value;
    }

    public void setWhere5Value(String where5Value) {
        this.where5Value = where5Value;
    }

    public String getWhere6Table() {
        return where6Table;
    }

    public void setWhere6Table(String where6Table) {
        this.where6Table = where6Table;
    }

    public String getWhere6Column() {
        return where6Column;
    }

    public void setWhere6Column(String where6Column) {
        this.where6Column = where6Column;
    }

    public String getWhere6Comparison() {
        return where6Comparison;
    }

    public void setWhere6Comparison(String where6Comparison) {
        this.where6Comparison = where6Comparison;
    }

    public String getWhere6Value() {
        return where6Value;
    }

    public void setWhere6Value(String where6Value) {
        this.where6Value = where6Value;
    }

    public String getWhere7Table() {
        return where7Table;
    }

    public void setWhere7Table(String where7Table) {
        this.where7Table = where7Table;
    }

    public String getWhere7Column() {
        return where7Column;
    }

    public void setWhere7Column(String where7Column) {
        this.where7Column = where7Column;
    }

    public String getWhere7Comparison() {
        return where7Comparison;
    }

    public void setWhere7Comparison(String where7Comparison) {
        this.where7Comparison = where7Comparison;
    }

    public String getWhere7Value() {
        return where7Value;
    }

    public void setWhere7Value(String where7Value) {
        this.where7Value = where7Value;
    }

    public String getWhere8Table() {
        return where8Table;
    }

    public void setWhere8Table(String where8Table) {
        this.where8Table = where8Table;
    }

    public String getWhere8Column() {
        return where8Column;
    }

    public void setWhere8Column(String where8Column) {
        this.where8Column = where8Column;
    }

    public String getWhere8Comparison() {
        return where8Comparison;
    }

    public void setWhere8Comparison(String where8Comparison) {
        this.where8Comparison = where8Comparison;
    }

    public String getWhere8Value() {
        return where8Value;
    }

    public void setWhere8Value(String where8Value) {
        this.where8Value = where8Value;
    }

    public String getWhere9Table() {
        return where9Table;
    }

    public void setWhere9Table(String where9Table) {
        this.where9Table = where9Table;
    }

    public String getWhere9Column() {
        return where9Column;
    }

    public void setWhere9Column(String where9Column) {
        this.where9Column = where9Column;
    }

    public String getWhere9Comparison() {
        return where9Comparison;
    }

    public void setWhere9Comparison(String where9Comparison) {
        this.where9Comparison = where9Comparison;
    }

    public String getWhere9Value() {
        return where9Value;
    }

    public void setWhere9Value(String where9Value) {
        this.where9Value = where9Value;
    }

    public String getWhere10Table() {
        return where10Table;
    }

    public void setWhere10Table(String where10Table) {
        this.where10Table = where10Table;
    }

    public String getWhere10Column() {
        return where10Column;
    }

    public void setWhere10Column(String where10Column) {
        this.where10Column = where10Column;
    }

    public String getWhere10Comparison() {
        return where10Comparison;
    }

    public void setWhere10Comparison(String where10Comparison) {
        this.where10Comparison = where10Comparison;
    }

    public String getWhere10Value() {
        return where10Value;
    }

    public void setWhere10Value(String where10Value) {
        this.where10Value = where10Value;
    }

    /**
     * Null until setImageOverlay is called on this instance, because the field is neither stored
     * nor copied.
     */
    public GroundOverlay getImageOverlay() {
        return imageOverlay;
    }

    /**
     * TextUtils.isEmpty is true for null or a zero-length string, so this is true only when all
     * five gradients hold text. One blank band makes the whole gradient mode unavailable.
     */
    public boolean useColorGradients() {
        return !TextUtils.isEmpty(colorgradient1)
                && !TextUtils.isEmpty(colorgradient2)
                && !TextUtils.isEmpty(colorgradient3)
                && !TextUtils.isEmpty(colorgradient4)
                && !TextUtils.isEmpty(colorgradient5);
    }

    /**
     * Same all-five rule as useColorGradients, applied to the image URLs; one null URL makes it
     * false.
     */
    public boolean useImageUrls() {
        return !TextUtils.isEmpty(imageurl1)
                && !TextUtils.isEmpty(imageurl2)
                && !TextUtils.isEmpty(imageurl3)
                && !TextUtils.isEmpty(imageurl4)
                && !TextUtils.isEmpty(imageurl5);
    }

    /**
     * Maps a device count to one of five bands and returns that band's gradient when viewMode
     * equals COLOR_GRADIENT, otherwise its image URL. TextUtils.equals accepts null, so a null
     * mode also selects the URL. The returned value itself can be null if that slot was never set.
     */
    public String getViewModeData(int devicesCount, String viewMode) {
        // Checks run top to bottom and the first match wins. With the defaults, a count of 7 fails
        // [1,6) and matches [6,11), giving band 2.
        if (devicesCount >= numericThreshold1MinValue && devicesCount < numericThreshold2) {
            return TextUtils.equals(viewMode, COLOR_GRADIENT)
                    ? colorgradient1 : imageurl1;
        } else if (devicesCount >= numericThreshold2 && devicesCount < numericThreshold3) {
            return TextUtils.equals(viewMode, COLOR_GRADIENT)
                    ? colorgradient2 : imageurl2;
        } else if (devicesCount >= numericThreshold3 && devicesCount < numericThreshold4) {
            return TextUtils.equals(viewMode, COLOR_GRADIENT)
                    ? colorgradient3 : imageurl3;
        } else if (devicesCount >= numericThreshold4 && devicesCount < numericThreshold5MaxValue) {
            return TextUtils.equals(viewMode, COLOR_GRADIENT)
                    ? colorgradient4 : imageurl4;
        } else if (devicesCount >= numericThreshold5MaxValue) {
            return TextUtils.equals(viewMode, COLOR_GRADIENT)
                    ? colorgradient5 : imageurl5;
        } else {
            return TextUtils.equals(viewMode, COLOR_GRADIENT)
                    ? colorgradient1 : imageurl1;
        }
    }

    /**
     * Picks the message with the same band ranges as getViewModeData, so a marker's colour or
     * image and its message always come from the same slot. With the defaults, a count of 30 lands
     * in [26,50) and returns "10 minutes".
     */
    public String getWaitTimeMessage(int devicesCount) {
        if (devicesCount >= numericThreshold1MinValue && devicesCount < numericThreshold2) {
            return messageThreshold1MinValue;
        } else if (devicesCount >= numericThreshold2 && devicesCount < numericThreshold3) {
            return messageThreshold2;
        } else if (devicesCount >= numericThreshold3 && devicesCount < numericThreshold4) {
            return messageThreshold3;
        } else if (devicesCount >= numericThreshold4 && devicesCount < numericThreshold5MaxValue) {
            return messageThreshold4;
        } else if (devicesCount >= numericThreshold5MaxValue) {
            return messageThreshold5MaxValue;
        } else {
            return messageThreshold1MinValue;
        }
    }

    /**
     * Only the map code sets this; the value lives for this instance alone, because copyFrom and
     * the transient field keep it out of stored and copied data.
     */
    public void setImageOverlay(GroundOverlay imageOverlay) {
        this.imageOverlay = imageOverlay;
    }

    public boolean isAvailable() {
        return isAvailable;
    }
    public void setIsAvailable(boolean isAvailable) {
        this.isAvailable = isAvailable;
    }

    /**
     * Runs the parent's copy first for the inherited fields, then copies this class's own fields
     * only when the source is also a CHeatmarker. For any other entity type only the parent's part
     * changes. Object fields are assigned by reference, and a new stored field has to be added to
     * this list or it will be lost on merge.
     */
    @Override
    public void copyFrom(CMelvolorEntity other) {
        super.copyFrom(other);
        // The instanceof test makes a non-heatmarker source safe to pass: the cast below runs only
        // for matching types.
        if (other instanceof CHeatmarker) {
            CHeatmarker heatmarker = (CHeatmarker)other;
            width = heatmarker.getWidth();
            height = heatmarker.getHeight();
            colorgradient1 = heatmarker.getColorgradient1();
            colorgradient2 = heatmarker.getColorgradient2();
            colorgradient3 = heatmarker.getColorgradient3();
            colorgradient4 = heatmarker.getColorgradient4();
            colorgradient5 = heatmarker.getColorgradient5();
            imageurl1 = heatmarker.getImageurl1();
            imageurl2 = heatmarker.getImageurl2();
            imageurl3 = heatmarker.getImageurl3();
            imageurl4 = heatmarker.getImageurl4();
            imageurl5 = heatmarker.getImageurl5();
            customText = heatmarker.getCustomText();
            googleFloor = heatmarker.getGoogleFloor();
            showOnMap = heatmarker.isShowOnMap();
            regionIds = heatmarker.getRegionIds();
            isRuckus = heatmarker.isRuckus();
            numericThreshold1MinValue = heatmarker.getNumericThreshold1MinValue();
            numericThreshold2 = heatmarker.getNumericThreshold2();
            numericThreshold3 = heatmarker.getNumericThreshold3();
            numericThreshold4 = heatmarker.getNumericThreshold4();
            numericThreshold5MaxValue = heatmarker.getNumericThreshold5MaxValue();
            messageThreshold1MinValue = heatmarker.getMessageThreshold1MinValue();
            messageThreshold2 = heatmarker.getMessageThreshold2();
            messageThreshold3 = heatmarker.getMessageThreshold3();
            messageThreshold4 = heatmarker.getMessageThreshold4();
            messageThreshold5MaxValue = heatmarker.getMessageThreshold5MaxValue();
            venueId = heatmarker.getVenueId();
            zoneName = heatmarker.getZoneName();
            zoneMapName = heatmarker.getZoneMapName();
            selectPrimaryTableName = heatmarker.getSelectPrimaryTableName();
            selectPrimaryColumnName = heatmarker.getSelectPrimaryColumnName();
            selectType = heatmarker.getSelectType();
            joinPrimaryByColumnName = heatmarker.getJoinPrimaryByColumnName();
            joinDependentTableName = heatmarker.getJoinDependentTableName();
            joinDependentByColumnName = heatmarker.getJoinDependentByColumnName();
            where1Table = heatmarker.getWhere1Table();
            where1Column = heatmarker.getWhere1Column();
            where1Comparison = heatmarker.getWhere1Comparison();
            where1Value = heatmarker.getWhere1Value();
            where2Table = heatmarker.getWhere2Table();
            where2Column = heatmarker.getWhere2Column();
            where2Comparison = heatmarker.getWhere2Comparison();
            where2Value = heatmarker.getWhere2Value();
            where3Table = heatmarker.getWhere3Table();
            where3Column = heatmarker.getWhere3Column();
            where3Comparison = heatmarker.getWhere3Comparison();
            where3Value = heatmarker.getWhere3Value();
            where4Table = heatmarker.getWhere4Table();
            where4Column = heatmarker.getWhere4Column();
            where4Comparison = heatmarker.getWhere4Comparison();
            where4Value = heatmarker.getWhere4Value();
            where5Table = heatmarker.getWhere5Table();
            where5Column = heatmarker.getWhere5Column();
            where5Comparison = heatmarker.getWhere5Comparison();
            where5Value = heatmarker.getWhere5Value();
            where6Table = heatmarker.getWhere6Table();
            where6Column = heatmarker.getWhere6Column();
            where6Comparison = heatmarker.getWhere6Comparison();
            where6Value = heatmarker.getWhere6Value();
            where7Table = heatmarker.getWhere7Table();
            where7Column = heatmarker.getWhere7Column();
            where7Comparison = heatmarker.getWhere7Comparison();
            where7Value = heatmarker.getWhere7Value();
            where8Table = heatmarker.getWhere8Table();
            where8Column = heatmarker.getWhere8Column();
            where8Comparison = heatmarker.getWhere8Comparison();
            where8Value = heatmarker.getWhere8Value();
            where9Table = heatmarker.getWhere9Table();
            where9Column = heatmarker.getWhere9Column();
            where9Comparison = heatmarker.getWhere9Comparison();
            where9Value = heatmarker.getWhere9Value();
            where10Table = heatmarker.getWhere10Table();
            where10Column = heatmarker.getWhere10Column();
            where10Comparison = heatmarker.getWhere10Comparison();
            where10Value = heatmarker.getWhere10Value();
            // imageOverlay, countOfLastKnownDevices and type are not in this list, so the target
            // keeps its own live overlay, last count and type after a merge.
            isAvailable = heatmarker.isAvailable();
        }
    }

    /**
     * Gives the generic parent a reference typed as CHeatmarker.
     */
    @Override
    protected CHeatmarker getThis() {
        return this;
    }

    /**
     * Looks up one row by server id on the calling thread, unlike save and clearTable. What it
     * returns when no row matches depends on the DAO's get.
     */
    public static CHeatmarker load(long serverId) {
        MelvolorDatabase database = MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext());
        return database.heatmarkerDao().get(serverId);
    }

    /**
     * Like save, starts a thread and returns before the table is cleared, so a load or hasNearby
     * called straight afterwards may still see the old rows.
     */
    public static void clearTable() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext())
                        .heatmarkerDao().clear();
            }
        }).start();
    }

    /**
     * Reports whether at least one stored row passes the distance filter built from point and
     * radius. A null point returns false before the database is opened.
     */
    public static boolean hasNearby(LatLng point, double radius) {
        if (point == null) return false;

        MelvolorDatabase database = MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext());
        String whereDistanceStatement = getWhereDistanceStatement(point, radius);
        // Builds a raw SELECT from TABLE_NAME and the text returned by getWhereDistanceStatement,
        // so the column names in that clause must exist in this table.
        SimpleSQLiteQuery query = new SimpleSQLiteQuery("Select * from " + TABLE_NAME + " where " + whereDistanceStatement);
        // Loads every matching row and tests the list size; the answer is true on the first match
        // or on any larger number.
        return database.heatmarkerDao().getNearby(query).size() > 0;
    }

    /**
     * Volatile, so a count written on one thread is seen by reads on another without a lock. It is
     * neither a column here nor copied in copyFrom, so it stays with this instance.
     */
    private volatile int countOfLastKnownDevices;

    public int getCountOfLastKnownDevices() {
        return countOfLastKnownDevices;
    }
    public void setCountOfLastKnownDevices(int countOfLastKnownDevices) {
        this.countOfLastKnownDevices = countOfLastKnownDevices;
    }

    /**
     * A plain int with no column constant in this class. copyFrom does not copy it, so each
     * instance keeps whatever was last set on it.
     */
    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
