/*
 * Implements ProductCategoryDao over product_categories with Room's helper classes. The
 * constructor builds two reusable statements, both tied to the given database: an insertion
 * adapter for add and a shared delete for clear. Each of the three reads binds its argument, runs
 * a pooled query, and maps the id, name, building and parent columns of each row onto a new
 * CProductCategory. The list reads return an empty list when nothing matches, while getByName
 * returns null. Each write wraps its single statement in a transaction that commits only if the
 * statement finishes without throwing.
 */
package com.melvolor.sdk.models.dao;

import android.database.Cursor;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.melvolor.sdk.models.CProductCategory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room implementation of ProductCategoryDao over product_categories.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ProductCategoryDao_Impl implements ProductCategoryDao {
  // The database that owns every query, transaction and prepared statement in this class.
  private final RoomDatabase __db;

  // Compiled insert, reused by add.
  private final EntityInsertionAdapter<CProductCategory> __insertionAdapterOfCProductCategory;

  // Shared prepared delete reused by clear; it is handed out through acquire and must be given
  // back through release.
  private final SharedSQLiteStatement __preparedStmtOfClear;

  public ProductCategoryDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCProductCategory = new EntityInsertionAdapter<CProductCategory>(__db) {
      @Override
      protected String createQuery() {
        // An id of 0 is sent as NULL through nullif, so for an integer primary key SQLite assigns
        // a new one. Any other id overwrites the row with that key because of OR REPLACE.
        return "INSERT OR REPLACE INTO `product_categories` (`id`,`name`,`building`,`parent`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, CProductCategory value) {
        // Bind positions follow the column list above: id, name, building, parent.
        stmt.bindLong(1, value.getId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        // Building and parent are plain longs and are stored as given, with no NULL case.
        stmt.bindLong(3, value.getBuildingId());
        stmt.bindLong(4, value.getParentId());
      }
    };
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Deletes every row; there is no filter by building.
        final String _query = "Delete from product_categories";
        return _query;
      }
    };
  }

  @Override
  public void add(final CProductCategory category) {
    __db.assertNotSuspendingTransaction();
    // The commit happens only through setTransactionSuccessful; if insert throws, endTransaction
    // rolls the insert back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfCProductCategory.insert(category);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<CProductCategory> get(final long buildingId) {
    // There is no ORDER BY, so the list follows whatever order SQLite returns the rows in.
    final String _sql = "Select * from product_categories where building = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, buildingId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfBuildingId = CursorUtil.getColumnIndexOrThrow(_cursor, "building");
      final int _cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parent");
      // The list is empty when no row has this building; it is never null.
      final List<CProductCategory> _result = new ArrayList<CProductCategory>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final CProductCategory _item;
        _item = new CProductCategory();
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
        final long _tmpBuilding;
        _tmpBuilding = _cursor.getLong(_cursorIndexOfBuildingId);
        _item.setBuildingId(_tmpBuilding);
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
  public List<CProductCategory> getAll() {
    // Returns every category regardless of building, in no set order.
    final String _sql = "Select * from product_categories";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfBuildingId = CursorUtil.getColumnIndexOrThrow(_cursor, "building");
      final int _cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parent");
      final List<CProductCategory> _result = new ArrayList<CProductCategory>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final CProductCategory _item;
        _item = new CProductCategory();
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
        final long _tmpBuilding;
        _tmpBuilding = _cursor.getLong(_cursorIndexOfBuildingId);
        _item.setBuildingId(_tmpBuilding);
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
  public CProductCategory getByName(final String name) {
    final String _sql = "Select * from product_categories where name = ? limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null name is bound as SQL NULL. Since name = NULL is never true in SQL, such a call
    // returns null rather than the rows with a null name.
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfBuildingId = CursorUtil.getColumnIndexOrThrow(_cursor, "building");
      final int _cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parent");
      final CProductCategory _result;
      // Only the first row is read, and limit 1 already keeps at most one. Example: if two rows
      // share a name, you get whichever one SQLite returns first.
      if (_cursor.moveToFirst()) {
        _result = new CProductCategory();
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
        final long _tmpBuilding;
        _tmpBuilding = _cursor.getLong(_cursorIndexOfBuildingId);
        _result.setBuildingId(_tmpBuilding);
        final long _tmpParent;
        _tmpParent = _cursor.getLong(_cursorIndexOfParentId);
        _result.setParentId(_tmpParent);
      } else {
        // No matching row gives null, not an empty object.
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
    // The shared statement is taken before the transaction starts and handed back in finally,
    // after the transaction ends, so a later clear can reuse it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
    __db.beginTransaction();
    try {
      // The count of deleted rows that this returns is discarded.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClear.release(_stmt);
    }
  }

  // Empty because every field maps to a long or a String, so Room needs no type converters.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
