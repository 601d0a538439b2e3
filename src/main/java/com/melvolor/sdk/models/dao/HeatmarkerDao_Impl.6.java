package com.melvolor.sdk.models.dao;

import android.database.Cursor;
import androidx.room.util.CursorUtil;

import com.melvolor.sdk.models.CHeatmarker;

/**
 * This suppresses unchecked warnings for the whole class, including any member added to it later.
 */
@SuppressWarnings("unchecked")
public final class HeatmarkerDao_Impl implements HeatmarkerDao {
  /**
   * Maps the columns of a database cursor row onto a heatmarker object; columns
   * missing from the cursor are skipped.
   */
  private CHeatmarker __entityCursorConverter_comMelvolorSdkModelsCHeatmarker(final Cursor cursor) {
    // Every position is looked up by its exact column name in the projection the caller's query
    // produced, so one converter serves queries that select any subset of columns. The method
    // reads whichever row the cursor is on; it neither moves nor closes the cursor, so the caller
    // positions it and owns it.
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
    final int _cursorIndexOfShowOnMap = CursorUtil.getColumnIndex(cursor, "show_on_map");
    final int _cursorIndexOfRegionIds = CursorUtil.getColumnIndex(cursor, "region_ids");
    // The column is_ruckus feeds setRuckus and uses the same integer-to-boolean rule as the other
    // flags.
    final int _cursorIndexOfRuckus = CursorUtil.getColumnIndex(cursor, "is_ruckus");
    // The numeric threshold columns mix two naming styles. The outer two carry _min_value and
    // _max_value suffixes and an underscore before the digit, while the middle three do not, e.g.
    // numeric_threshold2. Each string must match its column exactly, or the -1 guard silently
    // skips that threshold.
    final int _cursorIndexOfNumericThreshold1MinValue = CursorUtil.getColumnIndex(cursor, "numeric_threshold_1_min_value");
    final int _cursorIndexOfNumericThreshold2 = CursorUtil.getColumnIndex(cursor, "numeric_threshold2");
    final int _cursorIndexOfNumericThreshold3 = CursorUtil.getColumnIndex(cursor, "numeric_threshold3");
    final int _cursorIndexOfNumericThreshold4 = CursorUtil.getColumnIndex(cursor, "numeric_threshold4");
    final int _cursorIndexOfNumericThreshold5MaxValue = CursorUtil.getColumnIndex(cursor, "numeric_threshold_5_max_value");
    // The message thresholds use the same five-slot naming as the numeric ones, but they are read
    // as nullable strings rather than ints.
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
    // The column is named select_type, but it feeds setType. Renaming either side means keeping
    // the SQL name here in step with the table.
    final int _cursorIndexOfType = CursorUtil.getColumnIndex(cursor, "select_type");
    final int _cursorIndexOfJoinPrimaryByColumnName = CursorUtil.getColumnIndex(cursor, "join_primary_by_column_name");
    final int _cursorIndexOfJoinDependentTableName = CursorUtil.getColumnIndex(cursor, "join_dependent_table_name");
    final int _cursorIndexOfJoinDependentByColumnName = CursorUtil.getColumnIndex(cursor, "join_dependent_by_column_name");
    // Ten where-clause groups follow, each made of a table, column, comparison and value column.
    // Each of the forty lookups is independent, so a projection holding only some of a group's
    // columns fills only those fields.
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
    // The column named region feeds setRegionId and is read as a long.
    final int _cursorIndexOfRegionId = CursorUtil.getColumnIndex(cursor, "region");
    // The columns alwaysShow and customZoom are named in camelCase, unlike their snake_case
    // neighbours. The strings must be kept in that exact form.
    final int _cursorIndexOfAlwaysShow = CursorUtil.getColumnIndex(cursor, "alwaysShow");
    final int _cursorIndexOfRotation = CursorUtil.getColumnIndex(cursor, "rotation");
    final int _cursorIndexOfPrivacy = CursorUtil.getColumnIndex(cursor, "privacy");
    final int _cursorIndexOfMinZoom = CursorUtil.getColumnIndex(cursor, "min_zoom");
    final int _cursorIndexOfMaxZoom = CursorUtil.getColumnIndex(cursor, "max_zoom");
    final int _cursorIndexOfCustomZoom = CursorUtil.getColumnIndex(cursor, "customZoom");
    // The columns floor and floor_item_building_id feed setFloorId and setBuildingId. These
    // strings must match the table's exact names, including the floor_item_ prefix.
    final int _cursorIndexOfFloorId = CursorUtil.getColumnIndex(cursor, "floor");
    final int _cursorIndexOfBuildingId = CursorUtil.getColumnIndex(cursor, "floor_item_building_id");
    final int _cursorIndexOfLatitude = CursorUtil.getColumnIndex(cursor, "latitude");
    final int _cursorIndexOfLongitude = CursorUtil.getColumnIndex(cursor, "longitude");
    final int _cursorIndexOfServerId = CursorUtil.getColumnIndex(cursor, "server_id");
    // The entity is created only after all positions are resolved. Fields whose column is absent
    // keep whatever the no-argument constructor leaves in them.
    final CHeatmarker _result = new CHeatmarker();
    // Width is read as a primitive float with no isNull check, so a NULL cell is never turned into
    // null; what it yields is left to the cursor. The same holds for every getFloat, getInt and
    // getLong read below.
    if (_cursorIndexOfWidth != -1) {
      _result.setWidth(cursor.getFloat(_cursorIndexOfWidth));
    }
    if (_cursorIndexOfHeight != -1) {
      _result.setHeight(cursor.getFloat(_cursorIndexOfHeight));
    }
    if (_cursorIndexOfColorgradient1 != -1) {
      // The isNull check keeps an SQL NULL as a Java null instead of depending on what getString
      // returns for it. Every string column below follows this pattern.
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
    // SQLite has no boolean type, so the flag is stored as an integer. Any nonzero value maps to
    // true: 1 and 2 both give true, and only 0 gives false. A NULL cell also goes through getInt
    // and does not form a third state.
    if (_cursorIndexOfShowOnMap != -1) {
      final int _tmp;
      _tmp = cursor.getInt(_cursorIndexOfShowOnMap);
      _result.setShowOnMap(_tmp != 0);
    }
    if (_cursorIndexOfRegionIds != -1) {
      _result.setRegionIds(cursor.isNull(_cursorIndexOfRegionIds) ? null : cursor.getString(_cursorIndexOfRegionIds));
    }
    if (_cursorIndexOfRuckus != -1) {
      final int _tmp_1;
      _tmp_1 = cursor.getInt(_cursorIndexOfRuckus);
      _result.setRuckus(_tmp_1 != 0);
    }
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
    if (_cursorIndexOfType != -1) {
      // Unlike the neighbouring select and join columns, which are strings, select_type is read as
      // an int.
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
    if (_cursorIndexOfRegionId != -1) {
      _result.setRegionId(cursor.getLong(_cursorIndexOfRegionId));
    }
    if (_cursorIndexOfAlwaysShow != -1) {
      final int _tmp_2;
      _tmp_2 = cursor.getInt(_cursorIndexOfAlwaysShow);
      _result.setAlwaysShow(_tmp_2 != 0);
    }
    if (_cursorIndexOfRotation != -1) {
      _result.setRotation(cursor.getFloat(_cursorIndexOfRotation));
    }
    if (_cursorIndexOfPrivacy != -1) {
      _result.setPrivacy(cursor.isNull(_cursorIndexOfPrivacy) ? null : cursor.getString(_cursorIndexOfPrivacy));
    }
    // The zoom bounds are copied as stored. Nothing here checks that min_zoom is at most max_zoom.
    if (_cursorIndexOfMinZoom != -1) {
      _result.setMinZoom(cursor.getFloat(_cursorIndexOfMinZoom));
    }
    if (_cursorIndexOfMaxZoom != -1) {
      _result.setMaxZoom(cursor.getFloat(_cursorIndexOfMaxZoom));
    }
    // customZoom is an integer-backed flag: 0 gives false and any other value gives true.
    if (_cursorIndexOfCustomZoom != -1) {
      final int _tmp_3;
      _tmp_3 = cursor.getInt(_cursorIndexOfCustomZoom);
      _result.setCustomZoom(_tmp_3 != 0);
    }
    if (_cursorIndexOfFloorId != -1) {
      _result.setFloorId(cursor.getLong(_cursorIndexOfFloorId));
    }
    if (_cursorIndexOfBuildingId != -1) {
      _result.setBuildingId(cursor.getLong(_cursorIndexOfBuildingId));
    }
    if (_cursorIndexOfLatitude != -1) {
      // Latitude is held in a boxed Double so that a NULL cell stays null, unlike the float and
      // long columns, which cannot hold null. A stored 0.0 and a missing value therefore stay
      // distinct.
      final Double _tmpLatitude;
      if (cursor.isNull(_cursorIndexOfLatitude)) {
        _tmpLatitude = null;
      } else {
        _tmpLatitude = cursor.getDouble(_cursorIndexOfLatitude);
      }
      _result.setLatitude(_tmpLatitude);
    }
    if (_cursorIndexOfLongitude != -1) {
      final Double _tmpLongitude;
      if (cursor.isNull(_cursorIndexOfLongitude)) {
        _tmpLongitude = null;
      } else {
        _tmpLongitude = cursor.getDouble(_cursorIndexOfLongitude);
      }
      _result.setLongitude(_tmpLongitude);
    }
    if (_cursorIndexOfServerId != -1) {
      _result.setServerId(cursor.getLong(_cursorIndexOfServerId));
    }
    // Each call returns a new object and never returns null, even when no column matched. In that
    // case every field keeps its constructor value.
    return _result;
  }
}
