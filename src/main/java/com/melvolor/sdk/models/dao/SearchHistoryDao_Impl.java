/*
 * Stores past search queries in search_history and looks them up. The three get overloads differ
 * in their filter and in how many rows they keep: the newest match for a user and query, the
 * newest match for a query by any user, and up to a limit of rows matching a pattern. Each read
 * binds its arguments into a pooled query, copies each row field by field into a CSearchHistory,
 * and closes the cursor and releases the query in finally. add writes one row inside its own
 * transaction.
 */
package com.melvolor.sdk.models.dao;

import android.database.Cursor;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.melvolor.sdk.internal.models.CSearchHistory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room implementation of SearchHistoryDao over search_history. Matches use LIKE, so % and _ in a
 * query act as wildcards, and the newest use comes first.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class SearchHistoryDao_Impl implements SearchHistoryDao {
  private final RoomDatabase __db;

  // Built once in the constructor; add uses it for every write.
  private final EntityInsertionAdapter<CSearchHistory> __insertionAdapterOfCSearchHistory;

  public SearchHistoryDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCSearchHistory = new EntityInsertionAdapter<CSearchHistory>(__db) {
      @Override
      protected String createQuery() {
        // nullif makes an id of 0 NULL so SQLite assigns a key. A nonzero id that already exists
        // has its row replaced, which updates count and last_used instead of adding a second row.
        return "INSERT OR REPLACE INTO `search_history` (`id`,`user`,`query`,`count`,`last_used`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, CSearchHistory value) {
        stmt.bindLong(1, value.getId());
        // The user id goes into the user column, which the first get overload filters on.
        stmt.bindLong(2, value.getUserId());
        if (value.getQuery() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getQuery());
        }
        // count and last_used are always written as integers, 0 included.
        stmt.bindLong(4, value.getCount());
        stmt.bindLong(5, value.getLastUsed());
      }
    };
  }

  @Override
  public CSearchHistory get(final String tip, final long userId) {
    // The placeholders are numbered: ?1 is the query pattern and ?2 is the user. The binding below
    // must therefore put tip at index 1 and userId at index 2, whatever order they appear in the
    // text.
    final String _sql = "Select * from search_history where user like ?2 and `query` like ?1 order by last_used Desc limit 1";
    // The argument count is 2, the highest ?N in the SQL.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null tip is bound as NULL. LIKE NULL matches no row, so the method then returns null.
    if (tip == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, tip);
    }
    _argIndex = 2;
    // A user LIKE a number compares text forms, so only that exact user id matches.
    _statement.bindLong(_argIndex, userId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indexes are resolved by name once; a missing column throws here.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user");
      final int _cursorIndexOfQuery = CursorUtil.getColumnIndexOrThrow(_cursor, "query");
      final int _cursorIndexOfCount = CursorUtil.getColumnIndexOrThrow(_cursor, "count");
      final int _cursorIndexOfLastUsed = CursorUtil.getColumnIndexOrThrow(_cursor, "last_used");
      final CSearchHistory _result;
      // Only the first row is read. limit 1 already keeps just the row with the latest last_used.
      if (_cursor.moveToFirst()) {
        _result = new CSearchHistory();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
        final long _tmpUser;
        _tmpUser = _cursor.getLong(_cursorIndexOfUserId);
        _result.setUserId(_tmpUser);
        final String _tmpQuery;
        if (_cursor.isNull(_cursorIndexOfQuery)) {
          _tmpQuery = null;
        } else {
          _tmpQuery = _cursor.getString(_cursorIndexOfQuery);
        }
        _result.setQuery(_tmpQuery);
        final int _tmpCount;
        _tmpCount = _cursor.getInt(_cursorIndexOfCount);
        _result.setCount(_tmpCount);
        final long _tmpLastUsed;
        _tmpLastUsed = _cursor.getLong(_cursorIndexOfLastUsed);
        _result.setLastUsed(_tmpLastUsed);
      } else {
        // No match yields null rather than an empty CSearchHistory.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public CSearchHistory get(final String tip) {
    // Same lookup without the user filter: the newest row whose query matches tip, whoever
    // searched it.
    final String _sql = "Select * from search_history where `query` like ? order by last_used Desc limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (tip == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, tip);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user");
      final int _cursorIndexOfQuery = CursorUtil.getColumnIndexOrThrow(_cursor, "query");
      final int _cursorIndexOfCount = CursorUtil.getColumnIndexOrThrow(_cursor, "count");
      final int _cursorIndexOfLastUsed = CursorUtil.getColumnIndexOrThrow(_cursor, "last_used");
      final CSearchHistory _result;
      // The row is mapped the same way as in the user-filtered overload.
      if (_cursor.moveToFirst()) {
        _result = new CSearchHistory();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
        final long _tmpUser;
        _tmpUser = _cursor.getLong(_cursorIndexOfUserId);
        _result.setUserId(_tmpUser);
        final String _tmpQuery;
        if (_cursor.isNull(_cursorIndexOfQuery)) {
          _tmpQuery = null;
        } else {
          _tmpQuery = _cursor.getString(_cursorIndexOfQuery);
        }
        _result.setQuery(_tmpQuery);
        final int _tmpCount;
        _tmpCount = _cursor.getInt(_cursorIndexOfCount);
        _result.setCount(_tmpCount);
        final long _tmpLastUsed;
        _tmpLastUsed = _cursor.getLong(_cursorIndexOfLastUsed);
        _result.setLastUsed(_tmpLastUsed);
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
  public List<CSearchHistory> get(final String prefix, final int limit) {
    // prefix is used as the whole LIKE pattern. A prefix search only happens when the pattern ends
    // in %. For example, 'caf%' matches 'cafe', while 'caf' matches only 'caf'. LIKE ignores ASCII
    // case.
    final String _sql = "Select * from search_history where `query` like (?) order by last_used Desc limit (?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (prefix == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, prefix);
    }
    _argIndex = 2;
    // limit fills LIMIT. A value of 0 returns an empty list, and in SQLite a negative value lifts
    // the cap and returns every match.
    _statement.bindLong(_argIndex, limit);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user");
      final int _cursorIndexOfQuery = CursorUtil.getColumnIndexOrThrow(_cursor, "query");
      final int _cursorIndexOfCount = CursorUtil.getColumnIndexOrThrow(_cursor, "count");
      final int _cursorIndexOfLastUsed = CursorUtil.getColumnIndexOrThrow(_cursor, "last_used");
      // The list is sized to the row count; no match gives an empty list.
      final List<CSearchHistory> _result = new ArrayList<CSearchHistory>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final CSearchHistory _item;
        _item = new CSearchHistory();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final long _tmpUser;
        _tmpUser = _cursor.getLong(_cursorIndexOfUserId);
        _item.setUserId(_tmpUser);
        final String _tmpQuery;
        if (_cursor.isNull(_cursorIndexOfQuery)) {
          _tmpQuery = null;
        } else {
          _tmpQuery = _cursor.getString(_cursorIndexOfQuery);
        }
        _item.setQuery(_tmpQuery);
        final int _tmpCount;
        _tmpCount = _cursor.getInt(_cursorIndexOfCount);
        _item.setCount(_tmpCount);
        final long _tmpLastUsed;
        _tmpLastUsed = _cursor.getLong(_cursorIndexOfLastUsed);
        _item.setLastUsed(_tmpLastUsed);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void add(final CSearchHistory searchHistory) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The transaction commits only if the insert does not throw.
      __insertionAdapterOfCSearchHistory.insert(searchHistory);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // CSearchHistory needs no type converters.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
