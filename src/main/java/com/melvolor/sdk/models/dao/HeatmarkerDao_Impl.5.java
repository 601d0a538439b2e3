package com.melvolor.sdk.models.dao;

import android.database.Cursor;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteQuery;

import com.melvolor.sdk.models.CHeatmarker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Maps heatmarker rows from the database cursor into CHeatmarker objects,
 * covering the region query and the nearby query.
 */
public final class HeatmarkerDao_Impl implements HeatmarkerDao {
  /**
   * All queries in this class go through this database instance. It is final, so every method sees
   * the same one.
   */
  private final RoomDatabase __db;

  /**
   * Returns every row of floor_item_heatmarkers selected by the region parameter, each mapped
   * column by column into a new CHeatmarker.
   */
  @Override
  public List<CHeatmarker> getByRegion(final long region) {
    final String _sql = "Select * from floor_item_heatmarkers where region like ?";
    // The 1 passed to acquire must match the number of '?' placeholders in the SQL. If a
    // placeholder is added, this count and the bindings below have to grow with it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Bind indexes start at 1, not 0. The one placeholder receives the region value as a long.
    _statement.bindLong(_argIndex, region);
    // Room's thread and transaction check runs before the cursor is opened, so a disallowed call
    // throws without touching the database.
    __db.assertNotSuspendingTransaction();
    // The false means Room may hand back the cursor without copying it. The null means there is no
    // cancellation signal, so the query runs to completion.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // All column indexes are looked up once, before the first row is read. If a column is
      // missing from the result, getColumnIndexOrThrow throws here, so the method fails before any
      // object is built rather than partway through the list.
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
      // The column "region" feeds setRegionId and is the one the WHERE clause filters on. It is
      // separate from "region_ids", which is read as a plain string into setRegionIds. Keep the
      // two apart when renaming either one.
      final int _cursorIndexOfRegionId = CursorUtil.getColumnIndexOrThrow(_cursor, "region");
      final int _cursorIndexOfAlwaysShow = CursorUtil.getColumnIndexOrThrow(_cursor, "alwaysShow");
      final int _cursorIndexOfRotation = CursorUtil.getColumnIndexOrThrow(_cursor, "rotation");
      final int _cursorIndexOfPrivacy = CursorUtil.getColumnIndexOrThrow(_cursor, "privacy");
      final int _cursorIndexOfMinZoom = CursorUtil.getColumnIndexOrThrow(_cursor, "min_zoom");
      final int _cursorIndexOfMaxZoom = CursorUtil.getColumnIndexOrThrow(_cursor, "max_zoom");
      final int _cursorIndexOfCustomZoom = CursorUtil.getColumnIndexOrThrow(_cursor, "customZoom");
      final int _cursorIndexOfFloorId = CursorUtil.getColumnIndexOrThrow(_cursor, "floor");
      // Here the column name and the setter name differ: "floor_item_building_id" feeds
      // setBuildingId, "floor" feeds setFloorId, and "select_type" feeds setType. A rename on
      // either side has to be made on both.
      final int _cursorIndexOfBuildingId = CursorUtil.getColumnIndexOrThrow(_cursor, "floor_item_building_id");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
      // The list is sized from the row count up front. When no rows match, the count is 0 and the
      // method returns an empty list, never null.
      final List<CHeatmarker> _result = new ArrayList<CHeatmarker>(_cursor.getCount());
      // moveToNext starts before the first row and returns false after the last. A cursor with no
      // rows skips the loop entirely.
      while(_cursor.moveToNext()) {
        final CHeatmarker _item;
        final float _tmpWidth;
        // Primitive columns are read without an isNull check. A NULL width comes back as 0.0f, so
        // a stored zero and an absent value look the same on the object.
        _tmpWidth = _cursor.getFloat(_cursorIndexOfWidth);
        final float _tmpHeight;
        _tmpHeight = _cursor.getFloat(_cursorIndexOfHeight);
        final String _tmpColorgradient1;
        // Every String column goes through isNull first, so a NULL cell reaches the setter as
        // null. Setters on CHeatmarker must accept null for all of these fields.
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
        // Booleans are stored as integers, and any nonzero value counts as true. For example 1 or
        // 2 gives true, while 0 or NULL (read as 0) gives false. The same rule applies to the
        // other boolean columns below.
        final boolean _tmpShowOnMap;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfShowOnMap);
        _tmpShowOnMap = _tmp != 0;
        final String _tmpRegionIds;
        if (_cursor.isNull(_cursorIndexOfRegionIds)) {
          _tmpRegionIds = null;
        } else {
          _tmpRegionIds = _cursor.getString(_cursorIndexOfRegionIds);
        }
        final boolean _tmpIsRuckus;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfRuckus);
        _tmpIsRuckus = _tmp_1 != 0;
        // The five numeric thresholds are plain ints with no null check. A NULL threshold becomes
        // 0, the same as a stored 0. The message thresholds below are nullable strings and keep
        // that difference.
        final int _tmpNumericThreshold1MinValue;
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
        // Latitude is read into a boxed Double and guarded by isNull, so a missing coordinate
        // stays null. Reading it as a plain double would turn NULL into 0.0, which is also a real
        // coordinate and could not be told apart from it afterwards. Longitude below follows the
        // same rule.
        final Double _tmpLatitude;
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
        // Every value is read from the cursor before the object is created. Each new CHeatmarker
        // is then filled in full, one setter per column, and no instance is shared between rows.
        _item = new CHeatmarker();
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
        _item.setServerId(_tmpServerId);
        _result.add(_item);
      }
      // The list holds one CHeatmarker per matching row, in the order the cursor returned them. No
      // ORDER BY is given, so that order is not fixed by this query.
      return _result;
    } finally {
      // The finally block runs even if a column read or setter throws. The cursor is closed and
      // the statement goes back to Room's pool on every path.
      _cursor.close();
      // Once released, the statement may be reused by another query. It must not be touched after
      // this point.
      _statement.release();
    }
  }

  /**
   * Runs a query built by the caller, which supplies both the SQL and its bound arguments, and
   * maps each row through the shared entity converter.
   */
  @Override
  public List<CHeatmarker> getNearby(final SupportSQLiteQuery query) {
    __db.assertNotSuspendingTransaction();
    // The caller owns the query object, so only the cursor is closed here and nothing is released
    // back to Room's statement pool.
    final Cursor _cursor = DBUtil.query(__db, query, false, null);
    try {
      // A query that matches nothing yields an empty list rather than null.
      final List<CHeatmarker> _result = new ArrayList<CHeatmarker>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CHeatmarker _item;
        // The converter reads the current row only. The loop advances the cursor, so the converter
        // must not move it.
        _item = __entityCursorConverter_comMelvolorSdkModelsCHeatmarker(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed even when conversion of a row throws, so a failed mapping does not
      // leave it open.
      _cursor.close();
    }
  }

  /**
   * This DAO declares no type converters. Every column it reads maps directly to a primitive, a
   * boxed Double, or a String.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
