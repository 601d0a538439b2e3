/*
 * Stores CRegion rows in the floor_item_regions SQLite table through a Room database and reads
 * them back as CRegion objects. Writes go through three statement holders built once in the
 * constructor: an insert-or-replace adapter that binds all 27 columns, a delete adapter keyed by
 * server_id, and a shared statement that empties the table. Each write runs inside its own
 * transaction, begun and ended on the shared RoomDatabase. Reads bind one argument into a pooled
 * RoomSQLiteQuery, run it, look up each column's index by name, and copy every column into a fresh
 * CRegion through its setters. While copying, SQL NULL becomes Java null for text and coordinate
 * columns, and 0/1 integers become booleans. List queries return every matching row and single-row
 * queries return the first row or null, while getByFloorWithRx defers its list query into an
 * RxJava Single.
 */
package com.melvolor.sdk.models.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.rxjava3.RxRoom;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.melvolor.sdk.models.CRegion;

import io.reactivex.rxjava3.core.Single;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The only state is the database handle and three reusable statement holders, so one instance
 * serves any number of calls. Every method that touches the database, except getByFloorWithRx,
 * first asserts that it is not running inside a suspending transaction.
 */
public final class RegionsDao_Impl implements RegionsDao {
  /**
   * Shared by all adapters and queries. It supplies transactions, runs the read queries and owns
   * the compiled statements behind the three holders below.
   */
  private final RoomDatabase __db;

  /**
   * Used by add and addAll. It binds a CRegion's fields to the 27 placeholders of its INSERT OR
   * REPLACE in the exact column order of that statement, so the column list and the bind indexes
   * must change together.
   */
  private final EntityInsertionAdapter<CRegion> __insertionAdapterOfCRegion;

  /**
   * Used only by delete. Its WHERE clause reads nothing from the entity except getServerId, so any
   * CRegion carrying the right server id deletes the matching row.
   */
  private final EntityDeletionOrUpdateAdapter<CRegion> __deletionAdapterOfCRegion;

  /**
   * Backs clear. A SharedSQLiteStatement hands out one compiled statement through acquire and
   * expects it back through release, so every acquire must be paired with a release in a finally
   * block.
   */
  private final SharedSQLiteStatement __preparedStmtOfClear;

