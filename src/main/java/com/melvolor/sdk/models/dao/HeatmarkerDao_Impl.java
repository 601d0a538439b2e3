/*
 * Stores, removes and reads heatmarker rows of the floor_item_heatmarkers table through Room,
 * converting between table columns and CHeatmarker objects. The constructor builds three statement
 * helpers once: an insert-or-replace writer, a delete keyed on server_id and a whole-table delete.
 * The write methods wrap each helper in a transaction on the shared RoomDatabase. The fixed
 * readers acquire a pooled query, open a cursor, resolve every column index by name, copy each row
 * into a fresh CHeatmarker, then close the cursor and release the query in finally blocks.
 * getNearby runs a caller-supplied query instead and maps rows through a private converter that
 * skips absent columns, where the other readers fail on a missing column.
 */
package com.melvolor.sdk.models.dao;

import android.database.Cursor;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;
import com.melvolor.sdk.models.CHeatmarker;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room implementation of {@link HeatmarkerDao}. The constructor prepares the insert, delete and
 * clear statements used to add, delete and clear heatmarker rows in the database.
 */
public final class HeatmarkerDao_Impl implements HeatmarkerDao {
    /**
     * All queries in this class and the transaction check go through this database instance. It
     * is final, so every method sees the same one.
     */
    private final RoomDatabase __db;

    /**
     * Writes one entity or a list of entities with the INSERT OR REPLACE statement built in the
     * constructor. Its bind method decides which entity value goes into each of the statement's
     * placeholders, so the SQL text and bind must be changed together.
     */
    private final EntityInsertionAdapter<CHeatmarker> __insertionAdapterOfCHeatmarker;

    /**
     * Deletes a stored row by binding only the passed object's server id into a DELETE statement.
     * Every other field of that object is ignored, so an object with only serverId set removes the
     * same row as a fully filled one.
     */
    private final EntityDeletionOrUpdateAdapter<CHeatmarker> __deletionAdapterOfCHeatmarker;

    /**
     * Holds the argument-free delete used by clear. It is acquired before each use and released
     * afterwards, which lets later calls reuse the same compiled statement instead of building a
     * new one each time.
     */
    private final SharedSQLiteStatement __preparedStmtOfClear;

