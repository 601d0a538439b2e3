package com.melvolor.sdk.models.dao;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.melvolor.sdk.models.CHeatmarker;
import java.util.List;

/**
 * Room implementation of {@link HeatmarkerDao}. The constructor prepares the insert, delete and
 * clear statements used to add, delete and clear heatmarker rows in the database.
 */
public final class HeatmarkerDao_Impl implements HeatmarkerDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<CHeatmarker> __insertionAdapterOfCHeatmarker;

    private final EntityDeletionOrUpdateAdapter<CHeatmarker> __deletionAdapterOfCHeatmarker;

    private final SharedSQLiteStatement __preparedStmtOfClear;

    /**
     * The three statement holders are built once per DAO and reused by every call below.
     */
    public HeatmarkerDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfCHeatmarker = new EntityInsertionAdapter<CHeatmarker>(__db) {

            @Override
            protected String createQuery() {
                // INSERT OR REPLACE means a row that collides with an existing one on a primary
                // key or unique constraint replaces it instead of failing, so add and addAll act
                // as upserts. The list names 88 columns and has 88 placeholders, and bind fills
                // them only by position. Adding, removing or reordering a column here means
                // shifting every later index in bind.
                return "INSERT OR REPLACE INTO `floor_item_heatmarkers` (`width`,`height`,`colorgradient_1`,`colorgradient_2`,`colorgradient_3`,`colorgradient_4`,`colorgradient_5`,`image_url_1`,`image_url_2`,`image_url_3`,`image_url_4`,`image_url_5`,`custom_text`,`google_floor`,`show_on_map`,`region_ids`,`is_ruckus`,`numeric_threshold_1_min_value`,`numeric_threshold2`,`numeric_threshold3`,`numeric_threshold4`,`numeric_threshold_5_max_value`,`message_threshold_1_min_value`,`message_threshold2`,`message_threshold3`,`message_threshold4`,`message_threshold_5_max_value`,`venue_id`,`zone_name`,`zone_map_name`,`select_primary_table_name`,`select_primary_column_name`,`select_type`,`join_primary_by_column_name`,`join_dependent_table_name`,`join_dependent_by_column_name`,`where1_table`,`where1_column`,`where1_comparison`,`where1_value`,`where2_table`,`where2_column`,`where2_comparison`,`where2_value`,`where3_table`,`where3_column`,`where3_comparison`,`where3_value`,`where4_table`,`where4_column`,`where4_comparison`,`where4_value`,`where5_table`,`where5_column`,`where5_comparison`,`where5_value`,`where6_table`,`where6_column`,`where6_comparison`,`where6_value`,`where7_table`,`where7_column`,`where7_comparison`,`where7_value`,`where8_table`,`where8_column`,`where8_comparison`,`where8_value`,`where9_table`,`where9_column`,`where9_comparison`,`where9_value`,`where10_table`,`where10_column`,`where10_comparison`,`where10_value`,`region`,`alwaysShow`,`rotation`,`privacy`,`min_zoom`,`max_zoom`,`customZoom`,`floor`,`floor_item_building_id`,`latitude`,`longitude`,`server_id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement stmt, CHeatmarker value) {
                stmt.bindDouble(1, value.getWidth());
                stmt.bindDouble(2, value.getHeight());
                // A null getter value is bound with bindNull so the column holds SQL NULL. Android
                // SQLite statements do not accept a null in bindString.
                if (value.getColorgradient1() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getColorgradient1());
                }
                if (value.getColorgradient2() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getColorgradient2());
                }
                if (value.getColorgradient3() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getColorgradient3());
                }
                if (value.getColorgradient4() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getColorgradient4());
                }
                if (value.getColorgradient5() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getColorgradient5());
                }
                if (value.getImageurl1() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getImageurl1());
                }
                if (value.getImageurl2() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getImageurl2());
                }
                if (value.getImageurl3() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getImageurl3());
                }
                if (value.getImageurl4() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getImageurl4());
                }
                if (value.getImageurl5() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.getImageurl5());
                }
                if (value.getCustomText() == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.getCustomText());
                }
                if (value.getGoogleFloor() == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, value.getGoogleFloor());
                }
                final int _tmp;
                // Booleans are stored as INTEGER 1 for true and 0 for false. Code reading the row
                // must map them back the same way.
                _tmp = value.isShowOnMap() ? 1 : 0;
                stmt.bindLong(15, _tmp);
                if (value.getRegionIds() == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, value.getRegionIds());
                }
                final int _tmp_1;
                // Stored as 1 or 0, like show_on_map.
                _tmp_1 = value.isRuckus() ? 1 : 0;
                stmt.bindLong(17, _tmp_1);
                stmt.bindLong(18, value.getNumericThreshold1MinValue());
                stmt.bindLong(19, value.getNumericThreshold2());
                stmt.bindLong(20, value.getNumericThreshold3());
                stmt.bindLong(21, value.getNumericThreshold4());
                stmt.bindLong(22, value.getNumericThreshold5MaxValue());
                if (value.getMessageThreshold1MinValue() == null) {
                    stmt.bindNull(23);
                } else {
                    stmt.bindString(23, value.getMessageThreshold1MinValue());
                }
                if (value.getMessageThreshold2() == null) {
                    stmt.bindNull(24);
                } else {
                    stmt.bindString(24, value.getMessageThreshold2());
                }
                if (value.getMessageThreshold3() == null) {
                    stmt.bindNull(25);
                } else {
                    stmt.bindString(25, value.getMessageThreshold3());
                }
                if (value.getMessageThreshold4() == null) {
                    stmt.bindNull(26);
                } else {
                    stmt.bindString(26, value.getMessageThreshold4());
                }
                if (value.getMessageThreshold5MaxValue() == null) {
                    stmt.bindNull(27);
                } else {
                    stmt.bindString(27, value.getMessageThreshold5MaxValue());
                }
                if (value.getVenueId() == null) {
                    stmt.bindNull(28);
                } else {
                    stmt.bindString(28, value.getVenueId());
                }
                if (value.getZoneName() == null) {
                    stmt.bindNull(29);
                } else {
                    stmt.bindString(29, value.getZoneName());
                }
                if (value.getZoneMapName() == null) {
                    stmt.bindNull(30);
                } else {
                    stmt.bindString(30, value.getZoneMapName());
                }
                if (value.getSelectPrimaryTableName() == null) {
                    stmt.bindNull(31);
                } else {
                    stmt.bindString(31, value.getSelectPrimaryTableName());
                }
                if (value.getSelectPrimaryColumnName() == null) {
                    stmt.bindNull(32);
                } else {
                    stmt.bindString(32, value.getSelectPrimaryColumnName());
                }
                // Position 33 is the `select_type` column, filled from getType. The names differ,
                // but only the position decides which column gets the value.
                stmt.bindLong(33, value.getType());
                if (value.getJoinPrimaryByColumnName() == null) {
                    stmt.bindNull(34);
                } else {
                    stmt.bindString(34, value.getJoinPrimaryByColumnName());
                }
                if (value.getJoinDependentTableName() == null) {
                    stmt.bindNull(35);
                } else {
                    stmt.bindString(35, value.getJoinDependentTableName());
                }
                if (value.getJoinDependentByColumnName() == null) {
                    stmt.bindNull(36);
                } else {
                    stmt.bindString(36, value.getJoinDependentByColumnName());
                }
                if (value.getWhere1Table() == null) {
                    stmt.bindNull(37);
                } else {
                    stmt.bindString(37, value.getWhere1Table());
                }
                if (value.getWhere1Column() == null) {
                    stmt.bindNull(38);
                } else {
                    stmt.bindString(38, value.getWhere1Column());
                }
                if (value.getWhere1Comparison() == null) {
                    stmt.bindNull(39);
                } else {
                    stmt.bindString(39, value.getWhere1Comparison());
                }
                if (value.getWhere1Value() == null) {
                    stmt.bindNull(40);
                } else {
                    stmt.bindString(40, value.getWhere1Value());
                }
                if (value.getWhere2Table() == null) {
                    stmt.bindNull(41);
                } else {
                    stmt.bindString(41, value.getWhere2Table());
                }
                if (value.getWhere2Column() == null) {
                    stmt.bindNull(42);
                } else {
                    stmt.bindString(42, value.getWhere2Column());
                }
                if (value.getWhere2Comparison() == null) {
                    stmt.bindNull(43);
                } else {
                    stmt.bindString(43, value.getWhere2Comparison());
                }
                if (value.getWhere2Value() == null) {
                    stmt.bindNull(44);
                } else {
                    stmt.bindString(44, value.getWhere2Value());
                }
                if (value.getWhere3Table() == null) {
                    stmt.bindNull(45);
                } else {
                    stmt.bindString(45, value.getWhere3Table());
                }
                if (value.getWhere3Column() == null) {
                    stmt.bindNull(46);
                } else {
                    stmt.bindString(46, value.getWhere3Column());
                }
                if (value.getWhere3Comparison() == null) {
                    stmt.bindNull(47);
                } else {
                    stmt.bindString(47, value.getWhere3Comparison());
                }
                if (value.getWhere3Value() == null) {
                    stmt.bindNull(48);
                } else {
                    stmt.bindString(48, value.getWhere3Value());
                }
                if (value.getWhere4Table() == null) {
                    stmt.bindNull(49);
                } else {
                    stmt.bindString(49, value.getWhere4Table());
                }
                if (value.getWhere4Column() == null) {
                    stmt.bindNull(50);
                } else {
                    stmt.bindString(50, value.getWhere4Column());
                }
                if (value.getWhere4Comparison() == null) {
                    stmt.bindNull(51);
                } else {
                    stmt.bindString(51, value.getWhere4Comparison());
                }
                if (value.getWhere4Value() == null) {
                    stmt.bindNull(52);
                } else {
                    stmt.bindString(52, value.getWhere4Value());
                }
                if (value.getWhere5Table() == null) {
                    stmt.bindNull(53);
                } else {
                    stmt.bindString(53, value.getWhere5Table());
                }
                if (value.getWhere5Column() == null) {
                    stmt.bindNull(54);
                } else {
                    stmt.bindString(54, value.getWhere5Column());
                }
                if (value.getWhere5Comparison() == null) {
                    stmt.bindNull(55);
                } else {
                    stmt.bindString(55, value.getWhere5Comparison());
                }
                if (value.getWhere5Value() == null) {
                    stmt.bindNull(56);
                } else {
                    stmt.bindString(56, value.getWhere5Value());
                }
                if (value.getWhere6Table() == null) {
                    stmt.bindNull(57);
                } else {
                    stmt.bindString(57, value.getWhere6Table());
                }
                if (value.getWhere6Column() == null) {
                    stmt.bindNull(58);
                } else {
                    stmt.bindString(58, value.getWhere6Column());
                }
                if (value.getWhere6Comparison() == null) {
                    stmt.bindNull(59);
                } else {
                    stmt.bindString(59, value.getWhere6Comparison());
                }
                if (value.getWhere6Value() == null) {
                    stmt.bindNull(60);
                } else {
                    stmt.bindString(60, value.getWhere6Value());
                }
                if (value.getWhere7Table() == null) {
                    stmt.bindNull(61);
                } else {
                    stmt.bindString(61, value.getWhere7Table());
                }
                if (value.getWhere7Column() == null) {
                    stmt.bindNull(62);
                } else {
                    stmt.bindString(62, value.getWhere7Column());
                }
                if (value.getWhere7Comparison() == null) {
                    stmt.bindNull(63);
                } else {
                    stmt.bindString(63, value.getWhere7Comparison());
                }
                if (value.getWhere7Value() == null) {
                    stmt.bindNull(64);
                } else {
                    stmt.bindString(64, value.getWhere7Value());
                }
                if (value.getWhere8Table() == null) {
                    stmt.bindNull(65);
                } else {
                    stmt.bindString(65, value.getWhere8Table());
                }
                if (value.getWhere8Column() == null) {
                    stmt.bindNull(66);
                } else {
                    stmt.bindString(66, value.getWhere8Column());
                }
                if (value.getWhere8Comparison() == null) {
                    stmt.bindNull(67);
                } else {
                    stmt.bindString(67, value.getWhere8Comparison());
                }
                if (value.getWhere8Value() == null) {
                    stmt.bindNull(68);
                } else {
                    stmt.bindString(68, value.getWhere8Value());
                }
                if (value.getWhere9Table() == null) {
                    stmt.bindNull(69);
                } else {
                    stmt.bindString(69, value.getWhere9Table());
                }
                if (value.getWhere9Column() == null) {
                    stmt.bindNull(70);
                } else {
                    stmt.bindString(70, value.getWhere9Column());
                }
                if (value.getWhere9Comparison() == null) {
                    stmt.bindNull(71);
                } else {
                    stmt.bindString(71, value.getWhere9Comparison());
                }
                if (value.getWhere9Value() == null) {
                    stmt.bindNull(72);
                } else {
                    stmt.bindString(72, value.getWhere9Value());
                }
                if (value.getWhere10Table() == null) {
                    stmt.bindNull(73);
                } else {
                    stmt.bindString(73, value.getWhere10Table());
                }
                if (value.getWhere10Column() == null) {
                    stmt.bindNull(74);
                } else {
                    stmt.bindString(74, value.getWhere10Column());
                }
                if (value.getWhere10Comparison() == null) {
                    stmt.bindNull(75);
                } else {
                    stmt.bindString(75, value.getWhere10Comparison());
                }
                if (value.getWhere10Value() == null) {
                    stmt.bindNull(76);
                } else {
                    stmt.bindString(76, value.getWhere10Value());
                }
                // Position 77 is the `region` column, filled from getRegionId.
                stmt.bindLong(77, value.getRegionId());
                final int _tmp_2;
                // Stored as 1 or 0, like show_on_map.
                _tmp_2 = value.isAlwaysShow() ? 1 : 0;
                stmt.bindLong(78, _tmp_2);
                stmt.bindDouble(79, value.getRotation());
                if (value.getPrivacy() == null) {
                    stmt.bindNull(80);
                } else {
                    stmt.bindString(80, value.getPrivacy());
                }
                stmt.bindDouble(81, value.getMinZoom());
                stmt.bindDouble(82, value.getMaxZoom());
                final int _tmp_3;
                // Stored as 1 or 0, like show_on_map.
                _tmp_3 = value.isCustomZoom() ? 1 : 0;
                stmt.bindLong(83, _tmp_3);
                // Positions 84 and 85 are the `floor` and `floor_item_building_id` columns, filled
                // from getFloorId and getBuildingId.
                stmt.bindLong(84, value.getFloorId());
                stmt.bindLong(85, value.getBuildingId());
                // Latitude and longitude are boxed values that may be null. The check must come
                // first, because bindDouble takes a primitive and unboxing a null would throw
                // NullPointerException.
                if (value.getLatitude() == null) {
                    stmt.bindNull(86);
                } else {
                    stmt.bindDouble(86, value.getLatitude());
                }
                if (value.getLongitude() == null) {
                    stmt.bindNull(87);
                } else {
                    stmt.bindDouble(87, value.getLongitude());
                }
                // server_id is bound last, at position 88. The delete statement matches on this
                // same value.
                stmt.bindLong(88, value.getServerId());
            }
        };
        this.__deletionAdapterOfCHeatmarker = new EntityDeletionOrUpdateAdapter<CHeatmarker>(__db) {

            @Override
            protected String createQuery() {
                // Only server_id selects the row, and every other field of the passed object is
                // ignored. If no row has that server_id, nothing is removed and no error is
                // raised.
                return "DELETE FROM `floor_item_heatmarkers` WHERE `server_id` = ?";
            }

            @Override
            protected void bind(SupportSQLiteStatement stmt, CHeatmarker value) {
                // This is the only placeholder in the delete statement.
                stmt.bindLong(1, value.getServerId());
            }
        };
        this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {

            @Override
            public String createQuery() {
                // There is no WHERE clause, so this removes every row in the table.
                final String _query = "Delete from floor_item_heatmarkers";
                return _query;
            }
        };
    }

    @Override
    public void addAll(List<CHeatmarker> eBeacons) {
        // This throws if the blocking call is made while a suspending transaction is active on
        // this thread.
        __db.assertNotSuspendingTransaction();
        // The whole list is written in one transaction, so either every element is inserted or
        // none is. An empty list commits with nothing changed.
        __db.beginTransaction();
        try {
            __insertionAdapterOfCHeatmarker.insert(eBeacons);
            // This must run before endTransaction to commit. If insert throws, this line is
            // skipped and endTransaction rolls the writes back.
            __db.setTransactionSuccessful();
        } finally {
            // This runs on both success and failure, so the transaction is always closed.
            __db.endTransaction();
        }
    }

    @Override
    public void add(CHeatmarker eBeacon) {
        __db.assertNotSuspendingTransaction();
        // A single insert is still wrapped in a transaction so it commits or rolls back the same
        // way as addAll.
        __db.beginTransaction();
        try {
            __insertionAdapterOfCHeatmarker.insert(eBeacon);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(CHeatmarker eBeacon) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // handle returns the number of rows removed, and that count is discarded here.
            __deletionAdapterOfCHeatmarker.handle(eBeacon);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void clear() {
        __db.assertNotSuspendingTransaction();
        // The shared statement is acquired outside the transaction. The outer finally returns it
        // even when the delete or the transaction throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
        try {
            // The transaction opens only after the statement is acquired, so a failure here still
            // reaches the release in the outer finally.
            __db.beginTransaction();
            try {
                // The number of deleted rows is discarded. An empty table is not an error.
                _stmt.executeUpdateDelete();
                __db.setTransactionSuccessful();
            } finally {
                __db.endTransaction();
            }
        } finally {
            // Release must pair with every acquire. A statement left marked as in use cannot be
            // reused, so later calls would have to prepare a fresh one.
            __preparedStmtOfClear.release(_stmt);
        }
    }
}
