package com.melvolor.sdk.models.dao;

import android.database.Cursor;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import com.melvolor.sdk.models.CHeatmarker;

/**
 * Unchecked and deprecation warnings are suppressed for the whole class, so new warnings in edits
 * here will not show up at build time.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class HeatmarkerDao_Impl implements HeatmarkerDao {
  // The database every query in this class runs against. It is also used for the transaction check
  // before the query runs.
  private final RoomDatabase __db;

  // Looks up one heatmarker by its server id. Returns the first matching row mapped onto a new
  // CHeatmarker, or null when no row matches. If several rows match, only the first one the cursor
  // yields is used and the rest are ignored.
  @Override
  public CHeatmarker get(long id) {
    // SQLite applies LIKE to text, so the bound number is compared as a string. For id 42 the
    // pattern is "42". A decimal digit string holds no % or _ wildcards, so it matches only a
    // server_id whose text form is exactly "42", not "142" or "420". A negative id such as -7
    // works the same way, because '-' is not a wildcard.
    final String _sql = "Select * from floor_item_heatmarkers where server_id like ?";
    // The statement comes from a shared pool and has exactly one argument slot, which must match
    // the single '?' in the SQL. It has to be released once the query is done (see the finally
    // block), or the pooled entry is not returned.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // Bind positions are 1-based, so the first '?' is position 1, not 0.
    int _argIndex = 1;
    // The id is bound as an integer, so no quoting or escaping of the value happens in SQL text.
    _statement.bindLong(_argIndex, id);
    // Fails fast if this blocking read runs while a suspending transaction is active in a context
    // that does not own the connection. This check must come before the query is issued.
    __db.assertNotSuspendingTransaction();
    // Runs the query without copying the cursor (false) and with no cancellation signal (null).
    // The returned cursor must be closed by this method, which the finally block does.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // All column positions are resolved once, before any row is read. Each lookup throws
      // IllegalArgumentException if the result set lacks that column. Because of this, renaming or
      // dropping any of these columns in the table makes every call fail, even when no row
      // matches.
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
      // The column is named is_ruckus but feeds setRuckus. The column name and the setter name
      // have to be changed separately.
      final int _cursorIndexOfRuckus = CursorUtil.getColumnIndexOrThrow(_cursor, "is_ruckus");
      // The first and fifth thresholds use "_1_min_value" / "_5_max_value" names, while the middle
      // three use "threshold2".."threshold4" with no underscore before the digit. Each string must
      // match the table exactly as written. The message_threshold columns below follow the same
      // pattern.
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
      // The column is named select_type and is read into setType.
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
      // The column is named region and is read as a long into setRegionId.
      final int _cursorIndexOfRegion = CursorUtil.getColumnIndexOrThrow(_cursor, "region");
      // This name and customZoom below are camelCase, unlike the other snake_case columns. The
      // lookup uses the exact spelling, so it must not be normalised.
      final int _cursorIndexOfAlwaysShow = CursorUtil.getColumnIndexOrThrow(_cursor, "alwaysShow");
      final int _cursorIndexOfRotation = CursorUtil.getColumnIndexOrThrow(_cursor, "rotation");
      final int _cursorIndexOfPrivacy = CursorUtil.getColumnIndexOrThrow(_cursor, "privacy");
      final int _cursorIndexOfMinZoom = CursorUtil.getColumnIndexOrThrow(_cursor, "min_zoom");
      final int _cursorIndexOfMaxZoom = CursorUtil.getColumnIndexOrThrow(_cursor, "max_zoom");
      final int _cursorIndexOfCustomZoom = CursorUtil.getColumnIndexOrThrow(_cursor, "customZoom");
      // The floor column holds the floor id as a long. Do not confuse it with google_floor, which
      // is a separate text column.
      final int _cursorIndexOfFloorId = CursorUtil.getColumnIndexOrThrow(_cursor, "floor");
      final int _cursorIndexOfBuildingId = CursorUtil.getColumnIndexOrThrow(_cursor, "floor_item_building_id");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
      final CHeatmarker _result;
      // An empty result leaves the cursor before the first row, and the method returns null.
      // Callers must handle a missing heatmarker as null, not as an exception.
      if(_cursor.moveToFirst()) {
        _result = new CHeatmarker();
        final float _tmpWidth;
        // Primitive columns such as width and height are read without a null check. An SQL NULL
        // here comes back as 0, so a missing value cannot be told apart from a real 0. Values
        // stored as REAL are also narrowed to float, so a stored 0.1 reads back as 0.1f.
        _tmpWidth = _cursor.getFloat(_cursorIndexOfWidth);
        _result.setWidth(_tmpWidth);
        final float _tmpHeight;
        _tmpHeight = _cursor.getFloat(_cursorIndexOfHeight);
        _result.setHeight(_tmpHeight);
        final String _tmpColorgradient1;
        // Text columns are checked for NULL first, so a NULL in the row stays null on the object
        // and never becomes an empty string.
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
        // Booleans are stored as integers, and any nonzero value counts as true. For example, 1 or
        // 2 becomes true and 0 becomes false. A NULL reads as 0 and therefore becomes false.
        final int _tmp;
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
        // The numeric thresholds are plain ints, so a NULL threshold becomes 0. That is
        // indistinguishable from a threshold actually set to 0.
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
        // The message thresholds are text, unlike the numeric ones above, so each of them may be
        // null.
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
        // The type is a primitive int, so a NULL select_type becomes 0.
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
        // The ten where-condition groups each map four nullable text columns: table, column,
        // comparison and value. Each group is independent, so a row can have any subset of them
        // null.
        final String _tmpWhere1Table;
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
        // The region id is a primitive long, so a NULL region reads as 0.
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
        // The zoom bounds are primitive floats, so NULL reads as 0. Nothing here checks that
        // min_zoom is not greater than max_zoom; the values are copied as stored.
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
        // The floor id and the building id are primitive longs, so a NULL in either column becomes
        // 0.
        _tmpFloorId = _cursor.getLong(_cursorIndexOfFloorId);
        _result.setFloorId(_tmpFloorId);
        final long _tmpBuildingId;
        _tmpBuildingId = _cursor.getLong(_cursorIndexOfBuildingId);
        _result.setBuildingId(_tmpBuildingId);
        // Latitude and longitude use boxed Double so that NULL stays distinguishable from a real
        // 0.0. A row with latitude NULL yields null, while a row with 0.0 yields 0.0. Callers must
        // null-check before unboxing.
        final Double _tmpLatitude;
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
        // The server id is read back from the row itself rather than copied from the argument. It
        // reflects the stored value that matched the LIKE pattern.
        _tmpServerId = _cursor.getLong(_cursorIndexOfServerId);
        _result.setServerId(_tmpServerId);
      } else {
        // Reached only when the cursor has no rows.
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed on every path, including when a column lookup throws, so the
      // underlying query window is always freed.
      _cursor.close();
      // Returns the statement to the pool after the cursor is closed. The statement must not be
      // used again after this call.
      _statement.release();
    }
  }
}
