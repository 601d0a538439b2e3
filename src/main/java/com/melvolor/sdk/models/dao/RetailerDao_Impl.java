/*
 * Carries out RetailerDao against the retailers table through one RoomDatabase. Writes run inside
 * a transaction that commits only when the statement finishes without throwing. Reads map every
 * cursor row into a new RRetailer. The insert adapter and the clear statement are built once in
 * the constructor and reused on every call.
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

import com.melvolor.sdk.api.modules.v1_1.retailigence.RRetailer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room implementation of RetailerDao over the retailers table.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class RetailerDao_Impl implements RetailerDao {
  private final RoomDatabase __db;

  // Builds and binds the INSERT OR REPLACE shared by add and addAll.
  private final EntityInsertionAdapter<RRetailer> __insertionAdapterOfRRetailer;

  // One compiled DELETE of every row, taken and handed back around each clear call.
  private final SharedSQLiteStatement __preparedStmtOfClear;

  public RetailerDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRRetailer = new EntityInsertionAdapter<RRetailer>(__db) {
      @Override
      protected String createQuery() {
        // nullif turns an id of 0 into NULL, so SQLite assigns the key instead of replacing a row
        // keyed 0. OR REPLACE overwrites a row whose key clashes.
        return "INSERT OR REPLACE INTO `retailers` (`id`,`name`) VALUES (nullif(?, 0),?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, RRetailer value) {
        stmt.bindLong(1, value.getId());
        // A null name is bound as SQL NULL, because bindString rejects null.
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
      }
    };
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "Delete from retailers";
        return _query;
      }
    };
  }

  @Override
  public void add(final RRetailer retailer) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfRRetailer.insert(retailer);
      // This is skipped when insert throws, so endTransaction then rolls the write back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void addAll(final List<RRetailer> retailers) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list goes in one transaction: one failing row undoes the others, and an empty
      // list writes nothing.
      __insertionAdapterOfRRetailer.insert(retailers);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<RRetailer> getAll() {
    final String _sql = "Select * from retailers";
    // Takes a pooled query with no arguments; the finally block releases it back to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false uses the cursor as returned rather than copying it; null means no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      // The list is sized to the row count; an empty table gives an empty list, not null.
      final List<RRetailer> _result = new ArrayList<RRetailer>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final RRetailer _item;
        _item = new RRetailer();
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
        _result.add(_item);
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
    // The statement is acquired before the transaction and released in finally after it ends, so
    // the next clear can reuse it.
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

  // RRetailer needs no type converters, so the list is empty.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
