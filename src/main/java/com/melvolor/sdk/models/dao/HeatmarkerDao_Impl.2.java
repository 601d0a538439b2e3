package com.melvolor.sdk.models.dao;

import android.database.Cursor;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import com.melvolor.sdk.models.CHeatmarker;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements HeatmarkerDao on Room by reading rows of floor_item_heatmarkers and copying each
 * column into the matching CHeatmarker setter by name.
 */
public final class HeatmarkerDao_Impl implements HeatmarkerDao {
  private final RoomDatabase __db;

  /**
   * Loads every row of the floor_item_heatmarkers table and maps each column
   * onto a CHeatmarker object.
   */
  @Override
  public List<CHeatmarker> getAll() {
    // There is no WHERE and no ORDER BY, so every row is returned and the list order is whatever
    // SQLite yields. Callers should not rely on that order.
    final String _sql = "Select * from floor_item_heatmarkers";
    // Zero bind arguments are requested because the SQL has no placeholders. The statement comes
    // from Room's shared pool and has to be released after use, which the finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Room throws IllegalStateException here if the calling thread is inside a suspending
    // transaction, because this blocking read would run outside that transaction's coroutine
    // context. It has to come before the query so that nothing is opened when it throws.
    __db.assertNotSuspendingTransaction();
    // The false argument asks DBUtil not to copy the cursor into memory first, and the null means
    // no cancellation signal. Rows are therefore read straight from this cursor, and the read
    // cannot be cancelled from outside.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Every index is resolved once, before the loop, and getColumnIndexOrThrow throws
      // IllegalArgumentException when a name is absent. Because the query is SELECT *, renaming or
      // dropping any of these columns in floor_item_heatmarkers makes the whole call fail before a
      // single row is mapped, rather than returning partly filled objects. The string literals
      // must match the table's column names exactly. The local variable names do not always follow
      // them.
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
      // Column is_ruckus feeds setRuckus. Because the names differ, a rename on either side must
      // be mirrored here by hand.
      final int _cursorIndexOfRuckus = CursorUtil.getColumnIndexOrThrow(_cursor, "is_ruckus");
      final int _cursorIndexOfNumericThreshold1MinValue = CursorUtil.getColumnIndexOrThrow(_cursor, "numeric_threshold_1_min_value");
      // The spelling changes within this group. The first and last numeric thresholds carry
      // _min_value and _max_value with an underscore before the digit, while the middle three are
      // numeric_threshold2 to numeric_threshold4 without one. Each literal has to match its column
      // as spelled.
      final int _cursorIndexOfNumericThreshold2 = CursorUtil.getColumnIndexOrThrow(_cursor, "numeric_threshold2");
      final int _cursorIndexOfNumericThreshold3 = CursorUtil.getColumnIndexOrThrow(_cursor, "numeric_threshold3");
      final int _cursorIndexOfNumericThreshold4 = CursorUtil.getColumnIndexOrThrow(_cursor, "numeric_threshold4");
      final int _cursorIndexOfNumericThreshold5MaxValue = CursorUtil.getColumnIndexOrThrow(_cursor, "numeric_threshold_5_max_value");
      // The same spelling split applies to the message thresholds: message_threshold_1_min_value
      // and message_threshold_5_max_value, but message_threshold2 to message_threshold4.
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
      // Column select_type feeds setType, so the setter name does not reveal which column it
      // reads.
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
      // Column region is read as a long into setRegionId. It is a different column from region_ids
      // above, which is read as a nullable string.
      final int _cursorIndexOfRegionId = CursorUtil.getColumnIndexOrThrow(_cursor, "region");
      // alwaysShow and customZoom are spelled in camelCase, unlike the snake_case columns around
      // them. Keep these literals exactly as the table spells them.
      final int _cursorIndexOfAlwaysShow = CursorUtil.getColumnIndexOrThrow(_cursor, "alwaysShow");
      final int _cursorIndexOfRotation = CursorUtil.getColumnIndexOrThrow(_cursor, "rotation");
      final int _cursorIndexOfPrivacy = CursorUtil.getColumnIndexOrThrow(_cursor, "privacy");
      final int _cursorIndexOfMinZoom = CursorUtil.getColumnIndexOrThrow(_cursor, "min_zoom");
      final int _cursorIndexOfMaxZoom = CursorUtil.getColumnIndexOrThrow(_cursor, "max_zoom");
      final int _cursorIndexOfCustomZoom = CursorUtil.getColumnIndexOrThrow(_cursor, "customZoom");
      // Column floor feeds setFloorId, and floor_item_building_id feeds setBuildingId. Both are
      // read as long.
      final int _cursorIndexOfFloorId = CursorUtil.getColumnIndexOrThrow(_cursor, "floor");
      final int _cursorIndexOfBuildingId = CursorUtil.getColumnIndexOrThrow(_cursor, "floor_item_building_id");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
      // The list is sized to the row count, so adding rows never resizes it. An empty table yields
      // an empty list, never null.
      final List<CHeatmarker> _result = new ArrayList<CHeatmarker>(_cursor.getCount());
      // A fresh cursor sits before the first row, so moveToNext both advances and detects the end.
      // With zero rows the body never runs.
      while (_cursor.moveToNext()) {
        final CHeatmarker _item;
        // Each row starts from a new CHeatmarker, so no values carry over from the previous row.
        _item = new CHeatmarker();
        final float _tmpWidth;
        // Width is read as a primitive float with no NULL check, so a NULL width arrives as 0.0.
        // The same holds for height, rotation and both zoom bounds below.
        _tmpWidth = _cursor.getFloat(_cursorIndexOfWidth);
        _item.setWidth(_tmpWidth);
        final float _tmpHeight;
        _tmpHeight = _cursor.getFloat(_cursorIndexOfHeight);
        _item.setHeight(_tmpHeight);
        final String _tmpColorgradient1;
        // Each string column is checked for NULL first, so a SQL NULL reaches the setter as Java
        // null. The same pattern repeats for every nullable text column below.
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
        // SQLite has no boolean type, so the column holds an integer and any nonzero value counts
        // as true. For example, 1 and 2 both give true, and only 0 gives false. A NULL reads as 0
        // and therefore becomes false.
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
        // is_ruckus uses the same integer-to-boolean rule as show_on_map: nonzero is true, and 0
        // or NULL is false.
        _tmp_1 = _cursor.getInt(_cursorIndexOfRuckus);
        _tmpRuckus = _tmp_1 != 0;
        _item.setRuckus(_tmpRuckus);
        final int _tmpNumericThreshold1MinValue;
        // Primitive ints are read without a NULL check. Android cursors return 0 for a NULL
        // integer, so a missing threshold cannot be told apart from a threshold of 0.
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
        // Unlike the numeric thresholds, the message thresholds are text and nullable, so a
        // missing message stays null rather than turning into a default.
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
        // select_type is read as a primitive int, so a NULL becomes 0.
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
        // Ids are read as primitive longs with no NULL check. A NULL region, floor, building or
        // server id becomes 0, so 0 cannot be told apart from an unset id.
        _tmpRegionId = _cursor.getLong(_cursorIndexOfRegionId);
        _item.setRegionId(_tmpRegionId);
        final boolean _tmpAlwaysShow;
        final int _tmp_2;
        // alwaysShow uses the same integer-to-boolean rule: nonzero is true, and 0 or NULL is
        // false.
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
        // Both zoom bounds are primitive floats, passed through exactly as stored. A NULL reads as
        // 0.0.
        _tmpMinZoom = _cursor.getFloat(_cursorIndexOfMinZoom);
        _item.setMinZoom(_tmpMinZoom);
        final float _tmpMaxZoom;
        _tmpMaxZoom = _cursor.getFloat(_cursorIndexOfMaxZoom);
        _item.setMaxZoom(_tmpMaxZoom);
        final boolean _tmpCustomZoom;
        final int _tmp_3;
        // customZoom uses the same integer-to-boolean rule: nonzero is true, and 0 or NULL is
        // false.
        _tmp_3 = _cursor.getInt(_cursorIndexOfCustomZoom);
        _tmpCustomZoom = _tmp_3 != 0;
        _item.setCustomZoom(_tmpCustomZoom);
        final long _tmpFloorId;
        _tmpFloorId = _cursor.getLong(_cursorIndexOfFloorId);
        _item.setFloorId(_tmpFloorId);
        final long _tmpBuildingId;
        _tmpBuildingId = _cursor.getLong(_cursorIndexOfBuildingId);
        _item.setBuildingId(_tmpBuildingId);
        // Latitude and longitude are read as boxed Double with a NULL check, so a missing
        // coordinate stays null instead of becoming 0.0. A real point on the equator has latitude
        // 0.0, and folding NULL into that value would put markers with unknown positions there.
        final Double _tmpLatitude;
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
        // One object is added per row, in cursor order. Identical rows yield separate objects with
        // equal values rather than being merged.
        _result.add(_item);
      }
      // The list is returned only after every row has been mapped. An exception from any cursor
      // read aborts the whole call, and no partial list escapes.
      return _result;
    } finally {
      // Runs on success and on any exception, including a missing column thrown by the index
      // lookups. The cursor is always closed and the pooled statement always released, in that
      // order.
      _cursor.close();
      _statement.release();
    }
  }
}