  /**
   * Only builds the three holder objects. Each one supplies its SQL through createQuery, and that
   * text is compiled into a statement when the holder is first used, not here.
   */
  public RegionsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCRegion = new EntityInsertionAdapter<CRegion>(__db) {
      @Override
      protected String createQuery() {
        // OR REPLACE makes an insert that collides with an existing key or unique constraint
        // delete the old row and write this one instead of failing. The column order in this list
        // fixes the 1-based bind indexes below: for example title is ?1, region is ?5 and
        // server_id is ?27.
        return "INSERT OR REPLACE INTO `floor_item_regions` (`title`,`description`,`bounds`,`holes`,`region`,`fill_color`,`stroke_color`,`always_visible`,`has_shadow`,`shadow_color`,`shadow_offset_angle`,`layer`,`z_index`,`stroke_pattern`,`stroke_width`,`joint_type`,`alwaysShow`,`rotation`,`privacy`,`min_zoom`,`max_zoom`,`customZoom`,`floor`,`floor_item_building_id`,`latitude`,`longitude`,`server_id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Called once per entity before the statement executes. It fills every placeholder from the
      // CRegion's getters, using the type-specific bind call for each column.
      @Override
      protected void bind(SupportSQLiteStatement stmt, CRegion value) {
        // bindString does not accept null, so each nullable text getter is checked first and a
        // missing value is stored as SQL NULL. On read, isNull turns that back into null.
        if (value.getTitle() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getTitle());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDescription());
        }
        // Bounds and holes are each stored as a single text value exactly as the CRegion returns
        // them; nothing here parses or checks their format.
        if (value.getRegionBounds() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getRegionBounds());
        }
        if (value.getRegionHoles() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getRegionHoles());
        }
        // Primitive getters are bound without a null check. The region column holds whatever
        // getRegionId returns and is the column that getByParent filters on.
        stmt.bindLong(5, value.getRegionId());
        // Colors are widened to long for storage, which keeps their sign: a color value of -1 is
        // stored as -1 and comes back as -1 through getInt in the queries.
        stmt.bindLong(6, value.getFillColor());
        stmt.bindLong(7, value.getStrokeColor());
        // always_visible and has_shadow are stored as plain integers through their getters and
        // read back with getInt into int setters. Unlike alwaysShow and customZoom, they are not
        // converted to or from booleans.
        stmt.bindLong(8, value.getAlwaysVisible());
        stmt.bindLong(9, value.getHasShadow());
        stmt.bindLong(10, value.getShadowColor());
        stmt.bindLong(11, value.getShadowOffsetAngle());
        if (value.getLayer() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getLayer());
        }
        // z_index is written as a double (SQLite REAL); every query reads it back with getFloat.
        stmt.bindDouble(13, value.getZIndex());
        if (value.getStrokePattern() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getStrokePattern());
        }
        // stroke_width and joint_type are stored as whole numbers taken straight from their
        // getters.
        stmt.bindLong(15, value.getStrokeWidth());
        stmt.bindLong(16, value.getJointType());
        final int _tmp;
        // SQLite has no boolean type, so true is stored as 1 and false as 0. The read side maps
        // any non-zero value back to true.
        _tmp = value.isAlwaysShow() ? 1 : 0;
        stmt.bindLong(17, _tmp);
        // Rotation goes in as REAL and is narrowed to float when read.
        stmt.bindDouble(18, value.getRotation());
        if (value.getPrivacy() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getPrivacy());
        }
        // Both zoom limits are stored as REAL values; nothing here checks that min_zoom is at most
        // max_zoom.
        stmt.bindDouble(20, value.getMinZoom());
        stmt.bindDouble(21, value.getMaxZoom());
        final int _tmp_1;
        // customZoom uses the same 1/0 encoding as alwaysShow.
        _tmp_1 = value.isCustomZoom() ? 1 : 0;
        stmt.bindLong(22, _tmp_1);
        // floor and floor_item_building_id are bound as longs. The floor column is what getByFloor
        // and getByFloorWithRx match against.
        stmt.bindLong(23, value.getFloorId());
        stmt.bindLong(24, value.getBuildingId());
        // Latitude and longitude are boxed Doubles. Passing a null Double to bindDouble would
        // throw NullPointerException on unboxing, so null is bound as SQL NULL. This keeps a
        // missing coordinate distinct from 0.0.
        if (value.getLatitude() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindDouble(25, value.getLatitude());
        }
        if (value.getLongitude() == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindDouble(26, value.getLongitude());
        }
        // server_id is bound last and is the same value the delete adapter and getById use to find
        // a row.
        stmt.bindLong(27, value.getServerId());
      }
    };
    // handle binds the entity and executes this DELETE. When no row has that server_id nothing is
    // removed and no error is raised.
    this.__deletionAdapterOfCRegion = new EntityDeletionOrUpdateAdapter<CRegion>(__db) {
      @Override
      protected String createQuery() {
        return "DELETE FROM `floor_item_regions` WHERE `server_id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, CRegion value) {
        // Only one placeholder exists, so only the server id is bound; all other CRegion fields
        // are ignored.
        stmt.bindLong(1, value.getServerId());
      }
    };
    // The holder's statement takes no arguments, so the same compiled statement can be reused on
    // every clear without rebinding.
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // There is no WHERE clause, so every row in floor_item_regions is removed regardless of
        // floor, building or region.
        final String _query = "Delete from floor_item_regions";
        return _query;
      }
    };
  }

  /**
   * Inserts the whole list inside one transaction. If any row throws, setTransactionSuccessful is
   * never reached and endTransaction rolls back every row already inserted in this call, so the
   * list is saved completely or not at all. An empty list inserts nothing and commits an empty
   * transaction.
   */
  @Override
  public void addAll(final List<CRegion> labels) {
    // Throws IllegalStateException if the current thread is inside a suspending (coroutine)
    // transaction, where this blocking access is not allowed. The check runs before the
    // transaction is opened.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Each element goes through the insertion adapter's bind and its OR REPLACE statement, so
      // two list entries that collide on a key leave the later one in the table.
      __insertionAdapterOfCRegion.insert(labels);
      // Must come after the insert and inside the try block. Marking success before the work would
      // commit a partial write if the insert then threw.
      __db.setTransactionSuccessful();
    } finally {
      // In finally so the transaction is always closed. It commits only when
      // setTransactionSuccessful ran and otherwise rolls back.
      __db.endTransaction();
    }
  }

  /**
   * Same transaction pattern as addAll for a single entity. An existing row with the same key is
   * replaced, so this also serves as an update.
   */
  @Override
  public void add(final CRegion label) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfCRegion.insert(label);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Removes the row whose server_id equals label.getServerId() inside its own transaction. A
   * CRegion that was never stored deletes nothing.
   */
  @Override
  public void delete(final CRegion label) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle runs the DELETE and returns the number of rows removed; this method ignores that
      // count.
      __deletionAdapterOfCRegion.handle(label);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Empties the table in one transaction using the shared statement, so repeated calls reuse one
   * compiled DELETE.
   */
  @Override
  public void clear() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction and released in the outer finally, so the statement goes
    // back to its holder even if beginTransaction or the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
    try {
      __db.beginTransaction();
      try {
        // Returns the number of deleted rows, which is not used here.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      // Hands the statement back so the next clear can acquire it again.
      __preparedStmtOfClear.release(_stmt);
    }
  }

  /**
   * Returns every row whose floor column matches, as a new list that is empty, never null, when
   * nothing matches. LIKE compares text forms with no wildcards here, so floor 3 matches a stored
   * 3 but not 30 or 13.
   */
  @Override
  public List<CRegion> getByFloor(final long floor) {
    final String _sql = "Select * from floor_item_regions where floor like ?";
    // Takes a query object sized for one argument from Room's pool. It must be released after use,
    // which the finally block below does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Bind indexes are 1-based, so the single ? in the SQL is index 1.
    _statement.bindLong(_argIndex, floor);
    __db.assertNotSuspendingTransaction();
    // Runs the query on the caller's thread and returns a cursor over the results. The false
    // argument skips copying the cursor, and no cancellation signal is passed.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are resolved once by name rather than on every row. getColumnIndexOrThrow
      // throws IllegalArgumentException if the table lacks a column, so a schema mismatch fails
      // before any row is read.
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfRegionBounds = CursorUtil.getColumnIndexOrThrow(_cursor, "bounds");
      final int _cursorIndexOfRegionHoles = CursorUtil.getColumnIndexOrThrow(_cursor, "holes");
      final int _cursorIndexOfRegionId = CursorUtil.getColumnIndexOrThrow(_cursor, "region");
      final int _cursorIndexOfFillColor = CursorUtil.getColumnIndexOrThrow(_cursor, "fill_color");
      final int _cursorIndexOfStrokeColor = CursorUtil.getColumnIndexOrThrow(_cursor, "stroke_color");
      final int _cursorIndexOfAlwaysVisible = CursorUtil.getColumnIndexOrThrow(_cursor, "always_visible");
      final int _cursorIndexOfHasShadow = CursorUtil.getColumnIndexOrThrow(_cursor, "has_shadow");
      final int _cursorIndexOfShadowColor = CursorUtil.getColumnIndexOrThrow(_cursor, "shadow_color");
      final int _cursorIndexOfShadowOffsetAngle = CursorUtil.getColumnIndexOrThrow(_cursor, "shadow_offset_angle");
      final int _cursorIndexOfLayer = CursorUtil.getColumnIndexOrThrow(_cursor, "layer");
      final int _cursorIndexOfZIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "z_index");
      final int _cursorIndexOfStrokePattern = CursorUtil.getColumnIndexOrThrow(_cursor, "stroke_pattern");
      final int _cursorIndexOfStrokeWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "stroke_width");
      final int _cursorIndexOfJointType = CursorUtil.getColumnIndexOrThrow(_cursor, "joint_type");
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
      // The list is presized to the row count. With zero rows the loop never runs and an empty
      // list is returned.
      final List<CRegion> _result = new ArrayList<CRegion>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext visits each row exactly once and
      // returns false after the last.
      while(_cursor.moveToNext()) {
        final CRegion _item;
        // Each row gets a fresh CRegion filled through setters, so no object is shared between
        // list entries.
        _item = new CRegion();
        final String _tmpTitle;
        // Checking isNull first keeps a stored NULL as a null title instead of reading it as a
        // string.
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        _item.setTitle(_tmpTitle);
        final String _tmpDescription;
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _tmpDescription = null;
        } else {
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        }
        _item.setDescription(_tmpDescription);
        final String _tmpRegionBounds;
        if (_cursor.isNull(_cursorIndexOfRegionBounds)) {
          _tmpRegionBounds = null;
        } else {
          _tmpRegionBounds = _cursor.getString(_cursorIndexOfRegionBounds);
        }
        _item.setRegionBounds(_tmpRegionBounds);
        final String _tmpRegionHoles;
        if (_cursor.isNull(_cursorIndexOfRegionHoles)) {
          _tmpRegionHoles = null;
        } else {
          _tmpRegionHoles = _cursor.getString(_cursorIndexOfRegionHoles);
        }
        _item.setRegionHoles(_tmpRegionHoles);
        // The value read from the region column goes to setRegionId, mirroring how bind stored
        // getRegionId in that same column.
        final long _tmpParentRegionId;
        _tmpParentRegionId = _cursor.getLong(_cursorIndexOfRegionId);
        _item.setRegionId(_tmpParentRegionId);
        final int _tmpFillColor;
        // Colors are read back with getInt, undoing the widening to long done in bind.
        _tmpFillColor = _cursor.getInt(_cursorIndexOfFillColor);
        _item.setFillColor(_tmpFillColor);
        final int _tmpStrokeColor;
        _tmpStrokeColor = _cursor.getInt(_cursorIndexOfStrokeColor);
        _item.setStrokeColor(_tmpStrokeColor);
        final int _tmpAlwaysVisible;
        // Read as an int and stored on the object as an int, with no boolean conversion.
        _tmpAlwaysVisible = _cursor.getInt(_cursorIndexOfAlwaysVisible);
        _item.setAlwaysVisible(_tmpAlwaysVisible);
        final int _tmpHasShadow;
        _tmpHasShadow = _cursor.getInt(_cursorIndexOfHasShadow);
        _item.setHasShadow(_tmpHasShadow);
        final int _tmpShadowColor;
        _tmpShadowColor = _cursor.getInt(_cursorIndexOfShadowColor);
        _item.setShadowColor(_tmpShadowColor);
        final int _tmpShadowOffsetAngle;
        _tmpShadowOffsetAngle = _cursor.getInt(_cursorIndexOfShadowOffsetAngle);
        _item.setShadowOffsetAngle(_tmpShadowOffsetAngle);
        final String _tmpLayer;
        if (_cursor.isNull(_cursorIndexOfLayer)) {
          _tmpLayer = null;
        } else {
          _tmpLayer = _cursor.getString(_cursorIndexOfLayer);
        }
        _item.setLayer(_tmpLayer);
        final float _tmpZIndex;
        // The stored REAL is narrowed to a float by getFloat, so more precision than a float holds
        // is dropped on read.
        _tmpZIndex = _cursor.getFloat(_cursorIndexOfZIndex);
        _item.setZIndex(_tmpZIndex);
        final String _tmpStrokePattern;
        if (_cursor.isNull(_cursorIndexOfStrokePattern)) {
          _tmpStrokePattern = null;
        } else {
          _tmpStrokePattern = _cursor.getString(_cursorIndexOfStrokePattern);
        }
        _item.setStrokePattern(_tmpStrokePattern);
        final int _tmpStrokeWidth;
        _tmpStrokeWidth = _cursor.getInt(_cursorIndexOfStrokeWidth);
        _item.setStrokeWidth(_tmpStrokeWidth);
        final int _tmpJointType;
        _tmpJointType = _cursor.getInt(_cursorIndexOfJointType);
        _item.setJointType(_tmpJointType);
        final boolean _tmpAlwaysShow;
        // Stored 0 reads as false and any other integer as true: 1 reads as true, and so would 2.
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfAlwaysShow);
        _tmpAlwaysShow = _tmp != 0;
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
        // Both zoom limits come back as floats from the REAL columns.
        _tmpMinZoom = _cursor.getFloat(_cursorIndexOfMinZoom);
        _item.setMinZoom(_tmpMinZoom);
        final float _tmpMaxZoom;
        _tmpMaxZoom = _cursor.getFloat(_cursorIndexOfMaxZoom);
        _item.setMaxZoom(_tmpMaxZoom);
        final boolean _tmpCustomZoom;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfCustomZoom);
        // Same non-zero-is-true rule as alwaysShow.
        _tmpCustomZoom = _tmp_1 != 0;
        _item.setCustomZoom(_tmpCustomZoom);
        final long _tmpFloorId;
        // The floor value set here is the one this query matched on.
        _tmpFloorId = _cursor.getLong(_cursorIndexOfFloorId);
        _item.setFloorId(_tmpFloorId);
        final long _tmpBuildingId;
        _tmpBuildingId = _cursor.getLong(_cursorIndexOfBuildingId);
        _item.setBuildingId(_tmpBuildingId);
        // A boxed Double lets a NULL coordinate come back as null instead of a number, matching
        // how bind stored it.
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
        // server_id is the last column copied; after it the CRegion holds every column of the row.
        _item.setServerId(_tmpServerId);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Both cleanup steps run in finally, so the cursor is closed and the pooled statement
      // returned even when mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Same query and row mapping as getByFloor, but deferred into a Single. The floor argument is
   * bound now, while the query runs inside the callable each time the Single is subscribed. The
   * emitted list is empty rather than null when no rows match.
   */
  @Override
  public Single<List<CRegion>> getByFloorWithRx(final long floor) {
    final String _sql = "Select * from floor_item_regions where floor like ?";
    // This statement is acquired and bound at call time and outlives the method. Every
    // subscription reuses it, so it is not released after one run.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, floor);
    // RxRoom.createSingle invokes this callable on subscription and emits its list as the Single's
    // value or its exception as the error.
    return RxRoom.createSingle(new Callable<List<CRegion>>() {
      @Override
      public List<CRegion> call() throws Exception {
        // Unlike the blocking queries, nothing here checks for a suspending transaction before the
        // query runs.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfRegionBounds = CursorUtil.getColumnIndexOrThrow(_cursor, "bounds");
          final int _cursorIndexOfRegionHoles = CursorUtil.getColumnIndexOrThrow(_cursor, "holes");
          final int _cursorIndexOfRegionId = CursorUtil.getColumnIndexOrThrow(_cursor, "region");
          final int _cursorIndexOfFillColor = CursorUtil.getColumnIndexOrThrow(_cursor, "fill_color");
          final int _cursorIndexOfStrokeColor = CursorUtil.getColumnIndexOrThrow(_cursor, "stroke_color");
          final int _cursorIndexOfAlwaysVisible = CursorUtil.getColumnIndexOrThrow(_cursor, "always_visible");
          final int _cursorIndexOfHasShadow = CursorUtil.getColumnIndexOrThrow(_cursor, "has_shadow");
          final int _cursorIndexOfShadowColor = CursorUtil.getColumnIndexOrThrow(_cursor, "shadow_color");
          final int _cursorIndexOfShadowOffsetAngle = CursorUtil.getColumnIndexOrThrow(_cursor, "shadow_offset_angle");
          final int _cursorIndexOfLayer = CursorUtil.getColumnIndexOrThrow(_cursor, "layer");
          final int _cursorIndexOfZIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "z_index");
          final int _cursorIndexOfStrokePattern = CursorUtil.getColumnIndexOrThrow(_cursor, "stroke_pattern");
          final int _cursorIndexOfStrokeWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "stroke_width");
          final int _cursorIndexOfJointType = CursorUtil.getColumnIndexOrThrow(_cursor, "joint_type");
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
          // Column lookup and per-row mapping below repeat getByFloor exactly, so a schema change
          // must be applied to each copy.
          final List<CRegion> _result = new ArrayList<CRegion>(_cursor.getCount());
          // Each subscription gets a new cursor and builds a new list from it.
          while(_cursor.moveToNext()) {
            final CRegion _item;
            _item = new CRegion();
            final String _tmpTitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            _item.setTitle(_tmpTitle);
            final String _tmpDescription;
            if (_cursor.isNull(_cursorIndexOfDescription)) {
              _tmpDescription = null;
            } else {
              _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            }
            _item.setDescription(_tmpDescription);
            final String _tmpRegionBounds;
            if (_cursor.isNull(_cursorIndexOfRegionBounds)) {
              _tmpRegionBounds = null;
            } else {
              _tmpRegionBounds = _cursor.getString(_cursorIndexOfRegionBounds);
            }
            _item.setRegionBounds(_tmpRegionBounds);
            final String _tmpRegionHoles;
            if (_cursor.isNull(_cursorIndexOfRegionHoles)) {
              _tmpRegionHoles = null;
            } else {
              _tmpRegionHoles = _cursor.getString(_cursorIndexOfRegionHoles);
            }
            _item.setRegionHoles(_tmpRegionHoles);
            final long _tmpParentRegionId;
            _tmpParentRegionId = _cursor.getLong(_cursorIndexOfRegionId);
            _item.setRegionId(_tmpParentRegionId);
            final int _tmpFillColor;
            _tmpFillColor = _cursor.getInt(_cursorIndexOfFillColor);
            _item.setFillColor(_tmpFillColor);
            final int _tmpStrokeColor;
            _tmpStrokeColor = _cursor.getInt(_cursorIndexOfStrokeColor);
            _item.setStrokeColor(_tmpStrokeColor);
            final int _tmpAlwaysVisible;
            _tmpAlwaysVisible = _cursor.getInt(_cursorIndexOfAlwaysVisible);
            _item.setAlwaysVisible(_tmpAlwaysVisible);
            final int _tmpHasShadow;
            _tmpHasShadow = _cursor.getInt(_cursorIndexOfHasShadow);
            _item.setHasShadow(_tmpHasShadow);
            final int _tmpShadowColor;
            _tmpShadowColor = _cursor.getInt(_cursorIndexOfShadowColor);
            _item.setShadowColor(_tmpShadowColor);
            final int _tmpShadowOffsetAngle;
            _tmpShadowOffsetAngle = _cursor.getInt(_cursorIndexOfShadowOffsetAngle);
            _item.setShadowOffsetAngle(_tmpShadowOffsetAngle);
            final String _tmpLayer;
            if (_cursor.isNull(_cursorIndexOfLayer)) {
              _tmpLayer = null;
            } else {
              _tmpLayer = _cursor.getString(_cursorIndexOfLayer);
            }
            _item.setLayer(_tmpLayer);
            final float _tmpZIndex;
            _tmpZIndex = _cursor.getFloat(_cursorIndexOfZIndex);
            _item.setZIndex(_tmpZIndex);
            final String _tmpStrokePattern;
            if (_cursor.isNull(_cursorIndexOfStrokePattern)) {
              _tmpStrokePattern = null;
            } else {
              _tmpStrokePattern = _cursor.getString(_cursorIndexOfStrokePattern);
            }
            _item.setStrokePattern(_tmpStrokePattern);
            final int _tmpStrokeWidth;
            _tmpStrokeWidth = _cursor.getInt(_cursorIndexOfStrokeWidth);
            _item.setStrokeWidth(_tmpStrokeWidth);
            final int _tmpJointType;
            _tmpJointType = _cursor.getInt(_cursorIndexOfJointType);
            _item.setJointType(_tmpJointType);
            final boolean _tmpAlwaysShow;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfAlwaysShow);
            _tmpAlwaysShow = _tmp != 0;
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
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfCustomZoom);
            _tmpCustomZoom = _tmp_1 != 0;
            _item.setCustomZoom(_tmpCustomZoom);
            final long _tmpFloorId;
            _tmpFloorId = _cursor.getLong(_cursorIndexOfFloorId);
            _item.setFloorId(_tmpFloorId);
            final long _tmpBuildingId;
            _tmpBuildingId = _cursor.getLong(_cursorIndexOfBuildingId);
            _item.setBuildingId(_tmpBuildingId);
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
            _result.add(_item);
          }
          // The list is returned to createSingle, which delivers it to the subscriber.
          return _result;
        } finally {
          // Only the cursor is closed per run. The statement must stay bound for later
          // subscriptions, so releasing it here would break any re-subscribe.
          _cursor.close();
        }
      }

      // Releases the pooled statement when the callable is finalized by the garbage collector. The
      // statement therefore stays held for as long as the Single, which holds the callable, is
      // reachable.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Returns every row whose region column matches parent, which is the value getRegionId supplies
   * on insert. With parent 7, a stored region 7 matches and 70 does not, because the pattern has
   * no wildcards. No match gives an empty list.
   */
  @Override
  public List<CRegion> getByParent(final long parent) {
    final String _sql = "Select * from floor_item_regions where region like ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, parent);
    __db.assertNotSuspendingTransaction();
    // The query runs synchronously on the calling thread, as in getByFloor.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfRegionBounds = CursorUtil.getColumnIndexOrThrow(_cursor, "bounds");
      final int _cursorIndexOfRegionHoles = CursorUtil.getColumnIndexOrThrow(_cursor, "holes");
      final int _cursorIndexOfRegionId = CursorUtil.getColumnIndexOrThrow(_cursor, "region");
      final int _cursorIndexOfFillColor = CursorUtil.getColumnIndexOrThrow(_cursor, "fill_color");
      final int _cursorIndexOfStrokeColor = CursorUtil.getColumnIndexOrThrow(_cursor, "stroke_color");
      final int _cursorIndexOfAlwaysVisible = CursorUtil.getColumnIndexOrThrow(_cursor, "always_visible");
      final int _cursorIndexOfHasShadow = CursorUtil.getColumnIndexOrThrow(_cursor, "has_shadow");
      final int _cursorIndexOfShadowColor = CursorUtil.getColumnIndexOrThrow(_cursor, "shadow_color");
      final int _cursorIndexOfShadowOffsetAngle = CursorUtil.getColumnIndexOrThrow(_cursor, "shadow_offset_angle");
      final int _cursorIndexOfLayer = CursorUtil.getColumnIndexOrThrow(_cursor, "layer");
      final int _cursorIndexOfZIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "z_index");
      final int _cursorIndexOfStrokePattern = CursorUtil.getColumnIndexOrThrow(_cursor, "stroke_pattern");
      final int _cursorIndexOfStrokeWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "stroke_width");
      final int _cursorIndexOfJointType = CursorUtil.getColumnIndexOrThrow(_cursor, "joint_type");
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
      // Same per-row copy as getByFloor; only the WHERE clause differs.
      final List<CRegion> _result = new ArrayList<CRegion>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CRegion _item;
        _item = new CRegion();
        final String _tmpTitle;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        _item.setTitle(_tmpTitle);
        final String _tmpDescription;
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _tmpDescription = null;
        } else {
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        }
        _item.setDescription(_tmpDescription);
        final String _tmpRegionBounds;
        if (_cursor.isNull(_cursorIndexOfRegionBounds)) {
          _tmpRegionBounds = null;
        } else {
          _tmpRegionBounds = _cursor.getString(_cursorIndexOfRegionBounds);
        }
        _item.setRegionBounds(_tmpRegionBounds);
        final String _tmpRegionHoles;
        if (_cursor.isNull(_cursorIndexOfRegionHoles)) {
          _tmpRegionHoles = null;
        } else {
          _tmpRegionHoles = _cursor.getString(_cursorIndexOfRegionHoles);
        }
        _item.setRegionHoles(_tmpRegionHoles);
        // The region value copied here equals the parent argument for every row returned.
        final long _tmpParentRegionId;
        _tmpParentRegionId = _cursor.getLong(_cursorIndexOfRegionId);
        _item.setRegionId(_tmpParentRegionId);
        final int _tmpFillColor;
        _tmpFillColor = _cursor.getInt(_cursorIndexOfFillColor);
        _item.setFillColor(_tmpFillColor);
        final int _tmpStrokeColor;
        _tmpStrokeColor = _cursor.getInt(_cursorIndexOfStrokeColor);
        _item.setStrokeColor(_tmpStrokeColor);
        final int _tmpAlwaysVisible;
        _tmpAlwaysVisible = _cursor.getInt(_cursorIndexOfAlwaysVisible);
        _item.setAlwaysVisible(_tmpAlwaysVisible);
        final int _tmpHasShadow;
        _tmpHasShadow = _cursor.getInt(_cursorIndexOfHasShadow);
        _item.setHasShadow(_tmpHasShadow);
        final int _tmpShadowColor;
        _tmpShadowColor = _cursor.getInt(_cursorIndexOfShadowColor);
        _item.setShadowColor(_tmpShadowColor);
        final int _tmpShadowOffsetAngle;
        _tmpShadowOffsetAngle = _cursor.getInt(_cursorIndexOfShadowOffsetAngle);
        _item.setShadowOffsetAngle(_tmpShadowOffsetAngle);
        final String _tmpLayer;
        if (_cursor.isNull(_cursorIndexOfLayer)) {
          _tmpLayer = null;
        } else {
          _tmpLayer = _cursor.getString(_cursorIndexOfLayer);
        }
        _item.setLayer(_tmpLayer);
        final float _tmpZIndex;
        _tmpZIndex = _cursor.getFloat(_cursorIndexOfZIndex);
        _item.setZIndex(_tmpZIndex);
        final String _tmpStrokePattern;
        if (_cursor.isNull(_cursorIndexOfStrokePattern)) {
          _tmpStrokePattern = null;
        } else {
          _tmpStrokePattern = _cursor.getString(_cursorIndexOfStrokePattern);
        }
        _item.setStrokePattern(_tmpStrokePattern);
        final int _tmpStrokeWidth;
        _tmpStrokeWidth = _cursor.getInt(_cursorIndexOfStrokeWidth);
        _item.setStrokeWidth(_tmpStrokeWidth);
        final int _tmpJointType;
        _tmpJointType = _cursor.getInt(_cursorIndexOfJointType);
        _item.setJointType(_tmpJointType);
        final boolean _tmpAlwaysShow;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfAlwaysShow);
        _tmpAlwaysShow = _tmp != 0;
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
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfCustomZoom);
        _tmpCustomZoom = _tmp_1 != 0;
        _item.setCustomZoom(_tmpCustomZoom);
        final long _tmpFloorId;
        _tmpFloorId = _cursor.getLong(_cursorIndexOfFloorId);
        _item.setFloorId(_tmpFloorId);
        final long _tmpBuildingId;
        _tmpBuildingId = _cursor.getLong(_cursorIndexOfBuildingId);
        _item.setBuildingId(_tmpBuildingId);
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
        _result.add(_item);
      }
      // Returns the filled list, which may be empty but never null.
      return _result;
    } finally {
      // Cursor closed and statement released in finally, as in the other blocking reads.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Looks up the row whose server_id matches and returns it, or null when none does. For example,
   * with serverId 42 a stored 42 is returned, while a table holding only 420 returns null.
   */
  @Override
  public CRegion getById(final long serverId) {
    // LIMIT 1 caps the cursor at one row, so at most one CRegion is built even if several rows
    // share the value.
    final String _sql = "Select * from floor_item_regions where server_id like ? limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, serverId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfRegionBounds = CursorUtil.getColumnIndexOrThrow(_cursor, "bounds");
      final int _cursorIndexOfRegionHoles = CursorUtil.getColumnIndexOrThrow(_cursor, "holes");
      final int _cursorIndexOfRegionId = CursorUtil.getColumnIndexOrThrow(_cursor, "region");
      final int _cursorIndexOfFillColor = CursorUtil.getColumnIndexOrThrow(_cursor, "fill_color");
      final int _cursorIndexOfStrokeColor = CursorUtil.getColumnIndexOrThrow(_cursor, "stroke_color");
      final int _cursorIndexOfAlwaysVisible = CursorUtil.getColumnIndexOrThrow(_cursor, "always_visible");
      final int _cursorIndexOfHasShadow = CursorUtil.getColumnIndexOrThrow(_cursor, "has_shadow");
      final int _cursorIndexOfShadowColor = CursorUtil.getColumnIndexOrThrow(_cursor, "shadow_color");
      final int _cursorIndexOfShadowOffsetAngle = CursorUtil.getColumnIndexOrThrow(_cursor, "shadow_offset_angle");
      final int _cursorIndexOfLayer = CursorUtil.getColumnIndexOrThrow(_cursor, "layer");
      final int _cursorIndexOfZIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "z_index");
      final int _cursorIndexOfStrokePattern = CursorUtil.getColumnIndexOrThrow(_cursor, "stroke_pattern");
      final int _cursorIndexOfStrokeWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "stroke_width");
      final int _cursorIndexOfJointType = CursorUtil.getColumnIndexOrThrow(_cursor, "joint_type");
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
      // Declared without a value so that both branches below must assign it exactly once.
      final CRegion _result;
      // moveToFirst returns false on an empty cursor, which selects the null branch, so callers
      // must handle a null CRegion.
      if(_cursor.moveToFirst()) {
        _result = new CRegion();
        final String _tmpTitle;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        _result.setTitle(_tmpTitle);
        final String _tmpDescription;
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _tmpDescription = null;
        } else {
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        }
        _result.setDescription(_tmpDescription);
        final String _tmpRegionBounds;
        if (_cursor.isNull(_cursorIndexOfRegionBounds)) {
          _tmpRegionBounds = null;
        } else {
          _tmpRegionBounds = _cursor.getString(_cursorIndexOfRegionBounds);
        }
        _result.setRegionBounds(_tmpRegionBounds);
        final String _tmpRegionHoles;
        if (_cursor.isNull(_cursorIndexOfRegionHoles)) {
          _tmpRegionHoles = null;
        } else {
          _tmpRegionHoles = _cursor.getString(_cursorIndexOfRegionHoles);
        }
        _result.setRegionHoles(_tmpRegionHoles);
        final long _tmpParentRegionId;
        _tmpParentRegionId = _cursor.getLong(_cursorIndexOfRegionId);
        _result.setRegionId(_tmpParentRegionId);
        final int _tmpFillColor;
        _tmpFillColor = _cursor.getInt(_cursorIndexOfFillColor);
        _result.setFillColor(_tmpFillColor);
        final int _tmpStrokeColor;
        _tmpStrokeColor = _cursor.getInt(_cursorIndexOfStrokeColor);
        _result.setStrokeColor(_tmpStrokeColor);
        final int _tmpAlwaysVisible;
        _tmpAlwaysVisible = _cursor.getInt(_cursorIndexOfAlwaysVisible);
        _result.setAlwaysVisible(_tmpAlwaysVisible);
        final int _tmpHasShadow;
        _tmpHasShadow = _cursor.getInt(_cursorIndexOfHasShadow);
        _result.setHasShadow(_tmpHasShadow);
        final int _tmpShadowColor;
        _tmpShadowColor = _cursor.getInt(_cursorIndexOfShadowColor);
        _result.setShadowColor(_tmpShadowColor);
        final int _tmpShadowOffsetAngle;
        _tmpShadowOffsetAngle = _cursor.getInt(_cursorIndexOfShadowOffsetAngle);
        _result.setShadowOffsetAngle(_tmpShadowOffsetAngle);
        final String _tmpLayer;
        if (_cursor.isNull(_cursorIndexOfLayer)) {
          _tmpLayer = null;
        } else {
          _tmpLayer = _cursor.getString(_cursorIndexOfLayer);
        }
        _result.setLayer(_tmpLayer);
        final float _tmpZIndex;
        _tmpZIndex = _cursor.getFloat(_cursorIndexOfZIndex);
        _result.setZIndex(_tmpZIndex);
        final String _tmpStrokePattern;
        if (_cursor.isNull(_cursorIndexOfStrokePattern)) {
          _tmpStrokePattern = null;
        } else {
          _tmpStrokePattern = _cursor.getString(_cursorIndexOfStrokePattern);
        }
        _result.setStrokePattern(_tmpStrokePattern);
        final int _tmpStrokeWidth;
        _tmpStrokeWidth = _cursor.getInt(_cursorIndexOfStrokeWidth);
        _result.setStrokeWidth(_tmpStrokeWidth);
        final int _tmpJointType;
        _tmpJointType = _cursor.getInt(_cursorIndexOfJointType);
        _result.setJointType(_tmpJointType);
        final boolean _tmpAlwaysShow;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfAlwaysShow);
        _tmpAlwaysShow = _tmp != 0;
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
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfCustomZoom);
        _tmpCustomZoom = _tmp_1 != 0;
        _result.setCustomZoom(_tmpCustomZoom);
        final long _tmpFloorId;
        _tmpFloorId = _cursor.getLong(_cursorIndexOfFloorId);
        _result.setFloorId(_tmpFloorId);
        final long _tmpBuildingId;
        _tmpBuildingId = _cursor.getLong(_cursorIndexOfBuildingId);
        _result.setBuildingId(_tmpBuildingId);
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
        _tmpServerId = _cursor.getLong(_cursorIndexOfServerId);
        _result.setServerId(_tmpServerId);
      } else {
        // No matching row gives null rather than an empty CRegion.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the first row whose title matches name as a LIKE pattern, or null. SQLite's LIKE
   * ignores ASCII case by default, so "Lobby" finds "lobby", and % or _ inside name act as
   * wildcards. Without LIMIT or ORDER BY, only the first row of the cursor is used when several
   * titles match.
   */
  @Override
  public CRegion getByName(final String name) {
    // The whole name is used as the pattern with no wildcards added, so a partial name such as
    // "Lob" does not match "Lobby".
    final String _sql = "Select * from floor_item_regions where title like ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // bindString cannot take null, so a null name is bound as SQL NULL. title LIKE NULL is never
    // true, so a null name yields no rows and the method returns null.
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfRegionBounds = CursorUtil.getColumnIndexOrThrow(_cursor, "bounds");
      final int _cursorIndexOfRegionHoles = CursorUtil.getColumnIndexOrThrow(_cursor, "holes");
      final int _cursorIndexOfRegionId = CursorUtil.getColumnIndexOrThrow(_cursor, "region");
      final int _cursorIndexOfFillColor = CursorUtil.getColumnIndexOrThrow(_cursor, "fill_color");
      final int _cursorIndexOfStrokeColor = CursorUtil.getColumnIndexOrThrow(_cursor, "stroke_color");
      final int _cursorIndexOfAlwaysVisible = CursorUtil.getColumnIndexOrThrow(_cursor, "always_visible");
      final int _cursorIndexOfHasShadow = CursorUtil.getColumnIndexOrThrow(_cursor, "has_shadow");
      final int _cursorIndexOfShadowColor = CursorUtil.getColumnIndexOrThrow(_cursor, "shadow_color");
      final int _cursorIndexOfShadowOffsetAngle = CursorUtil.getColumnIndexOrThrow(_cursor, "shadow_offset_angle");
      final int _cursorIndexOfLayer = CursorUtil.getColumnIndexOrThrow(_cursor, "layer");
      final int _cursorIndexOfZIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "z_index");
      final int _cursorIndexOfStrokePattern = CursorUtil.getColumnIndexOrThrow(_cursor, "stroke_pattern");
      final int _cursorIndexOfStrokeWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "stroke_width");
      final int _cursorIndexOfJointType = CursorUtil.getColumnIndexOrThrow(_cursor, "joint_type");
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
      final CRegion _result;
      // Only the first row is read; any further matching rows stay unread in the cursor until it
      // is closed.
      if(_cursor.moveToFirst()) {
        _result = new CRegion();
        final String _tmpTitle;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        _result.setTitle(_tmpTitle);
        final String _tmpDescription;
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _tmpDescription = null;
        } else {
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        }
        _result.setDescription(_tmpDescription);
        final String _tmpRegionBounds;
        if (_cursor.isNull(_cursorIndexOfRegionBounds)) {
          _tmpRegionBounds = null;
        } else {
          _tmpRegionBounds = _cursor.getString(_cursorIndexOfRegionBounds);
        }
        _result.setRegionBounds(_tmpRegionBounds);
        final String _tmpRegionHoles;
        if (_cursor.isNull(_cursorIndexOfRegionHoles)) {
          _tmpRegionHoles = null;
        } else {
          _tmpRegionHoles = _cursor.getString(_cursorIndexOfRegionHoles);
        }
        _result.setRegionHoles(_tmpRegionHoles);
        final long _tmpParentRegionId;
        _tmpParentRegionId = _cursor.getLong(_cursorIndexOfRegionId);
        _result.setRegionId(_tmpParentRegionId);
        final int _tmpFillColor;
        _tmpFillColor = _cursor.getInt(_cursorIndexOfFillColor);
        _result.setFillColor(_tmpFillColor);
        final int _tmpStrokeColor;
        _tmpStrokeColor = _cursor.getInt(_cursorIndexOfStrokeColor);
        _result.setStrokeColor(_tmpStrokeColor);
        final int _tmpAlwaysVisible;
        _tmpAlwaysVisible = _cursor.getInt(_cursorIndexOfAlwaysVisible);
        _result.setAlwaysVisible(_tmpAlwaysVisible);
        final int _tmpHasShadow;
        _tmpHasShadow = _cursor.getInt(_cursorIndexOfHasShadow);
        _result.setHasShadow(_tmpHasShadow);
        final int _tmpShadowColor;
        _tmpShadowColor = _cursor.getInt(_cursorIndexOfShadowColor);
        _result.setShadowColor(_tmpShadowColor);
        final int _tmpShadowOffsetAngle;
        _tmpShadowOffsetAngle = _cursor.getInt(_cursorIndexOfShadowOffsetAngle);
        _result.setShadowOffsetAngle(_tmpShadowOffsetAngle);
        final String _tmpLayer;
        if (_cursor.isNull(_cursorIndexOfLayer)) {
          _tmpLayer = null;
        } else {
          _tmpLayer = _cursor.getString(_cursorIndexOfLayer);
        }
        _result.setLayer(_tmpLayer);
        final float _tmpZIndex;
        _tmpZIndex = _cursor.getFloat(_cursorIndexOfZIndex);
        _result.setZIndex(_tmpZIndex);
        final String _tmpStrokePattern;
        if (_cursor.isNull(_cursorIndexOfStrokePattern)) {
          _tmpStrokePattern = null;
        } else {
          _tmpStrokePattern = _cursor.getString(_cursorIndexOfStrokePattern);
        }
        _result.setStrokePattern(_tmpStrokePattern);
        final int _tmpStrokeWidth;
        _tmpStrokeWidth = _cursor.getInt(_cursorIndexOfStrokeWidth);
        _result.setStrokeWidth(_tmpStrokeWidth);
        final int _tmpJointType;
        _tmpJointType = _cursor.getInt(_cursorIndexOfJointType);
        _result.setJointType(_tmpJointType);
        final boolean _tmpAlwaysShow;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfAlwaysShow);
        _tmpAlwaysShow = _tmp != 0;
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
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfCustomZoom);
        _tmpCustomZoom = _tmp_1 != 0;
        _result.setCustomZoom(_tmpCustomZoom);
        final long _tmpFloorId;
        _tmpFloorId = _cursor.getLong(_cursorIndexOfFloorId);
        _result.setFloorId(_tmpFloorId);
        final long _tmpBuildingId;
        _tmpBuildingId = _cursor.getLong(_cursorIndexOfBuildingId);
        _result.setBuildingId(_tmpBuildingId);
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
        _tmpServerId = _cursor.getLong(_cursorIndexOfServerId);
        _result.setServerId(_tmpServerId);
      } else {
        // Returned when no title matches the pattern.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns an empty list: every field here maps straight to a text, integer or real column using
   * only the conversions shown above, so no type converter class is needed.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