    /**
     * Builds all three statement helpers against the given database and keeps that same instance
     * for every later call. No SQL runs during construction; each helper only carries SQL text and
     * binding logic until a DAO method uses it.
     */
    public HeatmarkerDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        // The anonymous subclass supplies the SQL text and the per-entity binding. For a list, the
        // adapter binds and executes the one statement once per element in iteration order, so the
        // list order decides which duplicate wins under OR REPLACE.
        this.__insertionAdapterOfCHeatmarker = new EntityInsertionAdapter<CHeatmarker>(__db) {

            @Override
            protected String createQuery() {
                // The column list and the bind indices below must stay in the same order: width
                // takes placeholder 1 and server_id, the last listed, takes placeholder 88. With
                // OR REPLACE, a new row that collides with an existing one on a unique or primary
                // key removes the old row and inserts this one, so re-adding a marker overwrites
                // it instead of failing with a constraint error.
                return "INSERT OR REPLACE INTO `floor_item_heatmarkers` (`width`,`height`,`colorgradient_1`,`colorgradient_2`,`colorgradient_3`,`colorgradient_4`,`colorgradient_5`,`image_url_1`,`image_url_2`,`image_url_3`,`image_url_4`,`image_url_5`,`custom_text`,`google_floor`,`show_on_map`,`region_ids`,`is_ruckus`,`numeric_threshold_1_min_value`,`numeric_threshold2`,`numeric_threshold3`,`numeric_threshold4`,`numeric_threshold_5_max_value`,`message_threshold_1_min_value`,`message_threshold2`,`message_threshold3`,`message_threshold4`,`message_threshold_5_max_value`,`venue_id`,`zone_name`,`zone_map_name`,`select_primary_table_name`,`select_primary_column_name`,`select_type`,`join_primary_by_column_name`,`join_dependent_table_name`,`join_dependent_by_column_name`,`where1_table`,`where1_column`,`where1_comparison`,`where1_value`,`where2_table`,`where2_column`,`where2_comparison`,`where2_value`,`where3_table`,`where3_column`,`where3_comparison`,`where3_value`,`where4_table`,`where4_column`,`where4_comparison`,`where4_value`,`where5_table`,`where5_column`,`where5_comparison`,`where5_value`,`where6_table`,`where6_column`,`where6_comparison`,`where6_value`,`where7_table`,`where7_column`,`where7_comparison`,`where7_value`,`where8_table`,`where8_column`,`where8_comparison`,`where8_value`,`where9_table`,`where9_column`,`where9_comparison`,`where9_value`,`where10_table`,`where10_column`,`where10_comparison`,`where10_value`,`region`,`alwaysShow`,`rotation`,`privacy`,`min_zoom`,`max_zoom`,`customZoom`,`floor`,`floor_item_building_id`,`latitude`,`longitude`,`server_id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            // Fills placeholders 1 to 88 from the entity's getters. Nullable strings and the boxed
            // latitude and longitude bind SQL NULL when absent, the four boolean flags become 1 or
            // 0, and float fields go through bindDouble, which widens them without losing
            // precision.
            @Override
            protected void bind(SupportSQLiteStatement stmt, CHeatmarker value) {
                // width and height are bound as doubles. A float such as 2.5f widens to exactly
                // 2.5, and the readers' getFloat narrows it back to 2.5f, so the round trip keeps
                // the original float value.
                stmt.bindDouble(1, value.getWidth());
                stmt.bindDouble(2, value.getHeight());
                // Android's statement binder does not accept a null string in bindString, so each
                // nullable text field picks between bindNull and bindString. The five gradient
                // strings fill placeholders 3 to 7 in order, gradient n at placeholder n + 2.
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
                // The five image url strings take placeholders 8 to 12, url n at placeholder n +
                // 7. An unset url is stored as NULL, and the readers return it as null rather than
                // as an empty string.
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
                // Custom text is free text at placeholder 13. Whatever string the entity holds is
                // bound as a parameter, so quotes or other SQL characters inside it are stored
                // literally and never change the statement.
                if (value.getCustomText() == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.getCustomText());
                }
                // The google floor value is stored as text at placeholder 14. It is separate from
                // the numeric floor column bound at placeholder 84, which is the one getByFloor
                // filters on.
                if (value.getGoogleFloor() == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, value.getGoogleFloor());
                }
                // SQLite has no boolean column type, so show_on_map is written as 1 for true and 0
                // for false at placeholder 15. The readers turn any nonzero value back into true,
                // so a value of 2 written by other code would also read as true.
                final int _tmp;
                _tmp = value.isShowOnMap() ? 1 : 0;
                stmt.bindLong(15, _tmp);
                // region_ids is a text column at placeholder 16. It is distinct from the integer
                // region column at placeholder 77, which the region reader filters on.
                if (value.getRegionIds() == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, value.getRegionIds());
                }
                // The ruckus flag goes into the is_ruckus column at placeholder 17 as 1 or 0. Its
                // column name differs from the getter and setter names, so a rename on either side
                // must keep the is_ruckus text in both the SQL and the readers.
                final int _tmp_1;
                _tmp_1 = value.isRuckus() ? 1 : 0;
                stmt.bindLong(17, _tmp_1);
                // The five numeric thresholds fill placeholders 18 to 22 with bindLong. An int
                // getter widens to long unchanged, so a threshold of -5 is stored as -5 and comes
                // back as -5 through getInt. These columns are never bound as NULL.
                stmt.bindLong(18, value.getNumericThreshold1MinValue());
                stmt.bindLong(19, value.getNumericThreshold2());
                stmt.bindLong(20, value.getNumericThreshold3());
                stmt.bindLong(21, value.getNumericThreshold4());
                stmt.bindLong(22, value.getNumericThreshold5MaxValue());
                // The five message thresholds are text, unlike the numeric ones, and fill
                // placeholders 23 to 27 with the same null handling as the other strings, message
                // threshold n at placeholder n + 22.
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
                // venue_id is stored as text at placeholder 28, so a venue id is kept exactly as
                // the entity's string, including any leading zeros, and is never converted to a
                // number.
                if (value.getVenueId() == null) {
                    stmt.bindNull(28);
                } else {
                    stmt.bindString(28, value.getVenueId());
                }
                // zone_name and zone_map_name follow at placeholders 29 and 30, each bound as NULL
                // when the entity holds null.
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
                // The select primary table and column names fill placeholders 31 and 32. They are
                // stored as plain text values here and are not used to build any SQL in this
                // class.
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
                // getType is written to the column named select_type at placeholder 33, not to a
                // column called type. The readers look up select_type and pass it to setType, so
                // both ends must keep that name.
                stmt.bindLong(33, value.getType());
                // The three join strings fill placeholders 34, 35 and 36 in the order primary-by
                // column, dependent table, dependent-by column.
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
                // The ten where groups each take four consecutive placeholders in the order table,
                // column, comparison, value. Group n starts at 37 + 4 × (n − 1): group 1 covers 37
                // to 40 and group 10 covers 73 to 76. Each of the forty values may be NULL on its
                // own.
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
                // Where group 2 starts at 37 + 4 × 1 = 41, so its table, column, comparison and
                // value sit at 41, 42, 43 and 44.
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
                // Where group 3 starts at 37 + 4 × 2 = 45 and ends at 48, keeping the table,
                // column, comparison, value order.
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
                // Where group 4 starts at 37 + 4 × 3 = 49; its value lands at 52.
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
                // Where group 5 starts at 37 + 4 × 4 = 53 and ends at 56.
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
                // Where group 6 starts at 37 + 4 × 5 = 57 and ends at 60.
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
                // Where group 7 starts at 37 + 4 × 6 = 61 and ends at 64.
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
                // Where group 8 starts at 37 + 4 × 7 = 65 and ends at 68.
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
                // Where group 9 starts at 37 + 4 × 8 = 69 and ends at 72.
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
                // Where group 10 starts at 37 + 4 × 9 = 73; its value at 76 is the last
                // placeholder of the where block, and region follows at 77.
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
                // getRegionId goes into the integer column named region at placeholder 77. It is
                // always bound, so a marker with no region set is stored with whatever number the
                // entity holds, for example 0, and getByRegion with that number would return it.
                stmt.bindLong(77, value.getRegionId());
                // The alwaysShow flag is stored as 1 or 0 at placeholder 78. Unlike most columns
                // its name is camel case, and the readers must use exactly alwaysShow to find it.
                final int _tmp_2;
                _tmp_2 = value.isAlwaysShow() ? 1 : 0;
                stmt.bindLong(78, _tmp_2);
                // Rotation is a float widened to double at placeholder 79. For example, 90.0f is
                // stored as 90.0 and read back as 90.0f.
                stmt.bindDouble(79, value.getRotation());
                // Privacy is text at placeholder 80 and may be NULL.
                if (value.getPrivacy() == null) {
                    stmt.bindNull(80);
                } else {
                    stmt.bindString(80, value.getPrivacy());
                }
                // Minimum and maximum zoom are floats widened to doubles at placeholders 81 and
                // 82. Nothing here checks that the minimum is below the maximum; whatever pair the
                // entity holds is stored as is.
                stmt.bindDouble(81, value.getMinZoom());
                stmt.bindDouble(82, value.getMaxZoom());
                // The customZoom flag is stored as 1 or 0 at placeholder 83 and, like alwaysShow,
                // uses a camel-case column name that the readers must match exactly.
                final int _tmp_3;
                _tmp_3 = value.isCustomZoom() ? 1 : 0;
                stmt.bindLong(83, _tmp_3);
                // getFloorId is stored in the column named floor at placeholder 84, the column
                // getByFloor filters on. getBuildingId follows at placeholder 85 in
                // floor_item_building_id.
                stmt.bindLong(84, value.getFloorId());
                stmt.bindLong(85, value.getBuildingId());
                // Latitude and longitude are boxed Doubles. An unknown position is stored as NULL
                // rather than 0.0, which keeps it apart from a real coordinate of zero, and the
                // readers restore null when the column is NULL.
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
                // server_id is bound last, at placeholder 88. It is also the only value the delete
                // adapter binds, so two entities with the same server id refer to the same stored
                // row when deleting.
                stmt.bindLong(88, value.getServerId());
            }
        };
        // The delete adapter supplies a DELETE keyed on server_id and a bind method that fills
        // that single placeholder. The base class binds, executes and reports how many rows were
        // removed.
        this.__deletionAdapterOfCHeatmarker = new EntityDeletionOrUpdateAdapter<CHeatmarker>(__db) {

            @Override
            protected String createQuery() {
                // Only server_id is compared. A server id with no stored row deletes nothing and
                // raises no error, and the deletion count is not returned to the DAO's caller.
                return "DELETE FROM `floor_item_heatmarkers` WHERE `server_id` = ?";
            }

            @Override
            protected void bind(SupportSQLiteStatement stmt, CHeatmarker value) {
                // Placeholder 1 is the only one in the DELETE text, so no other field of the
                // object can affect which row is removed.
                stmt.bindLong(1, value.getServerId());
            }
        };
        // A shared statement keeps one compiled copy of the table-wide delete and hands it out
        // through acquire and release in clear.
        this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {

            @Override
            public String createQuery() {
                // Deletes every row, as there is no WHERE clause. It takes no arguments, so the
                // shared statement never needs rebinding between uses.
                final String _query = "Delete from floor_item_heatmarkers";
                return _query;
            }
        };
    }

    /**
     * Inserts every marker in the list inside one transaction, so either all rows are written or,
     * if any insert throws, none are. Because each element goes through INSERT OR REPLACE, two
     * elements with the same key leave the one later in the list stored. An empty list inserts
     * nothing and still commits.
     */
    @Override
    public void addAll(List<CHeatmarker> eBeacons) {
        // Room's guard for blocking DAO calls: it throws IllegalStateException when the thread
        // carries a coroutine transaction context but is not inside that transaction, instead of
        // letting this call proceed outside it.
        __db.assertNotSuspendingTransaction();
        // Opening the transaction before the insert makes the whole list one atomic write. When
        // this thread already has a transaction open, this one nests inside it, and nothing
        // commits until the outermost one ends.
        __db.beginTransaction();
        try {
            // The adapter reuses one compiled statement for the whole list, binding and executing
            // it once per element in iteration order.
            __insertionAdapterOfCHeatmarker.insert(eBeacons);
            // Marks success only after every insert has returned. If an insert throws, this line
            // is skipped and endTransaction rolls back all rows written so far in this call.
            __db.setTransactionSuccessful();
        } finally {
            // Runs on both the normal and the exception path, committing when success was marked
            // and rolling back otherwise. Without it the transaction would stay open and hold the
            // database for this thread.
            __db.endTransaction();
        }
    }

    /**
     * Inserts or replaces a single marker using the same statement and the same transaction
     * pattern as addAll. A stored row that collides with it on a key is replaced, not duplicated.
     */
    @Override
    public void add(CHeatmarker eBeacon) {
        __db.assertNotSuspendingTransaction();
        // A one-row transaction still matters: when called inside a caller's open transaction,
        // this write joins it and is undone if the caller's transaction is rolled back.
        __db.beginTransaction();
        try {
            // Binds all 88 fields of the object and executes the statement once; any exception
            // propagates after endTransaction has rolled the write back.
            __insertionAdapterOfCHeatmarker.insert(eBeacon);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Removes the stored row whose server_id equals the object's server id, inside a transaction.
     * Deleting an object that was never stored changes nothing.
     */
    @Override
    public void delete(CHeatmarker eBeacon) {
        __db.assertNotSuspendingTransaction();
        // The transaction makes this delete part of any enclosing transaction on the same thread,
        // so a caller's rollback also restores the row.
        __db.beginTransaction();
        try {
            // handle binds the object's server id and runs the DELETE. The number of rows it
            // reports is dropped, so callers cannot tell from this method whether a row existed.
            __deletionAdapterOfCHeatmarker.handle(eBeacon);
            // Reached only if the delete did not throw; otherwise endTransaction below rolls back.
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Empties the whole heatmarker table in one transaction using the shared argument-free DELETE.
     * Calling it on an already empty table deletes nothing and still commits.
     */
    @Override
    public void clear() {
        __db.assertNotSuspendingTransaction();
        // The statement is acquired before the transaction opens and released in the outer
        // finally, so it goes back to the shared slot even when beginTransaction or the delete
        // throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
        try {
            // The transaction sits inside the acquire/release pair: a failure inside it is rolled
            // back first and only then is the statement released.
            __db.beginTransaction();
            try {
                // Returns the number of rows deleted, which is discarded; an empty table gives 0
                // and still counts as success.
                _stmt.executeUpdateDelete();
                __db.setTransactionSuccessful();
            } finally {
                // Commits when success was marked and rolls back otherwise, on every path out of
                // the inner try.
                __db.endTransaction();
            }
        } finally {
            // Hands the statement back so the next clear call can reuse it instead of compiling
            // the DELETE again.
            __preparedStmtOfClear.release(_stmt);
        }
    }


  /**
   * Loads every row of the floor_item_heatmarkers table and maps each column
   * onto a CHeatmarker object.
   */
  @Override
  public List<CHeatmarker> getAll() {
    // The query has no placeholders, and the table name here must match the one used by the insert
    // and delete statements above.
    final String _sql = "Select * from floor_item_heatmarkers";
    // RoomSQLiteQuery objects come from a shared pool sized by their argument count, zero here.
    // The finally block must call release so the object can be reused, and it must not be used
    // after that.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The same coroutine-transaction guard as the write methods, checked before the cursor is
    // opened so a misplaced call fails before touching the database.
    __db.assertNotSuspendingTransaction();
    // false tells DBUtil not to copy the cursor into memory first and null means no cancellation
    // signal, so rows are read directly from the open cursor until the finally block closes it.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    // Everything that reads the cursor sits inside this try, so an exception from a missing column
    // or from a getter still reaches the finally that closes the cursor and releases the query.
    try {
      // Every column index is resolved once before the loop. getColumnIndexOrThrow throws
      // IllegalArgumentException when the result lacks a column, so a table without, for example,
      // customZoom fails here before any row is read.
      final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
      final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
      final int _cursorIndexOfColorgradient1 = CursorUtil.getColumnIndexOrThrow(_cursor, "colorgradient_1");
      final int _cursorIndexOfColorgradient2 = CursorUtil.getColumnIndexOrThrow(_cursor, "colorgradient_2");
      final int _cursorIndexOfColorgradient3 = CursorUtil.getColumnIndexOrThrow(_cursor, "colorgradient_3");
      final int _cursorIndexOfColorgradient4 = CursorUtil.getColumnIndexOrThrow(_cursor, "colorgradient_4");
      final int _cursorIndexOfColorgradient5 = CursorUtil.getColumnIndexOrThrow(_cursor, "colorgradient_5");
      final int _cursorIndexOfImageurl1 = CursorUtil.getColumnIndexOrThrow(_cursor, "image_url_1");
      final int _cursorIndexOfImageurl2 = CursorUtil.getColumnIndexOrThrow(_cursor, "image_url_2");
      final int _cursorIndexOfImageurl3 = CursorUtil.getColumnIndexOrThrow(_cursor, "image_url_3");
      final int _cursorIndexOfImageurl4 = CursorUtil.getColumnIndexOrThrow(_cursor, "image_url_4");
      final int _cursorIndexOfImageurl5 = CursorUtil.getColumnIndexOrThrow(_cursor, "image_url_5");
      final int _cursorIndexOfCustomText = CursorUtil.getColumnIndexOrThrow(_cursor, "custom_text");
      final int _cursorIndexOfGoogleFloor = CursorUtil.getColumnIndexOrThrow(_cursor, "google_floor");
      // The three integer-backed columns show_on_map, is_ruckus and region sit between text
      // columns; their indices are resolved by name, so their position in the table does not
      // matter.
      final int _cursorIndexOfShowOnMap = CursorUtil.getColumnIndexOrThrow(_cursor, "show_on_map");
      final int _cursorIndexOfRegionIds = CursorUtil.getColumnIndexOrThrow(_cursor, "region_ids");
      final int _cursorIndexOfRuckus = CursorUtil.getColumnIndexOrThrow(_cursor, "is_ruckus");
      final int _cursorIndexOfNumericThreshold1MinValue = CursorUtil.getColumnIndexOrThrow(_cursor, "numeric_threshold_1_min_value");
      final int _cursorIndexOfNumericThreshold2 = CursorUtil.getColumnIndexOrThrow(_cursor, "numeric_threshold2");
      final int _cursorIndexOfNumericThreshold3 = CursorUtil.getColumnIndexOrThrow(_cursor, "numeric_threshold3");
      final int _cursorIndexOfNumericThreshold4 = CursorUtil.getColumnIndexOrThrow(_cursor, "numeric_threshold4");
      final int _cursorIndexOfNumericThreshold5MaxValue = CursorUtil.getColumnIndexOrThrow(_cursor, "numeric_threshold_5_max_value");
      final int _cursorIndexOfMessageThreshold1MinValue = CursorUtil.getColumnIndexOrThrow(_cursor, "message_threshold_1_min_value");
      final int _cursorIndexOfMessageThreshold2 = CursorUtil.getColumnIndexOrThrow(_cursor, "message_threshold2");
      final int _cursorIndexOfMessageThreshold3 = CursorUtil.getColumnIndexOrThrow(_cursor, "message_threshold3");
      final int _cursorIndexOfMessageThreshold4 = CursorUtil.getColumnIndexOrThrow(_cursor, "message_threshold4");
      final int _cursorIndexOfMessageThreshold5MaxValue = CursorUtil.getColumnIndexOrThrow(_cursor, "message_threshold_5_max_value");
      final int _cursorIndexOfVenueId = CursorUtil.getColumnIndexOrThrow(_cursor, "venue_id");
      final int _cursorIndexOfZoneName = CursorUtil.getColumnIndexOrThrow(_cursor, "zone_name");
      final int _cursorIndexOfZoneMapName = CursorUtil.getColumnIndexOrThrow(_cursor, "zone_map_name");
      final int _cursorIndexOfSelectPrimaryTableName = CursorUtil.getColumnIndexOrThrow(_cursor, "select_primary_table_name");
      final int _cursorIndexOfSelectPrimaryColumnName = CursorUtil.getColumnIndexOrThrow(_cursor, "select_primary_column_name");
      // The object's type field is backed by the select_type column; this index is later passed to
      // getInt and the result to setType.
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "select_type");
      final int _cursorIndexOfJoinPrimaryByColumnName = CursorUtil.getColumnIndexOrThrow(_cursor, "join_primary_by_column_name");
      final int _cursorIndexOfJoinDependentTableName = CursorUtil.getColumnIndexOrThrow(_cursor, "join_dependent_table_name");
      final int _cursorIndexOfJoinDependentByColumnName = CursorUtil.getColumnIndexOrThrow(_cursor, "join_dependent_by_column_name");
      // The where columns are looked up by name one by one; a missing column in any of the ten
      // groups stops the read with an exception, even if that group is unused by the stored data.
      final int _cursorIndexOfWhere1Table = CursorUtil.getColumnIndexOrThrow(_cursor, "where1_table");
      final int _cursorIndexOfWhere1Column = CursorUtil.getColumnIndexOrThrow(_cursor, "where1_column");
      final int _cursorIndexOfWhere1Comparison = CursorUtil.getColumnIndexOrThrow(_cursor, "where1_comparison");
      final int _cursorIndexOfWhere1Value = CursorUtil.getColumnIndexOrThrow(_cursor, "where1_value");
      final int _cursorIndexOfWhere2Table = CursorUtil.getColumnIndexOrThrow(_cursor, "where2_table");
      final int _cursorIndexOfWhere2Column = CursorUtil.getColumnIndexOrThrow(_cursor, "where2_column");
      final int _cursorIndexOfWhere2Comparison = CursorUtil.getColumnIndexOrThrow(_cursor, "where2_comparison");
      final int _cursorIndexOfWhere2Value = CursorUtil.getColumnIndexOrThrow(_cursor, "where2_value");
      final int _cursorIndexOfWhere3Table = CursorUtil.getColumnIndexOrThrow(_cursor, "where3_table");
      final int _cursorIndexOfWhere3Column = CursorUtil.getColumnIndexOrThrow(_cursor, "where3_column");
      final int _cursorIndexOfWhere3Comparison = CursorUtil.getColumnIndexOrThrow(_cursor, "where3_comparison");
      final int _cursorIndexOfWhere3Value = CursorUtil.getColumnIndexOrThrow(_cursor, "where3_value");
      final int _cursorIndexOfWhere4Table = CursorUtil.getColumnIndexOrThrow(_cursor, "where4_table");
      final int _cursorIndexOfWhere4Column = CursorUtil.getColumnIndexOrThrow(_cursor, "where4_column");
      final int _cursorIndexOfWhere4Comparison = CursorUtil.getColumnIndexOrThrow(_cursor, "where4_comparison");
      final int _cursorIndexOfWhere4Value = CursorUtil.getColumnIndexOrThrow(_cursor, "where4_value");
      final int _cursorIndexOfWhere5Table = CursorUtil.getColumnIndexOrThrow(_cursor, "where5_table");
      final int _cursorIndexOfWhere5Column = CursorUtil.getColumnIndexOrThrow(_cursor, "where5_column");
      final int _cursorIndexOfWhere5Comparison = CursorUtil.getColumnIndexOrThrow(_cursor, "where5_comparison");
      final int _cursorIndexOfWhere5Value = CursorUtil.getColumnIndexOrThrow(_cursor, "where5_value");
      final int _cursorIndexOfWhere6Table = CursorUtil.getColumnIndexOrThrow(_cursor, "where6_table");
      final int _cursorIndexOfWhere6Column = CursorUtil.getColumnIndexOrThrow(_cursor, "where6_column");
      final int _cursorIndexOfWhere6Comparison = CursorUtil.getColumnIndexOrThrow(_cursor, "where6_comparison");
      final int _cursorIndexOfWhere6Value = CursorUtil.getColumnIndexOrThrow(_cursor, "where6_value");
      final int _cursorIndexOfWhere7Table = CursorUtil.getColumnIndexOrThrow(_cursor, "where7_table");
      final int _cursorIndexOfWhere7Column = CursorUtil.getColumnIndexOrThrow(_cursor, "where7_column");
      final int _cursorIndexOfWhere7Comparison = CursorUtil.getColumnIndexOrThrow(_cursor, "where7_comparison");
      final int _cursorIndexOfWhere7Value = CursorUtil.getColumnIndexOrThrow(_cursor, "where7_value");
      final int _cursorIndexOfWhere8Table = CursorUtil.getColumnIndexOrThrow(_cursor, "where8_table");
      final int _cursorIndexOfWhere8Column = CursorUtil.getColumnIndexOrThrow(_cursor, "where8_column");
      final int _cursorIndexOfWhere8Comparison = CursorUtil.getColumnIndexOrThrow(_cursor, "where8_comparison");
      final int _cursorIndexOfWhere8Value = CursorUtil.getColumnIndexOrThrow(_cursor, "where8_value");
      final int _cursorIndexOfWhere9Table = CursorUtil.getColumnIndexOrThrow(_cursor, "where9_table");
      final int _cursorIndexOfWhere9Column = CursorUtil.getColumnIndexOrThrow(_cursor, "where9_column");
      final int _cursorIndexOfWhere9Comparison = CursorUtil.getColumnIndexOrThrow(_cursor, "where9_comparison");
      final int _cursorIndexOfWhere9Value = CursorUtil.getColumnIndexOrThrow(_cursor, "where9_value");
      final int _cursorIndexOfWhere10Table = CursorUtil.getColumnIndexOrThrow(_cursor, "where10_table");
      final int _cursorIndexOfWhere10Column = CursorUtil.getColumnIndexOrThrow(_cursor, "where10_column");
      final int _cursorIndexOfWhere10Comparison = CursorUtil.getColumnIndexOrThrow(_cursor, "where10_comparison");
      final int _cursorIndexOfWhere10Value = CursorUtil.getColumnIndexOrThrow(_cursor, "where10_value");
      // The column named region feeds setRegionId. It is a different column from region_ids, which
      // is read as text above.
      final int _cursorIndexOfRegionId = CursorUtil.getColumnIndexOrThrow(_cursor, "region");
      final int _cursorIndexOfAlwaysShow = CursorUtil.getColumnIndexOrThrow(_cursor, "alwaysShow");
      final int _cursorIndexOfRotation = CursorUtil.getColumnIndexOrThrow(_cursor, "rotation");
      final int _cursorIndexOfPrivacy = CursorUtil.getColumnIndexOrThrow(_cursor, "privacy");
      final int _cursorIndexOfMinZoom = CursorUtil.getColumnIndexOrThrow(_cursor, "min_zoom");
      final int _cursorIndexOfMaxZoom = CursorUtil.getColumnIndexOrThrow(_cursor, "max_zoom");
      final int _cursorIndexOfCustomZoom = CursorUtil.getColumnIndexOrThrow(_cursor, "customZoom");
      // The floor column feeds setFloorId, and floor_item_building_id on the next line feeds
      // setBuildingId.
      final int _cursorIndexOfFloorId = CursorUtil.getColumnIndexOrThrow(_cursor, "floor");
      final int _cursorIndexOfBuildingId = CursorUtil.getColumnIndexOrThrow(_cursor, "floor_item_building_id");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      // server_id is resolved last, matching its place as the last column of the insert statement.
      final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
      // The list is presized to the row count. An empty table yields an empty list, never null, so
      // callers can iterate the result without a null check.
      final List<CHeatmarker> _result = new ArrayList<CHeatmarker>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext visits each row once. The SQL has no
      // ORDER BY, so the list order is whatever SQLite returns and callers should not rely on it.
      while (_cursor.moveToNext()) {
        final CHeatmarker _item;
        // A new object is created for each row, so list elements never share state with each
        // other.
        _item = new CHeatmarker();
        final float _tmpWidth;
        // width was stored as a double by the insert binder and getFloat narrows it back; a value
        // that was written from a float comes back unchanged. A NULL in this column reads as 0.
        _tmpWidth = _cursor.getFloat(_cursorIndexOfWidth);
        _item.setWidth(_tmpWidth);
        final float _tmpHeight;
        _tmpHeight = _cursor.getFloat(_cursorIndexOfHeight);
        _item.setHeight(_tmpHeight);
        final String _tmpColorgradient1;
        // Text columns are checked with isNull first so a SQL NULL becomes a Java null; the same
        // pattern repeats for each text column below, keeping null distinct from an empty string.
        if (_cursor.isNull(_cursorIndexOfColorgradient1)) {
          _tmpColorgradient1 = null;
        } else {
          _tmpColorgradient1 = _cursor.getString(_cursorIndexOfColorgradient1);
        }
        _item.setColorgradient1(_tmpColorgradient1);
        final String _tmpColorgradient2;
        if (_cursor.isNull(_cursorIndexOfColorgradient2)) {
          _tmpColorgradient2 = null;
        } else {
          _tmpColorgradient2 = _cursor.getString(_cursorIndexOfColorgradient2);
        }
        _item.setColorgradient2(_tmpColorgradient2);
        final String _tmpColorgradient3;
        if (_cursor.isNull(_cursorIndexOfColorgradient3)) {
          _tmpColorgradient3 = null;
        } else {
          _tmpColorgradient3 = _cursor.getString(_cursorIndexOfColorgradient3);
        }
        _item.setColorgradient3(_tmpColorgradient3);
        final String _tmpColorgradient4;
        if (_cursor.isNull(_cursorIndexOfColorgradient4)) {
          _tmpColorgradient4 = null;
        } else {
          _tmpColorgradient4 = _cursor.getString(_cursorIndexOfColorgradient4);
        }
        _item.setColorgradient4(_tmpColorgradient4);
        final String _tmpColorgradient5;
        if (_cursor.isNull(_cursorIndexOfColorgradient5)) {
          _tmpColorgradient5 = null;
        } else {
          _tmpColorgradient5 = _cursor.getString(_cursorIndexOfColorgradient5);
        }
        _item.setColorgradient5(_tmpColorgradient5);
        // The five image urls are read back in the same order they were bound, url n from
        // image_url_n.
        final String _tmpImageurl1;
        if (_cursor.isNull(_cursorIndexOfImageurl1)) {
          _tmpImageurl1 = null;
        } else {
          _tmpImageurl1 = _cursor.getString(_cursorIndexOfImageurl1);
        }
        _item.setImageurl1(_tmpImageurl1);
        final String _tmpImageurl2;
        if (_cursor.isNull(_cursorIndexOfImageurl2)) {
          _tmpImageurl2 = null;
        } else {
          _tmpImageurl2 = _cursor.getString(_cursorIndexOfImageurl2);
        }
        _item.setImageurl2(_tmpImageurl2);
        final String _tmpImageurl3;
        if (_cursor.isNull(_cursorIndexOfImageurl3)) {
          _tmpImageurl3 = null;
        } else {
          _tmpImageurl3 = _cursor.getString(_cursorIndexOfImageurl3);
        }
        _item.setImageurl3(_tmpImageurl3);
        final String _tmpImageurl4;
        if (_cursor.isNull(_cursorIndexOfImageurl4)) {
          _tmpImageurl4 = null;
        } else {
          _tmpImageurl4 = _cursor.getString(_cursorIndexOfImageurl4);
        }
        _item.setImageurl4(_tmpImageurl4);
        final String _tmpImageurl5;
        if (_cursor.isNull(_cursorIndexOfImageurl5)) {
          _tmpImageurl5 = null;
        } else {
          _tmpImageurl5 = _cursor.getString(_cursorIndexOfImageurl5);
        }
        _item.setImageurl5(_tmpImageurl5);
        final String _tmpCustomText;
        if (_cursor.isNull(_cursorIndexOfCustomText)) {
          _tmpCustomText = null;
        } else {
          _tmpCustomText = _cursor.getString(_cursorIndexOfCustomText);
        }
        _item.setCustomText(_tmpCustomText);
        // google_floor is read as text and passed to setGoogleFloor unchanged; it is not related
        // to the numeric floor id read near the end of the row.
        final String _tmpGoogleFloor;
        if (_cursor.isNull(_cursorIndexOfGoogleFloor)) {
          _tmpGoogleFloor = null;
        } else {
          _tmpGoogleFloor = _cursor.getString(_cursorIndexOfGoogleFloor);
        }
        _item.setGoogleFloor(_tmpGoogleFloor);
        final boolean _tmpShowOnMap;
        final int _tmp;
        // show_on_map holds 1 or 0 from the insert binder. Any nonzero value becomes true, and a
        // NULL reads as 0 and so as false.
        _tmp = _cursor.getInt(_cursorIndexOfShowOnMap);
        _tmpShowOnMap = _tmp != 0;
        _item.setShowOnMap(_tmpShowOnMap);
        final String _tmpRegionIds;
        if (_cursor.isNull(_cursorIndexOfRegionIds)) {
          _tmpRegionIds = null;
        } else {
          _tmpRegionIds = _cursor.getString(_cursorIndexOfRegionIds);
        }
        _item.setRegionIds(_tmpRegionIds);
        final boolean _tmpRuckus;
        final int _tmp_1;
        // The is_ruckus column is read into setRuckus using the same nonzero-means-true rule; a
        // stored 0 or NULL gives false.
        _tmp_1 = _cursor.getInt(_cursorIndexOfRuckus);
        _tmpRuckus = _tmp_1 != 0;
        _item.setRuckus(_tmpRuckus);
        final int _tmpNumericThreshold1MinValue;
        // The integer thresholds are read with getInt without a null check, so a NULL in the
        // column becomes 0 rather than an error.
        _tmpNumericThreshold1MinValue = _cursor.getInt(_cursorIndexOfNumericThreshold1MinValue);
        _item.setNumericThreshold1MinValue(_tmpNumericThreshold1MinValue);
        final int _tmpNumericThreshold2;
        _tmpNumericThreshold2 = _cursor.getInt(_cursorIndexOfNumericThreshold2);
        _item.setNumericThreshold2(_tmpNumericThreshold2);
        final int _tmpNumericThreshold3;
        _tmpNumericThreshold3 = _cursor.getInt(_cursorIndexOfNumericThreshold3);
        _item.setNumericThreshold3(_tmpNumericThreshold3);
        final int _tmpNumericThreshold4;
        _tmpNumericThreshold4 = _cursor.getInt(_cursorIndexOfNumericThreshold4);
        _item.setNumericThreshold4(_tmpNumericThreshold4);
        final int _tmpNumericThreshold5MaxValue;
        _tmpNumericThreshold5MaxValue = _cursor.getInt(_cursorIndexOfNumericThreshold5MaxValue);
        _item.setNumericThreshold5MaxValue(_tmpNumericThreshold5MaxValue);
        // The message thresholds are text and keep null when the column is NULL, unlike the
        // numeric thresholds just above, which can never come back null.
        final String _tmpMessageThreshold1MinValue;
        if (_cursor.isNull(_cursorIndexOfMessageThreshold1MinValue)) {
          _tmpMessageThreshold1MinValue = null;
        } else {
          _tmpMessageThreshold1MinValue = _cursor.getString(_cursorIndexOfMessageThreshold1MinValue);
        }
        _item.setMessageThreshold1MinValue(_tmpMessageThreshold1MinValue);
        final String _tmpMessageThreshold2;
        if (_cursor.isNull(_cursorIndexOfMessageThreshold2)) {
          _tmpMessageThreshold2 = null;
        } else {
          _tmpMessageThreshold2 = _cursor.getString(_cursorIndexOfMessageThreshold2);
        }
        _item.setMessageThreshold2(_tmpMessageThreshold2);
        final String _tmpMessageThreshold3;
        if (_cursor.isNull(_cursorIndexOfMessageThreshold3)) {
          _tmpMessageThreshold3 = null;
        } else {
          _tmpMessageThreshold3 = _cursor.getString(_cursorIndexOfMessageThreshold3);
        }
        _item.setMessageThreshold3(_tmpMessageThreshold3);
        final String _tmpMessageThreshold4;
        if (_cursor.isNull(_cursorIndexOfMessageThreshold4)) {
          _tmpMessageThreshold4 = null;
        } else {
          _tmpMessageThreshold4 = _cursor.getString(_cursorIndexOfMessageThreshold4);
        }
        _item.setMessageThreshold4(_tmpMessageThreshold4);
        final String _tmpMessageThreshold5MaxValue;
        if (_cursor.isNull(_cursorIndexOfMessageThreshold5MaxValue)) {
          _tmpMessageThreshold5MaxValue = null;
        } else {
          _tmpMessageThreshold5MaxValue = _cursor.getString(_cursorIndexOfMessageThreshold5MaxValue);
        }
        _item.setMessageThreshold5MaxValue(_tmpMessageThreshold5MaxValue);
        // venue_id is read as a string, so a stored value such as "007" keeps its leading zeros.
        final String _tmpVenueId;
        if (_cursor.isNull(_cursorIndexOfVenueId)) {
          _tmpVenueId = null;
        } else {
          _tmpVenueId = _cursor.getString(_cursorIndexOfVenueId);
        }
        _item.setVenueId(_tmpVenueId);
        final String _tmpZoneName;
        if (_cursor.isNull(_cursorIndexOfZoneName)) {
          _tmpZoneName = null;
        } else {
          _tmpZoneName = _cursor.getString(_cursorIndexOfZoneName);
        }
        _item.setZoneName(_tmpZoneName);
        final String _tmpZoneMapName;
        if (_cursor.isNull(_cursorIndexOfZoneMapName)) {
          _tmpZoneMapName = null;
        } else {
          _tmpZoneMapName = _cursor.getString(_cursorIndexOfZoneMapName);
        }
        _item.setZoneMapName(_tmpZoneMapName);
        final String _tmpSelectPrimaryTableName;
        if (_cursor.isNull(_cursorIndexOfSelectPrimaryTableName)) {
          _tmpSelectPrimaryTableName = null;
        } else {
          _tmpSelectPrimaryTableName = _cursor.getString(_cursorIndexOfSelectPrimaryTableName);
        }
        _item.setSelectPrimaryTableName(_tmpSelectPrimaryTableName);
        final String _tmpSelectPrimaryColumnName;
        if (_cursor.isNull(_cursorIndexOfSelectPrimaryColumnName)) {
          _tmpSelectPrimaryColumnName = null;
        } else {
          _tmpSelectPrimaryColumnName = _cursor.getString(_cursorIndexOfSelectPrimaryColumnName);
        }
        _item.setSelectPrimaryColumnName(_tmpSelectPrimaryColumnName);
        final int _tmpType;
        // select_type is read as an int; like the other primitive columns, a NULL value becomes 0.
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _item.setType(_tmpType);
        final String _tmpJoinPrimaryByColumnName;
        if (_cursor.isNull(_cursorIndexOfJoinPrimaryByColumnName)) {
          _tmpJoinPrimaryByColumnName = null;
        } else {
          _tmpJoinPrimaryByColumnName = _cursor.getString(_cursorIndexOfJoinPrimaryByColumnName);
        }
        _item.setJoinPrimaryByColumnName(_tmpJoinPrimaryByColumnName);
        final String _tmpJoinDependentTableName;
        if (_cursor.isNull(_cursorIndexOfJoinDependentTableName)) {
          _tmpJoinDependentTableName = null;
        } else {
          _tmpJoinDependentTableName = _cursor.getString(_cursorIndexOfJoinDependentTableName);
        }
        _item.setJoinDependentTableName(_tmpJoinDependentTableName);
        final String _tmpJoinDependentByColumnName;
        if (_cursor.isNull(_cursorIndexOfJoinDependentByColumnName)) {
          _tmpJoinDependentByColumnName = null;
        } else {
          _tmpJoinDependentByColumnName = _cursor.getString(_cursorIndexOfJoinDependentByColumnName);
        }
        _item.setJoinDependentByColumnName(_tmpJoinDependentByColumnName);
        // The where groups are read back in the same table, column, comparison, value order used
        // by the insert binder, group 1 through group 10.
        final String _tmpWhere1Table;
        if (_cursor.isNull(_cursorIndexOfWhere1Table)) {
          _tmpWhere1Table = null;
        } else {
          _tmpWhere1Table = _cursor.getString(_cursorIndexOfWhere1Table);
        }
        _item.setWhere1Table(_tmpWhere1Table);
        final String _tmpWhere1Column;
        if (_cursor.isNull(_cursorIndexOfWhere1Column)) {
          _tmpWhere1Column = null;
        } else {
          _tmpWhere1Column = _cursor.getString(_cursorIndexOfWhere1Column);
        }
        _item.setWhere1Column(_tmpWhere1Column);
        final String _tmpWhere1Comparison;
        if (_cursor.isNull(_cursorIndexOfWhere1Comparison)) {
          _tmpWhere1Comparison = null;
        } else {
          _tmpWhere1Comparison = _cursor.getString(_cursorIndexOfWhere1Comparison);
        }
        _item.setWhere1Comparison(_tmpWhere1Comparison);
        final String _tmpWhere1Value;
        if (_cursor.isNull(_cursorIndexOfWhere1Value)) {
          _tmpWhere1Value = null;
        } else {
          _tmpWhere1Value = _cursor.getString(_cursorIndexOfWhere1Value);
        }
        _item.setWhere1Value(_tmpWhere1Value);
        // Group 2 repeats the four reads of group 1 against its own columns; each of the four
        // values may independently be null.
        final String _tmpWhere2Table;
        if (_cursor.isNull(_cursorIndexOfWhere2Table)) {
          _tmpWhere2Table = null;
        } else {
          _tmpWhere2Table = _cursor.getString(_cursorIndexOfWhere2Table);
        }
        _item.setWhere2Table(_tmpWhere2Table);
        final String _tmpWhere2Column;
        if (_cursor.isNull(_cursorIndexOfWhere2Column)) {
          _tmpWhere2Column = null;
        } else {
          _tmpWhere2Column = _cursor.getString(_cursorIndexOfWhere2Column);
        }
        _item.setWhere2Column(_tmpWhere2Column);
        final String _tmpWhere2Comparison;
        if (_cursor.isNull(_cursorIndexOfWhere2Comparison)) {
          _tmpWhere2Comparison = null;
        } else {
          _tmpWhere2Comparison = _cursor.getString(_cursorIndexOfWhere2Comparison);
        }
        _item.setWhere2Comparison(_tmpWhere2Comparison);
        final String _tmpWhere2Value;
        if (_cursor.isNull(_cursorIndexOfWhere2Value)) {
          _tmpWhere2Value = null;
        } else {
          _tmpWhere2Value = _cursor.getString(_cursorIndexOfWhere2Value);
        }
        _item.setWhere2Value(_tmpWhere2Value);
        final String _tmpWhere3Table;
        if (_cursor.isNull(_cursorIndexOfWhere3Table)) {
          _tmpWhere3Table = null;
        } else {
          _tmpWhere3Table = _cursor.getString(_cursorIndexOfWhere3Table);
        }
        _item.setWhere3Table(_tmpWhere3Table);
        final String _tmpWhere3Column;
        if (_cursor.isNull(_cursorIndexOfWhere3Column)) {
          _tmpWhere3Column = null;
        } else {
          _tmpWhere3Column = _cursor.getString(_cursorIndexOfWhere3Column);
        }
        _item.setWhere3Column(_tmpWhere3Column);
        final String _tmpWhere3Comparison;
        if (_cursor.isNull(_cursorIndexOfWhere3Comparison)) {
          _tmpWhere3Comparison = null;
        } else {
          _tmpWhere3Comparison = _cursor.getString(_cursorIndexOfWhere3Comparison);
        }
        _item.setWhere3Comparison(_tmpWhere3Comparison);
        final String _tmpWhere3Value;
        if (_cursor.isNull(_cursorIndexOfWhere3Value)) {
          _tmpWhere3Value = null;
        } else {
          _tmpWhere3Value = _cursor.getString(_cursorIndexOfWhere3Value);
        }
        _item.setWhere3Value(_tmpWhere3Value);
        final String _tmpWhere4Table;
        if (_cursor.isNull(_cursorIndexOfWhere4Table)) {
          _tmpWhere4Table = null;
        } else {
          _tmpWhere4Table = _cursor.getString(_cursorIndexOfWhere4Table);
        }
        _item.setWhere4Table(_tmpWhere4Table);
        final String _tmpWhere4Column;
        if (_cursor.isNull(_cursorIndexOfWhere4Column)) {
          _tmpWhere4Column = null;
        } else {
          _tmpWhere4Column = _cursor.getString(_cursorIndexOfWhere4Column);
        }
        _item.setWhere4Column(_tmpWhere4Column);
        final String _tmpWhere4Comparison;
        if (_cursor.isNull(_cursorIndexOfWhere4Comparison)) {
          _tmpWhere4Comparison = null;
        } else {
          _tmpWhere4Comparison = _cursor.getString(_cursorIndexOfWhere4Comparison);
        }
        _item.setWhere4Comparison(_tmpWhere4Comparison);
        final String _tmpWhere4Value;
        if (_cursor.isNull(_cursorIndexOfWhere4Value)) {
          _tmpWhere4Value = null;
        } else {
          _tmpWhere4Value = _cursor.getString(_cursorIndexOfWhere4Value);
        }
        _item.setWhere4Value(_tmpWhere4Value);
        // Groups 5 to 10 follow the identical pattern; a change to one group's column names has to
        // be made in the insert SQL, in every reader and in the converter.
        final String _tmpWhere5Table;
        if (_cursor.isNull(_cursorIndexOfWhere5Table)) {
          _tmpWhere5Table = null;
        } else {
          _tmpWhere5Table = _cursor.getString(_cursorIndexOfWhere5Table);
        }
        _item.setWhere5Table(_tmpWhere5Table);
        final String _tmpWhere5Column;
        if (_cursor.isNull(_cursorIndexOfWhere5Column)) {
          _tmpWhere5Column = null;
        } else {
          _tmpWhere5Column = _cursor.getString(_cursorIndexOfWhere5Column);
        }
        _item.setWhere5Column(_tmpWhere5Column);
        final String _tmpWhere5Comparison;
        if (_cursor.isNull(_cursorIndexOfWhere5Comparison)) {
          _tmpWhere5Comparison = null;
        } else {
          _tmpWhere5Comparison = _cursor.getString(_cursorIndexOfWhere5Comparison);
        }
        _item.setWhere5Comparison(_tmpWhere5Comparison);
        final String _tmpWhere5Value;
        if (_cursor.isNull(_cursorIndexOfWhere5Value)) {
          _tmpWhere5Value = null;
        } else {
          _tmpWhere5Value = _cursor.getString(_cursorIndexOfWhere5Value);
        }
        _item.setWhere5Value(_tmpWhere5Value);
        final String _tmpWhere6Table;
        if (_cursor.isNull(_cursorIndexOfWhere6Table)) {
          _tmpWhere6Table = null;
        } else {
          _tmpWhere6Table = _cursor.getString(_cursorIndexOfWhere6Table);
        }
        _item.setWhere6Table(_tmpWhere6Table);
        final String _tmpWhere6Column;
        if (_cursor.isNull(_cursorIndexOfWhere6Column)) {
          _tmpWhere6Column = null;
        } else {
          _tmpWhere6Column = _cursor.getString(_cursorIndexOfWhere6Column);
        }
        _item.setWhere6Column(_tmpWhere6Column);
        final String _tmpWhere6Comparison;
        if (_cursor.isNull(_cursorIndexOfWhere6Comparison)) {
          _tmpWhere6Comparison = null;
        } else {
          _tmpWhere6Comparison = _cursor.getString(_cursorIndexOfWhere6Comparison);
        }
        _item.setWhere6Comparison(_tmpWhere6Comparison);
        final String _tmpWhere6Value;
        if (_cursor.isNull(_cursorIndexOfWhere6Value)) {
          _tmpWhere6Value = null;
        } else {
          _tmpWhere6Value = _cursor.getString(_cursorIndexOfWhere6Value);
        }
        _item.setWhere6Value(_tmpWhere6Value);
        final String _tmpWhere7Table;
        if (_cursor.isNull(_cursorIndexOfWhere7Table)) {
          _tmpWhere7Table = null;
        } else {
          _tmpWhere7Table = _cursor.getString(_cursorIndexOfWhere7Table);
        }
        _item.setWhere7Table(_tmpWhere7Table);
        final String _tmpWhere7Column;
        if (_cursor.isNull(_cursorIndexOfWhere7Column)) {
          _tmpWhere7Column = null;
        } else {
          _tmpWhere7Column = _cursor.getString(_cursorIndexOfWhere7Column);
        }
        _item.setWhere7Column(_tmpWhere7Column);
        final String _tmpWhere7Comparison;
        if (_cursor.isNull(_cursorIndexOfWhere7Comparison)) {
          _tmpWhere7Comparison = null;
        } else {
          _tmpWhere7Comparison = _cursor.getString(_cursorIndexOfWhere7Comparison);
        }
        _item.setWhere7Comparison(_tmpWhere7Comparison);
        final String _tmpWhere7Value;
        if (_cursor.isNull(_cursorIndexOfWhere7Value)) {
          _tmpWhere7Value = null;
        } else {
          _tmpWhere7Value = _cursor.getString(_cursorIndexOfWhere7Value);
        }
        _item.setWhere7Value(_tmpWhere7Value);
        final String _tmpWhere8Table;
        if (_cursor.isNull(_cursorIndexOfWhere8Table)) {
          _tmpWhere8Table = null;
        } else {
          _tmpWhere8Table = _cursor.getString(_cursorIndexOfWhere8Table);
        }
        _item.setWhere8Table(_tmpWhere8Table);
        final String _tmpWhere8Column;
        if (_cursor.isNull(_cursorIndexOfWhere8Column)) {
          _tmpWhere8Column = null;
        } else {
          _tmpWhere8Column = _cursor.getString(_cursorIndexOfWhere8Column);
        }
        _item.setWhere8Column(_tmpWhere8Column);
        final String _tmpWhere8Comparison;
        if (_cursor.isNull(_cursorIndexOfWhere8Comparison)) {
          _tmpWhere8Comparison = null;
        } else {
          _tmpWhere8Comparison = _cursor.getString(_cursorIndexOfWhere8Comparison);
        }
        _item.setWhere8Comparison(_tmpWhere8Comparison);
        final String _tmpWhere8Value;
        if (_cursor.isNull(_cursorIndexOfWhere8Value)) {
          _tmpWhere8Value = null;
        } else {
          _tmpWhere8Value = _cursor.getString(_cursorIndexOfWhere8Value);
        }
        _item.setWhere8Value(_tmpWhere8Value);
        final String _tmpWhere9Table;
        if (_cursor.isNull(_cursorIndexOfWhere9Table)) {
          _tmpWhere9Table = null;
        } else {
          _tmpWhere9Table = _cursor.getString(_cursorIndexOfWhere9Table);
        }
        _item.setWhere9Table(_tmpWhere9Table);
        final String _tmpWhere9Column;
        if (_cursor.isNull(_cursorIndexOfWhere9Column)) {
          _tmpWhere9Column = null;
        } else {
          _tmpWhere9Column = _cursor.getString(_cursorIndexOfWhere9Column);
        }
        _item.setWhere9Column(_tmpWhere9Column);
        final String _tmpWhere9Comparison;
        if (_cursor.isNull(_cursorIndexOfWhere9Comparison)) {
          _tmpWhere9Comparison = null;
        } else {
          _tmpWhere9Comparison = _cursor.getString(_cursorIndexOfWhere9Comparison);
        }
        _item.setWhere9Comparison(_tmpWhere9Comparison);
        final String _tmpWhere9Value;
        if (_cursor.isNull(_cursorIndexOfWhere9Value)) {
          _tmpWhere9Value = null;
        } else {
          _tmpWhere9Value = _cursor.getString(_cursorIndexOfWhere9Value);
        }
        _item.setWhere9Value(_tmpWhere9Value);
        final String _tmpWhere10Table;
        if (_cursor.isNull(_cursorIndexOfWhere10Table)) {
          _tmpWhere10Table = null;
        } else {
          _tmpWhere10Table = _cursor.getString(_cursorIndexOfWhere10Table);
        }
        _item.setWhere10Table(_tmpWhere10Table);
        final String _tmpWhere10Column;
        if (_cursor.isNull(_cursorIndexOfWhere10Column)) {
          _tmpWhere10Column = null;
        } else {
          _tmpWhere10Column = _cursor.getString(_cursorIndexOfWhere10Column);
        }
        _item.setWhere10Column(_tmpWhere10Column);
        final String _tmpWhere10Comparison;
        if (_cursor.isNull(_cursorIndexOfWhere10Comparison)) {
          _tmpWhere10Comparison = null;
        } else {
          _tmpWhere10Comparison = _cursor.getString(_cursorIndexOfWhere10Comparison);
        }
        _item.setWhere10Comparison(_tmpWhere10Comparison);
        final String _tmpWhere10Value;
        if (_cursor.isNull(_cursorIndexOfWhere10Value)) {
          _tmpWhere10Value = null;
        } else {
          _tmpWhere10Value = _cursor.getString(_cursorIndexOfWhere10Value);
        }
        _item.setWhere10Value(_tmpWhere10Value);
        final long _tmpRegionId;
        // The region column is read as a long into setRegionId. With no null check, a NULL stored
        // there would come back as 0.
        _tmpRegionId = _cursor.getLong(_cursorIndexOfRegionId);
        _item.setRegionId(_tmpRegionId);
        final boolean _tmpAlwaysShow;
        final int _tmp_2;
        // The alwaysShow flag is decoded with the same nonzero rule: 1 gives true, 0 or NULL gives
        // false.
        _tmp_2 = _cursor.getInt(_cursorIndexOfAlwaysShow);
        _tmpAlwaysShow = _tmp_2 != 0;
        _item.setAlwaysShow(_tmpAlwaysShow);
        final float _tmpRotation;
        // Rotation is narrowed from the stored double back to float; a value of 45.0 stored from
        // 45.0f returns 45.0f.
        _tmpRotation = _cursor.getFloat(_cursorIndexOfRotation);
        _item.setRotation(_tmpRotation);
        final String _tmpPrivacy;
        if (_cursor.isNull(_cursorIndexOfPrivacy)) {
          _tmpPrivacy = null;
        } else {
          _tmpPrivacy = _cursor.getString(_cursorIndexOfPrivacy);
        }
        _item.setPrivacy(_tmpPrivacy);
        final float _tmpMinZoom;
        // Minimum and maximum zoom are read without any check that one is smaller than the other;
        // the pair comes back exactly as stored.
        _tmpMinZoom = _cursor.getFloat(_cursorIndexOfMinZoom);
        _item.setMinZoom(_tmpMinZoom);
        final float _tmpMaxZoom;
        _tmpMaxZoom = _cursor.getFloat(_cursorIndexOfMaxZoom);
        _item.setMaxZoom(_tmpMaxZoom);
        final boolean _tmpCustomZoom;
        final int _tmp_3;
        // customZoom is decoded to a boolean in the same way as the other flags.
        _tmp_3 = _cursor.getInt(_cursorIndexOfCustomZoom);
        _tmpCustomZoom = _tmp_3 != 0;
        _item.setCustomZoom(_tmpCustomZoom);
        final long _tmpFloorId;
        // The floor column comes back as a long into setFloorId; this is the value getByFloor
        // compares its argument against.
        _tmpFloorId = _cursor.getLong(_cursorIndexOfFloorId);
        _item.setFloorId(_tmpFloorId);
        final long _tmpBuildingId;
        _tmpBuildingId = _cursor.getLong(_cursorIndexOfBuildingId);
        _item.setBuildingId(_tmpBuildingId);
        final Double _tmpLatitude;
        // Latitude and longitude keep null when the column is NULL instead of turning into 0.0,
        // which the primitive getDouble would otherwise return.
        if (_cursor.isNull(_cursorIndexOfLatitude)) {
          _tmpLatitude = null;
        } else {
          _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
        }
        _item.setLatitude(_tmpLatitude);
        final Double _tmpLongitude;
        if (_cursor.isNull(_cursorIndexOfLongitude)) {
          _tmpLongitude = null;
        } else {
          _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
        }
        _item.setLongitude(_tmpLongitude);
        final long _tmpServerId;
        // server_id comes back as a long; it is the value the delete method and get(long) match
        // on.
        _tmpServerId = _cursor.getLong(_cursorIndexOfServerId);
        _item.setServerId(_tmpServerId);
        // The object is added only after every column of its row was read, so an exception partway
        // through a row leaves that object out.
        _result.add(_item);
      }
      // The finally block runs before the list reaches the caller, so the returned objects never
      // depend on the closed cursor.
      return _result;
    } finally {
      // Closing the cursor comes first, then the pooled query is released. Both run even when a
      // lookup or getter throws, and any partly built list is dropped with the exception.
      _cursor.close();
      _statement.release();
    }
  }


  /**
   * Reads the heatmarkers of a floor and maps each row onto a CHeatmarker.
   */
  @Override
  public List<CHeatmarker> getByFloor(final long floor) {
    // The floor argument is bound as a number and compared with LIKE, which SQLite applies to the
    // text forms of both sides. The pattern has no % or _ wildcard, so it matches the same text:
    // floor 3 matches a stored 3 but not 30.
    final String _sql = "Select * from floor_item_heatmarkers where floor like ?";
    // One bind slot is requested for the single placeholder, and the pooled query must be released
    // in the finally block below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // Bind indices start at 1, so the floor argument fills the first and only placeholder.
    int _argIndex = 1;
    // The argument is bound as a long and never concatenated into the SQL text, so any floor
    // number, negative ones included, is passed safely as a value.
    _statement.bindLong(_argIndex, floor);
    __db.assertNotSuspendingTransaction();
    // The cursor is opened directly on the database, without copying, and must be closed in the
    // finally block.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The column indices are resolved again for this query's cursor; a missing column throws
      // here, before any row is mapped.
      final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
      final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
      final int _cursorIndexOfColorgradient1 = CursorUtil.getColumnIndexOrThrow(_cursor, "colorgradient_1");
      final int _cursorIndexOfColorgradient2 = CursorUtil.getColumnIndexOrThrow(_cursor, "colorgradient_2");
      final int _cursorIndexOfColorgradient3 = CursorUtil.getColumnIndexOrThrow(_cursor, "colorgradient_3");
      final int _cursorIndexOfColorgradient4 = CursorUtil.getColumnIndexOrThrow(_cursor, "colorgradient_4");
      final int _cursorIndexOfColorgradient5 = CursorUtil.getColumnIndexOrThrow(_cursor, "colorgradient_5");
      final int _cursorIndexOfImageurl1 = CursorUtil.getColumnIndexOrThrow(_cursor, "image_url_1");
      final int _cursorIndexOfImageurl2 = CursorUtil.getColumnIndexOrThrow(_cursor, "image_url_2");
      final int _cursorIndexOfImageurl3 = CursorUtil.getColumnIndexOrThrow(_cursor, "image_url_3");
      final int _cursorIndexOfImageurl4 = CursorUtil.getColumnIndexOrThrow(_cursor, "image_url_4");
      final int _cursorIndexOfImageurl5 = CursorUtil.getColumnIndexOrThrow(_cursor, "image_url_5");
      final int _cursorIndexOfCustomText = CursorUtil.getColumnIndexOrThrow(_cursor, "custom_text");
      final int _cursorIndexOfGoogleFloor = CursorUtil.getColumnIndexOrThrow(_cursor, "google_floor");
      final int _cursorIndexOfShowOnMap = CursorUtil.getColumnIndexOrThrow(_cursor, "show_on_map");
      final int _cursorIndexOfRegionIds = CursorUtil.getColumnIndexOrThrow(_cursor, "region_ids");
      final int _cursorIndexOfRuckus = CursorUtil.getColumnIndexOrThrow(_cursor, "is_ruckus");
      final int _cursorIndexOfNumericThreshold1MinValue = CursorUtil.getColumnIndexOrThrow(_cursor, "numeric_threshold_1_min_value");
      final int _cursorIndexOfNumericThreshold2 = CursorUtil.getColumnIndexOrThrow(_cursor, "numeric_threshold2");
      final int _cursorIndexOfNumericThreshold3 = CursorUtil.getColumnIndexOrThrow(_cursor, "numeric_threshold3");
      final int _cursorIndexOfNumericThreshold4 = CursorUtil.getColumnIndexOrThrow(_cursor, "numeric_threshold4");
      // The local name spells maxValue in lower case, but it still resolves
      // numeric_threshold_5_max_value and later feeds setNumericThreshold5MaxValue.
      final int _cursorIndexOfNumericThreshold5maxValue = CursorUtil.getColumnIndexOrThrow(_cursor, "numeric_threshold_5_max_value");
      final int _cursorIndexOfMessageThreshold1MinValue = CursorUtil.getColumnIndexOrThrow(_cursor, "message_threshold_1_min_value");
      final int _cursorIndexOfMessageThreshold2 = CursorUtil.getColumnIndexOrThrow(_cursor, "message_threshold2");
      final int _cursorIndexOfMessageThreshold3 = CursorUtil.getColumnIndexOrThrow(_cursor, "message_threshold3");
      final int _cursorIndexOfMessageThreshold4 = CursorUtil.getColumnIndexOrThrow(_cursor, "message_threshold4");
      final int _cursorIndexOfMessageThreshold5MaxValue = CursorUtil.getColumnIndexOrThrow(_cursor, "message_threshold_5_max_value");
      final int _cursorIndexOfVenueId = CursorUtil.getColumnIndexOrThrow(_cursor, "venue_id");
      final int _cursorIndexOfZoneName = CursorUtil.getColumnIndexOrThrow(_cursor, "zone_name");
      final int _cursorIndexOfZoneMapName = CursorUtil.getColumnIndexOrThrow(_cursor, "zone_map_name");
      final int _cursorIndexOfSelectPrimaryTableName = CursorUtil.getColumnIndexOrThrow(_cursor, "select_primary_table_name");
      final int _cursorIndexOfSelectPrimaryColumnName = CursorUtil.getColumnIndexOrThrow(_cursor, "select_primary_column_name");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "select_type");
      final int _cursorIndexOfJoinPrimaryByColumnName = CursorUtil.getColumnIndexOrThrow(_cursor, "join_primary_by_column_name");
      final int _cursorIndexOfJoinDependentTableName = CursorUtil.getColumnIndexOrThrow(_cursor, "join_dependent_table_name");
      final int _cursorIndexOfJoinDependentByColumnName = CursorUtil.getColumnIndexOrThrow(_cursor, "join_dependent_by_column_name");
      final int _cursorIndexOfWhere1Table = CursorUtil.getColumnIndexOrThrow(_cursor, "where1_table");
      final int _cursorIndexOfWhere1Column = CursorUtil.getColumnIndexOrThrow(_cursor, "where1_column");
      final int _cursorIndexOfWhere1Comparison = CursorUtil.getColumnIndexOrThrow(_cursor, "where1_comparison");
      final int _cursorIndexOfWhere1Value = CursorUtil.getColumnIndexOrThrow(_cursor, "where1_value");
      final int _cursorIndexOfWhere2Table = CursorUtil.getColumnIndexOrThrow(_cursor, "where2_table");
      final int _cursorIndexOfWhere2Column = CursorUtil.getColumnIndexOrThrow(_cursor, "where2_column");
      final int _cursorIndexOfWhere2Comparison = CursorUtil.getColumnIndexOrThrow(_cursor, "where2_comparison");
      final int _cursorIndexOfWhere2Value = CursorUtil.getColumnIndexOrThrow(_cursor, "where2_value");
      final int _cursorIndexOfWhere3Table = CursorUtil.getColumnIndexOrThrow(_cursor, "where3_table");
      final int _cursorIndexOfWhere3Column = CursorUtil.getColumnIndexOrThrow(_cursor, "where3_column");
      final int _cursorIndexOfWhere3Comparison = CursorUtil.getColumnIndexOrThrow(_cursor, "where3_comparison");
      final int _cursorIndexOfWhere3Value = CursorUtil.getColumnIndexOrThrow(_cursor, "where3_value");
      final int _cursorIndexOfWhere4Table = CursorUtil.getColumnIndexOrThrow(_cursor, "where4_table");
      final int _cursorIndexOfWhere4Column = CursorUtil.getColumnIndexOrThrow(_cursor, "where4_column");
      final int _cursorIndexOfWhere4Comparison = CursorUtil.getColumnIndexOrThrow(_cursor, "where4_comparison");
      final int _cursorIndexOfWhere4Value = CursorUtil.getColumnIndexOrThrow(_cursor, "where4_value");
      final int _cursorIndexOfWhere5Table = CursorUtil.getColumnIndexOrThrow(_cursor, "where5_table");
      final int _cursorIndexOfWhere5Column = CursorUtil.getColumnIndexOrThrow(_cursor, "where5_column");
      final int _cursorIndexOfWhere5Comparison = CursorUtil.getColumnIndexOrThrow(_cursor, "where5_comparison");
      final int _cursorIndexOfWhere5Value = CursorUtil.getColumnIndexOrThrow(_cursor, "where5_value");
      final int _cursorIndexOfWhere6Table = CursorUtil.getColumnIndexOrThrow(_cursor, "where6_table");
      final int _cursorIndexOfWhere6Column = CursorUtil.getColumnIndexOrThrow(_cursor, "where6_column");
      final int _cursorIndexOfWhere6Comparison = CursorUtil.getColumnIndexOrThrow(_cursor, "where6_comparison");
      final int _cursorIndexOfWhere6Value = CursorUtil.getColumnIndexOrThrow(_cursor, "where6_value");
      final int _cursorIndexOfWhere7Table = CursorUtil.getColumnIndexOrThrow(_cursor, "where7_table");
      final int _cursorIndexOfWhere7Column = CursorUtil.getColumnIndexOrThrow(_cursor, "where7_column");
      final int _cursorIndexOfWhere7Comparison = CursorUtil.getColumnIndexOrThrow(_cursor, "where7_comparison");
      final int _cursorIndexOfWhere7Value = CursorUtil.getColumnIndexOrThrow(_cursor, "where7_value");
      final int _cursorIndexOfWhere8Table = CursorUtil.getColumnIndexOrThrow(_cursor, "where8_table");
      final int _cursorIndexOfWhere8Column = CursorUtil.getColumnIndexOrThrow(_cursor, "where8_column");
      final int _cursorIndexOfWhere8Comparison = CursorUtil.getColumnIndexOrThrow(_cursor, "where8_comparison");
      final int _cursorIndexOfWhere8Value = CursorUtil.getColumnIndexOrThrow(_cursor, "where8_value");
      final int _cursorIndexOfWhere9Table = CursorUtil.getColumnIndexOrThrow(_cursor, "where9_table");
      final int _cursorIndexOfWhere9Column = CursorUtil.getColumnIndexOrThrow(_cursor, "where9_column");
      final int _cursorIndexOfWhere9Comparison = CursorUtil.getColumnIndexOrThrow(_cursor, "where9_comparison");
      final int _cursorIndexOfWhere9Value = CursorUtil.getColumnIndexOrThrow(_cursor, "where9_value");
      final int _cursorIndexOfWhere10Table = CursorUtil.getColumnIndexOrThrow(_cursor, "where10_table");
      final int _cursorIndexOfWhere10Column = CursorUtil.getColumnIndexOrThrow(_cursor, "where10_column");
      final int _cursorIndexOfWhere10Comparison = CursorUtil.getColumnIndexOrThrow(_cursor, "where10_comparison");
      final int _cursorIndexOfWhere10Value = CursorUtil.getColumnIndexOrThrow(_cursor, "where10_value");
      final int _cursorIndexOfRegionId = CursorUtil.getColumnIndexOrThrow(_cursor, "region");
      final int _cursorIndexOfAlwaysShow = CursorUtil.getColumnIndexOrThrow(_cursor, "alwaysShow");
      final int _cursorIndexOfRotation = CursorUtil.getColumnIndexOrThrow(_cursor, "rotation");
      final int _cursorIndexOfPrivacy = CursorUtil.getColumnIndexOrThrow(_cursor, "privacy");
      final int _cursorIndexOfMinZoom = CursorUtil.getColumnIndexOrThrow(_cursor, "min_zoom");
      final int _cursorIndexOfMaxZoom = CursorUtil.getColumnIndexOrThrow(_cursor, "max_zoom");
      final int _cursorIndexOfCustomZoom = CursorUtil.getColumnIndexOrThrow(_cursor, "customZoom");
      // floor is the same column the WHERE clause tested, so every object this method returns
      // carries a floorId equal to the argument.
      final int _cursorIndexOfFloorId = CursorUtil.getColumnIndexOrThrow(_cursor, "floor");
      final int _cursorIndexOfBuildingId = CursorUtil.getColumnIndexOrThrow(_cursor, "floor_item_building_id");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
      // Presized to the number of matching rows; a floor with no markers yields an empty list, not
      // null.
      final List<CHeatmarker> _result = new ArrayList<CHeatmarker>(_cursor.getCount());
      // Each matching row is visited once; the SQL has no ORDER BY, so the result order is not
      // defined by this code.
      while(_cursor.moveToNext()) {
        final CHeatmarker _item;
        // A fresh object per row, filled field by field directly from the cursor, in the same
        // order as getAll.
        _item = new CHeatmarker();
        final float _tmpWidth;
        // Float columns are narrowed back from the doubles the insert binder wrote, so values
        // written from floats return unchanged.
        _tmpWidth = _cursor.getFloat(_cursorIndexOfWidth);
        _item.setWidth(_tmpWidth);
        final float _tmpHeight;
        _tmpHeight = _cursor.getFloat(_cursorIndexOfHeight);
        _item.setHeight(_tmpHeight);
        final String _tmpColorgradient1;
        // As in getAll, text columns map SQL NULL to Java null.
        if (_cursor.isNull(_cursorIndexOfColorgradient1)) {
          _tmpColorgradient1 = null;
        } else {
          _tmpColorgradient1 = _cursor.getString(_cursorIndexOfColorgradient1);
        }
        _item.setColorgradient1(_tmpColorgradient1);
        final String _tmpColorgradient2;
        if (_cursor.isNull(_cursorIndexOfColorgradient2)) {
          _tmpColorgradient2 = null;
        } else {
          _tmpColorgradient2 = _cursor.getString(_cursorIndexOfColorgradient2);
        }
        _item.setColorgradient2(_tmpColorgradient2);
        final String _tmpColorgradient3;
        if (_cursor.isNull(_cursorIndexOfColorgradient3)) {
          _tmpColorgradient3 = null;
        } else {
          _tmpColorgradient3 = _cursor.getString(_cursorIndexOfColorgradient3);
        }
        _item.setColorgradient3(_tmpColorgradient3);
        final String _tmpColorgradient4;
        if (_cursor.isNull(_cursorIndexOfColorgradient4)) {
          _tmpColorgradient4 = null;
        } else {
          _tmpColorgradient4 = _cursor.getString(_cursorIndexOfColorgradient4);
        }
        _item.setColorgradient4(_tmpColorgradient4);
        final String _tmpColorgradient5;
        if (_cursor.isNull(_cursorIndexOfColorgradient5)) {
          _tmpColorgradient5 = null;
        } else {
          _tmpColorgradient5 = _cursor.getString(_cursorIndexOfColorgradient5);
        }
        _item.setColorgradient5(_tmpColorgradient5);
        final String _tmpImageurl1;
        if (_cursor.isNull(_cursorIndexOfImageurl1)) {
          _tmpImageurl1 = null;
        } else {
          _tmpImageurl1 = _cursor.getString(_cursorIndexOfImageurl1);
        }
        _item.setImageurl1(_tmpImageurl1);
        final String _tmpImageurl2;
        if (_cursor.isNull(_cursorIndexOfImageurl2)) {
          _tmpImageurl2 = null;
        } else {
          _tmpImageurl2 = _cursor.getString(_cursorIndexOfImageurl2);
        }
        _item.setImageurl2(_tmpImageurl2);
        final String _tmpImageurl3;
        if (_cursor.isNull(_cursorIndexOfImageurl3)) {
          _tmpImageurl3 = null;
        } else {
          _tmpImageurl3 = _cursor.getString(_cursorIndexOfImageurl3);
        }
        _item.setImageurl3(_tmpImageurl3);
        final String _tmpImageurl4;
        if (_cursor.isNull(_cursorIndexOfImageurl4)) {
          _tmpImageurl4 = null;
        } else {
          _tmpImageurl4 = _cursor.getString(_cursorIndexOfImageurl4);
        }
        _item.setImageurl4(_tmpImageurl4);
        final String _tmpImageurl5;
        if (_cursor.isNull(_cursorIndexOfImageurl5)) {
          _tmpImageurl5 = null;
        } else {
          _tmpImageurl5 = _cursor.getString(_cursorIndexOfImageurl5);
        }
        _item.setImageurl5(_tmpImageurl5);
        final String _tmpCustomText;
        if (_cursor.isNull(_cursorIndexOfCustomText)) {
          _tmpCustomText = null;
        } else {
          _tmpCustomText = _cursor.getString(_cursorIndexOfCustomText);
        }
        _item.setCustomText(_tmpCustomText);
        final String _tmpGoogleFloor;
        if (_cursor.isNull(_cursorIndexOfGoogleFloor)) {
          _tmpGoogleFloor = null;
        } else {
          _tmpGoogleFloor = _cursor.getString(_cursorIndexOfGoogleFloor);
        }
        _item.setGoogleFloor(_tmpGoogleFloor);
        final boolean _tmpShowOnMap;
        final int _tmp;
        // Flags use the nonzero-means-true rule; NULL reads as 0 and so as false.
        _tmp = _cursor.getInt(_cursorIndexOfShowOnMap);
        _tmpShowOnMap = _tmp != 0;
        _item.setShowOnMap(_tmpShowOnMap);
        final String _tmpRegionIds;
        if (_cursor.isNull(_cursorIndexOfRegionIds)) {
          _tmpRegionIds = null;
        } else {
          _tmpRegionIds = _cursor.getString(_cursorIndexOfRegionIds);
        }
        _item.setRegionIds(_tmpRegionIds);
        final boolean _tmpRuckus;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfRuckus);
        _tmpRuckus = _tmp_1 != 0;
        _item.setRuckus(_tmpRuckus);
        final int _tmpNumericThreshold1MinValue;
        // The numeric thresholds have no null check, so NULL returns as 0.
        _tmpNumericThreshold1MinValue = _cursor.getInt(_cursorIndexOfNumericThreshold1MinValue);
        _item.setNumericThreshold1MinValue(_tmpNumericThreshold1MinValue);
        final int _tmpNumericThreshold2;
        _tmpNumericThreshold2 = _cursor.getInt(_cursorIndexOfNumericThreshold2);
        _item.setNumericThreshold2(_tmpNumericThreshold2);
        final int _tmpNumericThreshold3;
        _tmpNumericThreshold3 = _cursor.getInt(_cursorIndexOfNumericThreshold3);
        _item.setNumericThreshold3(_tmpNumericThreshold3);
        final int _tmpNumericThreshold4;
        _tmpNumericThreshold4 = _cursor.getInt(_cursorIndexOfNumericThreshold4);
        _item.setNumericThreshold4(_tmpNumericThreshold4);
        final int _tmpNumericThreshold5maxValue;
        _tmpNumericThreshold5maxValue = _cursor.getInt(_cursorIndexOfNumericThreshold5maxValue);
        _item.setNumericThreshold5MaxValue(_tmpNumericThreshold5maxValue);
        final String _tmpMessageThreshold1MinValue;
        if (_cursor.isNull(_cursorIndexOfMessageThreshold1MinValue)) {
          _tmpMessageThreshold1MinValue = null;
        } else {
          _tmpMessageThreshold1MinValue = _cursor.getString(_cursorIndexOfMessageThreshold1MinValue);
        }
        _item.setMessageThreshold1MinValue(_tmpMessageThreshold1MinValue);
        final String _tmpMessageThreshold2;
        if (_cursor.isNull(_cursorIndexOfMessageThreshold2)) {
          _tmpMessageThreshold2 = null;
        } else {
          _tmpMessageThreshold2 = _cursor.getString(_cursorIndexOfMessageThreshold2);
        }
        _item.setMessageThreshold2(_tmpMessageThreshold2);
        final String _tmpMessageThreshold3;
        if (_cursor.isNull(_cursorIndexOfMessageThreshold3)) {
          _tmpMessageThreshold3 = null;
        } else {
          _tmpMessageThreshold3 = _cursor.getString(_cursorIndexOfMessageThreshold3);
        }
        _item.setMessageThreshold3(_tmpMessageThreshold3);
        final String _tmpMessageThreshold4;
        if (_cursor.isNull(_cursorIndexOfMessageThreshold4)) {
          _tmpMessageThreshold4 = null;
        } else {
          _tmpMessageThreshold4 = _cursor.getString(_cursorIndexOfMessageThreshold4);
        }
        _item.setMessageThreshold4(_tmpMessageThreshold4);
        final String _tmpMessageThreshold5MaxValue;
        if (_cursor.isNull(_cursorIndexOfMessageThreshold5MaxValue)) {
          _tmpMessageThreshold5MaxValue = null;
        } else {
          _tmpMessageThreshold5MaxValue = _cursor.getString(_cursorIndexOfMessageThreshold5MaxValue);
        }
        _item.setMessageThreshold5MaxValue(_tmpMessageThreshold5MaxValue);
        final String _tmpVenueId;
        if (_cursor.isNull(_cursorIndexOfVenueId)) {
          _tmpVenueId = null;
        } else {
          _tmpVenueId = _cursor.getString(_cursorIndexOfVenueId);
        }
        _item.setVenueId(_tmpVenueId);
        final String _tmpZoneName;
        if (_cursor.isNull(_cursorIndexOfZoneName)) {
          _tmpZoneName = null;
        } else {
          _tmpZoneName = _cursor.getString(_cursorIndexOfZoneName);
        }
        _item.setZoneName(_tmpZoneName);
        final String _tmpZoneMapName;
        if (_cursor.isNull(_cursorIndexOfZoneMapName)) {
          _tmpZoneMapName = null;
        } else {
          _tmpZoneMapName = _cursor.getString(_cursorIndexOfZoneMapName);
        }
        _item.setZoneMapName(_tmpZoneMapName);
        final String _tmpSelectPrimaryTableName;
        if (_cursor.isNull(_cursorIndexOfSelectPrimaryTableName)) {
          _tmpSelectPrimaryTableName = null;
        } else {
          _tmpSelectPrimaryTableName = _cursor.getString(_cursorIndexOfSelectPrimaryTableName);
        }
        _item.setSelectPrimaryTableName(_tmpSelectPrimaryTableName);
        final String _tmpSelectPrimaryColumnName;
        if (_cursor.isNull(_cursorIndexOfSelectPrimaryColumnName)) {
          _tmpSelectPrimaryColumnName = null;
        } else {
          _tmpSelectPrimaryColumnName = _cursor.getString(_cursorIndexOfSelectPrimaryColumnName);
        }
        _item.setSelectPrimaryColumnName(_tmpSelectPrimaryColumnName);
        final int _tmpType;
        // select_type again feeds setType.
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _item.setType(_tmpType);
        final String _tmpJoinPrimaryByColumnName;
        if (_cursor.isNull(_cursorIndexOfJoinPrimaryByColumnName)) {
          _tmpJoinPrimaryByColumnName = null;
        } else {
          _tmpJoinPrimaryByColumnName = _cursor.getString(_cursorIndexOfJoinPrimaryByColumnName);
        }
        _item.setJoinPrimaryByColumnName(_tmpJoinPrimaryByColumnName);
        final String _tmpJoinDependentTableName;
        if (_cursor.isNull(_cursorIndexOfJoinDependentTableName)) {
          _tmpJoinDependentTableName = null;
        } else {
          _tmpJoinDependentTableName = _cursor.getString(_cursorIndexOfJoinDependentTableName);
        }
        _item.setJoinDependentTableName(_tmpJoinDependentTableName);
        final String _tmpJoinDependentByColumnName;
        if (_cursor.isNull(_cursorIndexOfJoinDependentByColumnName)) {
          _tmpJoinDependentByColumnName = null;
        } else {
          _tmpJoinDependentByColumnName = _cursor.getString(_cursorIndexOfJoinDependentByColumnName);
        }
        _item.setJoinDependentByColumnName(_tmpJoinDependentByColumnName);
        final String _tmpWhere1Table;
        // The forty where values are read in group order; any of them may come back null.
        if (_cursor.isNull(_cursorIndexOfWhere1Table)) {
          _tmpWhere1Table = null;
        } else {
          _tmpWhere1Table = _cursor.getString(_cursorIndexOfWhere1Table);
        }
        _item.setWhere1Table(_tmpWhere1Table);
        final String _tmpWhere1Column;
        if (_cursor.isNull(_cursorIndexOfWhere1Column)) {
          _tmpWhere1Column = null;
        } else {
          _tmpWhere1Column = _cursor.getString(_cursorIndexOfWhere1Column);
        }
        _item.setWhere1Column(_tmpWhere1Column);
        final String _tmpWhere1Comparison;
        if (_cursor.isNull(_cursorIndexOfWhere1Comparison)) {
          _tmpWhere1Comparison = null;
        } else {
          _tmpWhere1Comparison = _cursor.getString(_cursorIndexOfWhere1Comparison);
        }
        _item.setWhere1Comparison(_tmpWhere1Comparison);
        final String _tmpWhere1Value;
        if (_cursor.isNull(_cursorIndexOfWhere1Value)) {
          _tmpWhere1Value = null;
        } else {
          _tmpWhere1Value = _cursor.getString(_cursorIndexOfWhere1Value);
        }
        _item.setWhere1Value(_tmpWhere1Value);
        final String _tmpWhere2Table;
        if (_cursor.isNull(_cursorIndexOfWhere2Table)) {
          _tmpWhere2Table = null;
        } else {
          _tmpWhere2Table = _cursor.getString(_cursorIndexOfWhere2Table);
        }
        _item.setWhere2Table(_tmpWhere2Table);
        final String _tmpWhere2Column;
        if (_cursor.isNull(_cursorIndexOfWhere2Column)) {
          _tmpWhere2Column = null;
        } else {
          _tmpWhere2Column = _cursor.getString(_cursorIndexOfWhere2Column);
        }
        _item.setWhere2Column(_tmpWhere2Column);
        final String _tmpWhere2Comparison;
        if (_cursor.isNull(_cursorIndexOfWhere2Comparison)) {
          _tmpWhere2Comparison = null;
        } else {
          _tmpWhere2Comparison = _cursor.getString(_cursorIndexOfWhere2Comparison);
        }
        _item.setWhere2Comparison(_tmpWhere2Comparison);
        final String _tmpWhere2Value;
        if (_cursor.isNull(_cursorIndexOfWhere2Value)) {
          _tmpWhere2Value = null;
        } else {
          _tmpWhere2Value = _cursor.getString(_cursorIndexOfWhere2Value);
        }
        _item.setWhere2Value(_tmpWhere2Value);
        final String _tmpWhere3Table;
        if (_cursor.isNull(_cursorIndexOfWhere3Table)) {
          _tmpWhere3Table = null;
        } else {
          _tmpWhere3Table = _cursor.getString(_cursorIndexOfWhere3Table);
        }
        _item.setWhere3Table(_tmpWhere3Table);
        final String _tmpWhere3Column;
        if (_cursor.isNull(_cursorIndexOfWhere3Column)) {
          _tmpWhere3Column = null;
        } else {
          _tmpWhere3Column = _cursor.getString(_cursorIndexOfWhere3Column);
        }
        _item.setWhere3Column(_tmpWhere3Column);
        final String _tmpWhere3Comparison;
        if (_cursor.isNull(_cursorIndexOfWhere3Comparison)) {
          _tmpWhere3Comparison = null;
        } else {
          _tmpWhere3Comparison = _cursor.getString(_cursorIndexOfWhere3Comparison);
        }
        _item.setWhere3Comparison(_tmpWhere3Comparison);
        final String _tmpWhere3Value;
        if (_cursor.isNull(_cursorIndexOfWhere3Value)) {
          _tmpWhere3Value = null;
        } else {
          _tmpWhere3Value = _cursor.getString(_cursorIndexOfWhere3Value);
        }
        _item.setWhere3Value(_tmpWhere3Value);
        final String _tmpWhere4Table;
        if (_cursor.isNull(_cursorIndexOfWhere4Table)) {
          _tmpWhere4Table = null;
        } else {
          _tmpWhere4Table = _cursor.getString(_cursorIndexOfWhere4Table);
        }
        _item.setWhere4Table(_tmpWhere4Table);
        final String _tmpWhere4Column;
        if (_cursor.isNull(_cursorIndexOfWhere4Column)) {
          _tmpWhere4Column = null;
        } else {
          _tmpWhere4Column = _cursor.getString(_cursorIndexOfWhere4Column);
        }
        _item.setWhere4Column(_tmpWhere4Column);
        final String _tmpWhere4Comparison;
        if (_cursor.isNull(_cursorIndexOfWhere4Comparison)) {
          _tmpWhere4Comparison = null;
        } else {
          _tmpWhere4Comparison = _cursor.getString(_cursorIndexOfWhere4Comparison);
        }
        _item.setWhere4Comparison(_tmpWhere4Comparison);
        final String _tmpWhere4Value;
        if (_cursor.isNull(_cursorIndexOfWhere4Value)) {
          _tmpWhere4Value = null;
        } else {
          _tmpWhere4Value = _cursor.getString(_cursorIndexOfWhere4Value);
        }
        _item.setWhere4Value(_tmpWhere4Value);
        final String _tmpWhere5Table;
        if (_cursor.isNull(_cursorIndexOfWhere5Table)) {
          _tmpWhere5Table = null;
        } else {
          _tmpWhere5Table = _cursor.getString(_cursorIndexOfWhere5Table);
        }
        _item.setWhere5Table(_tmpWhere5Table);
        final String _tmpWhere5Column;
        if (_cursor.isNull(_cursorIndexOfWhere5Column)) {
          _tmpWhere5Column = null;
        } else {
          _tmpWhere5Column = _cursor.getString(_cursorIndexOfWhere5Column);
        }
        _item.setWhere5Column(_tmpWhere5Column);
        final String _tmpWhere5Comparison;
        if (_cursor.isNull(_cursorIndexOfWhere5Comparison)) {
          _tmpWhere5Comparison = null;
        } else {
          _tmpWhere5Comparison = _cursor.getString(_cursorIndexOfWhere5Comparison);
        }
        _item.setWhere5Comparison(_tmpWhere5Comparison);
        final String _tmpWhere5Value;
        if (_cursor.isNull(_cursorIndexOfWhere5Value)) {
          _tmpWhere5Value = null;
        } else {
          _tmpWhere5Value = _cursor.getString(_cursorIndexOfWhere5Value);
        }
        _item.setWhere5Value(_tmpWhere5Value);
        final String _tmpWhere6Table;
        if (_cursor.isNull(_cursorIndexOfWhere6Table)) {
          _tmpWhere6Table = null;
        } else {
          _tmpWhere6Table = _cursor.getString(_cursorIndexOfWhere6Table);
        }
        _item.setWhere6Table(_tmpWhere6Table);
        final String _tmpWhere6Column;
        if (_cursor.isNull(_cursorIndexOfWhere6Column)) {
          _tmpWhere6Column = null;
        } else {
          _tmpWhere6Column = _cursor.getString(_cursorIndexOfWhere6Column);
        }
        _item.setWhere6Column(_tmpWhere6Column);
        final String _tmpWhere6Comparison;
        if (_cursor.isNull(_cursorIndexOfWhere6Comparison)) {
          _tmpWhere6Comparison = null;
        } else {
          _tmpWhere6Comparison = _cursor.getString(_cursorIndexOfWhere6Comparison);
        }
        _item.setWhere6Comparison(_tmpWhere6Comparison);
        final String _tmpWhere6Value;
        if (_cursor.isNull(_cursorIndexOfWhere6Value)) {
          _tmpWhere6Value = null;
        } else {
          _tmpWhere6Value = _cursor.getString(_cursorIndexOfWhere6Value);
        }
        _item.setWhere6Value(_tmpWhere6Value);
        final String _tmpWhere7Table;
        if (_cursor.isNull(_cursorIndexOfWhere7Table)) {
          _tmpWhere7Table = null;
        } else {
          _tmpWhere7Table = _cursor.getString(_cursorIndexOfWhere7Table);
        }
        _item.setWhere7Table(_tmpWhere7Table);
        final String _tmpWhere7Column;
        if (_cursor.isNull(_cursorIndexOfWhere7Column)) {
          _tmpWhere7Column = null;
        } else {
          _tmpWhere7Column = _cursor.getString(_cursorIndexOfWhere7Column);
        }
        _item.setWhere7Column(_tmpWhere7Column);
        final String _tmpWhere7Comparison;
        if (_cursor.isNull(_cursorIndexOfWhere7Comparison)) {
          _tmpWhere7Comparison = null;
        } else {
          _tmpWhere7Comparison = _cursor.getString(_cursorIndexOfWhere7Comparison);
        }
        _item.setWhere7Comparison(_tmpWhere7Comparison);
        final String _tmpWhere7Value;
        if (_cursor.isNull(_cursorIndexOfWhere7Value)) {
          _tmpWhere7Value = null;
        } else {
          _tmpWhere7Value = _cursor.getString(_cursorIndexOfWhere7Value);
        }
        _item.setWhere7Value(_tmpWhere7Value);
        final String _tmpWhere8Table;
        if (_cursor.isNull(_cursorIndexOfWhere8Table)) {
          _tmpWhere8Table = null;
        } else {
          _tmpWhere8Table = _cursor.getString(_cursorIndexOfWhere8Table);
        }
        _item.setWhere8Table(_tmpWhere8Table);
        final String _tmpWhere8Column;
        if (_cursor.isNull(_cursorIndexOfWhere8Column)) {
          _tmpWhere8Column = null;
        } else {
          _tmpWhere8Column = _cursor.getString(_cursorIndexOfWhere8Column);
        }
        _item.setWhere8Column(_tmpWhere8Column);
        final String _tmpWhere8Comparison;
        if (_cursor.isNull(_cursorIndexOfWhere8Comparison)) {
          _tmpWhere8Comparison = null;
        } else {
          _tmpWhere8Comparison = _cursor.getString(_cursorIndexOfWhere8Comparison);
        }
        _item.setWhere8Comparison(_tmpWhere8Comparison);
        final String _tmpWhere8Value;
        if (_cursor.isNull(_cursorIndexOfWhere8Value)) {
          _tmpWhere8Value = null;
        } else {
          _tmpWhere8Value = _cursor.getString(_cursorIndexOfWhere8Value);
        }
        _item.setWhere8Value(_tmpWhere8Value);
        final String _tmpWhere9Table;
        if (_cursor.isNull(_cursorIndexOfWhere9Table)) {
          _tmpWhere9Table = null;
        } else {
          _tmpWhere9Table = _cursor.getString(_cursorIndexOfWhere9Table);
        }
        _item.setWhere9Table(_tmpWhere9Table);
        final String _tmpWhere9Column;
        if (_cursor.isNull(_cursorIndexOfWhere9Column)) {
          _tmpWhere9Column = null;
        } else {
          _tmpWhere9Column = _cursor.getString(_cursorIndexOfWhere9Column);
        }
        _item.setWhere9Column(_tmpWhere9Column);
        final String _tmpWhere9Comparison;
        if (_cursor.isNull(_cursorIndexOfWhere9Comparison)) {
          _tmpWhere9Comparison = null;
        } else {
          _tmpWhere9Comparison = _cursor.getString(_cursorIndexOfWhere9Comparison);
        }
        _item.setWhere9Comparison(_tmpWhere9Comparison);
        final String _tmpWhere9Value;
        if (_cursor.isNull(_cursorIndexOfWhere9Value)) {
          _tmpWhere9Value = null;
        } else {
          _tmpWhere9Value = _cursor.getString(_cursorIndexOfWhere9Value);
        }
        _item.setWhere9Value(_tmpWhere9Value);
        final String _tmpWhere10Table;
        if (_cursor.isNull(_cursorIndexOfWhere10Table)) {
          _tmpWhere10Table = null;
        } else {
          _tmpWhere10Table = _cursor.getString(_cursorIndexOfWhere10Table);
        }
        _item.setWhere10Table(_tmpWhere10Table);
        final String _tmpWhere10Column;
        if (_cursor.isNull(_cursorIndexOfWhere10Column)) {
          _tmpWhere10Column = null;
        } else {
          _tmpWhere10Column = _cursor.getString(_cursorIndexOfWhere10Column);
        }
        _item.setWhere10Column(_tmpWhere10Column);
        final String _tmpWhere10Comparison;
        if (_cursor.isNull(_cursorIndexOfWhere10Comparison)) {
          _tmpWhere10Comparison = null;
        } else {
          _tmpWhere10Comparison = _cursor.getString(_cursorIndexOfWhere10Comparison);
        }
        _item.setWhere10Comparison(_tmpWhere10Comparison);
        final String _tmpWhere10Value;
        if (_cursor.isNull(_cursorIndexOfWhere10Value)) {
          _tmpWhere10Value = null;
        } else {
          _tmpWhere10Value = _cursor.getString(_cursorIndexOfWhere10Value);
        }
        _item.setWhere10Value(_tmpWhere10Value);
        final long _tmpRegionId;
        // region feeds setRegionId here too, separate from the region_ids text read earlier.
        _tmpRegionId = _cursor.getLong(_cursorIndexOfRegionId);
        _item.setRegionId(_tmpRegionId);
        final boolean _tmpAlwaysShow;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfAlwaysShow);
        _tmpAlwaysShow = _tmp_2 != 0;
        _item.setAlwaysShow(_tmpAlwaysShow);
        final float _tmpRotation;
        _tmpRotation = _cursor.getFloat(_cursorIndexOfRotation);
        _item.setRotation(_tmpRotation);
        final String _tmpPrivacy;
        if (_cursor.isNull(_cursorIndexOfPrivacy)) {
          _tmpPrivacy = null;
        } else {
          _tmpPrivacy = _cursor.getString(_cursorIndexOfPrivacy);
        }
        _item.setPrivacy(_tmpPrivacy);
        final float _tmpMinZoom;
        _tmpMinZoom = _cursor.getFloat(_cursorIndexOfMinZoom);
        _item.setMinZoom(_tmpMinZoom);
        final float _tmpMaxZoom;
        _tmpMaxZoom = _cursor.getFloat(_cursorIndexOfMaxZoom);
        _item.setMaxZoom(_tmpMaxZoom);
        final boolean _tmpCustomZoom;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfCustomZoom);
        _tmpCustomZoom = _tmp_3 != 0;
        _item.setCustomZoom(_tmpCustomZoom);
        final long _tmpFloorId;
        // floorId is set from the floor column, equal to the requested floor for every row in this
        // result.
        _tmpFloorId = _cursor.getLong(_cursorIndexOfFloorId);
        _item.setFloorId(_tmpFloorId);
        final long _tmpBuildingId;
        _tmpBuildingId = _cursor.getLong(_cursorIndexOfBuildingId);
        _item.setBuildingId(_tmpBuildingId);
        final Double _tmpLatitude;
        // Boxed coordinates keep null for NULL columns, as in getAll.
        if (_cursor.isNull(_cursorIndexOfLatitude)) {
          _tmpLatitude = null;
        } else {
          _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
        }
        _item.setLatitude(_tmpLatitude);
        final Double _tmpLongitude;
        if (_cursor.isNull(_cursorIndexOfLongitude)) {
          _tmpLongitude = null;
        } else {
          _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
        }
        _item.setLongitude(_tmpLongitude);
        final long _tmpServerId;
        _tmpServerId = _cursor.getLong(_cursorIndexOfServerId);
        _item.setServerId(_tmpServerId);
        // The object is appended only after all of its columns were read successfully.
        _result.add(_item);
      }
      // The finally block runs before the list is handed back, closing the cursor and releasing
      // the pooled query.
      return _result;
    } finally {
      // Both clean-up steps run even when a read throws; an exception discards the partial list.
      _cursor.close();
      _statement.release();
    }
  }


  /**
   * Looks up one marker by server id and returns the first matching row mapped onto a new object,
   * or null when no row matches, so callers must check for null before using the result.
   */
  @Override
  public CHeatmarker get(long id) {
    // The id is compared with LIKE against server_id. Without % or _ in the pattern this matches
    // the same text, so id 42 matches a stored 42 and not 420.
    final String _sql = "Select * from floor_item_heatmarkers where server_id like ?";
    // One slot for the id placeholder; the pooled query is released in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The id fills placeholder 1 as a long, never as part of the SQL text.
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    // The cursor is read in place and closed in the finally block, whether or not a row is found.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Every column index is resolved before checking for a row, so a missing column throws even
      // when no row would match.
      final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
      final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
      final int _cursorIndexOfColorgradient1 = CursorUtil.getColumnIndexOrThrow(_cursor, "colorgradient_1");
      final int _cursorIndexOfColorgradient2 = CursorUtil.getColumnIndexOrThrow(_cursor, "colorgradient_2");
      final int _cursorIndexOfColorgradient3 = CursorUtil.getColumnIndexOrThrow(_cursor, "colorgradient_3");
      final int _cursorIndexOfColorgradient4 = CursorUtil.getColumnIndexOrThrow(_cursor, "colorgradient_4");
      final int _cursorIndexOfColorgradient5 = CursorUtil.getColumnIndexOrThrow(_cursor, "colorgradient_5");
      final int _cursorIndexOfImageurl1 = CursorUtil.getColumnIndexOrThrow(_cursor, "image_url_1");
      final int _cursorIndexOfImageurl2 = CursorUtil.getColumnIndexOrThrow(_cursor, "image_url_2");
      final int _cursorIndexOfImageurl3 = CursorUtil.getColumnIndexOrThrow(_cursor, "image_url_3");
      final int _cursorIndexOfImageurl4 = CursorUtil.getColumnIndexOrThrow(_cursor, "image_url_4");
      final int _cursorIndexOfImageurl5 = CursorUtil.getColumnIndexOrThrow(_cursor, "image_url_5");
      final int _cursorIndexOfCustomText = CursorUtil.getColumnIndexOrThrow(_cursor, "custom_text");
      final int _cursorIndexOfGoogleFloor = CursorUtil.getColumnIndexOrThrow(_cursor, "google_floor");
      final int _cursorIndexOfShowOnMap = CursorUtil.getColumnIndexOrThrow(_cursor, "show_on_map");
      final int _cursorIndexOfRegionIds = CursorUtil.getColumnIndexOrThrow(_cursor, "region_ids");
      final int _cursorIndexOfRuckus = CursorUtil.getColumnIndexOrThrow(_cursor, "is_ruckus");
      final int _cursorIndexOfNumericThreshold1MinValue = CursorUtil.getColumnIndexOrThrow(_cursor, "numeric_threshold_1_min_value");
      final int _cursorIndexOfNumericThreshold2 = CursorUtil.getColumnIndexOrThrow(_cursor, "numeric_threshold2");
      final int _cursorIndexOfNumericThreshold3 = CursorUtil.getColumnIndexOrThrow(_cursor, "numeric_threshold3");
      final int _cursorIndexOfNumericThreshold4 = CursorUtil.getColumnIndexOrThrow(_cursor, "numeric_threshold4");
      final int _cursorIndexOfNumericThreshold5MaxValue = CursorUtil.getColumnIndexOrThrow(_cursor, "numeric_threshold_5_max_value");
      final int _cursorIndexOfMessageThreshold1MinValue = CursorUtil.getColumnIndexOrThrow(_cursor, "message_threshold_1_min_value");
      final int _cursorIndexOfMessageThreshold2 = CursorUtil.getColumnIndexOrThrow(_cursor, "message_threshold2");
      final int _cursorIndexOfMessageThreshold3 = CursorUtil.getColumnIndexOrThrow(_cursor, "message_threshold3");
      final int _cursorIndexOfMessageThreshold4 = CursorUtil.getColumnIndexOrThrow(_cursor, "message_threshold4");
      final int _cursorIndexOfMessageThreshold5MaxValue = CursorUtil.getColumnIndexOrThrow(_cursor, "message_threshold_5_max_value");
      final int _cursorIndexOfVenueId = CursorUtil.getColumnIndexOrThrow(_cursor, "venue_id");
      final int _cursorIndexOfZoneName = CursorUtil.getColumnIndexOrThrow(_cursor, "zone_name");
      final int _cursorIndexOfZoneMapName = CursorUtil.getColumnIndexOrThrow(_cursor, "zone_map_name");
      final int _cursorIndexOfSelectPrimaryTableName = CursorUtil.getColumnIndexOrThrow(_cursor, "select_primary_table_name");
      final int _cursorIndexOfSelectPrimaryColumnName = CursorUtil.getColumnIndexOrThrow(_cursor, "select_primary_column_name");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "select_type");
      final int _cursorIndexOfJoinPrimaryByColumnName = CursorUtil.getColumnIndexOrThrow(_cursor, "join_primary_by_column_name");
      final int _cursorIndexOfJoinDependentTableName = CursorUtil.getColumnIndexOrThrow(_cursor, "join_dependent_table_name");
      final int _cursorIndexOfJoinDependentByColumnName = CursorUtil.getColumnIndexOrThrow(_cursor, "join_dependent_by_column_name");
      final int _cursorIndexOfWhere1Table = CursorUtil.getColumnIndexOrThrow(_cursor, "where1_table");
      final int _cursorIndexOfWhere1Column = CursorUtil.getColumnIndexOrThrow(_cursor, "where1_column");
      final int _cursorIndexOfWhere1Comparison = CursorUtil.getColumnIndexOrThrow(_cursor, "where1_comparison");
      final int _cursorIndexOfWhere1Value = CursorUtil.getColumnIndexOrThrow(_cursor, "where1_value");
      final int _cursorIndexOfWhere2Table = CursorUtil.getColumnIndexOrThrow(_cursor, "where2_table");
      final int _cursorIndexOfWhere2Column = CursorUtil.getColumnIndexOrThrow(_cursor, "where2_column");
      final int _cursorIndexOfWhere2Comparison = CursorUtil.getColumnIndexOrThrow(_cursor, "where2_comparison");
      final int _cursorIndexOfWhere2Value = CursorUtil.getColumnIndexOrThrow(_cursor, "where2_value");
      final int _cursorIndexOfWhere3Table = CursorUtil.getColumnIndexOrThrow(_cursor, "where3_table");
      final int _cursorIndexOfWhere3Column = CursorUtil.getColumnIndexOrThrow(_cursor, "where3_column");
      final int _cursorIndexOfWhere3Comparison = CursorUtil.getColumnIndexOrThrow(_cursor, "where3_comparison");
      final int _cursorIndexOfWhere3Value = CursorUtil.getColumnIndexOrThrow(_cursor, "where3_value");
      final int _cursorIndexOfWhere4Table = CursorUtil.getColumnIndexOrThrow(_cursor, "where4_table");
      final int _cursorIndexOfWhere4Column = CursorUtil.getColumnIndexOrThrow(_cursor, "where4_column");
      final int _cursorIndexOfWhere4Comparison = CursorUtil.getColumnIndexOrThrow(_cursor, "where4_comparison");
      final int _cursorIndexOfWhere4Value = CursorUtil.getColumnIndexOrThrow(_cursor, "where4_value");
      final int _cursorIndexOfWhere5Table = CursorUtil.getColumnIndexOrThrow(_cursor, "where5_table");
      final int _cursorIndexOfWhere5Column = CursorUtil.getColumnIndexOrThrow(_cursor, "where5_column");
      final int _cursorIndexOfWhere5Comparison = CursorUtil.getColumnIndexOrThrow(_cursor, "where5_comparison");
      final int _cursorIndexOfWhere5Value = CursorUtil.getColumnIndexOrThrow(_cursor, "where5_value");
      final int _cursorIndexOfWhere6Table = CursorUtil.getColumnIndexOrThrow(_cursor, "where6_table");
      final int _cursorIndexOfWhere6Column = CursorUtil.getColumnIndexOrThrow(_cursor, "where6_column");
      final int _cursorIndexOfWhere6Comparison = CursorUtil.getColumnIndexOrThrow(_cursor, "where6_comparison");
      final int _cursorIndexOfWhere6Value = CursorUtil.getColumnIndexOrThrow(_cursor, "where6_value");
      final int _cursorIndexOfWhere7Table = CursorUtil.getColumnIndexOrThrow(_cursor, "where7_table");
      final int _cursorIndexOfWhere7Column = CursorUtil.getColumnIndexOrThrow(_cursor, "where7_column");
      final int _cursorIndexOfWhere7Comparison = CursorUtil.getColumnIndexOrThrow(_cursor, "where7_comparison");
      final int _cursorIndexOfWhere7Value = CursorUtil.getColumnIndexOrThrow(_cursor, "where7_value");
      final int _cursorIndexOfWhere8Table = CursorUtil.getColumnIndexOrThrow(_cursor, "where8_table");
      final int _cursorIndexOfWhere8Column = CursorUtil.getColumnIndexOrThrow(_cursor, "where8_column");
      final int _cursorIndexOfWhere8Comparison = CursorUtil.getColumnIndexOrThrow(_cursor, "where8_comparison");
      final int _cursorIndexOfWhere8Value = CursorUtil.getColumnIndexOrThrow(_cursor, "where8_value");
      final int _cursorIndexOfWhere9Table = CursorUtil.getColumnIndexOrThrow(_cursor, "where9_table");
      final int _cursorIndexOfWhere9Column = CursorUtil.getColumnIndexOrThrow(_cursor, "where9_column");
      final int _cursorIndexOfWhere9Comparison = CursorUtil.getColumnIndexOrThrow(_cursor, "where9_comparison");
      final int _cursorIndexOfWhere9Value = CursorUtil.getColumnIndexOrThrow(_cursor, "where9_value");
      final int _cursorIndexOfWhere10Table = CursorUtil.getColumnIndexOrThrow(_cursor, "where10_table");
      final int _cursorIndexOfWhere10Column = CursorUtil.getColumnIndexOrThrow(_cursor, "where10_column");
      final int _cursorIndexOfWhere10Comparison = CursorUtil.getColumnIndexOrThrow(_cursor, "where10_comparison");
      final int _cursorIndexOfWhere10Value = CursorUtil.getColumnIndexOrThrow(_cursor, "where10_value");
      // The local is named _cursorIndexOfRegion instead of ...RegionId, but it reads the same
      // region column into setRegionId.
      final int _cursorIndexOfRegion = CursorUtil.getColumnIndexOrThrow(_cursor, "region");
      final int _cursorIndexOfAlwaysShow = CursorUtil.getColumnIndexOrThrow(_cursor, "alwaysShow");
      final int _cursorIndexOfRotation = CursorUtil.getColumnIndexOrThrow(_cursor, "rotation");
      final int _cursorIndexOfPrivacy = CursorUtil.getColumnIndexOrThrow(_cursor, "privacy");
      final int _cursorIndexOfMinZoom = CursorUtil.getColumnIndexOrThrow(_cursor, "min_zoom");
      final int _cursorIndexOfMaxZoom = CursorUtil.getColumnIndexOrThrow(_cursor, "max_zoom");
      final int _cursorIndexOfCustomZoom = CursorUtil.getColumnIndexOrThrow(_cursor, "customZoom");
      final int _cursorIndexOfFloorId = CursorUtil.getColumnIndexOrThrow(_cursor, "floor");
      final int _cursorIndexOfBuildingId = CursorUtil.getColumnIndexOrThrow(_cursor, "floor_item_building_id");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
      // _result is final and assigned on exactly one branch: a mapped object when a first row
      // exists, null otherwise.
      final CHeatmarker _result;
      // moveToFirst returns false on an empty result. If several rows share this server id, only
      // the first one the cursor returns is mapped and the rest are ignored.
      if(_cursor.moveToFirst()) {
        // The object is created only when a row exists, so no empty object is ever returned for a
        // missing id.
        _result = new CHeatmarker();
        final float _tmpWidth;
        // Each column is copied exactly as in getAll, with the same float narrowing and the same
        // null handling for text.
        _tmpWidth = _cursor.getFloat(_cursorIndexOfWidth);
        _result.setWidth(_tmpWidth);
        final float _tmpHeight;
        _tmpHeight = _cursor.getFloat(_cursorIndexOfHeight);
        _result.setHeight(_tmpHeight);
        final String _tmpColorgradient1;
        if (_cursor.isNull(_cursorIndexOfColorgradient1)) {
          _tmpColorgradient1 = null;
        } else {
          _tmpColorgradient1 = _cursor.getString(_cursorIndexOfColorgradient1);
        }
        _result.setColorgradient1(_tmpColorgradient1);
        final String _tmpColorgradient2;
        if (_cursor.isNull(_cursorIndexOfColorgradient2)) {
          _tmpColorgradient2 = null;
        } else {
          _tmpColorgradient2 = _cursor.getString(_cursorIndexOfColorgradient2);
        }
        _result.setColorgradient2(_tmpColorgradient2);
        final String _tmpColorgradient3;
        if (_cursor.isNull(_cursorIndexOfColorgradient3)) {
          _tmpColorgradient3 = null;
        } else {
          _tmpColorgradient3 = _cursor.getString(_cursorIndexOfColorgradient3);
        }
        _result.setColorgradient3(_tmpColorgradient3);
        final String _tmpColorgradient4;
        if (_cursor.isNull(_cursorIndexOfColorgradient4)) {
          _tmpColorgradient4 = null;
        } else {
          _tmpColorgradient4 = _cursor.getString(_cursorIndexOfColorgradient4);
        }
        _result.setColorgradient4(_tmpColorgradient4);
        final String _tmpColorgradient5;
        if (_cursor.isNull(_cursorIndexOfColorgradient5)) {
          _tmpColorgradient5 = null;
        } else {
          _tmpColorgradient5 = _cursor.getString(_cursorIndexOfColorgradient5);
        }
        _result.setColorgradient5(_tmpColorgradient5);
        final String _tmpImageurl1;
        if (_cursor.isNull(_cursorIndexOfImageurl1)) {
          _tmpImageurl1 = null;
        } else {
          _tmpImageurl1 = _cursor.getString(_cursorIndexOfImageurl1);
        }
        _result.setImageurl1(_tmpImageurl1);
        final String _tmpImageurl2;
        if (_cursor.isNull(_cursorIndexOfImageurl2)) {
          _tmpImageurl2 = null;
        } else {
          _tmpImageurl2 = _cursor.getString(_cursorIndexOfImageurl2);
        }
        _result.setImageurl2(_tmpImageurl2);
        final String _tmpImageurl3;
        if (_cursor.isNull(_cursorIndexOfImageurl3)) {
          _tmpImageurl3 = null;
        } else {
          _tmpImageurl3 = _cursor.getString(_cursorIndexOfImageurl3);
        }
        _result.setImageurl3(_tmpImageurl3);
        final String _tmpImageurl4;
        if (_cursor.isNull(_cursorIndexOfImageurl4)) {
          _tmpImageurl4 = null;
        } else {
          _tmpImageurl4 = _cursor.getString(_cursorIndexOfImageurl4);
        }
        _result.setImageurl4(_tmpImageurl4);
        final String _tmpImageurl5;
        if (_cursor.isNull(_cursorIndexOfImageurl5)) {
          _tmpImageurl5 = null;
        } else {
          _tmpImageurl5 = _cursor.getString(_cursorIndexOfImageurl5);
        }
        _result.setImageurl5(_tmpImageurl5);
        final String _tmpCustomText;
        if (_cursor.isNull(_cursorIndexOfCustomText)) {
          _tmpCustomText = null;
        } else {
          _tmpCustomText = _cursor.getString(_cursorIndexOfCustomText);
        }
        _result.setCustomText(_tmpCustomText);
        final String _tmpGoogleFloor;
        if (_cursor.isNull(_cursorIndexOfGoogleFloor)) {
          _tmpGoogleFloor = null;
        } else {
          _tmpGoogleFloor = _cursor.getString(_cursorIndexOfGoogleFloor);
        }
        _result.setGoogleFloor(_tmpGoogleFloor);
        final boolean _tmpShowOnMap;
        final int _tmp;
        // show_on_map is decoded with the nonzero rule; NULL gives false.
        _tmp = _cursor.getInt(_cursorIndexOfShowOnMap);
        _tmpShowOnMap = _tmp != 0;
        _result.setShowOnMap(_tmpShowOnMap);
        final String _tmpRegionIds;
        if (_cursor.isNull(_cursorIndexOfRegionIds)) {
          _tmpRegionIds = null;
        } else {
          _tmpRegionIds = _cursor.getString(_cursorIndexOfRegionIds);
        }
        _result.setRegionIds(_tmpRegionIds);
        final boolean _tmpRuckus;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfRuckus);
        _tmpRuckus = _tmp_1 != 0;
        _result.setRuckus(_tmpRuckus);
        final int _tmpNumericThreshold1MinValue;
        // Threshold integers come back as 0 when their column is NULL.
        _tmpNumericThreshold1MinValue = _cursor.getInt(_cursorIndexOfNumericThreshold1MinValue);
        _result.setNumericThreshold1MinValue(_tmpNumericThreshold1MinValue);
        final int _tmpNumericThreshold2;
        _tmpNumericThreshold2 = _cursor.getInt(_cursorIndexOfNumericThreshold2);
        _result.setNumericThreshold2(_tmpNumericThreshold2);
        final int _tmpNumericThreshold3;
        _tmpNumericThreshold3 = _cursor.getInt(_cursorIndexOfNumericThreshold3);
        _result.setNumericThreshold3(_tmpNumericThreshold3);
        final int _tmpNumericThreshold4;
        _tmpNumericThreshold4 = _cursor.getInt(_cursorIndexOfNumericThreshold4);
        _result.setNumericThreshold4(_tmpNumericThreshold4);
        final int _tmpNumericThreshold5MaxValue;
        _tmpNumericThreshold5MaxValue = _cursor.getInt(_cursorIndexOfNumericThreshold5MaxValue);
        _result.setNumericThreshold5MaxValue(_tmpNumericThreshold5MaxValue);
        final String _tmpMessageThreshold1MinValue;
        if (_cursor.isNull(_cursorIndexOfMessageThreshold1MinValue)) {
          _tmpMessageThreshold1MinValue = null;
        } else {
          _tmpMessageThreshold1MinValue = _cursor.getString(_cursorIndexOfMessageThreshold1MinValue);
        }
        _result.setMessageThreshold1MinValue(_tmpMessageThreshold1MinValue);
        final String _tmpMessageThreshold2;
        if (_cursor.isNull(_cursorIndexOfMessageThreshold2)) {
          _tmpMessageThreshold2 = null;
        } else {
          _tmpMessageThreshold2 = _cursor.getString(_cursorIndexOfMessageThreshold2);
        }
        _result.setMessageThreshold2(_tmpMessageThreshold2);
        final String _tmpMessageThreshold3;
        if (_cursor.isNull(_cursorIndexOfMessageThreshold3)) {
          _tmpMessageThreshold3 = null;
        } else {
          _tmpMessageThreshold3 = _cursor.getString(_cursorIndexOfMessageThreshold3);
        }
        _result.setMessageThreshold3(_tmpMessageThreshold3);
        final String _tmpMessageThreshold4;
        if (_cursor.isNull(_cursorIndexOfMessageThreshold4)) {
          _tmpMessageThreshold4 = null;
        } else {
          _tmpMessageThreshold4 = _cursor.getString(_cursorIndexOfMessageThreshold4);
        }
        _result.setMessageThreshold4(_tmpMessageThreshold4);
        final String _tmpMessageThreshold5MaxValue;
        if (_cursor.isNull(_cursorIndexOfMessageThreshold5MaxValue)) {
          _tmpMessageThreshold5MaxValue = null;
        } else {
          _tmpMessageThreshold5MaxValue = _cursor.getString(_cursorIndexOfMessageThreshold5MaxValue);
        }
        _result.setMessageThreshold5MaxValue(_tmpMessageThreshold5MaxValue);
        final String _tmpVenueId;
        if (_cursor.isNull(_cursorIndexOfVenueId)) {
          _tmpVenueId = null;
        } else {
          _tmpVenueId = _cursor.getString(_cursorIndexOfVenueId);
        }
        _result.setVenueId(_tmpVenueId);
        final String _tmpZoneName;
        if (_cursor.isNull(_cursorIndexOfZoneName)) {
          _tmpZoneName = null;
        } else {
          _tmpZoneName = _cursor.getString(_cursorIndexOfZoneName);
        }
        _result.setZoneName(_tmpZoneName);
        final String _tmpZoneMapName;
        if (_cursor.isNull(_cursorIndexOfZoneMapName)) {
          _tmpZoneMapName = null;
        } else {
          _tmpZoneMapName = _cursor.getString(_cursorIndexOfZoneMapName);
        }
        _result.setZoneMapName(_tmpZoneMapName);
        final String _tmpSelectPrimaryTableName;
        if (_cursor.isNull(_cursorIndexOfSelectPrimaryTableName)) {
          _tmpSelectPrimaryTableName = null;
        } else {
          _tmpSelectPrimaryTableName = _cursor.getString(_cursorIndexOfSelectPrimaryTableName);
        }
        _result.setSelectPrimaryTableName(_tmpSelectPrimaryTableName);
        final String _tmpSelectPrimaryColumnName;
        if (_cursor.isNull(_cursorIndexOfSelectPrimaryColumnName)) {
          _tmpSelectPrimaryColumnName = null;
        } else {
          _tmpSelectPrimaryColumnName = _cursor.getString(_cursorIndexOfSelectPrimaryColumnName);
        }
        _result.setSelectPrimaryColumnName(_tmpSelectPrimaryColumnName);
        final int _tmpType;
        // select_type feeds setType.
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _result.setType(_tmpType);
        final String _tmpJoinPrimaryByColumnName;
        if (_cursor.isNull(_cursorIndexOfJoinPrimaryByColumnName)) {
          _tmpJoinPrimaryByColumnName = null;
        } else {
          _tmpJoinPrimaryByColumnName = _cursor.getString(_cursorIndexOfJoinPrimaryByColumnName);
        }
        _result.setJoinPrimaryByColumnName(_tmpJoinPrimaryByColumnName);
        final String _tmpJoinDependentTableName;
        if (_cursor.isNull(_cursorIndexOfJoinDependentTableName)) {
          _tmpJoinDependentTableName = null;
        } else {
          _tmpJoinDependentTableName = _cursor.getString(_cursorIndexOfJoinDependentTableName);
        }
        _result.setJoinDependentTableName(_tmpJoinDependentTableName);
        final String _tmpJoinDependentByColumnName;
        if (_cursor.isNull(_cursorIndexOfJoinDependentByColumnName)) {
          _tmpJoinDependentByColumnName = null;
        } else {
          _tmpJoinDependentByColumnName = _cursor.getString(_cursorIndexOfJoinDependentByColumnName);
        }
        _result.setJoinDependentByColumnName(_tmpJoinDependentByColumnName);
        final String _tmpWhere1Table;
        // The ten where groups are read back in table, column, comparison, value order.
        if (_cursor.isNull(_cursorIndexOfWhere1Table)) {
          _tmpWhere1Table = null;
        } else {
          _tmpWhere1Table = _cursor.getString(_cursorIndexOfWhere1Table);
        }
        _result.setWhere1Table(_tmpWhere1Table);
        final String _tmpWhere1Column;
        if (_cursor.isNull(_cursorIndexOfWhere1Column)) {
          _tmpWhere1Column = null;
        } else {
          _tmpWhere1Column = _cursor.getString(_cursorIndexOfWhere1Column);
        }
        _result.setWhere1Column(_tmpWhere1Column);
        final String _tmpWhere1Comparison;
        if (_cursor.isNull(_cursorIndexOfWhere1Comparison)) {
          _tmpWhere1Comparison = null;
        } else {
          _tmpWhere1Comparison = _cursor.getString(_cursorIndexOfWhere1Comparison);
        }
        _result.setWhere1Comparison(_tmpWhere1Comparison);
        final String _tmpWhere1Value;
        if (_cursor.isNull(_cursorIndexOfWhere1Value)) {
          _tmpWhere1Value = null;
        } else {
          _tmpWhere1Value = _cursor.getString(_cursorIndexOfWhere1Value);
        }
        _result.setWhere1Value(_tmpWhere1Value);
        final String _tmpWhere2Table;
        if (_cursor.isNull(_cursorIndexOfWhere2Table)) {
          _tmpWhere2Table = null;
        } else {
          _tmpWhere2Table = _cursor.getString(_cursorIndexOfWhere2Table);
        }
        _result.setWhere2Table(_tmpWhere2Table);
        final String _tmpWhere2Column;
        if (_cursor.isNull(_cursorIndexOfWhere2Column)) {
          _tmpWhere2Column = null;
        } else {
          _tmpWhere2Column = _cursor.getString(_cursorIndexOfWhere2Column);
        }
        _result.setWhere2Column(_tmpWhere2Column);
        final String _tmpWhere2Comparison;
        if (_cursor.isNull(_cursorIndexOfWhere2Comparison)) {
          _tmpWhere2Comparison = null;
        } else {
          _tmpWhere2Comparison = _cursor.getString(_cursorIndexOfWhere2Comparison);
        }
        _result.setWhere2Comparison(_tmpWhere2Comparison);
        final String _tmpWhere2Value;
        if (_cursor.isNull(_cursorIndexOfWhere2Value)) {
          _tmpWhere2Value = null;
        } else {
          _tmpWhere2Value = _cursor.getString(_cursorIndexOfWhere2Value);
        }
        _result.setWhere2Value(_tmpWhere2Value);
        final String _tmpWhere3Table;
        if (_cursor.isNull(_cursorIndexOfWhere3Table)) {
          _tmpWhere3Table = null;
        } else {
          _tmpWhere3Table = _cursor.getString(_cursorIndexOfWhere3Table);
        }
        _result.setWhere3Table(_tmpWhere3Table);
        final String _tmpWhere3Column;
        if (_cursor.isNull(_cursorIndexOfWhere3Column)) {
          _tmpWhere3Column = null;
        } else {
          _tmpWhere3Column = _cursor.getString(_cursorIndexOfWhere3Column);
        }
        _result.setWhere3Column(_tmpWhere3Column);
        final String _tmpWhere3Comparison;
        if (_cursor.isNull(_cursorIndexOfWhere3Comparison)) {
          _tmpWhere3Comparison = null;
        } else {
          _tmpWhere3Comparison = _cursor.getString(_cursorIndexOfWhere3Comparison);
        }
        _result.setWhere3Comparison(_tmpWhere3Comparison);
        final String _tmpWhere3Value;
        if (_cursor.isNull(_cursorIndexOfWhere3Value)) {
          _tmpWhere3Value = null;
        } else {
          _tmpWhere3Value = _cursor.getString(_cursorIndexOfWhere3Value);
        }
        _result.setWhere3Value(_tmpWhere3Value);
        final String _tmpWhere4Table;
        if (_cursor.isNull(_cursorIndexOfWhere4Table)) {
          _tmpWhere4Table = null;
        } else {
          _tmpWhere4Table = _cursor.getString(_cursorIndexOfWhere4Table);
        }
        _result.setWhere4Table(_tmpWhere4Table);
        final String _tmpWhere4Column;
        if (_cursor.isNull(_cursorIndexOfWhere4Column)) {
          _tmpWhere4Column = null;
        } else {
          _tmpWhere4Column = _cursor.getString(_cursorIndexOfWhere4Column);
        }
        _result.setWhere4Column(_tmpWhere4Column);
        final String _tmpWhere4Comparison;
        if (_cursor.isNull(_cursorIndexOfWhere4Comparison)) {
          _tmpWhere4Comparison = null;
        } else {
          _tmpWhere4Comparison = _cursor.getString(_cursorIndexOfWhere4Comparison);
        }
        _result.setWhere4Comparison(_tmpWhere4Comparison);
        final String _tmpWhere4Value;
        if (_cursor.isNull(_cursorIndexOfWhere4Value)) {
          _tmpWhere4Value = null;
        } else {
          _tmpWhere4Value = _cursor.getString(_cursorIndexOfWhere4Value);
        }
        _result.setWhere4Value(_tmpWhere4Value);
        final String _tmpWhere5Table;
        if (_cursor.isNull(_cursorIndexOfWhere5Table)) {
          _tmpWhere5Table = null;
        } else {
          _tmpWhere5Table = _cursor.getString(_cursorIndexOfWhere5Table);
        }
        _result.setWhere5Table(_tmpWhere5Table);
        final String _tmpWhere5Column;
        if (_cursor.isNull(_cursorIndexOfWhere5Column)) {
          _tmpWhere5Column = null;
        } else {
          _tmpWhere5Column = _cursor.getString(_cursorIndexOfWhere5Column);
        }
        _result.setWhere5Column(_tmpWhere5Column);
        final String _tmpWhere5Comparison;
        if (_cursor.isNull(_cursorIndexOfWhere5Comparison)) {
          _tmpWhere5Comparison = null;
        } else {
          _tmpWhere5Comparison = _cursor.getString(_cursorIndexOfWhere5Comparison);
        }
        _result.setWhere5Comparison(_tmpWhere5Comparison);
        final String _tmpWhere5Value;
        if (_cursor.isNull(_cursorIndexOfWhere5Value)) {
          _tmpWhere5Value = null;
        } else {
          _tmpWhere5Value = _cursor.getString(_cursorIndexOfWhere5Value);
        }
        _result.setWhere5Value(_tmpWhere5Value);
        final String _tmpWhere6Table;
        if (_cursor.isNull(_cursorIndexOfWhere6Table)) {
          _tmpWhere6Table = null;
        } else {
          _tmpWhere6Table = _cursor.getString(_cursorIndexOfWhere6Table);
        }
        _result.setWhere6Table(_tmpWhere6Table);
        final String _tmpWhere6Column;
        if (_cursor.isNull(_cursorIndexOfWhere6Column)) {
          _tmpWhere6Column = null;
        } else {
          _tmpWhere6Column = _cursor.getString(_cursorIndexOfWhere6Column);
        }
        _result.setWhere6Column(_tmpWhere6Column);
        final String _tmpWhere6Comparison;
        if (_cursor.isNull(_cursorIndexOfWhere6Comparison)) {
          _tmpWhere6Comparison = null;
        } else {
          _tmpWhere6Comparison = _cursor.getString(_cursorIndexOfWhere6Comparison);
        }
        _result.setWhere6Comparison(_tmpWhere6Comparison);
        final String _tmpWhere6Value;
        if (_cursor.isNull(_cursorIndexOfWhere6Value)) {
          _tmpWhere6Value = null;
        } else {
          _tmpWhere6Value = _cursor.getString(_cursorIndexOfWhere6Value);
        }
        _result.setWhere6Value(_tmpWhere6Value);
        final String _tmpWhere7Table;
        if (_cursor.isNull(_cursorIndexOfWhere7Table)) {
          _tmpWhere7Table = null;
        } else {
          _tmpWhere7Table = _cursor.getString(_cursorIndexOfWhere7Table);
        }
        _result.setWhere7Table(_tmpWhere7Table);
        final String _tmpWhere7Column;
        if (_cursor.isNull(_cursorIndexOfWhere7Column)) {
          _tmpWhere7Column = null;
        } else {
          _tmpWhere7Column = _cursor.getString(_cursorIndexOfWhere7Column);
        }
        _result.setWhere7Column(_tmpWhere7Column);
        final String _tmpWhere7Comparison;
        if (_cursor.isNull(_cursorIndexOfWhere7Comparison)) {
          _tmpWhere7Comparison = null;
        } else {
          _tmpWhere7Comparison = _cursor.getString(_cursorIndexOfWhere7Comparison);
        }
        _result.setWhere7Comparison(_tmpWhere7Comparison);
        final String _tmpWhere7Value;
        if (_cursor.isNull(_cursorIndexOfWhere7Value)) {
          _tmpWhere7Value = null;
        } else {
          _tmpWhere7Value = _cursor.getString(_cursorIndexOfWhere7Value);
        }
        _result.setWhere7Value(_tmpWhere7Value);
        final String _tmpWhere8Table;
        if (_cursor.isNull(_cursorIndexOfWhere8Table)) {
          _tmpWhere8Table = null;
        } else {
          _tmpWhere8Table = _cursor.getString(_cursorIndexOfWhere8Table);
        }
        _result.setWhere8Table(_tmpWhere8Table);
        final String _tmpWhere8Column;
        if (_cursor.isNull(_cursorIndexOfWhere8Column)) {
          _tmpWhere8Column = null;
        } else {
          _tmpWhere8Column = _cursor.getString(_cursorIndexOfWhere8Column);
        }
        _result.setWhere8Column(_tmpWhere8Column);
        final String _tmpWhere8Comparison;
        if (_cursor.isNull(_cursorIndexOfWhere8Comparison)) {
          _tmpWhere8Comparison = null;
        } else {
          _tmpWhere8Comparison = _cursor.getString(_cursorIndexOfWhere8Comparison);
        }
        _result.setWhere8Comparison(_tmpWhere8Comparison);
        final String _tmpWhere8Value;
        if (_cursor.isNull(_cursorIndexOfWhere8Value)) {
          _tmpWhere8Value = null;
        } else {
          _tmpWhere8Value = _cursor.getString(_cursorIndexOfWhere8Value);
        }
        _result.setWhere8Value(_tmpWhere8Value);
        final String _tmpWhere9Table;
        if (_cursor.isNull(_cursorIndexOfWhere9Table)) {
          _tmpWhere9Table = null;
        } else {
          _tmpWhere9Table = _cursor.getString(_cursorIndexOfWhere9Table);
        }
        _result.setWhere9Table(_tmpWhere9Table);
        final String _tmpWhere9Column;
        if (_cursor.isNull(_cursorIndexOfWhere9Column)) {
          _tmpWhere9Column = null;
        } else {
          _tmpWhere9Column = _cursor.getString(_cursorIndexOfWhere9Column);
        }
        _result.setWhere9Column(_tmpWhere9Column);
        final String _tmpWhere9Comparison;
        if (_cursor.isNull(_cursorIndexOfWhere9Comparison)) {
          _tmpWhere9Comparison = null;
        } else {
          _tmpWhere9Comparison = _cursor.getString(_cursorIndexOfWhere9Comparison);
        }
        _result.setWhere9Comparison(_tmpWhere9Comparison);
        final String _tmpWhere9Value;
        if (_cursor.isNull(_cursorIndexOfWhere9Value)) {
          _tmpWhere9Value = null;
        } else {
          _tmpWhere9Value = _cursor.getString(_cursorIndexOfWhere9Value);
        }
        _result.setWhere9Value(_tmpWhere9Value);
        final String _tmpWhere10Table;
        if (_cursor.isNull(_cursorIndexOfWhere10Table)) {
          _tmpWhere10Table = null;
        } else {
          _tmpWhere10Table = _cursor.getString(_cursorIndexOfWhere10Table);
        }
        _result.setWhere10Table(_tmpWhere10Table);
        final String _tmpWhere10Column;
        if (_cursor.isNull(_cursorIndexOfWhere10Column)) {
          _tmpWhere10Column = null;
        } else {
          _tmpWhere10Column = _cursor.getString(_cursorIndexOfWhere10Column);
        }
        _result.setWhere10Column(_tmpWhere10Column);
        final String _tmpWhere10Comparison;
        if (_cursor.isNull(_cursorIndexOfWhere10Comparison)) {
          _tmpWhere10Comparison = null;
        } else {
          _tmpWhere10Comparison = _cursor.getString(_cursorIndexOfWhere10Comparison);
        }
        _result.setWhere10Comparison(_tmpWhere10Comparison);
        final String _tmpWhere10Value;
        if (_cursor.isNull(_cursorIndexOfWhere10Value)) {
          _tmpWhere10Value = null;
        } else {
          _tmpWhere10Value = _cursor.getString(_cursorIndexOfWhere10Value);
        }
        _result.setWhere10Value(_tmpWhere10Value);
        final long _tmpRegionId;
        // region is read into setRegionId through the differently named index variable.
        _tmpRegionId = _cursor.getLong(_cursorIndexOfRegion);
        _result.setRegionId(_tmpRegionId);
        final boolean _tmpAlwaysShow;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfAlwaysShow);
        _tmpAlwaysShow = _tmp_2 != 0;
        _result.setAlwaysShow(_tmpAlwaysShow);
        final float _tmpRotation;
        _tmpRotation = _cursor.getFloat(_cursorIndexOfRotation);
        _result.setRotation(_tmpRotation);
        final String _tmpPrivacy;
        if (_cursor.isNull(_cursorIndexOfPrivacy)) {
          _tmpPrivacy = null;
        } else {
          _tmpPrivacy = _cursor.getString(_cursorIndexOfPrivacy);
        }
        _result.setPrivacy(_tmpPrivacy);
        final float _tmpMinZoom;
        _tmpMinZoom = _cursor.getFloat(_cursorIndexOfMinZoom);
        _result.setMinZoom(_tmpMinZoom);
        final float _tmpMaxZoom;
        _tmpMaxZoom = _cursor.getFloat(_cursorIndexOfMaxZoom);
        _result.setMaxZoom(_tmpMaxZoom);
        final boolean _tmpCustomZoom;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfCustomZoom);
        _tmpCustomZoom = _tmp_3 != 0;
        _result.setCustomZoom(_tmpCustomZoom);
        final long _tmpFloorId;
        // floorId and buildingId come from floor and floor_item_building_id as in the other
        // readers.
        _tmpFloorId = _cursor.getLong(_cursorIndexOfFloorId);
        _result.setFloorId(_tmpFloorId);
        final long _tmpBuildingId;
        _tmpBuildingId = _cursor.getLong(_cursorIndexOfBuildingId);
        _result.setBuildingId(_tmpBuildingId);
        final Double _tmpLatitude;
        // Null coordinates stay null rather than becoming 0.0.
        if (_cursor.isNull(_cursorIndexOfLatitude)) {
          _tmpLatitude = null;
        } else {
          _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
        }
        _result.setLatitude(_tmpLatitude);
        final Double _tmpLongitude;
        if (_cursor.isNull(_cursorIndexOfLongitude)) {
          _tmpLongitude = null;
        } else {
          _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
        }
        _result.setLongitude(_tmpLongitude);
        final long _tmpServerId;
        // The server id read here equals the requested id, since the WHERE clause matched on it.
        _tmpServerId = _cursor.getLong(_cursorIndexOfServerId);
        _result.setServerId(_tmpServerId);
      } else {
        // No row matched the id, so the method returns null instead of an empty object.
        _result = null;
      }
      // The return value is fixed before the finally block closes the cursor, so the mapped object
      // is not affected by the close.
      return _result;
    } finally {
      // Close and release run on every path, including the null result and any exception thrown
      // while mapping.
      _cursor.close();
      _statement.release();
    }
  }


  /**
   * Returns every marker whose region column matches the given id. Unlike the floor and id
   * readers, it reads all of a row's values into locals first and only then builds the object; the
   * resulting objects are the same.
   */
  @Override
  public List<CHeatmarker> getByRegion(final long region) {
    // The region argument is compared with LIKE against the integer region column, not the
    // region_ids text. Without wildcards this matches the same text, so region 7 matches a stored
    // 7 but not 17.
    final String _sql = "Select * from floor_item_heatmarkers where region like ?";
    // One bind slot is requested; the pooled query is released in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The region id fills placeholder 1 as a long.
    _statement.bindLong(_argIndex, region);
    __db.assertNotSuspendingTransaction();
    // The cursor is read directly and closed in the finally block.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The same column-name lookups as the other readers; any missing column throws before rows
      // are read.
      final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
      final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
      final int _cursorIndexOfColorgradient1 = CursorUtil.getColumnIndexOrThrow(_cursor, "colorgradient_1");
      final int _cursorIndexOfColorgradient2 = CursorUtil.getColumnIndexOrThrow(_cursor, "colorgradient_2");
      final int _cursorIndexOfColorgradient3 = CursorUtil.getColumnIndexOrThrow(_cursor, "colorgradient_3");
      final int _cursorIndexOfColorgradient4 = CursorUtil.getColumnIndexOrThrow(_cursor, "colorgradient_4");
      final int _cursorIndexOfColorgradient5 = CursorUtil.getColumnIndexOrThrow(_cursor, "colorgradient_5");
      final int _cursorIndexOfImageurl1 = CursorUtil.getColumnIndexOrThrow(_cursor, "image_url_1");
      final int _cursorIndexOfImageurl2 = CursorUtil.getColumnIndexOrThrow(_cursor, "image_url_2");
      final int _cursorIndexOfImageurl3 = CursorUtil.getColumnIndexOrThrow(_cursor, "image_url_3");
      final int _cursorIndexOfImageurl4 = CursorUtil.getColumnIndexOrThrow(_cursor, "image_url_4");
      final int _cursorIndexOfImageurl5 = CursorUtil.getColumnIndexOrThrow(_cursor, "image_url_5");
      final int _cursorIndexOfCustomText = CursorUtil.getColumnIndexOrThrow(_cursor, "custom_text");
      final int _cursorIndexOfGoogleFloor = CursorUtil.getColumnIndexOrThrow(_cursor, "google_floor");
      final int _cursorIndexOfShowOnMap = CursorUtil.getColumnIndexOrThrow(_cursor, "show_on_map");
      final int _cursorIndexOfRegionIds = CursorUtil.getColumnIndexOrThrow(_cursor, "region_ids");
      final int _cursorIndexOfRuckus = CursorUtil.getColumnIndexOrThrow(_cursor, "is_ruckus");
      final int _cursorIndexOfNumericThreshold1MinValue = CursorUtil.getColumnIndexOrThrow(_cursor, "numeric_threshold_1_min_value");
      final int _cursorIndexOfNumericThreshold2 = CursorUtil.getColumnIndexOrThrow(_cursor, "numeric_threshold2");
      final int _cursorIndexOfNumericThreshold3 = CursorUtil.getColumnIndexOrThrow(_cursor, "numeric_threshold3");
      final int _cursorIndexOfNumericThreshold4 = CursorUtil.getColumnIndexOrThrow(_cursor, "numeric_threshold4");
      final int _cursorIndexOfNumericThreshold5MaxValue = CursorUtil.getColumnIndexOrThrow(_cursor, "numeric_threshold_5_max_value");
      final int _cursorIndexOfMessageThreshold1MinValue = CursorUtil.getColumnIndexOrThrow(_cursor, "message_threshold_1_min_value");
      final int _cursorIndexOfMessageThreshold2 = CursorUtil.getColumnIndexOrThrow(_cursor, "message_threshold2");
      final int _cursorIndexOfMessageThreshold3 = CursorUtil.getColumnIndexOrThrow(_cursor, "message_threshold3");
      final int _cursorIndexOfMessageThreshold4 = CursorUtil.getColumnIndexOrThrow(_cursor, "message_threshold4");
      final int _cursorIndexOfMessageThreshold5MaxValue = CursorUtil.getColumnIndexOrThrow(_cursor, "message_threshold_5_max_value");
      final int _cursorIndexOfVenueId = CursorUtil.getColumnIndexOrThrow(_cursor, "venue_id");
      final int _cursorIndexOfZoneName = CursorUtil.getColumnIndexOrThrow(_cursor, "zone_name");
      final int _cursorIndexOfZoneMapName = CursorUtil.getColumnIndexOrThrow(_cursor, "zone_map_name");
      final int _cursorIndexOfSelectPrimaryTableName = CursorUtil.getColumnIndexOrThrow(_cursor, "select_primary_table_name");
      final int _cursorIndexOfSelectPrimaryColumnName = CursorUtil.getColumnIndexOrThrow(_cursor, "select_primary_column_name");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "select_type");
      final int _cursorIndexOfJoinPrimaryByColumnName = CursorUtil.getColumnIndexOrThrow(_cursor, "join_primary_by_column_name");
      final int _cursorIndexOfJoinDependentTableName = CursorUtil.getColumnIndexOrThrow(_cursor, "join_dependent_table_name");
      final int _cursorIndexOfJoinDependentByColumnName = CursorUtil.getColumnIndexOrThrow(_cursor, "join_dependent_by_column_name");
      final int _cursorIndexOfWhere1Table = CursorUtil.getColumnIndexOrThrow(_cursor, "where1_table");
      final int _cursorIndexOfWhere1Column = CursorUtil.getColumnIndexOrThrow(_cursor, "where1_column");
      final int _cursorIndexOfWhere1Comparison = CursorUtil.getColumnIndexOrThrow(_cursor, "where1_comparison");
      final int _cursorIndexOfWhere1Value = CursorUtil.getColumnIndexOrThrow(_cursor, "where1_value");
      final int _cursorIndexOfWhere2Table = CursorUtil.getColumnIndexOrThrow(_cursor, "where2_table");
      final int _cursorIndexOfWhere2Column = CursorUtil.getColumnIndexOrThrow(_cursor, "where2_column");
      final int _cursorIndexOfWhere2Comparison = CursorUtil.getColumnIndexOrThrow(_cursor, "where2_comparison");
      final int _cursorIndexOfWhere2Value = CursorUtil.getColumnIndexOrThrow(_cursor, "where2_value");
      final int _cursorIndexOfWhere3Table = CursorUtil.getColumnIndexOrThrow(_cursor, "where3_table");
      final int _cursorIndexOfWhere3Column = CursorUtil.getColumnIndexOrThrow(_cursor, "where3_column");
      final int _cursorIndexOfWhere3Comparison = CursorUtil.getColumnIndexOrThrow(_cursor, "where3_comparison");
      final int _cursorIndexOfWhere3Value = CursorUtil.getColumnIndexOrThrow(_cursor, "where3_value");
      final int _cursorIndexOfWhere4Table = CursorUtil.getColumnIndexOrThrow(_cursor, "where4_table");
      final int _cursorIndexOfWhere4Column = CursorUtil.getColumnIndexOrThrow(_cursor, "where4_column");
      final int _cursorIndexOfWhere4Comparison = CursorUtil.getColumnIndexOrThrow(_cursor, "where4_comparison");
      final int _cursorIndexOfWhere4Value = CursorUtil.getColumnIndexOrThrow(_cursor, "where4_value");
      final int _cursorIndexOfWhere5Table = CursorUtil.getColumnIndexOrThrow(_cursor, "where5_table");
      final int _cursorIndexOfWhere5Column = CursorUtil.getColumnIndexOrThrow(_cursor, "where5_column");
      final int _cursorIndexOfWhere5Comparison = CursorUtil.getColumnIndexOrThrow(_cursor, "where5_comparison");
      final int _cursorIndexOfWhere5Value = CursorUtil.getColumnIndexOrThrow(_cursor, "where5_value");
      final int _cursorIndexOfWhere6Table = CursorUtil.getColumnIndexOrThrow(_cursor, "where6_table");
      final int _cursorIndexOfWhere6Column = CursorUtil.getColumnIndexOrThrow(_cursor, "where6_column");
      final int _cursorIndexOfWhere6Comparison = CursorUtil.getColumnIndexOrThrow(_cursor, "where6_comparison");
      final int _cursorIndexOfWhere6Value = CursorUtil.getColumnIndexOrThrow(_cursor, "where6_value");
      final int _cursorIndexOfWhere7Table = CursorUtil.getColumnIndexOrThrow(_cursor, "where7_table");
      final int _cursorIndexOfWhere7Column = CursorUtil.getColumnIndexOrThrow(_cursor, "where7_column");
      final int _cursorIndexOfWhere7Comparison = CursorUtil.getColumnIndexOrThrow(_cursor, "where7_comparison");
      final int _cursorIndexOfWhere7Value = CursorUtil.getColumnIndexOrThrow(_cursor, "where7_value");
      final int _cursorIndexOfWhere8Table = CursorUtil.getColumnIndexOrThrow(_cursor, "where8_table");
      final int _cursorIndexOfWhere8Column = CursorUtil.getColumnIndexOrThrow(_cursor, "where8_column");
      final int _cursorIndexOfWhere8Comparison = CursorUtil.getColumnIndexOrThrow(_cursor, "where8_comparison");
      final int _cursorIndexOfWhere8Value = CursorUtil.getColumnIndexOrThrow(_cursor, "where8_value");
      final int _cursorIndexOfWhere9Table = CursorUtil.getColumnIndexOrThrow(_cursor, "where9_table");
      final int _cursorIndexOfWhere9Column = CursorUtil.getColumnIndexOrThrow(_cursor, "where9_column");
      final int _cursorIndexOfWhere9Comparison = CursorUtil.getColumnIndexOrThrow(_cursor, "where9_comparison");
      final int _cursorIndexOfWhere9Value = CursorUtil.getColumnIndexOrThrow(_cursor, "where9_value");
      final int _cursorIndexOfWhere10Table = CursorUtil.getColumnIndexOrThrow(_cursor, "where10_table");
      final int _cursorIndexOfWhere10Column = CursorUtil.getColumnIndexOrThrow(_cursor, "where10_column");
      final int _cursorIndexOfWhere10Comparison = CursorUtil.getColumnIndexOrThrow(_cursor, "where10_comparison");
      final int _cursorIndexOfWhere10Value = CursorUtil.getColumnIndexOrThrow(_cursor, "where10_value");
      // This index, for the region column, feeds setRegionId, and is the column the WHERE clause
      // filtered on.
      final int _cursorIndexOfRegionId = CursorUtil.getColumnIndexOrThrow(_cursor, "region");
      final int _cursorIndexOfAlwaysShow = CursorUtil.getColumnIndexOrThrow(_cursor, "alwaysShow");
      final int _cursorIndexOfRotation = CursorUtil.getColumnIndexOrThrow(_cursor, "rotation");
      final int _cursorIndexOfPrivacy = CursorUtil.getColumnIndexOrThrow(_cursor, "privacy");
      final int _cursorIndexOfMinZoom = CursorUtil.getColumnIndexOrThrow(_cursor, "min_zoom");
      final int _cursorIndexOfMaxZoom = CursorUtil.getColumnIndexOrThrow(_cursor, "max_zoom");
      final int _cursorIndexOfCustomZoom = CursorUtil.getColumnIndexOrThrow(_cursor, "customZoom");
      final int _cursorIndexOfFloorId = CursorUtil.getColumnIndexOrThrow(_cursor, "floor");
      final int _cursorIndexOfBuildingId = CursorUtil.getColumnIndexOrThrow(_cursor, "floor_item_building_id");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
      // Presized to the number of matches; a region with no markers yields an empty list.
      final List<CHeatmarker> _result = new ArrayList<CHeatmarker>(_cursor.getCount());
      // Each matching row is visited once, in whatever order SQLite returns them.
      while(_cursor.moveToNext()) {
        // _item is declared here but only created after every column of the row has been read into
        // locals.
        final CHeatmarker _item;
        final float _tmpWidth;
        // Float columns are narrowed from the stored doubles, exactly as in the other readers.
        _tmpWidth = _cursor.getFloat(_cursorIndexOfWidth);
        final float _tmpHeight;
        _tmpHeight = _cursor.getFloat(_cursorIndexOfHeight);
        final String _tmpColorgradient1;
        // Each text value keeps null for a SQL NULL, held in a local until the object is built
        // below.
        if (_cursor.isNull(_cursorIndexOfColorgradient1)) {
          _tmpColorgradient1 = null;
        } else {
          _tmpColorgradient1 = _cursor.getString(_cursorIndexOfColorgradient1);
        }
        final String _tmpColorgradient2;
        if (_cursor.isNull(_cursorIndexOfColorgradient2)) {
          _tmpColorgradient2 = null;
        } else {
          _tmpColorgradient2 = _cursor.getString(_cursorIndexOfColorgradient2);
        }
        final String _tmpColorgradient3;
        if (_cursor.isNull(_cursorIndexOfColorgradient3)) {
          _tmpColorgradient3 = null;
        } else {
          _tmpColorgradient3 = _cursor.getString(_cursorIndexOfColorgradient3);
        }
        final String _tmpColorgradient4;
        if (_cursor.isNull(_cursorIndexOfColorgradient4)) {
          _tmpColorgradient4 = null;
        } else {
          _tmpColorgradient4 = _cursor.getString(_cursorIndexOfColorgradient4);
        }
        final String _tmpColorgradient5;
        if (_cursor.isNull(_cursorIndexOfColorgradient5)) {
          _tmpColorgradient5 = null;
        } else {
          _tmpColorgradient5 = _cursor.getString(_cursorIndexOfColorgradient5);
        }
        final String _tmpImageurl1;
        if (_cursor.isNull(_cursorIndexOfImageurl1)) {
          _tmpImageurl1 = null;
        } else {
          _tmpImageurl1 = _cursor.getString(_cursorIndexOfImageurl1);
        }
        final String _tmpImageurl2;
        if (_cursor.isNull(_cursorIndexOfImageurl2)) {
          _tmpImageurl2 = null;
        } else {
          _tmpImageurl2 = _cursor.getString(_cursorIndexOfImageurl2);
        }
        final String _tmpImageurl3;
        if (_cursor.isNull(_cursorIndexOfImageurl3)) {
          _tmpImageurl3 = null;
        } else {
          _tmpImageurl3 = _cursor.getString(_cursorIndexOfImageurl3);
        }
        final String _tmpImageurl4;
        if (_cursor.isNull(_cursorIndexOfImageurl4)) {
          _tmpImageurl4 = null;
        } else {
          _tmpImageurl4 = _cursor.getString(_cursorIndexOfImageurl4);
        }
        final String _tmpImageurl5;
        if (_cursor.isNull(_cursorIndexOfImageurl5)) {
          _tmpImageurl5 = null;
        } else {
          _tmpImageurl5 = _cursor.getString(_cursorIndexOfImageurl5);
        }
        final String _tmpCustomText;
        if (_cursor.isNull(_cursorIndexOfCustomText)) {
          _tmpCustomText = null;
        } else {
          _tmpCustomText = _cursor.getString(_cursorIndexOfCustomText);
        }
        final String _tmpGoogleFloor;
        if (_cursor.isNull(_cursorIndexOfGoogleFloor)) {
          _tmpGoogleFloor = null;
        } else {
          _tmpGoogleFloor = _cursor.getString(_cursorIndexOfGoogleFloor);
        }
        final boolean _tmpShowOnMap;
        final int _tmp;
        // show_on_map is decoded into a local with the nonzero-means-true rule.
        _tmp = _cursor.getInt(_cursorIndexOfShowOnMap);
        _tmpShowOnMap = _tmp != 0;
        final String _tmpRegionIds;
        if (_cursor.isNull(_cursorIndexOfRegionIds)) {
          _tmpRegionIds = null;
        } else {
          _tmpRegionIds = _cursor.getString(_cursorIndexOfRegionIds);
        }
        // The local is called _tmpIsRuckus here, but it still reads is_ruckus and is passed to
        // setRuckus.
        final boolean _tmpIsRuckus;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfRuckus);
        _tmpIsRuckus = _tmp_1 != 0;
        final int _tmpNumericThreshold1MinValue;
        // Threshold integers come back as 0 for NULL columns, as elsewhere.
        _tmpNumericThreshold1MinValue = _cursor.getInt(_cursorIndexOfNumericThreshold1MinValue);
        final int _tmpNumericThreshold2;
        _tmpNumericThreshold2 = _cursor.getInt(_cursorIndexOfNumericThreshold2);
        final int _tmpNumericThreshold3;
        _tmpNumericThreshold3 = _cursor.getInt(_cursorIndexOfNumericThreshold3);
        final int _tmpNumericThreshold4;
        _tmpNumericThreshold4 = _cursor.getInt(_cursorIndexOfNumericThreshold4);
        final int _tmpNumericThreshold5MaxValue;
        _tmpNumericThreshold5MaxValue = _cursor.getInt(_cursorIndexOfNumericThreshold5MaxValue);
        final String _tmpMessageThreshold1MinValue;
        if (_cursor.isNull(_cursorIndexOfMessageThreshold1MinValue)) {
          _tmpMessageThreshold1MinValue = null;
        } else {
          _tmpMessageThreshold1MinValue = _cursor.getString(_cursorIndexOfMessageThreshold1MinValue);
        }
        final String _tmpMessageThreshold2;
        if (_cursor.isNull(_cursorIndexOfMessageThreshold2)) {
          _tmpMessageThreshold2 = null;
        } else {
          _tmpMessageThreshold2 = _cursor.getString(_cursorIndexOfMessageThreshold2);
        }
        final String _tmpMessageThreshold3;
        if (_cursor.isNull(_cursorIndexOfMessageThreshold3)) {
          _tmpMessageThreshold3 = null;
        } else {
          _tmpMessageThreshold3 = _cursor.getString(_cursorIndexOfMessageThreshold3);
        }
        final String _tmpMessageThreshold4;
        if (_cursor.isNull(_cursorIndexOfMessageThreshold4)) {
          _tmpMessageThreshold4 = null;
        } else {
          _tmpMessageThreshold4 = _cursor.getString(_cursorIndexOfMessageThreshold4);
        }
        final String _tmpMessageThreshold5MaxValue;
        if (_cursor.isNull(_cursorIndexOfMessageThreshold5MaxValue)) {
          _tmpMessageThreshold5MaxValue = null;
        } else {
          _tmpMessageThreshold5MaxValue = _cursor.getString(_cursorIndexOfMessageThreshold5MaxValue);
        }
        final String _tmpVenueId;
        if (_cursor.isNull(_cursorIndexOfVenueId)) {
          _tmpVenueId = null;
        } else {
          _tmpVenueId = _cursor.getString(_cursorIndexOfVenueId);
        }
        final String _tmpZoneName;
        if (_cursor.isNull(_cursorIndexOfZoneName)) {
          _tmpZoneName = null;
        } else {
          _tmpZoneName = _cursor.getString(_cursorIndexOfZoneName);
        }
        final String _tmpZoneMapName;
        if (_cursor.isNull(_cursorIndexOfZoneMapName)) {
          _tmpZoneMapName = null;
        } else {
          _tmpZoneMapName = _cursor.getString(_cursorIndexOfZoneMapName);
        }
        final String _tmpSelectPrimaryTableName;
        if (_cursor.isNull(_cursorIndexOfSelectPrimaryTableName)) {
          _tmpSelectPrimaryTableName = null;
        } else {
          _tmpSelectPrimaryTableName = _cursor.getString(_cursorIndexOfSelectPrimaryTableName);
        }
        final String _tmpSelectPrimaryColumnName;
        if (_cursor.isNull(_cursorIndexOfSelectPrimaryColumnName)) {
          _tmpSelectPrimaryColumnName = null;
        } else {
          _tmpSelectPrimaryColumnName = _cursor.getString(_cursorIndexOfSelectPrimaryColumnName);
        }
        final int _tmpType;
        // select_type is held for setType.
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final String _tmpJoinPrimaryByColumnName;
        if (_cursor.isNull(_cursorIndexOfJoinPrimaryByColumnName)) {
          _tmpJoinPrimaryByColumnName = null;
        } else {
          _tmpJoinPrimaryByColumnName = _cursor.getString(_cursorIndexOfJoinPrimaryByColumnName);
        }
        final String _tmpJoinDependentTableName;
        if (_cursor.isNull(_cursorIndexOfJoinDependentTableName)) {
          _tmpJoinDependentTableName = null;
        } else {
          _tmpJoinDependentTableName = _cursor.getString(_cursorIndexOfJoinDependentTableName);
        }
        final String _tmpJoinDependentByColumnName;
        if (_cursor.isNull(_cursorIndexOfJoinDependentByColumnName)) {
          _tmpJoinDependentByColumnName = null;
        } else {
          _tmpJoinDependentByColumnName = _cursor.getString(_cursorIndexOfJoinDependentByColumnName);
        }
        final String _tmpWhere1Table;
        // The forty where values are read into locals in group order before any setter runs.
        if (_cursor.isNull(_cursorIndexOfWhere1Table)) {
          _tmpWhere1Table = null;
        } else {
          _tmpWhere1Table = _cursor.getString(_cursorIndexOfWhere1Table);
        }
        final String _tmpWhere1Column;
        if (_cursor.isNull(_cursorIndexOfWhere1Column)) {
          _tmpWhere1Column = null;
        } else {
          _tmpWhere1Column = _cursor.getString(_cursorIndexOfWhere1Column);
        }
        final String _tmpWhere1Comparison;
        if (_cursor.isNull(_cursorIndexOfWhere1Comparison)) {
          _tmpWhere1Comparison = null;
        } else {
          _tmpWhere1Comparison = _cursor.getString(_cursorIndexOfWhere1Comparison);
        }
        final String _tmpWhere1Value;
        if (_cursor.isNull(_cursorIndexOfWhere1Value)) {
          _tmpWhere1Value = null;
        } else {
          _tmpWhere1Value = _cursor.getString(_cursorIndexOfWhere1Value);
        }
        final String _tmpWhere2Table;
        if (_cursor.isNull(_cursorIndexOfWhere2Table)) {
          _tmpWhere2Table = null;
        } else {
          _tmpWhere2Table = _cursor.getString(_cursorIndexOfWhere2Table);
        }
        final String _tmpWhere2Column;
        if (_cursor.isNull(_cursorIndexOfWhere2Column)) {
          _tmpWhere2Column = null;
        } else {
          _tmpWhere2Column = _cursor.getString(_cursorIndexOfWhere2Column);
        }
        final String _tmpWhere2Comparison;
        if (_cursor.isNull(_cursorIndexOfWhere2Comparison)) {
          _tmpWhere2Comparison = null;
        } else {
          _tmpWhere2Comparison = _cursor.getString(_cursorIndexOfWhere2Comparison);
        }
        final String _tmpWhere2Value;
        if (_cursor.isNull(_cursorIndexOfWhere2Value)) {
          _tmpWhere2Value = null;
        } else {
          _tmpWhere2Value = _cursor.getString(_cursorIndexOfWhere2Value);
        }
        final String _tmpWhere3Table;
        if (_cursor.isNull(_cursorIndexOfWhere3Table)) {
          _tmpWhere3Table = null;
        } else {
          _tmpWhere3Table = _cursor.getString(_cursorIndexOfWhere3Table);
        }
        final String _tmpWhere3Column;
        if (_cursor.isNull(_cursorIndexOfWhere3Column)) {
          _tmpWhere3Column = null;
        } else {
          _tmpWhere3Column = _cursor.getString(_cursorIndexOfWhere3Column);
        }
        final String _tmpWhere3Comparison;
        if (_cursor.isNull(_cursorIndexOfWhere3Comparison)) {
          _tmpWhere3Comparison = null;
        } else {
          _tmpWhere3Comparison = _cursor.getString(_cursorIndexOfWhere3Comparison);
        }
        final String _tmpWhere3Value;
        if (_cursor.isNull(_cursorIndexOfWhere3Value)) {
          _tmpWhere3Value = null;
        } else {
          _tmpWhere3Value = _cursor.getString(_cursorIndexOfWhere3Value);
        }
        final String _tmpWhere4Table;
        if (_cursor.isNull(_cursorIndexOfWhere4Table)) {
          _tmpWhere4Table = null;
        } else {
          _tmpWhere4Table = _cursor.getString(_cursorIndexOfWhere4Table);
        }
        final String _tmpWhere4Column;
        if (_cursor.isNull(_cursorIndexOfWhere4Column)) {
          _tmpWhere4Column = null;
        } else {
          _tmpWhere4Column = _cursor.getString(_cursorIndexOfWhere4Column);
        }
        final String _tmpWhere4Comparison;
        if (_cursor.isNull(_cursorIndexOfWhere4Comparison)) {
          _tmpWhere4Comparison = null;
        } else {
          _tmpWhere4Comparison = _cursor.getString(_cursorIndexOfWhere4Comparison);
        }
        final String _tmpWhere4Value;
        if (_cursor.isNull(_cursorIndexOfWhere4Value)) {
          _tmpWhere4Value = null;
        } else {
          _tmpWhere4Value = _cursor.getString(_cursorIndexOfWhere4Value);
        }
        final String _tmpWhere5Table;
        if (_cursor.isNull(_cursorIndexOfWhere5Table)) {
          _tmpWhere5Table = null;
        } else {
          _tmpWhere5Table = _cursor.getString(_cursorIndexOfWhere5Table);
        }
        final String _tmpWhere5Column;
        if (_cursor.isNull(_cursorIndexOfWhere5Column)) {
          _tmpWhere5Column = null;
        } else {
          _tmpWhere5Column = _cursor.getString(_cursorIndexOfWhere5Column);
        }
        final String _tmpWhere5Comparison;
        if (_cursor.isNull(_cursorIndexOfWhere5Comparison)) {
          _tmpWhere5Comparison = null;
        } else {
          _tmpWhere5Comparison = _cursor.getString(_cursorIndexOfWhere5Comparison);
        }
        final String _tmpWhere5Value;
        if (_cursor.isNull(_cursorIndexOfWhere5Value)) {
          _tmpWhere5Value = null;
        } else {
          _tmpWhere5Value = _cursor.getString(_cursorIndexOfWhere5Value);
        }
        final String _tmpWhere6Table;
        if (_cursor.isNull(_cursorIndexOfWhere6Table)) {
          _tmpWhere6Table = null;
        } else {
          _tmpWhere6Table = _cursor.getString(_cursorIndexOfWhere6Table);
        }
        final String _tmpWhere6Column;
        if (_cursor.isNull(_cursorIndexOfWhere6Column)) {
          _tmpWhere6Column = null;
        } else {
          _tmpWhere6Column = _cursor.getString(_cursorIndexOfWhere6Column);
        }
        final String _tmpWhere6Comparison;
        if (_cursor.isNull(_cursorIndexOfWhere6Comparison)) {
          _tmpWhere6Comparison = null;
        } else {
          _tmpWhere6Comparison = _cursor.getString(_cursorIndexOfWhere6Comparison);
        }
        final String _tmpWhere6Value;
        if (_cursor.isNull(_cursorIndexOfWhere6Value)) {
          _tmpWhere6Value = null;
        } else {
          _tmpWhere6Value = _cursor.getString(_cursorIndexOfWhere6Value);
        }
        final String _tmpWhere7Table;
        if (_cursor.isNull(_cursorIndexOfWhere7Table)) {
          _tmpWhere7Table = null;
        } else {
          _tmpWhere7Table = _cursor.getString(_cursorIndexOfWhere7Table);
        }
        final String _tmpWhere7Column;
        if (_cursor.isNull(_cursorIndexOfWhere7Column)) {
          _tmpWhere7Column = null;
        } else {
          _tmpWhere7Column = _cursor.getString(_cursorIndexOfWhere7Column);
        }
        final String _tmpWhere7Comparison;
        if (_cursor.isNull(_cursorIndexOfWhere7Comparison)) {
          _tmpWhere7Comparison = null;
        } else {
          _tmpWhere7Comparison = _cursor.getString(_cursorIndexOfWhere7Comparison);
        }
        final String _tmpWhere7Value;
        if (_cursor.isNull(_cursorIndexOfWhere7Value)) {
          _tmpWhere7Value = null;
        } else {
          _tmpWhere7Value = _cursor.getString(_cursorIndexOfWhere7Value);
        }
        final String _tmpWhere8Table;
        if (_cursor.isNull(_cursorIndexOfWhere8Table)) {
          _tmpWhere8Table = null;
        } else {
          _tmpWhere8Table = _cursor.getString(_cursorIndexOfWhere8Table);
        }
        final String _tmpWhere8Column;
        if (_cursor.isNull(_cursorIndexOfWhere8Column)) {
          _tmpWhere8Column = null;
        } else {
          _tmpWhere8Column = _cursor.getString(_cursorIndexOfWhere8Column);
        }
        final String _tmpWhere8Comparison;
        if (_cursor.isNull(_cursorIndexOfWhere8Comparison)) {
          _tmpWhere8Comparison = null;
        } else {
          _tmpWhere8Comparison = _cursor.getString(_cursorIndexOfWhere8Comparison);
        }
        final String _tmpWhere8Value;
        if (_cursor.isNull(_cursorIndexOfWhere8Value)) {
          _tmpWhere8Value = null;
        } else {
          _tmpWhere8Value = _cursor.getString(_cursorIndexOfWhere8Value);
        }
        final String _tmpWhere9Table;
        if (_cursor.isNull(_cursorIndexOfWhere9Table)) {
          _tmpWhere9Table = null;
        } else {
          _tmpWhere9Table = _cursor.getString(_cursorIndexOfWhere9Table);
        }
        final String _tmpWhere9Column;
        if (_cursor.isNull(_cursorIndexOfWhere9Column)) {
          _tmpWhere9Column = null;
        } else {
          _tmpWhere9Column = _cursor.getString(_cursorIndexOfWhere9Column);
        }
        final String _tmpWhere9Comparison;
        if (_cursor.isNull(_cursorIndexOfWhere9Comparison)) {
          _tmpWhere9Comparison = null;
        } else {
          _tmpWhere9Comparison = _cursor.getString(_cursorIndexOfWhere9Comparison);
        }
        final String _tmpWhere9Value;
        if (_cursor.isNull(_cursorIndexOfWhere9Value)) {
          _tmpWhere9Value = null;
        } else {
          _tmpWhere9Value = _cursor.getString(_cursorIndexOfWhere9Value);
        }
        final String _tmpWhere10Table;
        if (_cursor.isNull(_cursorIndexOfWhere10Table)) {
          _tmpWhere10Table = null;
        } else {
          _tmpWhere10Table = _cursor.getString(_cursorIndexOfWhere10Table);
        }
        final String _tmpWhere10Column;
        if (_cursor.isNull(_cursorIndexOfWhere10Column)) {
          _tmpWhere10Column = null;
        } else {
          _tmpWhere10Column = _cursor.getString(_cursorIndexOfWhere10Column);
        }
        final String _tmpWhere10Comparison;
        if (_cursor.isNull(_cursorIndexOfWhere10Comparison)) {
          _tmpWhere10Comparison = null;
        } else {
          _tmpWhere10Comparison = _cursor.getString(_cursorIndexOfWhere10Comparison);
        }
        final String _tmpWhere10Value;
        if (_cursor.isNull(_cursorIndexOfWhere10Value)) {
          _tmpWhere10Value = null;
        } else {
          _tmpWhere10Value = _cursor.getString(_cursorIndexOfWhere10Value);
        }
        final long _tmpRegionId;
        // The region value read here equals the requested region for every row in this result.
        _tmpRegionId = _cursor.getLong(_cursorIndexOfRegionId);
        final boolean _tmpAlwaysShow;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfAlwaysShow);
        _tmpAlwaysShow = _tmp_2 != 0;
        final float _tmpRotation;
        _tmpRotation = _cursor.getFloat(_cursorIndexOfRotation);
        final String _tmpPrivacy;
        if (_cursor.isNull(_cursorIndexOfPrivacy)) {
          _tmpPrivacy = null;
        } else {
          _tmpPrivacy = _cursor.getString(_cursorIndexOfPrivacy);
        }
        final float _tmpMinZoom;
        _tmpMinZoom = _cursor.getFloat(_cursorIndexOfMinZoom);
        final float _tmpMaxZoom;
        _tmpMaxZoom = _cursor.getFloat(_cursorIndexOfMaxZoom);
        final boolean _tmpCustomZoom;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfCustomZoom);
        _tmpCustomZoom = _tmp_3 != 0;
        final long _tmpFloorId;
        _tmpFloorId = _cursor.getLong(_cursorIndexOfFloorId);
        final long _tmpBuildingId;
        _tmpBuildingId = _cursor.getLong(_cursorIndexOfBuildingId);
        final Double _tmpLatitude;
        // Coordinates stay null for NULL columns, as elsewhere.
        if (_cursor.isNull(_cursorIndexOfLatitude)) {
          _tmpLatitude = null;
        } else {
          _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
        }
        final Double _tmpLongitude;
        if (_cursor.isNull(_cursorIndexOfLongitude)) {
          _tmpLongitude = null;
        } else {
          _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
        }
        final long _tmpServerId;
        _tmpServerId = _cursor.getLong(_cursorIndexOfServerId);
        // The object is created only after every column of the row was read successfully, so a
        // failing read never leaves a partly filled object behind.
        _item = new CHeatmarker();
        // The setters run in the same order as the columns, but each takes a local that was
        // already read, so their order does not change the result.
        _item.setWidth(_tmpWidth);
        _item.setHeight(_tmpHeight);
        _item.setColorgradient1(_tmpColorgradient1);
        _item.setColorgradient2(_tmpColorgradient2);
        _item.setColorgradient3(_tmpColorgradient3);
        _item.setColorgradient4(_tmpColorgradient4);
        _item.setColorgradient5(_tmpColorgradient5);
        _item.setImageurl1(_tmpImageurl1);
        _item.setImageurl2(_tmpImageurl2);
        _item.setImageurl3(_tmpImageurl3);
        _item.setImageurl4(_tmpImageurl4);
        _item.setImageurl5(_tmpImageurl5);
        _item.setCustomText(_tmpCustomText);
        _item.setGoogleFloor(_tmpGoogleFloor);
        _item.setShowOnMap(_tmpShowOnMap);
        _item.setRegionIds(_tmpRegionIds);
        // The ruckus flag is set from the local decoded above.
        _item.setRuckus(_tmpIsRuckus);
        _item.setNumericThreshold1MinValue(_tmpNumericThreshold1MinValue);
        _item.setNumericThreshold2(_tmpNumericThreshold2);
        _item.setNumericThreshold3(_tmpNumericThreshold3);
        _item.setNumericThreshold4(_tmpNumericThreshold4);
        _item.setNumericThreshold5MaxValue(_tmpNumericThreshold5MaxValue);
        _item.setMessageThreshold1MinValue(_tmpMessageThreshold1MinValue);
        _item.setMessageThreshold2(_tmpMessageThreshold2);
        _item.setMessageThreshold3(_tmpMessageThreshold3);
        _item.setMessageThreshold4(_tmpMessageThreshold4);
        _item.setMessageThreshold5MaxValue(_tmpMessageThreshold5MaxValue);
        _item.setVenueId(_tmpVenueId);
        _item.setZoneName(_tmpZoneName);
        _item.setZoneMapName(_tmpZoneMapName);
        _item.setSelectPrimaryTableName(_tmpSelectPrimaryTableName);
        _item.setSelectPrimaryColumnName(_tmpSelectPrimaryColumnName);
        _item.setType(_tmpType);
        _item.setJoinPrimaryByColumnName(_tmpJoinPrimaryByColumnName);
        _item.setJoinDependentTableName(_tmpJoinDependentTableName);
        _item.setJoinDependentByColumnName(_tmpJoinDependentByColumnName);
        _item.setWhere1Table(_tmpWhere1Table);
        _item.setWhere1Column(_tmpWhere1Column);
        _item.setWhere1Comparison(_tmpWhere1Comparison);
        _item.setWhere1Value(_tmpWhere1Value);
        _item.setWhere2Table(_tmpWhere2Table);
        _item.setWhere2Column(_tmpWhere2Column);
        _item.setWhere2Comparison(_tmpWhere2Comparison);
        _item.setWhere2Value(_tmpWhere2Value);
        _item.setWhere3Table(_tmpWhere3Table);
        _item.setWhere3Column(_tmpWhere3Column);
        _item.setWhere3Comparison(_tmpWhere3Comparison);
        _item.setWhere3Value(_tmpWhere3Value);
        _item.setWhere4Table(_tmpWhere4Table);
        _item.setWhere4Column(_tmpWhere4Column);
        _item.setWhere4Comparison(_tmpWhere4Comparison);
        _item.setWhere4Value(_tmpWhere4Value);
        _item.setWhere5Table(_tmpWhere5Table);
        _item.setWhere5Column(_tmpWhere5Column);
        _item.setWhere5Comparison(_tmpWhere5Comparison);
        _item.setWhere5Value(_tmpWhere5Value);
        _item.setWhere6Table(_tmpWhere6Table);
        _item.setWhere6Column(_tmpWhere6Column);
        _item.setWhere6Comparison(_tmpWhere6Comparison);
        _item.setWhere6Value(_tmpWhere6Value);
        _item.setWhere7Table(_tmpWhere7Table);
        _item.setWhere7Column(_tmpWhere7Column);
        _item.setWhere7Comparison(_tmpWhere7Comparison);
        _item.setWhere7Value(_tmpWhere7Value);
        _item.setWhere8Table(_tmpWhere8Table);
        _item.setWhere8Column(_tmpWhere8Column);
        _item.setWhere8Comparison(_tmpWhere8Comparison);
        _item.setWhere8Value(_tmpWhere8Value);
        _item.setWhere9Table(_tmpWhere9Table);
        _item.setWhere9Column(_tmpWhere9Column);
        _item.setWhere9Comparison(_tmpWhere9Comparison);
        _item.setWhere9Value(_tmpWhere9Value);
        _item.setWhere10Table(_tmpWhere10Table);
        _item.setWhere10Column(_tmpWhere10Column);
        _item.setWhere10Comparison(_tmpWhere10Comparison);
        _item.setWhere10Value(_tmpWhere10Value);
        // setRegionId takes the value of the region column, the one this query filtered on.
        _item.setRegionId(_tmpRegionId);
        _item.setAlwaysShow(_tmpAlwaysShow);
        _item.setRotation(_tmpRotation);
        _item.setPrivacy(_tmpPrivacy);
        _item.setMinZoom(_tmpMinZoom);
        _item.setMaxZoom(_tmpMaxZoom);
        _item.setCustomZoom(_tmpCustomZoom);
        _item.setFloorId(_tmpFloorId);
        _item.setBuildingId(_tmpBuildingId);
        _item.setLatitude(_tmpLatitude);
        _item.setLongitude(_tmpLongitude);
        // serverId is set last, completing the object before it is added.
        _item.setServerId(_tmpServerId);
        // The finished object is appended; the list keeps the cursor's row order.
        _result.add(_item);
      }
      // The list is returned after the finally block closes the cursor and releases the query.
      return _result;
    } finally {
      // Close and release run on every path, and an exception discards the partly filled list.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Runs a query built by the caller, so the SQL, its arguments and the selected columns are not
   * fixed here. Each row goes through the tolerant converter, so a query selecting only some
   * columns still maps without error.
   */
  @Override
  public List<CHeatmarker> getNearby(final SupportSQLiteQuery query) {
    // The same coroutine-transaction guard as the other readers, applied before the caller's query
    // runs.
    __db.assertNotSuspendingTransaction();
    // The caller's query object is used as given and is not released here, unlike the pooled
    // queries of the other readers; it stays the caller's to reuse or discard.
    final Cursor _cursor = DBUtil.query(__db, query, false, null);
    try {
      // Presized to the cursor's row count; a query with no matches gives an empty list.
      final List<CHeatmarker> _result = new ArrayList<CHeatmarker>(_cursor.getCount());
      // Each returned row is visited once, in the order the caller's query produces, including any
      // ORDER BY it contains.
      while(_cursor.moveToNext()) {
        final CHeatmarker _item;
        // The converter resolves column indices by name on every call, so for N rows the name
        // lookups run N times.
        _item = __entityCursorConverter_comMelvolorSdkModelsCHeatmarker(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Only the cursor is closed; the query object passed in is left untouched.
      _cursor.close();
    }
  }

  /**
   * Returns an empty list because every column maps directly onto a primitive, a boxed Double or a
   * String, so no type converter class is needed for this table.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  /**
   * Maps the columns of a database cursor row onto a heatmarker object; columns
   * missing from the cursor are skipped.
   */
  private CHeatmarker __entityCursorConverter_comMelvolorSdkModelsCHeatmarker(final Cursor cursor) {
    // getColumnIndex returns -1 instead of throwing when a column is absent, and every setter
    // below is guarded by that -1 check. A query selecting only server_id and latitude therefore
    // yields objects with just those two fields set.
    final int _cursorIndexOfWidth = CursorUtil.getColumnIndex(cursor, "width");
    final int _cursorIndexOfHeight = CursorUtil.getColumnIndex(cursor, "height");
    final int _cursorIndexOfColorgradient1 = CursorUtil.getColumnIndex(cursor, "colorgradient_1");
    final int _cursorIndexOfColorgradient2 = CursorUtil.getColumnIndex(cursor, "colorgradient_2");
    final int _cursorIndexOfColorgradient3 = CursorUtil.getColumnIndex(cursor, "colorgradient_3");
    final int _cursorIndexOfColorgradient4 = CursorUtil.getColumnIndex(cursor, "colorgradient_4");
    final int _cursorIndexOfColorgradient5 = CursorUtil.getColumnIndex(cursor, "colorgradient_5");
    final int _cursorIndexOfImageurl1 = CursorUtil.getColumnIndex(cursor, "image_url_1");
    final int _cursorIndexOfImageurl2 = CursorUtil.getColumnIndex(cursor, "image_url_2");
    final int _cursorIndexOfImageurl3 = CursorUtil.getColumnIndex(cursor, "image_url_3");
    final int _cursorIndexOfImageurl4 = CursorUtil.getColumnIndex(cursor, "image_url_4");
    final int _cursorIndexOfImageurl5 = CursorUtil.getColumnIndex(cursor, "image_url_5");
    final int _cursorIndexOfCustomText = CursorUtil.getColumnIndex(cursor, "custom_text");
    final int _cursorIndexOfGoogleFloor = CursorUtil.getColumnIndex(cursor, "google_floor");
    // The flag columns are resolved like the others; an absent one leaves its field at the
    // object's starting value rather than forcing false.
    final int _cursorIndexOfShowOnMap = CursorUtil.getColumnIndex(cursor, "show_on_map");
    final int _cursorIndexOfRegionIds = CursorUtil.getColumnIndex(cursor, "region_ids");
    final int _cursorIndexOfRuckus = CursorUtil.getColumnIndex(cursor, "is_ruckus");
    final int _cursorIndexOfNumericThreshold1MinValue = CursorUtil.getColumnIndex(cursor, "numeric_threshold_1_min_value");
    final int _cursorIndexOfNumericThreshold2 = CursorUtil.getColumnIndex(cursor, "numeric_threshold2");
    final int _cursorIndexOfNumericThreshold3 = CursorUtil.getColumnIndex(cursor, "numeric_threshold3");
    final int _cursorIndexOfNumericThreshold4 = CursorUtil.getColumnIndex(cursor, "numeric_threshold4");
    final int _cursorIndexOfNumericThreshold5MaxValue = CursorUtil.getColumnIndex(cursor, "numeric_threshold_5_max_value");
    final int _cursorIndexOfMessageThreshold1MinValue = CursorUtil.getColumnIndex(cursor, "message_threshold_1_min_value");
    final int _cursorIndexOfMessageThreshold2 = CursorUtil.getColumnIndex(cursor, "message_threshold2");
    final int _cursorIndexOfMessageThreshold3 = CursorUtil.getColumnIndex(cursor, "message_threshold3");
    final int _cursorIndexOfMessageThreshold4 = CursorUtil.getColumnIndex(cursor, "message_threshold4");
    final int _cursorIndexOfMessageThreshold5MaxValue = CursorUtil.getColumnIndex(cursor, "message_threshold_5_max_value");
    final int _cursorIndexOfVenueId = CursorUtil.getColumnIndex(cursor, "venue_id");
    final int _cursorIndexOfZoneName = CursorUtil.getColumnIndex(cursor, "zone_name");
    final int _cursorIndexOfZoneMapName = CursorUtil.getColumnIndex(cursor, "zone_map_name");
    final int _cursorIndexOfSelectPrimaryTableName = CursorUtil.getColumnIndex(cursor, "select_primary_table_name");
    final int _cursorIndexOfSelectPrimaryColumnName = CursorUtil.getColumnIndex(cursor, "select_primary_column_name");
    // select_type resolves to the index that later feeds setType, or -1 when the caller's query
    // did not select it.
    final int _cursorIndexOfType = CursorUtil.getColumnIndex(cursor, "select_type");
    final int _cursorIndexOfJoinPrimaryByColumnName = CursorUtil.getColumnIndex(cursor, "join_primary_by_column_name");
    final int _cursorIndexOfJoinDependentTableName = CursorUtil.getColumnIndex(cursor, "join_dependent_table_name");
    final int _cursorIndexOfJoinDependentByColumnName = CursorUtil.getColumnIndex(cursor, "join_dependent_by_column_name");
    final int _cursorIndexOfWhere1Table = CursorUtil.getColumnIndex(cursor, "where1_table");
    final int _cursorIndexOfWhere1Column = CursorUtil.getColumnIndex(cursor, "where1_column");
    final int _cursorIndexOfWhere1Comparison = CursorUtil.getColumnIndex(cursor, "where1_comparison");
    final int _cursorIndexOfWhere1Value = CursorUtil.getColumnIndex(cursor, "where1_value");
    final int _cursorIndexOfWhere2Table = CursorUtil.getColumnIndex(cursor, "where2_table");
    final int _cursorIndexOfWhere2Column = CursorUtil.getColumnIndex(cursor, "where2_column");
    final int _cursorIndexOfWhere2Comparison = CursorUtil.getColumnIndex(cursor, "where2_comparison");
    final int _cursorIndexOfWhere2Value = CursorUtil.getColumnIndex(cursor, "where2_value");
    final int _cursorIndexOfWhere3Table = CursorUtil.getColumnIndex(cursor, "where3_table");
    final int _cursorIndexOfWhere3Column = CursorUtil.getColumnIndex(cursor, "where3_column");
    final int _cursorIndexOfWhere3Comparison = CursorUtil.getColumnIndex(cursor, "where3_comparison");
    final int _cursorIndexOfWhere3Value = CursorUtil.getColumnIndex(cursor, "where3_value");
    final int _cursorIndexOfWhere4Table = CursorUtil.getColumnIndex(cursor, "where4_table");
    final int _cursorIndexOfWhere4Column = CursorUtil.getColumnIndex(cursor, "where4_column");
    final int _cursorIndexOfWhere4Comparison = CursorUtil.getColumnIndex(cursor, "where4_comparison");
    final int _cursorIndexOfWhere4Value = CursorUtil.getColumnIndex(cursor, "where4_value");
    final int _cursorIndexOfWhere5Table = CursorUtil.getColumnIndex(cursor, "where5_table");
    final int _cursorIndexOfWhere5Column = CursorUtil.getColumnIndex(cursor, "where5_column");
    final int _cursorIndexOfWhere5Comparison = CursorUtil.getColumnIndex(cursor, "where5_comparison");
    final int _cursorIndexOfWhere5Value = CursorUtil.getColumnIndex(cursor, "where5_value");
    final int _cursorIndexOfWhere6Table = CursorUtil.getColumnIndex(cursor, "where6_table");
    final int _cursorIndexOfWhere6Column = CursorUtil.getColumnIndex(cursor, "where6_column");
    final int _cursorIndexOfWhere6Comparison = CursorUtil.getColumnIndex(cursor, "where6_comparison");
    final int _cursorIndexOfWhere6Value = CursorUtil.getColumnIndex(cursor, "where6_value");
    final int _cursorIndexOfWhere7Table = CursorUtil.getColumnIndex(cursor, "where7_table");
    final int _cursorIndexOfWhere7Column = CursorUtil.getColumnIndex(cursor, "where7_column");
    final int _cursorIndexOfWhere7Comparison = CursorUtil.getColumnIndex(cursor, "where7_comparison");
    final int _cursorIndexOfWhere7Value = CursorUtil.getColumnIndex(cursor, "where7_value");
    final int _cursorIndexOfWhere8Table = CursorUtil.getColumnIndex(cursor, "where8_table");
    final int _cursorIndexOfWhere8Column = CursorUtil.getColumnIndex(cursor, "where8_column");
    final int _cursorIndexOfWhere8Comparison = CursorUtil.getColumnIndex(cursor, "where8_comparison");
    final int _cursorIndexOfWhere8Value = CursorUtil.getColumnIndex(cursor, "where8_value");
    final int _cursorIndexOfWhere9Table = CursorUtil.getColumnIndex(cursor, "where9_table");
    final int _cursorIndexOfWhere9Column = CursorUtil.getColumnIndex(cursor, "where9_column");
    final int _cursorIndexOfWhere9Comparison = CursorUtil.getColumnIndex(cursor, "where9_comparison");
    final int _cursorIndexOfWhere9Value = CursorUtil.getColumnIndex(cursor, "where9_value");
    final int _cursorIndexOfWhere10Table = CursorUtil.getColumnIndex(cursor, "where10_table");
    final int _cursorIndexOfWhere10Column = CursorUtil.getColumnIndex(cursor, "where10_column");
    final int _cursorIndexOfWhere10Comparison = CursorUtil.getColumnIndex(cursor, "where10_comparison");
    final int _cursorIndexOfWhere10Value = CursorUtil.getColumnIndex(cursor, "where10_value");
    // The region column resolves here for setRegionId; a query without it leaves regionId at its
    // starting value.
    final int _cursorIndexOfRegionId = CursorUtil.getColumnIndex(cursor, "region");
    final int _cursorIndexOfAlwaysShow = CursorUtil.getColumnIndex(cursor, "alwaysShow");
    final int _cursorIndexOfRotation = CursorUtil.getColumnIndex(cursor, "rotation");
    final int _cursorIndexOfPrivacy = CursorUtil.getColumnIndex(cursor, "privacy");
    final int _cursorIndexOfMinZoom = CursorUtil.getColumnIndex(cursor, "min_zoom");
    final int _cursorIndexOfMaxZoom = CursorUtil.getColumnIndex(cursor, "max_zoom");
    final int _cursorIndexOfCustomZoom = CursorUtil.getColumnIndex(cursor, "customZoom");
    final int _cursorIndexOfFloorId = CursorUtil.getColumnIndex(cursor, "floor");
    final int _cursorIndexOfBuildingId = CursorUtil.getColumnIndex(cursor, "floor_item_building_id");
    final int _cursorIndexOfLatitude = CursorUtil.getColumnIndex(cursor, "latitude");
    final int _cursorIndexOfLongitude = CursorUtil.getColumnIndex(cursor, "longitude");
    // server_id is resolved last; a query that omits it produces objects whose serverId is not
    // taken from the row.
    final int _cursorIndexOfServerId = CursorUtil.getColumnIndex(cursor, "server_id");
    // A new object per call; fields whose column is missing keep whatever value the new object
    // starts with.
    final CHeatmarker _result = new CHeatmarker();
    // The float columns are narrowed from their stored doubles only when selected; width 2.5
    // stored from 2.5f returns 2.5f.
    if (_cursorIndexOfWidth != -1) {
      _result.setWidth(cursor.getFloat(_cursorIndexOfWidth));
    }
    if (_cursorIndexOfHeight != -1) {
      _result.setHeight(cursor.getFloat(_cursorIndexOfHeight));
    }
    if (_cursorIndexOfColorgradient1 != -1) {
      // A present but NULL text column sets null explicitly, which differs from an absent column,
      // where the setter is not called at all.
      _result.setColorgradient1(cursor.isNull(_cursorIndexOfColorgradient1) ? null : cursor.getString(_cursorIndexOfColorgradient1));
    }
    if (_cursorIndexOfColorgradient2 != -1) {
      _result.setColorgradient2(cursor.isNull(_cursorIndexOfColorgradient2) ? null : cursor.getString(_cursorIndexOfColorgradient2));
    }
    if (_cursorIndexOfColorgradient3 != -1) {
      _result.setColorgradient3(cursor.isNull(_cursorIndexOfColorgradient3) ? null : cursor.getString(_cursorIndexOfColorgradient3));
    }
    if (_cursorIndexOfColorgradient4 != -1) {
      _result.setColorgradient4(cursor.isNull(_cursorIndexOfColorgradient4) ? null : cursor.getString(_cursorIndexOfColorgradient4));
    }
    if (_cursorIndexOfColorgradient5 != -1) {
      _result.setColorgradient5(cursor.isNull(_cursorIndexOfColorgradient5) ? null : cursor.getString(_cursorIndexOfColorgradient5));
    }
    if (_cursorIndexOfImageurl1 != -1) {
      _result.setImageurl1(cursor.isNull(_cursorIndexOfImageurl1) ? null : cursor.getString(_cursorIndexOfImageurl1));
    }
    if (_cursorIndexOfImageurl2 != -1) {
      _result.setImageurl2(cursor.isNull(_cursorIndexOfImageurl2) ? null : cursor.getString(_cursorIndexOfImageurl2));
    }
    if (_cursorIndexOfImageurl3 != -1) {
      _result.setImageurl3(cursor.isNull(_cursorIndexOfImageurl3) ? null : cursor.getString(_cursorIndexOfImageurl3));
    }
    if (_cursorIndexOfImageurl4 != -1) {
      _result.setImageurl4(cursor.isNull(_cursorIndexOfImageurl4) ? null : cursor.getString(_cursorIndexOfImageurl4));
    }
    if (_cursorIndexOfImageurl5 != -1) {
      _result.setImageurl5(cursor.isNull(_cursorIndexOfImageurl5) ? null : cursor.getString(_cursorIndexOfImageurl5));
    }
    if (_cursorIndexOfCustomText != -1) {
      _result.setCustomText(cursor.isNull(_cursorIndexOfCustomText) ? null : cursor.getString(_cursorIndexOfCustomText));
    }
    if (_cursorIndexOfGoogleFloor != -1) {
      _result.setGoogleFloor(cursor.isNull(_cursorIndexOfGoogleFloor) ? null : cursor.getString(_cursorIndexOfGoogleFloor));
    }
    // When show_on_map is selected, 1 gives true and 0 or NULL gives false.
    if (_cursorIndexOfShowOnMap != -1) {
      final int _tmp;
      _tmp = cursor.getInt(_cursorIndexOfShowOnMap);
      _result.setShowOnMap(_tmp != 0);
    }
    if (_cursorIndexOfRegionIds != -1) {
      _result.setRegionIds(cursor.isNull(_cursorIndexOfRegionIds) ? null : cursor.getString(_cursorIndexOfRegionIds));
    }
    // is_ruckus is decoded the same way and passed to setRuckus.
    if (_cursorIndexOfRuckus != -1) {
      final int _tmp_1;
      _tmp_1 = cursor.getInt(_cursorIndexOfRuckus);
      _result.setRuckus(_tmp_1 != 0);
    }
    // Threshold integers are read without a null check, so a selected NULL column sets 0.
    if (_cursorIndexOfNumericThreshold1MinValue != -1) {
      _result.setNumericThreshold1MinValue(cursor.getInt(_cursorIndexOfNumericThreshold1MinValue));
    }
    if (_cursorIndexOfNumericThreshold2 != -1) {
      _result.setNumericThreshold2(cursor.getInt(_cursorIndexOfNumericThreshold2));
    }
    if (_cursorIndexOfNumericThreshold3 != -1) {
      _result.setNumericThreshold3(cursor.getInt(_cursorIndexOfNumericThreshold3));
    }
    if (_cursorIndexOfNumericThreshold4 != -1) {
      _result.setNumericThreshold4(cursor.getInt(_cursorIndexOfNumericThreshold4));
    }
    if (_cursorIndexOfNumericThreshold5MaxValue != -1) {
      _result.setNumericThreshold5MaxValue(cursor.getInt(_cursorIndexOfNumericThreshold5MaxValue));
    }
    // Message thresholds keep null for NULL, like the other text columns.
    if (_cursorIndexOfMessageThreshold1MinValue != -1) {
      _result.setMessageThreshold1MinValue(cursor.isNull(_cursorIndexOfMessageThreshold1MinValue) ? null : cursor.getString(_cursorIndexOfMessageThreshold1MinValue));
    }
    if (_cursorIndexOfMessageThreshold2 != -1) {
      _result.setMessageThreshold2(cursor.isNull(_cursorIndexOfMessageThreshold2) ? null : cursor.getString(_cursorIndexOfMessageThreshold2));
    }
    if (_cursorIndexOfMessageThreshold3 != -1) {
      _result.setMessageThreshold3(cursor.isNull(_cursorIndexOfMessageThreshold3) ? null : cursor.getString(_cursorIndexOfMessageThreshold3));
    }
    if (_cursorIndexOfMessageThreshold4 != -1) {
      _result.setMessageThreshold4(cursor.isNull(_cursorIndexOfMessageThreshold4) ? null : cursor.getString(_cursorIndexOfMessageThreshold4));
    }
    if (_cursorIndexOfMessageThreshold5MaxValue != -1) {
      _result.setMessageThreshold5MaxValue(cursor.isNull(_cursorIndexOfMessageThreshold5MaxValue) ? null : cursor.getString(_cursorIndexOfMessageThreshold5MaxValue));
    }
    if (_cursorIndexOfVenueId != -1) {
      _result.setVenueId(cursor.isNull(_cursorIndexOfVenueId) ? null : cursor.getString(_cursorIndexOfVenueId));
    }
    if (_cursorIndexOfZoneName != -1) {
      _result.setZoneName(cursor.isNull(_cursorIndexOfZoneName) ? null : cursor.getString(_cursorIndexOfZoneName));
    }
    if (_cursorIndexOfZoneMapName != -1) {
      _result.setZoneMapName(cursor.isNull(_cursorIndexOfZoneMapName) ? null : cursor.getString(_cursorIndexOfZoneMapName));
    }
    if (_cursorIndexOfSelectPrimaryTableName != -1) {
      _result.setSelectPrimaryTableName(cursor.isNull(_cursorIndexOfSelectPrimaryTableName) ? null : cursor.getString(_cursorIndexOfSelectPrimaryTableName));
    }
    if (_cursorIndexOfSelectPrimaryColumnName != -1) {
      _result.setSelectPrimaryColumnName(cursor.isNull(_cursorIndexOfSelectPrimaryColumnName) ? null : cursor.getString(_cursorIndexOfSelectPrimaryColumnName));
    }
    // When select_type is present its integer goes to setType; a NULL there sets 0.
    if (_cursorIndexOfType != -1) {
      _result.setType(cursor.getInt(_cursorIndexOfType));
    }
    if (_cursorIndexOfJoinPrimaryByColumnName != -1) {
      _result.setJoinPrimaryByColumnName(cursor.isNull(_cursorIndexOfJoinPrimaryByColumnName) ? null : cursor.getString(_cursorIndexOfJoinPrimaryByColumnName));
    }
    if (_cursorIndexOfJoinDependentTableName != -1) {
      _result.setJoinDependentTableName(cursor.isNull(_cursorIndexOfJoinDependentTableName) ? null : cursor.getString(_cursorIndexOfJoinDependentTableName));
    }
    if (_cursorIndexOfJoinDependentByColumnName != -1) {
      _result.setJoinDependentByColumnName(cursor.isNull(_cursorIndexOfJoinDependentByColumnName) ? null : cursor.getString(_cursorIndexOfJoinDependentByColumnName));
    }
    // Each of the forty where values is guarded separately, so a query may select any subset of
    // them.
    if (_cursorIndexOfWhere1Table != -1) {
      _result.setWhere1Table(cursor.isNull(_cursorIndexOfWhere1Table) ? null : cursor.getString(_cursorIndexOfWhere1Table));
    }
    if (_cursorIndexOfWhere1Column != -1) {
      _result.setWhere1Column(cursor.isNull(_cursorIndexOfWhere1Column) ? null : cursor.getString(_cursorIndexOfWhere1Column));
    }
    if (_cursorIndexOfWhere1Comparison != -1) {
      _result.setWhere1Comparison(cursor.isNull(_cursorIndexOfWhere1Comparison) ? null : cursor.getString(_cursorIndexOfWhere1Comparison));
    }
    if (_cursorIndexOfWhere1Value != -1) {
      _result.setWhere1Value(cursor.isNull(_cursorIndexOfWhere1Value) ? null : cursor.getString(_cursorIndexOfWhere1Value));
    }
    if (_cursorIndexOfWhere2Table != -1) {
      _result.setWhere2Table(cursor.isNull(_cursorIndexOfWhere2Table) ? null : cursor.getString(_cursorIndexOfWhere2Table));
    }
    if (_cursorIndexOfWhere2Column != -1) {
      _result.setWhere2Column(cursor.isNull(_cursorIndexOfWhere2Column) ? null : cursor.getString(_cursorIndexOfWhere2Column));
    }
    if (_cursorIndexOfWhere2Comparison != -1) {
      _result.setWhere2Comparison(cursor.isNull(_cursorIndexOfWhere2Comparison) ? null : cursor.getString(_cursorIndexOfWhere2Comparison));
    }
    if (_cursorIndexOfWhere2Value != -1) {
      _result.setWhere2Value(cursor.isNull(_cursorIndexOfWhere2Value) ? null : cursor.getString(_cursorIndexOfWhere2Value));
    }
    if (_cursorIndexOfWhere3Table != -1) {
      _result.setWhere3Table(cursor.isNull(_cursorIndexOfWhere3Table) ? null : cursor.getString(_cursorIndexOfWhere3Table));
    }
    if (_cursorIndexOfWhere3Column != -1) {
      _result.setWhere3Column(cursor.isNull(_cursorIndexOfWhere3Column) ? null : cursor.getString(_cursorIndexOfWhere3Column));
    }
    if (_cursorIndexOfWhere3Comparison != -1) {
      _result.setWhere3Comparison(cursor.isNull(_cursorIndexOfWhere3Comparison) ? null : cursor.getString(_cursorIndexOfWhere3Comparison));
    }
    if (_cursorIndexOfWhere3Value != -1) {
      _result.setWhere3Value(cursor.isNull(_cursorIndexOfWhere3Value) ? null : cursor.getString(_cursorIndexOfWhere3Value));
    }
    if (_cursorIndexOfWhere4Table != -1) {
      _result.setWhere4Table(cursor.isNull(_cursorIndexOfWhere4Table) ? null : cursor.getString(_cursorIndexOfWhere4Table));
    }
    if (_cursorIndexOfWhere4Column != -1) {
      _result.setWhere4Column(cursor.isNull(_cursorIndexOfWhere4Column) ? null : cursor.getString(_cursorIndexOfWhere4Column));
    }
    if (_cursorIndexOfWhere4Comparison != -1) {
      _result.setWhere4Comparison(cursor.isNull(_cursorIndexOfWhere4Comparison) ? null : cursor.getString(_cursorIndexOfWhere4Comparison));
    }
    if (_cursorIndexOfWhere4Value != -1) {
      _result.setWhere4Value(cursor.isNull(_cursorIndexOfWhere4Value) ? null : cursor.getString(_cursorIndexOfWhere4Value));
    }
    if (_cursorIndexOfWhere5Table != -1) {
      _result.setWhere5Table(cursor.isNull(_cursorIndexOfWhere5Table) ? null : cursor.getString(_cursorIndexOfWhere5Table));
    }
    if (_cursorIndexOfWhere5Column != -1) {
      _result.setWhere5Column(cursor.isNull(_cursorIndexOfWhere5Column) ? null : cursor.getString(_cursorIndexOfWhere5Column));
    }
    if (_cursorIndexOfWhere5Comparison != -1) {
      _result.setWhere5Comparison(cursor.isNull(_cursorIndexOfWhere5Comparison) ? null : cursor.getString(_cursorIndexOfWhere5Comparison));
    }
    if (_cursorIndexOfWhere5Value != -1) {
      _result.setWhere5Value(cursor.isNull(_cursorIndexOfWhere5Value) ? null : cursor.getString(_cursorIndexOfWhere5Value));
    }
    if (_cursorIndexOfWhere6Table != -1) {
      _result.setWhere6Table(cursor.isNull(_cursorIndexOfWhere6Table) ? null : cursor.getString(_cursorIndexOfWhere6Table));
    }
    if (_cursorIndexOfWhere6Column != -1) {
      _result.setWhere6Column(cursor.isNull(_cursorIndexOfWhere6Column) ? null : cursor.getString(_cursorIndexOfWhere6Column));
    }
    if (_cursorIndexOfWhere6Comparison != -1) {
      _result.setWhere6Comparison(cursor.isNull(_cursorIndexOfWhere6Comparison) ? null : cursor.getString(_cursorIndexOfWhere6Comparison));
    }
    if (_cursorIndexOfWhere6Value != -1) {
      _result.setWhere6Value(cursor.isNull(_cursorIndexOfWhere6Value) ? null : cursor.getString(_cursorIndexOfWhere6Value));
    }
    if (_cursorIndexOfWhere7Table != -1) {
      _result.setWhere7Table(cursor.isNull(_cursorIndexOfWhere7Table) ? null : cursor.getString(_cursorIndexOfWhere7Table));
    }
    if (_cursorIndexOfWhere7Column != -1) {
      _result.setWhere7Column(cursor.isNull(_cursorIndexOfWhere7Column) ? null : cursor.getString(_cursorIndexOfWhere7Column));
    }
    if (_cursorIndexOfWhere7Comparison != -1) {
      _result.setWhere7Comparison(cursor.isNull(_cursorIndexOfWhere7Comparison) ? null : cursor.getString(_cursorIndexOfWhere7Comparison));
    }
    if (_cursorIndexOfWhere7Value != -1) {
      _result.setWhere7Value(cursor.isNull(_cursorIndexOfWhere7Value) ? null : cursor.getString(_cursorIndexOfWhere7Value));
    }
    if (_cursorIndexOfWhere8Table != -1) {
      _result.setWhere8Table(cursor.isNull(_cursorIndexOfWhere8Table) ? null : cursor.getString(_cursorIndexOfWhere8Table));
    }
    if (_cursorIndexOfWhere8Column != -1) {
      _result.setWhere8Column(cursor.isNull(_cursorIndexOfWhere8Column) ? null : cursor.getString(_cursorIndexOfWhere8Column));
    }
    if (_cursorIndexOfWhere8Comparison != -1) {
      _result.setWhere8Comparison(cursor.isNull(_cursorIndexOfWhere8Comparison) ? null : cursor.getString(_cursorIndexOfWhere8Comparison));
    }
    if (_cursorIndexOfWhere8Value != -1) {
      _result.setWhere8Value(cursor.isNull(_cursorIndexOfWhere8Value) ? null : cursor.getString(_cursorIndexOfWhere8Value));
    }
    if (_cursorIndexOfWhere9Table != -1) {
      _result.setWhere9Table(cursor.isNull(_cursorIndexOfWhere9Table) ? null : cursor.getString(_cursorIndexOfWhere9Table));
    }
    if (_cursorIndexOfWhere9Column != -1) {
      _result.setWhere9Column(cursor.isNull(_cursorIndexOfWhere9Column) ? null : cursor.getString(_cursorIndexOfWhere9Column));
    }
    if (_cursorIndexOfWhere9Comparison != -1) {
      _result.setWhere9Comparison(cursor.isNull(_cursorIndexOfWhere9Comparison) ? null : cursor.getString(_cursorIndexOfWhere9Comparison));
    }
    if (_cursorIndexOfWhere9Value != -1) {
      _result.setWhere9Value(cursor.isNull(_cursorIndexOfWhere9Value) ? null : cursor.getString(_cursorIndexOfWhere9Value));
    }
    if (_cursorIndexOfWhere10Table != -1) {
      _result.setWhere10Table(cursor.isNull(_cursorIndexOfWhere10Table) ? null : cursor.getString(_cursorIndexOfWhere10Table));
    }
    if (_cursorIndexOfWhere10Column != -1) {
      _result.setWhere10Column(cursor.isNull(_cursorIndexOfWhere10Column) ? null : cursor.getString(_cursorIndexOfWhere10Column));
    }
    if (_cursorIndexOfWhere10Comparison != -1) {
      _result.setWhere10Comparison(cursor.isNull(_cursorIndexOfWhere10Comparison) ? null : cursor.getString(_cursorIndexOfWhere10Comparison));
    }
    if (_cursorIndexOfWhere10Value != -1) {
      _result.setWhere10Value(cursor.isNull(_cursorIndexOfWhere10Value) ? null : cursor.getString(_cursorIndexOfWhere10Value));
    }
    // When region is selected it sets regionId as a long, with NULL giving 0.
    if (_cursorIndexOfRegionId != -1) {
      _result.setRegionId(cursor.getLong(_cursorIndexOfRegionId));
    }
    // alwaysShow uses the nonzero-means-true rule, only when the column is present.
    if (_cursorIndexOfAlwaysShow != -1) {
      final int _tmp_2;
      _tmp_2 = cursor.getInt(_cursorIndexOfAlwaysShow);
      _result.setAlwaysShow(_tmp_2 != 0);
    }
    // Rotation is narrowed from double to float when selected.
    if (_cursorIndexOfRotation != -1) {
      _result.setRotation(cursor.getFloat(_cursorIndexOfRotation));
    }
    if (_cursorIndexOfPrivacy != -1) {
      _result.setPrivacy(cursor.isNull(_cursorIndexOfPrivacy) ? null : cursor.getString(_cursorIndexOfPrivacy));
    }
    if (_cursorIndexOfMinZoom != -1) {
      _result.setMinZoom(cursor.getFloat(_cursorIndexOfMinZoom));
    }
    if (_cursorIndexOfMaxZoom != -1) {
      _result.setMaxZoom(cursor.getFloat(_cursorIndexOfMaxZoom));
    }
    // customZoom is decoded to a boolean when the column is present.
    if (_cursorIndexOfCustomZoom != -1) {
      final int _tmp_3;
      _tmp_3 = cursor.getInt(_cursorIndexOfCustomZoom);
      _result.setCustomZoom(_tmp_3 != 0);
    }
    // floor and floor_item_building_id set floorId and buildingId only when selected.
    if (_cursorIndexOfFloorId != -1) {
      _result.setFloorId(cursor.getLong(_cursorIndexOfFloorId));
    }
    if (_cursorIndexOfBuildingId != -1) {
      _result.setBuildingId(cursor.getLong(_cursorIndexOfBuildingId));
    }
    // A selected latitude keeps null for NULL; an absent latitude column leaves the field
    // untouched instead.
    if (_cursorIndexOfLatitude != -1) {
      final Double _tmpLatitude;
      if (cursor.isNull(_cursorIndexOfLatitude)) {
        _tmpLatitude = null;
      } else {
        _tmpLatitude = cursor.getDouble(_cursorIndexOfLatitude);
      }
      _result.setLatitude(_tmpLatitude);
    }
    // Longitude follows the same two cases: absent leaves the field alone, NULL sets null, a
    // number sets that number.
    if (_cursorIndexOfLongitude != -1) {
      final Double _tmpLongitude;
      if (cursor.isNull(_cursorIndexOfLongitude)) {
        _tmpLongitude = null;
      } else {
        _tmpLongitude = cursor.getDouble(_cursorIndexOfLongitude);
      }
      _result.setLongitude(_tmpLongitude);
    }
    // serverId is set only when the caller's query includes server_id.
    if (_cursorIndexOfServerId != -1) {
      _result.setServerId(cursor.getLong(_cursorIndexOfServerId));
    }
    // The object is returned to getNearby, which appends it to its result list; the cursor
    // position is not moved here.
    return _result;
  }
}
