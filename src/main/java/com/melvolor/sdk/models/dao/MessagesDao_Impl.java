/*
 * Stores chat messages in the chat_history table and reads them back as CMessage objects through
 * Room's statement and cursor helpers. All writes go through one insertion adapter built in the
 * constructor, and each write runs in its own transaction. The adapter's SQL column order must
 * match the bind positions it fills. The two reads share the same cursor-to-object mapping and
 * differ only in the user_id filter. Each acquires a pooled query, walks the cursor, and releases
 * both in a finally block.
 */
package com.melvolor.sdk.models.dao;

import android.database.Cursor;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.melvolor.sdk.models.CMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room implementation of MessagesDao over chat_history. The list for a user is the conversation with
 * that user, oldest first.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class MessagesDao_Impl implements MessagesDao {
  // Database that every query and transaction here runs against; it also compiles the adapter's
  // statement.
  private final RoomDatabase __db;

  // Built once in the constructor and reused by add, so the insert SQL is not rebuilt on each
  // call.
  private final EntityInsertionAdapter<CMessage> __insertionAdapterOfCMessage;

  public MessagesDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCMessage = new EntityInsertionAdapter<CMessage>(__db) {
      @Override
      protected String createQuery() {
        // OR REPLACE means a row whose key already exists is deleted and written again with the
        // new values. nullif turns an id of 0 into NULL, which for an integer primary key lets
        // SQLite pick the next rowid instead of storing 0.
        return "INSERT OR REPLACE INTO `chat_history` (`id`,`message`,`user_id`,`time_stamp`,`is_me_message`,`user_name`,`user_img_url`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, CMessage value) {
        // Positions 1 to 7 follow the column list in createQuery, so adding or reordering a column
        // means changing both places together.
        stmt.bindLong(1, value.getId());
        // Nullable string fields are bound as SQL NULL explicitly, since a null cannot go through
        // bindString.
        if (value.getMessage() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getMessage());
        }
        stmt.bindLong(3, value.getUserId());
        if (value.getTimeStamp() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getTimeStamp());
        }
        final int _tmp;
        // The flag is stored as an integer, 1 for true and 0 for false; reads map any nonzero
        // value back to true.
        _tmp = value.isMeMessage() ? 1 : 0;
        stmt.bindLong(5, _tmp);
        if (value.getUserName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getUserName());
        }
        if (value.getUserImageUrl() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getUserImageUrl());
        }
      }
    };
  }

  @Override
  public List<CMessage> get(final long id) {
    // Only messages whose user_id equals the argument are returned; with no match the result is an
    // empty list, not null.
    final String _sql = "SELECT * FROM chat_history where user_id = ? order by id";
    // The 1 is the number of bind arguments; the pooled query must be released when done, which
    // the finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    // Room's guard against running this blocking call on a thread that is inside a suspending
    // transaction.
    __db.assertNotSuspendingTransaction();
    // false tells Room not to copy the cursor into memory, and null means the query cannot be
    // cancelled.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up once by name before the loop; a missing column throws
      // instead of reading the wrong field.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "time_stamp");
      final int _cursorIndexOfMeMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "is_me_message");
      final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "user_name");
      final int _cursorIndexOfUserImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "user_img_url");
      // Sized from the row count so the list does not have to grow while it is filled.
      final List<CMessage> _result = new ArrayList<CMessage>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final CMessage _item;
        _item = new CMessage();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpMessage;
        // A NULL column yields a null field rather than an empty string.
        if (_cursor.isNull(_cursorIndexOfMessage)) {
          _tmpMessage = null;
        } else {
          _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
        }
        _item.setMessage(_tmpMessage);
        final long _tmpUserId;
        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
        _item.setUserId(_tmpUserId);
        final String _tmpTimeStamp;
        if (_cursor.isNull(_cursorIndexOfTimeStamp)) {
          _tmpTimeStamp = null;
        } else {
          _tmpTimeStamp = _cursor.getString(_cursorIndexOfTimeStamp);
        }
        _item.setTimeStamp(_tmpTimeStamp);
        final boolean _tmpIsMeMessage;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfMeMessage);
        // Example: a stored 1 gives true and a stored 0 gives false.
        _tmpIsMeMessage = _tmp != 0;
        _item.setMeMessage(_tmpIsMeMessage);
        final String _tmpUserName;
        if (_cursor.isNull(_cursorIndexOfUserName)) {
          _tmpUserName = null;
        } else {
          _tmpUserName = _cursor.getString(_cursorIndexOfUserName);
        }
        _item.setUserName(_tmpUserName);
        final String _tmpUserImgUrl;
        if (_cursor.isNull(_cursorIndexOfUserImageUrl)) {
          _tmpUserImgUrl = null;
        } else {
          _tmpUserImgUrl = _cursor.getString(_cursorIndexOfUserImageUrl);
        }
        _item.setUserImageUrl(_tmpUserImgUrl);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<CMessage> get() {
    // Same mapping as the per-user read, but it returns every user's messages, ordered by id
    // across the whole table.
    final String _sql = "SELECT * FROM chat_history order by id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "time_stamp");
      final int _cursorIndexOfMeMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "is_me_message");
      final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "user_name");
      final int _cursorIndexOfUserImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "user_img_url");
      final List<CMessage> _result = new ArrayList<CMessage>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final CMessage _item;
        _item = new CMessage();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpMessage;
        if (_cursor.isNull(_cursorIndexOfMessage)) {
          _tmpMessage = null;
        } else {
          _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
        }
        _item.setMessage(_tmpMessage);
        final long _tmpUserId;
        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
        _item.setUserId(_tmpUserId);
        final String _tmpTimeStamp;
        if (_cursor.isNull(_cursorIndexOfTimeStamp)) {
          _tmpTimeStamp = null;
        } else {
          _tmpTimeStamp = _cursor.getString(_cursorIndexOfTimeStamp);
        }
        _item.setTimeStamp(_tmpTimeStamp);
        final boolean _tmpIsMeMessage;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfMeMessage);
        _tmpIsMeMessage = _tmp != 0;
        _item.setMeMessage(_tmpIsMeMessage);
        final String _tmpUserName;
        if (_cursor.isNull(_cursorIndexOfUserName)) {
          _tmpUserName = null;
        } else {
          _tmpUserName = _cursor.getString(_cursorIndexOfUserName);
        }
        _item.setUserName(_tmpUserName);
        final String _tmpUserImgUrl;
        if (_cursor.isNull(_cursorIndexOfUserImageUrl)) {
          _tmpUserImgUrl = null;
        } else {
          _tmpUserImgUrl = _cursor.getString(_cursorIndexOfUserImageUrl);
        }
        _item.setUserImageUrl(_tmpUserImgUrl);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void add(final CMessage message) {
    __db.assertNotSuspendingTransaction();
    // The insert runs inside a transaction. setTransactionSuccessful must come before
    // endTransaction or the insert is rolled back, which is what happens when insert throws.
    __db.beginTransaction();
    try {
      __insertionAdapterOfCMessage.insert(message);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Room asks this for the type converters the DAO needs; the list is empty because every column
  // maps to a long, boolean or String.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
