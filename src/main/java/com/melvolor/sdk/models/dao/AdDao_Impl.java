/*
 * Stores and loads advertisement rows in adaptive_display_ads through a RoomDatabase. The
 * constructor builds one insert adapter, which flattens an ad's ten fields into statement
 * parameters, and one delete adapter keyed on server_id. Each write method runs one of these
 * adapters inside its own transaction. The three read methods share one mapping: they look up
 * column indexes by name, build each ad from its building id, and fill the other fields through
 * setters. Along the way, NULL columns become Java nulls and integer flags become booleans. Every
 * cursor and pooled query is freed in a finally block.
 */
package com.melvolor.sdk.models.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.melvolor.sdk.models.CAd;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AdDao_Impl implements AdDao {
  private final RoomDatabase __db;

  // Created once and reused by both insert and insertAll, so single and batch inserts go through
  // the same SQL text and the same bind step.
  private final EntityInsertionAdapter<CAd> __insertionAdapterOfCAd;

  private final EntityDeletionOrUpdateAdapter<CAd> __deletionAdapterOfCAd;

  public AdDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCAd = new EntityInsertionAdapter<CAd>(__db) {
      @Override
      protected String createQuery() {
        // OR REPLACE deletes any row that clashes on a unique or primary key and then inserts this
        // one, so writing an ad whose key is already stored overwrites that row instead of failing
        // with a constraint error.
        return "INSERT OR REPLACE INTO `adaptive_display_ads` (`image_url`,`gender`,`lower_age`,`upper_age`,`has_kids`,`is_married`,`name`,`building`,`isSelected`,`server_id`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, CAd value) {
        // Nullable text fields are checked first, so bindString is only ever given a non-null
        // value and an absent value is stored as SQL NULL.
        if (value.getImageUrl() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getImageUrl());
        }
        if (value.getGender() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getGender());
        }
        // The age limits are Integer objects. A missing limit is stored as NULL rather than 0, so
        // a later read can tell an unset bound apart from an age of 0.
        if (value.getLowerAgeTarget() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.getLowerAgeTarget());
        }
        if (value.getUpperAgeTarget() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.getUpperAgeTarget());
        }
        // Nullable Booleans pass through an Integer step: true becomes 1, false becomes 0 and null
        // stays NULL, which gives the column three distinct states.
        final Integer _tmp;
        if (value.hasKids() == null) {
          _tmp = null;
        } else {
          _tmp = value.hasKids() ? 1 : 0;
        }
        if (_tmp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp);
        }
        final Integer _tmp_1;
        if (value.isMarried() == null) {
          _tmp_1 = null;
        } else {
          _tmp_1 = value.isMarried() ? 1 : 0;
        }
        if (_tmp_1 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, _tmp_1);
        }
        if (value.getName() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getName());
        }
        // building and server_id are primitive longs and isSelected is a primitive boolean, so
        // these three parameters always receive a value. isSelected is written as 1 or 0.
        stmt.bindLong(8, value.getBuildingId());
        final int _tmp_2;
        _tmp_2 = value.isSelected() ? 1 : 0;
        stmt.bindLong(9, _tmp_2);
        stmt.bindLong(10, value.getServerId());
      }
    };
    // Deletion matches on server_id alone, so any ad object carrying the right server id removes
    // the stored row even when its other fields differ from what is stored.
    this.__deletionAdapterOfCAd = new EntityDeletionOrUpdateAdapter<CAd>(__db) {
      @Override
      protected String createQuery() {
        return "DELETE FROM `adaptive_display_ads` WHERE `server_id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, CAd value) {
        stmt.bindLong(1, value.getServerId());
      }
    };
  }

  @Override
  public void insert(CAd ad) {
    // Room's check that this blocking method is not being called from inside a suspending
    // transaction; it throws if it is.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If insert throws, setTransactionSuccessful is never reached, and endTransaction then rolls
      // the change back instead of committing it.
      __insertionAdapterOfCAd.insert(ad);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAll(List<CAd> ads) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // One transaction covers the whole list, so a failure on, for example, the third of five ads
      // also undoes the first two.
      __insertionAdapterOfCAd.insert(ads);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(CAd ad) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds the ad's server_id and runs the DELETE. A server id with no stored row
      // changes nothing and raises no error.
      __deletionAdapterOfCAd.handle(ad);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public CAd load(long serverId) {
    // server_id is compared with LIKE against the bound number. Without wildcards this matches on
    // the number's text, so 42 matches a stored 42 but not 420.
    final String _sql = "Select * from adaptive_display_ads where server_id like ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, serverId);
    __db.assertNotSuspendingTransaction();
    // The false argument asks DBUtil not to copy the cursor, and the null means no cancellation
    // signal is attached to the query.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indexes are resolved once by column name before any row is read. getColumnIndexOrThrow
      // fails immediately if the result lacks any of the ten columns.
      final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "image_url");
      final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "gender");
      final int _cursorIndexOfLowerAgeTarget = CursorUtil.getColumnIndexOrThrow(_cursor, "lower_age");
      final int _cursorIndexOfUpperAgeTarget = CursorUtil.getColumnIndexOrThrow(_cursor, "upper_age");
      final int _cursorIndexOfHasKids = CursorUtil.getColumnIndexOrThrow(_cursor, "has_kids");
      final int _cursorIndexOfIsMarried = CursorUtil.getColumnIndexOrThrow(_cursor, "is_married");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfBuildingId = CursorUtil.getColumnIndexOrThrow(_cursor, "building");
      final int _cursorIndexOfIsSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "isSelected");
      final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
      final CAd _result;
      // Only the first matching row is mapped. If nothing matches, the method returns null rather
      // than throwing, and any further matching rows are ignored.
      if(_cursor.moveToFirst()) {
        final long _tmpBuildingId;
        _tmpBuildingId = _cursor.getLong(_cursorIndexOfBuildingId);
        // CAd's constructor takes only the building id, so every other field is applied through
        // its setter after the object exists.
        _result = new CAd(_tmpBuildingId);
        final String _tmpImageUrl;
        // isNull is checked before each nullable read so that a NULL column becomes a Java null
        // instead of a value read out of it.
        if (_cursor.isNull(_cursorIndexOfImageUrl)) {
          _tmpImageUrl = null;
        } else {
          _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
        }
        _result.setImageUrl(_tmpImageUrl);
        final String _tmpGender;
        if (_cursor.isNull(_cursorIndexOfGender)) {
          _tmpGender = null;
        } else {
          _tmpGender = _cursor.getString(_cursorIndexOfGender);
        }
        _result.setGender(_tmpGender);
        final Integer _tmpLowerAgeTarget;
        if (_cursor.isNull(_cursorIndexOfLowerAgeTarget)) {
          _tmpLowerAgeTarget = null;
        } else {
          _tmpLowerAgeTarget = _cursor.getInt(_cursorIndexOfLowerAgeTarget);
        }
        _result.setLowerAgeTarget(_tmpLowerAgeTarget);
        final Integer _tmpUpperAgeTarget;
        if (_cursor.isNull(_cursorIndexOfUpperAgeTarget)) {
          _tmpUpperAgeTarget = null;
        } else {
          _tmpUpperAgeTarget = _cursor.getInt(_cursorIndexOfUpperAgeTarget);
        }
        _result.setUpperAgeTarget(_tmpUpperAgeTarget);
        final Boolean _tmpHasKids;
        final Integer _tmp;
        // Flags come back through the same three states used when binding: NULL gives null, 0
        // gives false and any other number gives true, so a stored 2 reads as true.
        if (_cursor.isNull(_cursorIndexOfHasKids)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfHasKids);
        }
        if (_tmp == null) {
          _tmpHasKids = null;
        } else {
          _tmpHasKids = _tmp != 0;
        }
        _result.setHasKids(_tmpHasKids);
        final Boolean _tmpIsMarried;
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfIsMarried)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfIsMarried);
        }
        if (_tmp_1 == null) {
          _tmpIsMarried = null;
        } else {
          _tmpIsMarried = _tmp_1 != 0;
        }
        _result.setIsMarried(_tmpIsMarried);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        _result.setName(_tmpName);
        final boolean _tmpIsSelected;
        final int _tmp_2;
        // isSelected has no NULL check because the field is a primitive boolean. A stored 1
        // becomes true and a stored 0 becomes false.
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsSelected);
        _tmpIsSelected = _tmp_2 != 0;
        _result.setIsSelected(_tmpIsSelected);
        final long _tmpServerId;
        _tmpServerId = _cursor.getLong(_cursorIndexOfServerId);
        _result.setServerId(_tmpServerId);
      } else {
        // Null is the not-found result, and callers of load must check for it.
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released in finally, so both happen whether the
      // row maps cleanly or an exception leaves the try block.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<CAd> loadByBuilding(long buildingId) {
    // Filters on building with the same text-based LIKE comparison that load uses for server_id. A
    // building with no ads gives an empty list, never null.
    final String _sql = "Select * from adaptive_display_ads where building like ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, buildingId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "image_url");
      final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "gender");
      final int _cursorIndexOfLowerAgeTarget = CursorUtil.getColumnIndexOrThrow(_cursor, "lower_age");
      final int _cursorIndexOfUpperAgeTarget = CursorUtil.getColumnIndexOrThrow(_cursor, "upper_age");
      final int _cursorIndexOfHasKids = CursorUtil.getColumnIndexOrThrow(_cursor, "has_kids");
      final int _cursorIndexOfIsMarried = CursorUtil.getColumnIndexOrThrow(_cursor, "is_married");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfBuildingId = CursorUtil.getColumnIndexOrThrow(_cursor, "building");
      final int _cursorIndexOfIsSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "isSelected");
      final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
      // Sized from getCount so the list need not grow while rows are appended. An empty cursor
      // yields an empty list.
      final List<CAd> _result = new ArrayList<CAd>(_cursor.getCount());
      // Unlike load, every matching row is mapped, and each becomes a new CAd built the same way.
      while(_cursor.moveToNext()) {
        final CAd _item;
        final long _tmpBuildingId;
        _tmpBuildingId = _cursor.getLong(_cursorIndexOfBuildingId);
        _item = new CAd(_tmpBuildingId);
        final String _tmpImageUrl;
        if (_cursor.isNull(_cursorIndexOfImageUrl)) {
          _tmpImageUrl = null;
        } else {
          _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
        }
        _item.setImageUrl(_tmpImageUrl);
        final String _tmpGender;
        if (_cursor.isNull(_cursorIndexOfGender)) {
          _tmpGender = null;
        } else {
          _tmpGender = _cursor.getString(_cursorIndexOfGender);
        }
        _item.setGender(_tmpGender);
        final Integer _tmpLowerAgeTarget;
        if (_cursor.isNull(_cursorIndexOfLowerAgeTarget)) {
          _tmpLowerAgeTarget = null;
        } else {
          _tmpLowerAgeTarget = _cursor.getInt(_cursorIndexOfLowerAgeTarget);
        }
        _item.setLowerAgeTarget(_tmpLowerAgeTarget);
        final Integer _tmpUpperAgeTarget;
        if (_cursor.isNull(_cursorIndexOfUpperAgeTarget)) {
          _tmpUpperAgeTarget = null;
        } else {
          _tmpUpperAgeTarget = _cursor.getInt(_cursorIndexOfUpperAgeTarget);
        }
        _item.setUpperAgeTarget(_tmpUpperAgeTarget);
        final Boolean _tmpHasKids;
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfHasKids)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfHasKids);
        }
        if (_tmp == null) {
          _tmpHasKids = null;
        } else {
          _tmpHasKids = _tmp != 0;
        }
        _item.setHasKids(_tmpHasKids);
        final Boolean _tmpIsMarried;
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfIsMarried)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfIsMarried);
        }
        if (_tmp_1 == null) {
          _tmpIsMarried = null;
        } else {
          _tmpIsMarried = _tmp_1 != 0;
        }
        _item.setIsMarried(_tmpIsMarried);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        _item.setName(_tmpName);
        final boolean _tmpIsSelected;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsSelected);
        _tmpIsSelected = _tmp_2 != 0;
        _item.setIsSelected(_tmpIsSelected);
        final long _tmpServerId;
        _tmpServerId = _cursor.getLong(_cursorIndexOfServerId);
        _item.setServerId(_tmpServerId);
        // Rows are appended in the order the cursor returns them. The query has no ORDER BY, so
        // SQLite decides that order.
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<CAd> getAll() {
    // There is no WHERE clause and no argument to bind, so the pooled query is acquired with a
    // count of 0.
    final String _sql = "Select * from adaptive_display_ads";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Reads the whole table into memory in one pass, producing one CAd per stored row.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "image_url");
      final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "gender");
      final int _cursorIndexOfLowerAgeTarget = CursorUtil.getColumnIndexOrThrow(_cursor, "lower_age");
      final int _cursorIndexOfUpperAgeTarget = CursorUtil.getColumnIndexOrThrow(_cursor, "upper_age");
      final int _cursorIndexOfHasKids = CursorUtil.getColumnIndexOrThrow(_cursor, "has_kids");
      final int _cursorIndexOfIsMarried = CursorUtil.getColumnIndexOrThrow(_cursor, "is_married");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfBuildingId = CursorUtil.getColumnIndexOrThrow(_cursor, "building");
      final int _cursorIndexOfIsSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "isSelected");
      final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
      final List<CAd> _result = new ArrayList<CAd>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CAd _item;
        final long _tmpBuildingId;
        _tmpBuildingId = _cursor.getLong(_cursorIndexOfBuildingId);
        _item = new CAd(_tmpBuildingId);
        final String _tmpImageUrl;
        if (_cursor.isNull(_cursorIndexOfImageUrl)) {
          _tmpImageUrl = null;
        } else {
          _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
        }
        _item.setImageUrl(_tmpImageUrl);
        final String _tmpGender;
        if (_cursor.isNull(_cursorIndexOfGender)) {
          _tmpGender = null;
        } else {
          _tmpGender = _cursor.getString(_cursorIndexOfGender);
        }
        _item.setGender(_tmpGender);
        final Integer _tmpLowerAgeTarget;
        if (_cursor.isNull(_cursorIndexOfLowerAgeTarget)) {
          _tmpLowerAgeTarget = null;
        } else {
          _tmpLowerAgeTarget = _cursor.getInt(_cursorIndexOfLowerAgeTarget);
        }
        _item.setLowerAgeTarget(_tmpLowerAgeTarget);
        final Integer _tmpUpperAgeTarget;
        if (_cursor.isNull(_cursorIndexOfUpperAgeTarget)) {
          _tmpUpperAgeTarget = null;
        } else {
          _tmpUpperAgeTarget = _cursor.getInt(_cursorIndexOfUpperAgeTarget);
        }
        _item.setUpperAgeTarget(_tmpUpperAgeTarget);
        final Boolean _tmpHasKids;
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfHasKids)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfHasKids);
        }
        if (_tmp == null) {
          _tmpHasKids = null;
        } else {
          _tmpHasKids = _tmp != 0;
        }
        _item.setHasKids(_tmpHasKids);
        final Boolean _tmpIsMarried;
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfIsMarried)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfIsMarried);
        }
        if (_tmp_1 == null) {
          _tmpIsMarried = null;
        } else {
          _tmpIsMarried = _tmp_1 != 0;
        }
        _item.setIsMarried(_tmpIsMarried);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        _item.setName(_tmpName);
        final boolean _tmpIsSelected;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsSelected);
        _tmpIsSelected = _tmp_2 != 0;
        _item.setIsSelected(_tmpIsSelected);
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

  // Returns an empty list because every column maps to a String, Integer, Boolean, long or boolean
  // that Room converts itself, so this DAO needs no type converter.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
