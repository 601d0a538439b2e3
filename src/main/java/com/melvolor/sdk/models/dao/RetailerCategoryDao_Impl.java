/*
 * Implements RetailerCategoryDao over retailer_categories using Room's helper classes. The
 * constructor prepares a reusable insert for add and a shared delete for clear. Each read binds
 * its arguments to a pooled query, maps the id, name and parent columns of each row onto a new
 * RRetailerCategory, then closes the cursor and releases the query in a finally block. The lookup
 * by names builds its SQL at call time, because the number of placeholders depends on how many
 * names are passed. The single-row reads return null when nothing matches, and the list reads
 * return an empty list.
 */
package com.melvolor.sdk.models.dao;

import android.database.Cursor;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.melvolor.sdk.api.modules.v1_1.retailigence.RRetailerCategory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room implementation of RetailerCategoryDao over retailer_categories.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class RetailerCategoryDao_Impl implements RetailerCategoryDao {
  // The database that owns every query, transaction and prepared statement in this class.
  private final RoomDatabase __db;

  // Reused by add so the insert is compiled once.
  private final EntityInsertionAdapter<RRetailerCategory> __insertionAdapterOfRRetailerCategory;

  // Prepared delete shared across calls to clear; it must be released after each acquire.
  private final SharedSQLiteStatement __preparedStmtOfClear;

  public RetailerCategoryDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRRetailerCategory = new EntityInsertionAdapter<RRetailerCategory>(__db) {
      @Override
      protected String createQuery() {
        // nullif sends an id of 0 as NULL, which for an integer primary key lets SQLite assign
        // one; any other id replaces the row that holds it.
        return "INSERT OR REPLACE INTO `retailer_categories` (`id`,`name`,`parent`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, RRetailerCategory value) {
        // Bind positions 1 to 3 follow the column list: id, name, parent.
        stmt.bindLong(1, value.getId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        // The parent is stored as given; there is no NULL case for it.
        stmt.bindLong(3, value.getParentId());
      }
    };
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "Delete from retailer_categories";
        return _query;
      }
    };
  }

  @Override
  public void add(final RRetailerCategory category) {
    __db.assertNotSuspendingTransaction();
    // The insert commits only if it returns normally. An exception reaches endTransaction without
    // setTransactionSuccessful, and the insert is rolled back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfRRetailerCategory.insert(category);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<RRetailerCategory> get(final long parentId) {
    // The query has no ORDER BY, so subcategories come back in whatever order SQLite yields them.
    final String _sql = "Select * from retailer_categories where parent = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, parentId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parent");
      final List<RRetailerCategory> _result = new ArrayList<RRetailerCategory>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final RRetailerCategory _item;
        _item = new RRetailerCategory();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        _item.setName(_tmpName);
        final long _tmpParent;
        _tmpParent = _cursor.getLong(_cursorIndexOfParentId);
        _item.setParentId(_tmpParent);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<RRetailerCategory> get(final String... names) {
    // The IN list gets one placeholder per name. Example: names "a" and "b" give "Select * from
    // retailer_categories where name in (?,?)", then "a" is bound at position 1 and "b" at
    // position 2.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("Select * from retailer_categories where name in (");
    // Passing a null array throws on names.length. An empty array gives "in ()", which SQLite
    // accepts and which matches no row.
    StringUtil.appendPlaceholders(_stringBuilder, names.length);
    _stringBuilder.append(")");
    // The bind count given here must equal the number of placeholders appended above.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_stringBuilder.toString(), names.length);
    int _argIndex = 1;
    for (String _item : names) {
      // A null name is bound as SQL NULL, and name = NULL is never true, so it adds no rows.
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      // Advanced after both branches so the bind positions stay in step with the array.
      _argIndex++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parent");
      // Each matching row appears once, so a name repeated in the array does not duplicate rows.
      final List<RRetailerCategory> _result = new ArrayList<RRetailerCategory>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final RRetailerCategory _item;
        _item = new RRetailerCategory();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        _item.setName(_tmpName);
        final long _tmpParent;
        _tmpParent = _cursor.getLong(_cursorIndexOfParentId);
        _item.setParentId(_tmpParent);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public RRetailerCategory getFirst(final long id) {
    final String _sql = "Select * from retailer_categories where id = ? limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parent");
      final RRetailerCategory _result;
      // limit 1 leaves at most one row; if there is none, the result is null.
      if (_cursor.moveToFirst()) {
        _result = new RRetailerCategory();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        _result.setName(_tmpName);
        final long _tmpParent;
        _tmpParent = _cursor.getLong(_cursorIndexOfParentId);
        _result.setParentId(_tmpParent);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public RRetailerCategory getByParent(final long parentId) {
    // Without ORDER BY, when a parent has several subcategories, which one comes first depends on
    // the order SQLite returns rows in.
    final String _sql = "Select * from retailer_categories where parent = ? limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, parentId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parent");
      final RRetailerCategory _result;
      if (_cursor.moveToFirst()) {
        _result = new RRetailerCategory();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        _result.setName(_tmpName);
        final long _tmpParent;
        _tmpParent = _cursor.getLong(_cursorIndexOfParentId);
        _result.setParentId(_tmpParent);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void clear() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction and released in finally after it ends, so the next clear can
    // take the same statement.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
    __db.beginTransaction();
    try {
      // The count of deleted rows is ignored.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClear.release(_stmt);
    }
  }

  // Empty because every column maps to a long or a String, so no type converters are needed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
