/*
 * Stores and reads building records in the buildings table through Room. An insertion adapter
 * binds eight columns, a deletion adapter matches server_id, a shared statement wipes the table,
 * and every reader maps cursor rows back to CBuilding by column name. The synchronous methods run
 * on the calling thread, and each write runs inside its own transaction. getWithRx and
 * getAllWithRx defer their query until the Single is subscribed. Lookups come in three shapes: by
 * server_id, by proximity or bounding box on the coordinate columns, and by substring of
 * business_name.
 */
package com.melvolor.sdk.models.dao;

import android.database.Cursor;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.rxjava3.EmptyResultSetException;
import androidx.room.rxjava3.RxRoom;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.melvolor.sdk.models.CBuilding;

import io.reactivex.rxjava3.core.Single;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room implementation of BuildingsDao over the buildings table. Inserts replace a row with the same
 * server_id; a Single that finds no building fails with EmptyResultSetException.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class BuildingsDao_Impl implements BuildingsDao {
  // The adapters and the clear statement below are all built against this same database.
  private final RoomDatabase __db;

  // Holds the INSERT OR REPLACE statement; add and addAll both use it.
  private final EntityInsertionAdapter<CBuilding> __insertionAdapterOfCBuilding;

  // Deletes by server_id alone; used only by delete.
  private final EntityDeletionOrUpdateAdapter<CBuilding> __deletionAdapterOfCBuilding;

  // Holds the statement for clear. It is acquired and released around each call, so one compiled
  // DELETE can be reused.
  private final SharedSQLiteStatement __preparedStmtOfClear;

  public BuildingsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCBuilding = new EntityInsertionAdapter<CBuilding>(__db) {
      @Override
      protected String createQuery() {
        // The column order here fixes the bind positions below, from 1 business_name through 8
        // server_id.
        return "INSERT OR REPLACE INTO `buildings` (`business_name`,`is_google_building`,`address`,`category`,`building_group`,`latitude`,`longitude`,`server_id`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, CBuilding value) {
        // Null name and address values must go through bindNull; non-null strings bind as text.
        if (value.getName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getName());
        }
        final int _tmp;
        // The boolean is stored as an integer, 1 for true and 0 for false. The readers turn any
        // non-zero value back into true.
        _tmp = value.isGoogleBuilding() ? 1 : 0;
        stmt.bindLong(2, _tmp);
        if (value.getAddress() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getAddress());
        }
        // Category and group ids come from primitive getters, so these two columns are never NULL
        // in a stored row.
        stmt.bindLong(4, value.getCategoryId());
        stmt.bindLong(5, value.getGroupId());
        // Coordinates are boxed Doubles. A building without a position is stored with NULL
        // latitude and longitude, and both coordinate queries then leave it out.
        if (value.getLatitude() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindDouble(6, value.getLatitude());
        }
        if (value.getLongitude() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindDouble(7, value.getLongitude());
        }
        stmt.bindLong(8, value.getServerId());
      }
    };
    this.__deletionAdapterOfCBuilding = new EntityDeletionOrUpdateAdapter<CBuilding>(__db) {
      @Override
      protected String createQuery() {
        return "DELETE FROM `buildings` WHERE `server_id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, CBuilding value) {
        // Only the key is bound, so the building passed to delete needs a correct server id and
        // nothing else. A key with no matching row deletes nothing.
        stmt.bindLong(1, value.getServerId());
      }
    };
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // There is no WHERE clause, so clear removes every building.
        final String _query = "Delete from buildings";
        return _query;
      }
    };
  }

  // The whole list goes in one transaction, so a failure on any element rolls back the ones
  // inserted before it. An empty list commits a no-op.
  @Override
  public void addAll(final List<CBuilding> cContainers) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfCBuilding.insert(cContainers);
      // Reached only when insert did not throw. endTransaction in the finally block then commits;
      // if this line was skipped, it rolls back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void add(final CBuilding cContainer) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfCBuilding.insert(cContainer);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Same transaction pattern as add, applied with the delete adapter.
  @Override
  public void delete(final CBuilding cContainer) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfCBuilding.handle(cContainer);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Returns every row in whatever order SQLite yields them, as a fresh list that is empty, not
  // null, for an empty table.
  @Override
  public List<CBuilding> getAll() {
    final String _sql = "Select * from buildings";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up once per query and throw if the table lacks a column. The
      // raw-query converter uses a lenient lookup instead.
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "business_name");
      final int _cursorIndexOfGoogleBuilding = CursorUtil.getColumnIndexOrThrow(_cursor, "is_google_building");
      final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
      final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "building_group");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
      final List<CBuilding> _result = new ArrayList<CBuilding>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final CBuilding _item;
        // CBuilding is built with its no-argument constructor and then filled field by field
        // through setters.
        _item = new CBuilding();
        final String _tmpBusinessName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpBusinessName = null;
        } else {
          _tmpBusinessName = _cursor.getString(_cursorIndexOfName);
        }
        _item.setName(_tmpBusinessName);
        final boolean _tmpIsGoogleBuilding;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfGoogleBuilding);
        // Any non-zero stored value reads as true, for example 1 or 2; only 0 reads as false.
        _tmpIsGoogleBuilding = _tmp != 0;
        _item.setGoogleBuilding(_tmpIsGoogleBuilding);
        final String _tmpAddress;
        if (_cursor.isNull(_cursorIndexOfAddress)) {
          _tmpAddress = null;
        } else {
          _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
        }
        _item.setAddress(_tmpAddress);
        final long _tmpCategory;
        _tmpCategory = _cursor.getLong(_cursorIndexOfCategoryId);
        _item.setCategoryId(_tmpCategory);
        final long _tmpBuildingGroup;
        _tmpBuildingGroup = _cursor.getLong(_cursorIndexOfGroupId);
        _item.setGroupId(_tmpBuildingGroup);
        // NULL coordinates come back as null Doubles, never as 0.0, so callers can tell an
        // unplaced building from one at 0,0.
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
      return _result;
    } finally {
      // Close and release run even if mapping throws, so the pooled statement always goes back.
      _cursor.close();
      _statement.release();
    }
  }

  // Exact match on server_id with limit 1. When no row matches, the method returns null instead of
  // throwing.
  @Override
  public CBuilding get(final long serverId) {
    final String _sql = "Select * from buildings where server_id = ? limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, serverId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "business_name");
      final int _cursorIndexOfGoogleBuilding = CursorUtil.getColumnIndexOrThrow(_cursor, "is_google_building");
      final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
      final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "building_group");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
      final CBuilding _result;
      // moveToFirst returns false for an empty result, which leads to the null branch.
      if (_cursor.moveToFirst()) {
        _result = new CBuilding();
        final String _tmpBusinessName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpBusinessName = null;
        } else {
          _tmpBusinessName = _cursor.getString(_cursorIndexOfName);
        }
        _result.setName(_tmpBusinessName);
        final boolean _tmpIsGoogleBuilding;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfGoogleBuilding);
        _tmpIsGoogleBuilding = _tmp != 0;
        _result.setGoogleBuilding(_tmpIsGoogleBuilding);
        final String _tmpAddress;
        if (_cursor.isNull(_cursorIndexOfAddress)) {
          _tmpAddress = null;
        } else {
          _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
        }
        _result.setAddress(_tmpAddress);
        final long _tmpCategory;
        _tmpCategory = _cursor.getLong(_cursorIndexOfCategoryId);
        _result.setCategoryId(_tmpCategory);
        final long _tmpBuildingGroup;
        _tmpBuildingGroup = _cursor.getLong(_cursorIndexOfGroupId);
        _result.setGroupId(_tmpBuildingGroup);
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
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Only the argument is bound here. The query itself runs each time the Single is subscribed, and
  // it skips the transaction assertion the synchronous readers make.
  @Override
  public Single<CBuilding> getWithRx(final long serverId) {
    final String _sql = "Select * from buildings where server_id = ? limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, serverId);
    return RxRoom.createSingle(new Callable<CBuilding>() {
      @Override
      public CBuilding call() throws Exception {
        // Each subscription opens and closes its own cursor against the same bound statement.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "business_name");
          final int _cursorIndexOfGoogleBuilding = CursorUtil.getColumnIndexOrThrow(_cursor, "is_google_building");
          final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
          final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
          final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "building_group");
          final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
          final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
          final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
          final CBuilding _result;
          if (_cursor.moveToFirst()) {
            _result = new CBuilding();
            final String _tmpBusinessName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpBusinessName = null;
            } else {
              _tmpBusinessName = _cursor.getString(_cursorIndexOfName);
            }
            _result.setName(_tmpBusinessName);
            final boolean _tmpIsGoogleBuilding;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfGoogleBuilding);
            _tmpIsGoogleBuilding = _tmp != 0;
            _result.setGoogleBuilding(_tmpIsGoogleBuilding);
            final String _tmpAddress;
            if (_cursor.isNull(_cursorIndexOfAddress)) {
              _tmpAddress = null;
            } else {
              _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
            }
            _result.setAddress(_tmpAddress);
            final long _tmpCategory;
            _tmpCategory = _cursor.getLong(_cursorIndexOfCategoryId);
            _result.setCategoryId(_tmpCategory);
            final long _tmpBuildingGroup;
            _tmpBuildingGroup = _cursor.getLong(_cursorIndexOfGroupId);
            _result.setGroupId(_tmpBuildingGroup);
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
            _result = null;
          }
          // A Single may not emit null, so an empty result has to become an error. The exception
          // message carries the SQL text.
          if (_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The pooled statement is released only when this callable is garbage-collected, not after
      // each run, because later subscriptions still need the bound argument.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Runs the caller's query unchanged. The caller owns the query object, so nothing is released
  // here, and the rows may carry any subset of columns.
  @Override
  public List<CBuilding> getNearby(final SupportSQLiteQuery query) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, query, false, null);
    try {
      final List<CBuilding> _result = new ArrayList<CBuilding>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        // Uses the lenient converter, so a projection that leaves out some columns still maps.
        _result.add(__entityCursorConverter_CBuilding(_cursor));
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  // Sorts by squared distance measured in degrees, with no limit, so the list holds every building
  // that has both coordinates. Example from (10, 20): a building at (10.1, 20.1) scores 0.02 and
  // comes first. Buildings at (10.3, 20.4) and (10.5, 20.0) both score 0.25, and SQLite decides
  // the order between them.
  @Override
  public List<CBuilding> getNearby(final double latitude, final double longitude) {
    // ?1 and ?2 are numbered parameters, each used twice, so only two values are bound below.
    final String _sql = "Select * from buildings where latitude is not null and longitude is not null order by (latitude - ?1) * (latitude - ?1) + (longitude - ?2) * (longitude - ?2)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindDouble(_argIndex, latitude);
    _argIndex = 2;
    _statement.bindDouble(_argIndex, longitude);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "business_name");
      final int _cursorIndexOfGoogleBuilding = CursorUtil.getColumnIndexOrThrow(_cursor, "is_google_building");
      final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
      final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "building_group");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
      // The list is pre-sized to the cursor's row count; a table with no placed buildings yields
      // an empty list.
      final List<CBuilding> _result = new ArrayList<CBuilding>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final CBuilding _item;
        _item = new CBuilding();
        final String _tmpBusinessName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpBusinessName = null;
        } else {
          _tmpBusinessName = _cursor.getString(_cursorIndexOfName);
        }
        _item.setName(_tmpBusinessName);
        final boolean _tmpIsGoogleBuilding;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfGoogleBuilding);
        _tmpIsGoogleBuilding = _tmp != 0;
        _item.setGoogleBuilding(_tmpIsGoogleBuilding);
        final String _tmpAddress;
        if (_cursor.isNull(_cursorIndexOfAddress)) {
          _tmpAddress = null;
        } else {
          _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
        }
        _item.setAddress(_tmpAddress);
        final long _tmpCategory;
        _tmpCategory = _cursor.getLong(_cursorIndexOfCategoryId);
        _item.setCategoryId(_tmpCategory);
        final long _tmpBuildingGroup;
        _tmpBuildingGroup = _cursor.getLong(_cursorIndexOfGroupId);
        _item.setGroupId(_tmpBuildingGroup);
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
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // A bounding box with inclusive BETWEEN on both axes; a row with NULL coordinates fails the test
  // and is left out. If latMin exceeds latMax, or lonMin exceeds lonMax as for a box across the
  // 180th meridian, the range is empty and so is the list.
  @Override
  public List<CBuilding> get(final double latMin, final double lonMin, final double latMax, final double lonMax, final boolean nearby) {
    // Placeholders are numbered to match the argument order, so ?1 latMin pairs with ?3 latMax,
    // and ?2 lonMin pairs with ?4 lonMax. Example: the box 10..11 by 20..21 includes a building
    // exactly at (11, 20).
    final String _sql = "Select * from buildings where latitude between ?1 and ?3 and longitude between ?2 and ?4";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    _statement.bindDouble(_argIndex, latMin);
    _argIndex = 2;
    _statement.bindDouble(_argIndex, lonMin);
    _argIndex = 3;
    _statement.bindDouble(_argIndex, latMax);
    _argIndex = 4;
    _statement.bindDouble(_argIndex, lonMax);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "business_name");
      final int _cursorIndexOfGoogleBuilding = CursorUtil.getColumnIndexOrThrow(_cursor, "is_google_building");
      final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
      final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "building_group");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
      final List<CBuilding> _result = new ArrayList<CBuilding>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final CBuilding _item;
        _item = new CBuilding();
        final String _tmpBusinessName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpBusinessName = null;
        } else {
          _tmpBusinessName = _cursor.getString(_cursorIndexOfName);
        }
        _item.setName(_tmpBusinessName);
        final boolean _tmpIsGoogleBuilding;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfGoogleBuilding);
        _tmpIsGoogleBuilding = _tmp != 0;
        _item.setGoogleBuilding(_tmpIsGoogleBuilding);
        final String _tmpAddress;
        if (_cursor.isNull(_cursorIndexOfAddress)) {
          _tmpAddress = null;
        } else {
          _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
        }
        _item.setAddress(_tmpAddress);
        final long _tmpCategory;
        _tmpCategory = _cursor.getLong(_cursorIndexOfCategoryId);
        _item.setCategoryId(_tmpCategory);
        final long _tmpBuildingGroup;
        _tmpBuildingGroup = _cursor.getLong(_cursorIndexOfGroupId);
        _item.setGroupId(_tmpBuildingGroup);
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
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Substring search on business_name, sorted by name and capped at limit rows.
  @Override
  public List<CBuilding> getAll(final String searchText, final int limit, final boolean nearby) {
    // SQLite LIKE ignores case for ASCII letters, and a % or _ in searchText acts as a wildcard. A
    // null searchText makes the concatenation NULL, so no row matches, while an empty string
    // matches every non-null name. A limit of 0 returns nothing, and a negative limit removes the
    // cap.
    final String _sql = "Select * from buildings where business_name like '%' || ? || '%' order by business_name limit ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // The null case is bound explicitly because a null string cannot go through bindString.
    if (searchText == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, searchText);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, limit);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "business_name");
      final int _cursorIndexOfGoogleBuilding = CursorUtil.getColumnIndexOrThrow(_cursor, "is_google_building");
      final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
      final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "building_group");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
      final List<CBuilding> _result = new ArrayList<CBuilding>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final CBuilding _item;
        _item = new CBuilding();
        final String _tmpBusinessName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpBusinessName = null;
        } else {
          _tmpBusinessName = _cursor.getString(_cursorIndexOfName);
        }
        _item.setName(_tmpBusinessName);
        final boolean _tmpIsGoogleBuilding;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfGoogleBuilding);
        _tmpIsGoogleBuilding = _tmp != 0;
        _item.setGoogleBuilding(_tmpIsGoogleBuilding);
        final String _tmpAddress;
        if (_cursor.isNull(_cursorIndexOfAddress)) {
          _tmpAddress = null;
        } else {
          _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
        }
        _item.setAddress(_tmpAddress);
        final long _tmpCategory;
        _tmpCategory = _cursor.getLong(_cursorIndexOfCategoryId);
        _item.setCategoryId(_tmpCategory);
        final long _tmpBuildingGroup;
        _tmpBuildingGroup = _cursor.getLong(_cursorIndexOfGroupId);
        _item.setGroupId(_tmpBuildingGroup);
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
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Unlike getWithRx, an empty table emits an empty list rather than an error, because the list
  // itself is never null.
  @Override
  public Single<List<CBuilding>> getAllWithRx() {
    final String _sql = "Select * from buildings";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoom.createSingle(new Callable<List<CBuilding>>() {
      @Override
      public List<CBuilding> call() throws Exception {
        // The query runs again on each subscription, so every subscriber sees the table as it
        // stands at that moment.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "business_name");
          final int _cursorIndexOfGoogleBuilding = CursorUtil.getColumnIndexOrThrow(_cursor, "is_google_building");
          final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
          final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
          final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "building_group");
          final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
          final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
          final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
          final List<CBuilding> _result = new ArrayList<CBuilding>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final CBuilding _item;
            _item = new CBuilding();
            final String _tmpBusinessName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpBusinessName = null;
            } else {
              _tmpBusinessName = _cursor.getString(_cursorIndexOfName);
            }
            _item.setName(_tmpBusinessName);
            final boolean _tmpIsGoogleBuilding;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfGoogleBuilding);
            _tmpIsGoogleBuilding = _tmp != 0;
            _item.setGoogleBuilding(_tmpIsGoogleBuilding);
            final String _tmpAddress;
            if (_cursor.isNull(_cursorIndexOfAddress)) {
              _tmpAddress = null;
            } else {
              _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
            }
            _item.setAddress(_tmpAddress);
            final long _tmpCategory;
            _tmpCategory = _cursor.getLong(_cursorIndexOfCategoryId);
            _item.setCategoryId(_tmpCategory);
            final long _tmpBuildingGroup;
            _tmpBuildingGroup = _cursor.getLong(_cursorIndexOfGroupId);
            _item.setGroupId(_tmpBuildingGroup);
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
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // As in getWithRx, the statement goes back to the pool only when the callable is collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // The shared statement is acquired before the transaction opens. It is released in finally after
  // endTransaction, so it returns for reuse even when the delete fails.
  @Override
  public void clear() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClear.release(_stmt);
    }
  }

  // No type converters are needed: every column maps to a string, long, int-encoded boolean or
  // boxed double.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  /**
   * Maps a row of a caller-built query; a column the query does not return leaves its field unset.
   */
  private CBuilding __entityCursorConverter_CBuilding(Cursor _cursor) {
    final CBuilding _entity;
    // getColumnIndex returns -1 for an absent column instead of throwing, and each block below is
    // skipped when it sees -1.
    final int _cursorIndexOfName = CursorUtil.getColumnIndex(_cursor, "business_name");
    final int _cursorIndexOfGoogleBuilding = CursorUtil.getColumnIndex(_cursor, "is_google_building");
    final int _cursorIndexOfAddress = CursorUtil.getColumnIndex(_cursor, "address");
    final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndex(_cursor, "category");
    final int _cursorIndexOfGroupId = CursorUtil.getColumnIndex(_cursor, "building_group");
    final int _cursorIndexOfLatitude = CursorUtil.getColumnIndex(_cursor, "latitude");
    final int _cursorIndexOfLongitude = CursorUtil.getColumnIndex(_cursor, "longitude");
    final int _cursorIndexOfServerId = CursorUtil.getColumnIndex(_cursor, "server_id");
    _entity = new CBuilding();
    if (_cursorIndexOfName != -1) {
      final String _tmpBusinessName;
      if (_cursor.isNull(_cursorIndexOfName)) {
        _tmpBusinessName = null;
      } else {
        _tmpBusinessName = _cursor.getString(_cursorIndexOfName);
      }
      _entity.setName(_tmpBusinessName);
    }
    if (_cursorIndexOfGoogleBuilding != -1) {
      final boolean _tmpIsGoogleBuilding;
      final int _tmp;
      // Applies the same rule as the other readers: 0 reads as false and any other value as true.
      _tmp = _cursor.getInt(_cursorIndexOfGoogleBuilding);
      _tmpIsGoogleBuilding = _tmp != 0;
      _entity.setGoogleBuilding(_tmpIsGoogleBuilding);
    }
    if (_cursorIndexOfAddress != -1) {
      final String _tmpAddress;
      if (_cursor.isNull(_cursorIndexOfAddress)) {
        _tmpAddress = null;
      } else {
        _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
      }
      _entity.setAddress(_tmpAddress);
    }
    if (_cursorIndexOfCategoryId != -1) {
      final long _tmpCategory;
      _tmpCategory = _cursor.getLong(_cursorIndexOfCategoryId);
      _entity.setCategoryId(_tmpCategory);
    }
    if (_cursorIndexOfGroupId != -1) {
      final long _tmpBuildingGroup;
      _tmpBuildingGroup = _cursor.getLong(_cursorIndexOfGroupId);
      _entity.setGroupId(_tmpBuildingGroup);
    }
    // Each coordinate is checked on its own, so a query returning only latitude sets latitude and
    // leaves longitude untouched.
    if (_cursorIndexOfLatitude != -1) {
      final Double _tmpLatitude;
      if (_cursor.isNull(_cursorIndexOfLatitude)) {
        _tmpLatitude = null;
      } else {
        _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
      }
      _entity.setLatitude(_tmpLatitude);
    }
    if (_cursorIndexOfLongitude != -1) {
      final Double _tmpLongitude;
      if (_cursor.isNull(_cursorIndexOfLongitude)) {
        _tmpLongitude = null;
      } else {
        _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
      }
      _entity.setLongitude(_tmpLongitude);
    }
    // Without a server_id column, the entity keeps CBuilding's initial server id, and delete on it
    // would match that value.
    if (_cursorIndexOfServerId != -1) {
      final long _tmpServerId;
      _tmpServerId = _cursor.getLong(_cursorIndexOfServerId);
      _entity.setServerId(_tmpServerId);
    }
    return _entity;
  }
}
