/*
 * Implements the 360-degree image DAO on Room with one hand-coded SQL statement per operation.
 * Writes go through adapters that bind an entity's fields to positional placeholders inside a
 * transaction. Reads run a pooled query, resolve all fifteen column indices by name, then copy
 * each cursor row into a new entity through its setters. The insertion adapter, the deletion
 * adapter and the shared clear statement are built once in the constructor around one RoomDatabase
 * and reused on every call. Each read closes its cursor and releases its pooled query in a finally
 * block.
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
import androidx.sqlite.db.SupportSQLiteStatement;

import com.melvolor.sdk.models.CImage360Degree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class Image360DegreeDao_Impl implements Image360DegreeDao {
  // Database that owns every statement below; the three statement holders are built around this
  // same instance, so their writes join its transactions.
  private final RoomDatabase __db;

  // Holds the INSERT OR REPLACE statement that both add and addAll rebind for each entity.
  private final EntityInsertionAdapter<CImage360Degree> __insertionAdapterOfCImage360Degree;

  // Deletes by server_id alone; the other fields of the entity passed to delete are not consulted.
  private final EntityDeletionOrUpdateAdapter<CImage360Degree> __deletionAdapterOfCImage360Degree;

  // Holds the compiled clear statement so repeated clear calls can reuse it instead of recompiling
  // the SQL.
  private final SharedSQLiteStatement __preparedStmtOfClear;

  // Only builds the three holders; no SQL runs here, because each holder compiles its query text
  // when it is first acquired.
  public Image360DegreeDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // With OR REPLACE, a row that clashes with an existing unique key deletes the old row and
    // inserts this one in its place.
    this.__insertionAdapterOfCImage360Degree = new EntityInsertionAdapter<CImage360Degree>(__db) {
      @Override
      protected String createQuery() {
        // Column order here fixes the placeholder numbers used by bind below: url is 1 and
        // server_id is 15. Adding or reordering a column means renumbering every bind call to
        // match.
        return "INSERT OR REPLACE INTO `floor_item_degree_image` (`url`,`location`,`image_string`,`region`,`alwaysShow`,`rotation`,`privacy`,`min_zoom`,`max_zoom`,`customZoom`,`floor`,`floor_item_building_id`,`latitude`,`longitude`,`server_id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Called once per entity, so for addAll the same compiled statement is rebound and executed
      // for each item in turn.
      @Override
      protected void bind(SupportSQLiteStatement stmt, CImage360Degree value) {
        // Nullable text fields take an explicit bindNull branch, because Android's bindString
        // rejects a null value.
        if (value.getUrl() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUrl());
        }
        if (value.getLocation() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getLocation());
        }
        if (value.getImageString() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getImageString());
        }
        // Region, floor and building ids are bound with no null branch, so the stored value is
        // whatever number the getter returns.
        stmt.bindLong(4, value.getRegionId());
        final int _tmp;
        // SQLite has no boolean type, so the flag is stored as 1 for true and 0 for false. The
        // readers turn any nonzero value back into true.
        _tmp = value.isAlwaysShow() ? 1 : 0;
        stmt.bindLong(5, _tmp);
        // Rotation and the two zoom bounds are stored as REAL through bindDouble; the readers
        // narrow them again with getFloat.
        stmt.bindDouble(6, value.getRotation());
        if (value.getPrivacy() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getPrivacy());
        }
        stmt.bindDouble(8, value.getMinZoom());
        stmt.bindDouble(9, value.getMaxZoom());
        final int _tmp_1;
        _tmp_1 = value.isCustomZoom() ? 1 : 0;
        // Same 1/0 encoding as alwaysShow, decoded by the same nonzero test on read.
        stmt.bindLong(10, _tmp_1);
        stmt.bindLong(11, value.getFloorId());
        stmt.bindLong(12, value.getBuildingId());
        // Latitude and longitude are boxed Double, so a missing coordinate is stored as NULL and
        // read back as null, not 0.0.
        if (value.getLatitude() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindDouble(13, value.getLatitude());
        }
        if (value.getLongitude() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindDouble(14, value.getLongitude());
        }
        // server_id takes the last placeholder and is also the only value the deletion adapter
        // binds.
        stmt.bindLong(15, value.getServerId());
      }
    };
    this.__deletionAdapterOfCImage360Degree = new EntityDeletionOrUpdateAdapter<CImage360Degree>(__db) {
      @Override
      protected String createQuery() {
        return "DELETE FROM `floor_item_degree_image` WHERE `server_id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, CImage360Degree value) {
        // Binds the entity's server_id into the single WHERE placeholder; if no row has that id,
        // nothing is deleted.
        stmt.bindLong(1, value.getServerId());
      }
    };
    // The clear statement has no WHERE clause, so every row of the table is removed.
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "Delete from floor_item_degree_image";
        return _query;
      }
    };
  }

  // Inserts every item inside one transaction, so if any insert throws, the rows already written
  // in this call are rolled back. An empty list commits an empty transaction.
  @Override
  public void addAll(final List<CImage360Degree> items) {
    // Room's guard, which throws if a suspending transaction is active but this thread is not
    // inside it.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The adapter acquires its shared statement, binds and executes it for each item, then
      // releases it.
      __insertionAdapterOfCImage360Degree.insert(items);
      // Marking success before endTransaction is what makes the writes commit; if insert throws,
      // this line is skipped and the finally block rolls back.
      __db.setTransactionSuccessful();
    } finally {
      // In the finally block, so the transaction is closed on both success and failure.
      __db.endTransaction();
    }
  }

  // Same transaction pattern as addAll for one entity; a clash on a unique key overwrites the
  // existing row.
  @Override
  public void add(final CImage360Degree items) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfCImage360Degree.insert(items);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Runs the delete-by-server_id statement inside its own transaction.
  @Override
  public void delete(final CImage360Degree item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of rows deleted, which is discarded, so deleting an entity that
      // is not stored changes nothing and reports nothing.
      __deletionAdapterOfCImage360Degree.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clear() {
    __db.assertNotSuspendingTransaction();
    // Borrows the shared compiled statement, which must be released afterwards so a later clear
    // can reuse it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
    try {
      // The transaction opens only after the statement is acquired, and it closes inside the outer
      // try, before the statement is released.
      __db.beginTransaction();
      try {
        // Returns the count of deleted rows, which is not used here.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      // Release sits in the outer finally, so the statement is returned even when the delete or
      // the transaction throws.
      __preparedStmtOfClear.release(_stmt);
    }
  }

  // Loads every row with no ORDER BY, so list order is whatever SQLite yields.
  @Override
  public List<CImage360Degree> getAll() {
    final String _sql = "Select * from floor_item_degree_image";
    // Borrows a query object from Room's shared pool with zero bind arguments; the finally block
    // hands it back.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false tells Room not to copy the cursor into memory first, and the null cancellation signal
    // means this query cannot be cancelled.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indices are resolved by name once, before the loop. If any of the fifteen columns is
      // missing, getColumnIndexOrThrow throws and the whole read fails.
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "location");
      final int _cursorIndexOfImageString = CursorUtil.getColumnIndexOrThrow(_cursor, "image_string");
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
      // The list is presized to the row count; an empty table gives an empty list rather than
      // null.
      final List<CImage360Degree> _result = new ArrayList<CImage360Degree>(_cursor.getCount());
      // Each row becomes a fresh entity filled through setters, so the returned objects hold no
      // reference to the cursor.
      while(_cursor.moveToNext()) {
        final CImage360Degree _item;
        _item = new CImage360Degree();
        final String _tmpUrl;
        if (_cursor.isNull(_cursorIndexOfUrl)) {
          _tmpUrl = null;
        } else {
          _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        }
        _item.setUrl(_tmpUrl);
        final String _tmpLocation;
        if (_cursor.isNull(_cursorIndexOfLocation)) {
          _tmpLocation = null;
        } else {
          _tmpLocation = _cursor.getString(_cursorIndexOfLocation);
        }
        _item.setLocation(_tmpLocation);
        final String _tmpImageString;
        if (_cursor.isNull(_cursorIndexOfImageString)) {
          _tmpImageString = null;
        } else {
          _tmpImageString = _cursor.getString(_cursorIndexOfImageString);
        }
        _item.setImageString(_tmpImageString);
        // This column has no isNull check, so a NULL region would come back as 0 through getLong.
        _item.setRegionId(_cursor.getLong(_cursorIndexOfRegionId));
        final boolean _tmpAlwaysShow;
        final int _tmp;
        // Any nonzero integer decodes as true: a stored 1 or 2 reads as true and only 0 reads as
        // false.
        _tmp = _cursor.getInt(_cursorIndexOfAlwaysShow);
        _tmpAlwaysShow = _tmp != 0;
        _item.setAlwaysShow(_tmpAlwaysShow);
        // Written with bindDouble but read with getFloat, so any precision beyond float is dropped
        // on the way back.
        _item.setRotation(_cursor.getFloat(_cursorIndexOfRotation));
        final String _tmpPrivacy;
        if (_cursor.isNull(_cursorIndexOfPrivacy)) {
          _tmpPrivacy = null;
        } else {
          _tmpPrivacy = _cursor.getString(_cursorIndexOfPrivacy);
        }
        _item.setPrivacy(_tmpPrivacy);
        _item.setMinZoom(_cursor.getFloat(_cursorIndexOfMinZoom));
        _item.setMaxZoom(_cursor.getFloat(_cursorIndexOfMaxZoom));
        final boolean _tmpCustomZoom;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfCustomZoom);
        _tmpCustomZoom = _tmp_1 != 0;
        _item.setCustomZoom(_tmpCustomZoom);
        // Floor and building ids are read like region, with no null check.
        _item.setFloorId(_cursor.getLong(_cursorIndexOfFloorId));
        _item.setBuildingId(_cursor.getLong(_cursorIndexOfBuildingId));
        final Double _tmpLatitude;
        // Coordinates keep their nullability on the way out: NULL becomes a null Double, not 0.0.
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
        _item.setServerId(_cursor.getLong(_cursorIndexOfServerId));
        _result.add(_item);
      }
      // Returned only after every row has been mapped; the finally block still runs before the
      // caller receives the list.
      return _result;
    } finally {
      // Closing the cursor first and then releasing the pooled query frees both even if mapping
      // throws midway.
      _cursor.close();
      _statement.release();
    }
  }

  // Same mapping as getAll, filtered on floor with LIKE. Because a bound integer's text has no
  // wildcards, 12 matches floor 12 but not 120.
  @Override
  public List<CImage360Degree> getByFloor(final long floorServerId) {
    final String _sql = "Select * from floor_item_degree_image where floor like ?";
    // One placeholder, so the pooled query is acquired with an argument count of 1; bind indices
    // start at 1.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, floorServerId);
    __db.assertNotSuspendingTransaction();
    // Runs the filtered query with the same no-copy, non-cancellable settings as getAll.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column lookups repeat per method, so a renamed column must be changed in each of the four
      // readers.
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "location");
      final int _cursorIndexOfImageString = CursorUtil.getColumnIndexOrThrow(_cursor, "image_string");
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
      final List<CImage360Degree> _result = new ArrayList<CImage360Degree>(_cursor.getCount());
      // Each matching row maps field for field as in getAll; a floor with no images yields an
      // empty list.
      while(_cursor.moveToNext()) {
        final CImage360Degree _item;
        _item = new CImage360Degree();
        final String _tmpUrl;
        if (_cursor.isNull(_cursorIndexOfUrl)) {
          _tmpUrl = null;
        } else {
          _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        }
        _item.setUrl(_tmpUrl);
        final String _tmpLocation;
        if (_cursor.isNull(_cursorIndexOfLocation)) {
          _tmpLocation = null;
        } else {
          _tmpLocation = _cursor.getString(_cursorIndexOfLocation);
        }
        _item.setLocation(_tmpLocation);
        final String _tmpImageString;
        if (_cursor.isNull(_cursorIndexOfImageString)) {
          _tmpImageString = null;
        } else {
          _tmpImageString = _cursor.getString(_cursorIndexOfImageString);
        }
        _item.setImageString(_tmpImageString);
        _item.setRegionId(_cursor.getLong(_cursorIndexOfRegionId));
        final boolean _tmpAlwaysShow;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfAlwaysShow);
        _tmpAlwaysShow = _tmp != 0;
        _item.setAlwaysShow(_tmpAlwaysShow);
        _item.setRotation(_cursor.getFloat(_cursorIndexOfRotation));
        final String _tmpPrivacy;
        if (_cursor.isNull(_cursorIndexOfPrivacy)) {
          _tmpPrivacy = null;
        } else {
          _tmpPrivacy = _cursor.getString(_cursorIndexOfPrivacy);
        }
        _item.setPrivacy(_tmpPrivacy);
        _item.setMinZoom(_cursor.getFloat(_cursorIndexOfMinZoom));
        _item.setMaxZoom(_cursor.getFloat(_cursorIndexOfMaxZoom));
        final boolean _tmpCustomZoom;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfCustomZoom);
        _tmpCustomZoom = _tmp_1 != 0;
        _item.setCustomZoom(_tmpCustomZoom);
        _item.setFloorId(_cursor.getLong(_cursorIndexOfFloorId));
        _item.setBuildingId(_cursor.getLong(_cursorIndexOfBuildingId));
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
        _item.setServerId(_cursor.getLong(_cursorIndexOfServerId));
        _result.add(_item);
      }
      return _result;
    } finally {
      // As in getAll, both resources are freed whether mapping succeeds or throws.
      _cursor.close();
      _statement.release();
    }
  }

  // Looks up one image by server id and returns the first matching row, or null when none matches.
  @Override
  public CImage360Degree get(final long serverId) {
    final String _sql = "Select * from floor_item_degree_image where server_id like ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The id is bound as an integer and LIKE compares its text form, so 7 matches server_id 7 but
    // not 70.
    _statement.bindLong(_argIndex, serverId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "location");
      final int _cursorIndexOfImageString = CursorUtil.getColumnIndexOrThrow(_cursor, "image_string");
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
      final CImage360Degree _result;
      // moveToFirst reads only the first matching row; any further rows with the same server_id
      // are ignored.
      if(_cursor.moveToFirst()) {
        _result = new CImage360Degree();
        final String _tmpUrl;
        if (_cursor.isNull(_cursorIndexOfUrl)) {
          _tmpUrl = null;
        } else {
          _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        }
        _result.setUrl(_tmpUrl);
        final String _tmpLocation;
        if (_cursor.isNull(_cursorIndexOfLocation)) {
          _tmpLocation = null;
        } else {
          _tmpLocation = _cursor.getString(_cursorIndexOfLocation);
        }
        _result.setLocation(_tmpLocation);
        final String _tmpImageString;
        if (_cursor.isNull(_cursorIndexOfImageString)) {
          _tmpImageString = null;
        } else {
          _tmpImageString = _cursor.getString(_cursorIndexOfImageString);
        }
        _result.setImageString(_tmpImageString);
        _result.setRegionId(_cursor.getLong(_cursorIndexOfRegionId));
        final boolean _tmpAlwaysShow;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfAlwaysShow);
        _tmpAlwaysShow = _tmp != 0;
        _result.setAlwaysShow(_tmpAlwaysShow);
        _result.setRotation(_cursor.getFloat(_cursorIndexOfRotation));
        final String _tmpPrivacy;
        if (_cursor.isNull(_cursorIndexOfPrivacy)) {
          _tmpPrivacy = null;
        } else {
          _tmpPrivacy = _cursor.getString(_cursorIndexOfPrivacy);
        }
        _result.setPrivacy(_tmpPrivacy);
        _result.setMinZoom(_cursor.getFloat(_cursorIndexOfMinZoom));
        _result.setMaxZoom(_cursor.getFloat(_cursorIndexOfMaxZoom));
        final boolean _tmpCustomZoom;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfCustomZoom);
        _tmpCustomZoom = _tmp_1 != 0;
        _result.setCustomZoom(_tmpCustomZoom);
        _result.setFloorId(_cursor.getLong(_cursorIndexOfFloorId));
        _result.setBuildingId(_cursor.getLong(_cursorIndexOfBuildingId));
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
        _result.setServerId(_cursor.getLong(_cursorIndexOfServerId));
      } else {
        // No match yields null rather than an exception, so callers need a null check.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Lists rows whose region matches the bound number through LIKE, mapped as in getAll; an unknown
  // region id yields an empty list.
  @Override
  public List<CImage360Degree> getByRegion(final long regionServerId) {
    final String _sql = "Select * from floor_item_degree_image where region like ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Bound as an integer like the floor filter, so 3 matches region 3 but not 30.
    _statement.bindLong(_argIndex, regionServerId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "location");
      final int _cursorIndexOfImageString = CursorUtil.getColumnIndexOrThrow(_cursor, "image_string");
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
      final List<CImage360Degree> _result = new ArrayList<CImage360Degree>(_cursor.getCount());
      // The loop runs zero times when nothing matches, leaving the presized list empty.
      while(_cursor.moveToNext()) {
        final CImage360Degree _item;
        _item = new CImage360Degree();
        final String _tmpUrl;
        if (_cursor.isNull(_cursorIndexOfUrl)) {
          _tmpUrl = null;
        } else {
          _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        }
        _item.setUrl(_tmpUrl);
        final String _tmpLocation;
        if (_cursor.isNull(_cursorIndexOfLocation)) {
          _tmpLocation = null;
        } else {
          _tmpLocation = _cursor.getString(_cursorIndexOfLocation);
        }
        _item.setLocation(_tmpLocation);
        final String _tmpImageString;
        if (_cursor.isNull(_cursorIndexOfImageString)) {
          _tmpImageString = null;
        } else {
          _tmpImageString = _cursor.getString(_cursorIndexOfImageString);
        }
        _item.setImageString(_tmpImageString);
        _item.setRegionId(_cursor.getLong(_cursorIndexOfRegionId));
        final boolean _tmpAlwaysShow;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfAlwaysShow);
        _tmpAlwaysShow = _tmp != 0;
        _item.setAlwaysShow(_tmpAlwaysShow);
        _item.setRotation(_cursor.getFloat(_cursorIndexOfRotation));
        final String _tmpPrivacy;
        if (_cursor.isNull(_cursorIndexOfPrivacy)) {
          _tmpPrivacy = null;
        } else {
          _tmpPrivacy = _cursor.getString(_cursorIndexOfPrivacy);
        }
        _item.setPrivacy(_tmpPrivacy);
        _item.setMinZoom(_cursor.getFloat(_cursorIndexOfMinZoom));
        _item.setMaxZoom(_cursor.getFloat(_cursorIndexOfMaxZoom));
        final boolean _tmpCustomZoom;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfCustomZoom);
        _tmpCustomZoom = _tmp_1 != 0;
        _item.setCustomZoom(_tmpCustomZoom);
        _item.setFloorId(_cursor.getLong(_cursorIndexOfFloorId));
        _item.setBuildingId(_cursor.getLong(_cursorIndexOfBuildingId));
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
        _item.setServerId(_cursor.getLong(_cursorIndexOfServerId));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // The pooled query is released last, after the cursor that read from it is closed.
      _statement.release();
    }
  }

  // Room calls this to learn which type converters the DAO needs. The empty list says none, since
  // every column binds as a number, a String or a boxed Double.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
