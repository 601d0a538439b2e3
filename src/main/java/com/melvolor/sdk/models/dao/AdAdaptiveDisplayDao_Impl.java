/*
 * Writes and reads rows of ads_to_adaptive_display through a RoomDatabase, each row linking an
 * advertisement id to an adaptive display id. The constructor builds one insert adapter and one
 * delete adapter that copy an object's fields into statement parameters, and each write method
 * calls its adapter inside a transaction. The read methods acquire a pooled query and map every
 * cursor row into a new link object. They then close the cursor and release the query.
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

import com.melvolor.sdk.models.CAdAdaptiveDisplay;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AdAdaptiveDisplayDao_Impl implements AdAdaptiveDisplayDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<CAdAdaptiveDisplay> __insertionAdapterOfCAdAdaptiveDisplay;

  private final EntityDeletionOrUpdateAdapter<CAdAdaptiveDisplay> __deletionAdapterOfCAdAdaptiveDisplay;

  public AdAdaptiveDisplayDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // nullif(?, 0) writes an id of 0 as NULL, while any other id, say 12, is written as given. OR
    // REPLACE deletes a row that conflicts on a unique key and inserts this one in its place.
    this.__insertionAdapterOfCAdAdaptiveDisplay = new EntityInsertionAdapter<CAdAdaptiveDisplay>(__db) {
      @Override
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `ads_to_adaptive_display` (`id`,`advertisement`,`adaptive_display`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, CAdAdaptiveDisplay value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getAdId());
        stmt.bindLong(3, value.getAdaptiveId());
      }
    };
    // Only getId() of the passed object is used, so the link's advertisement and display ids play
    // no part in which row is removed.
    this.__deletionAdapterOfCAdAdaptiveDisplay = new EntityDeletionOrUpdateAdapter<CAdAdaptiveDisplay>(__db) {
      @Override
      protected String createQuery() {
        return "DELETE FROM `ads_to_adaptive_display` WHERE `id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, CAdAdaptiveDisplay value) {
        stmt.bindLong(1, value.getId());
      }
    };
  }

  @Override
  public void addAll(List<CAdAdaptiveDisplay> adaptiveDisplays) {
    __db.assertNotSuspendingTransaction();
    // The list is inserted in one transaction. If any row throws, setTransactionSuccessful is
    // skipped and endTransaction in finally rolls back every row of the call.
    __db.beginTransaction();
    try {
      __insertionAdapterOfCAdAdaptiveDisplay.insert(adaptiveDisplays);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void add(CAdAdaptiveDisplay adaptiveDisplay) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfCAdAdaptiveDisplay.insert(adaptiveDisplay);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(CAdAdaptiveDisplay adaptiveDisplay) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfCAdAdaptiveDisplay.handle(adaptiveDisplay);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<CAdAdaptiveDisplay> get(long id) {
    // With no wildcard in a bound number, LIKE matches rows whose adaptive_display text equals
    // that number's text, so 7 matches a stored 7 but not 17.
    final String _sql = "Select * from ads_to_adaptive_display where adaptive_display like ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // getColumnIndexOrThrow fails if the result lacks any of the three columns, before any row
      // is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfAdId = CursorUtil.getColumnIndexOrThrow(_cursor, "advertisement");
      final int _cursorIndexOfAdaptiveId = CursorUtil.getColumnIndexOrThrow(_cursor, "adaptive_display");
      final List<CAdAdaptiveDisplay> _result = new ArrayList<CAdAdaptiveDisplay>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final long tmpAdId;
        tmpAdId = _cursor.getLong(_cursorIndexOfAdId);
        final long tmpAdaptiveId;
        tmpAdaptiveId = _cursor.getLong(_cursorIndexOfAdaptiveId);
        final CAdAdaptiveDisplay _item;
        // The constructor takes only the advertisement and display ids, so the row id is applied
        // afterwards through setId.
        _item = new CAdAdaptiveDisplay(tmpAdId,tmpAdaptiveId);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Both cleanups sit in finally, so they run even when mapping a row throws; the released
      // query goes back to Room's pool.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<CAdAdaptiveDisplay> getAll() {
    final String _sql = "Select * from ads_to_adaptive_display";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfAdId = CursorUtil.getColumnIndexOrThrow(_cursor, "advertisement");
      final int _cursorIndexOfAdaptiveId = CursorUtil.getColumnIndexOrThrow(_cursor, "adaptive_display");
      // An empty table gives an empty list, never null.
      final List<CAdAdaptiveDisplay> _result = new ArrayList<CAdAdaptiveDisplay>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final long tmpAdId;
        tmpAdId = _cursor.getLong(_cursorIndexOfAdId);
        final long tmpAdaptiveId;
        tmpAdaptiveId = _cursor.getLong(_cursorIndexOfAdaptiveId);
        final CAdAdaptiveDisplay _item;
        _item = new CAdAdaptiveDisplay(tmpAdId,tmpAdaptiveId);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns an empty list because all three columns are plain longs, so Room needs no type
  // converters for this DAO.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
