/*
 * Persists CUser rows in the users table and reads them back in four ways: every user, one user by
 * server_id, every user as an RxJava Single, and the first user holding an auth token. Each read
 * resolves all nineteen column indexes by name, then copies each column into a fresh CUser. NULL
 * text becomes null and 0/1 integers become booleans. add, delete and clear each run in their own
 * transaction, which commits only if the statement completes. The adapters and the clear statement
 * are built once in the constructor and shared by all calls.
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

import com.melvolor.sdk.models.CUser;

import io.reactivex.rxjava3.core.Single;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room implementation of UserDao over the users table, keyed by server_id (the guest is -1). A user with an
 * auth token is the one signed in.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class UserDao_Impl implements UserDao {
  // Every query and transaction here runs on this database, and the adapters and shared statement
  // are bound to it too.
  private final RoomDatabase __db;

  // Builds and binds the INSERT OR REPLACE that add uses.
  private final EntityInsertionAdapter<CUser> __insertionAdapterOfCUser;

  // Binds only server_id for the DELETE that delete uses.
  private final EntityDeletionOrUpdateAdapter<CUser> __deletionAdapterOfCUser;

  // One compiled DELETE of all rows. clear acquires it and releases it on each call.
  private final SharedSQLiteStatement __preparedStmtOfClear;

  public UserDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCUser = new EntityInsertionAdapter<CUser>(__db) {
      @Override
      protected String createQuery() {
        // server_id is bound as given with no nullif, so it must already hold the user's key. A
        // user with the same server_id replaces the stored row in every column, auth_token and car
        // position included.
        return "INSERT OR REPLACE INTO `users` (`first_name`,`last_name`,`username`,`email`,`avatar`,`facebook_id`,`device_token`,`auth_token`,`gender`,`birthday`,`relationship_status`,`enable_bt`,`asked_enable_bt`,`latitude`,`longitude`,`car_latitude`,`car_longitude`,`car_location_floor_id`,`server_id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, CUser value) {
        // The nineteen placeholders are filled in column order. Each nullable string is bound as
        // NULL when absent, because bindString rejects null.
        if (value.getFirstName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getFirstName());
        }
        if (value.getLastName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getLastName());
        }
        if (value.getUsername() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getUsername());
        }
        if (value.getEmail() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getEmail());
        }
        if (value.getAvatar() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getAvatar());
        }
        if (value.getFacebookId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getFacebookId());
        }
        if (value.getDeviceToken() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getDeviceToken());
        }
        if (value.getAuthToken() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getAuthToken());
        }
        // gender is an int and is always written, 0 included.
        stmt.bindLong(9, value.getGender());
        // birthday is stored as text, passed through unchanged.
        if (value.getBirthDay() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getBirthDay());
        }
        if (value.getRelationshipStatus() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getRelationshipStatus());
        }
        final int _tmp;
        // Booleans go in as 1 or 0. The readers turn any nonzero value back into true, so true
        // becomes 1 and reads back as true.
        _tmp = value.isEnableBtScan() ? 1 : 0;
        stmt.bindLong(12, _tmp);
        final int _tmp_1;
        _tmp_1 = value.askedEnableBtScan() ? 1 : 0;
        stmt.bindLong(13, _tmp_1);
        // Coordinates are doubles with no null state, so an unset position is stored as whatever
        // number the CUser holds.
        stmt.bindDouble(14, value.getLatitude());
        stmt.bindDouble(15, value.getLongitude());
        stmt.bindDouble(16, value.getCarLatitude());
        stmt.bindDouble(17, value.getCarLongitude());
        // The car floor id and server_id are longs, written as they are.
        stmt.bindLong(18, value.getCarFloorId());
        stmt.bindLong(19, value.getServerId());
      }
    };
    this.__deletionAdapterOfCUser = new EntityDeletionOrUpdateAdapter<CUser>(__db) {
      @Override
      protected String createQuery() {
        // Only server_id is matched. The rest of the passed CUser is ignored.
        return "DELETE FROM `users` WHERE `server_id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, CUser value) {
        stmt.bindLong(1, value.getServerId());
      }
    };
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // There is no WHERE clause, so every user row is removed, whether signed in or not.
        final String _query = "Delete FROM users";
        return _query;
      }
    };
  }

  @Override
  public List<CUser> get() {
    // Reads the whole table. An empty table yields an empty list, never null.
    final String _sql = "Select * from users";
    // Takes a pooled query with no arguments; it is released in finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Room's check that this blocking read is not made inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    // false keeps the cursor as returned rather than copying it; null means the read cannot be
    // cancelled.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indexes are resolved by name once, before iterating, so the table's column order does not
      // matter here. A missing column throws at this point.
      final int _cursorIndexOfFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "first_name");
      final int _cursorIndexOfLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "last_name");
      final int _cursorIndexOfUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "username");
      final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
      final int _cursorIndexOfAvatar = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar");
      final int _cursorIndexOfFacebookId = CursorUtil.getColumnIndexOrThrow(_cursor, "facebook_id");
      final int _cursorIndexOfDeviceToken = CursorUtil.getColumnIndexOrThrow(_cursor, "device_token");
      final int _cursorIndexOfAuthToken = CursorUtil.getColumnIndexOrThrow(_cursor, "auth_token");
      final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "gender");
      final int _cursorIndexOfBirthDay = CursorUtil.getColumnIndexOrThrow(_cursor, "birthday");
      final int _cursorIndexOfRelationshipStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "relationship_status");
      final int _cursorIndexOfEnableBtScan = CursorUtil.getColumnIndexOrThrow(_cursor, "enable_bt");
      final int _cursorIndexOfAskedEnableBt = CursorUtil.getColumnIndexOrThrow(_cursor, "asked_enable_bt");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfCarLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "car_latitude");
      final int _cursorIndexOfCarLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "car_longitude");
      final int _cursorIndexOfCarFloorId = CursorUtil.getColumnIndexOrThrow(_cursor, "car_location_floor_id");
      final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
      // The list is sized to the row count, so it does not grow while being filled.
      final List<CUser> _result = new ArrayList<CUser>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final CUser _item;
        _item = new CUser();
        final String _tmpFirstName;
        // isNull is checked before getString so a NULL column leaves the field null.
        if (_cursor.isNull(_cursorIndexOfFirstName)) {
          _tmpFirstName = null;
        } else {
          _tmpFirstName = _cursor.getString(_cursorIndexOfFirstName);
        }
        _item.setFirstName(_tmpFirstName);
        final String _tmpLastName;
        if (_cursor.isNull(_cursorIndexOfLastName)) {
          _tmpLastName = null;
        } else {
          _tmpLastName = _cursor.getString(_cursorIndexOfLastName);
        }
        _item.setLastName(_tmpLastName);
        final String _tmpUsername;
        if (_cursor.isNull(_cursorIndexOfUsername)) {
          _tmpUsername = null;
        } else {
          _tmpUsername = _cursor.getString(_cursorIndexOfUsername);
        }
        _item.setUsername(_tmpUsername);
        final String _tmpEmail;
        if (_cursor.isNull(_cursorIndexOfEmail)) {
          _tmpEmail = null;
        } else {
          _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
        }
        _item.setEmail(_tmpEmail);
        final String _tmpAvatar;
        if (_cursor.isNull(_cursorIndexOfAvatar)) {
          _tmpAvatar = null;
        } else {
          _tmpAvatar = _cursor.getString(_cursorIndexOfAvatar);
        }
        _item.setAvatar(_tmpAvatar);
        final String _tmpFacebookId;
        if (_cursor.isNull(_cursorIndexOfFacebookId)) {
          _tmpFacebookId = null;
        } else {
          _tmpFacebookId = _cursor.getString(_cursorIndexOfFacebookId);
        }
        _item.setFacebookId(_tmpFacebookId);
        final String _tmpDeviceToken;
        if (_cursor.isNull(_cursorIndexOfDeviceToken)) {
          _tmpDeviceToken = null;
        } else {
          _tmpDeviceToken = _cursor.getString(_cursorIndexOfDeviceToken);
        }
        _item.setDeviceToken(_tmpDeviceToken);
        final String _tmpAuthToken;
        if (_cursor.isNull(_cursorIndexOfAuthToken)) {
          _tmpAuthToken = null;
        } else {
          _tmpAuthToken = _cursor.getString(_cursorIndexOfAuthToken);
        }
        _item.setAuthToken(_tmpAuthToken);
        final int _tmpGender;
        // gender is read without a null check, so a NULL would come back as 0.
        _tmpGender = _cursor.getInt(_cursorIndexOfGender);
        _item.setGender(_tmpGender);
        final String _tmpBirthday;
        if (_cursor.isNull(_cursorIndexOfBirthDay)) {
          _tmpBirthday = null;
        } else {
          _tmpBirthday = _cursor.getString(_cursorIndexOfBirthDay);
        }
        _item.setBirthDay(_tmpBirthday);
        final String _tmpRelationshipStatus;
        if (_cursor.isNull(_cursorIndexOfRelationshipStatus)) {
          _tmpRelationshipStatus = null;
        } else {
          _tmpRelationshipStatus = _cursor.getString(_cursorIndexOfRelationshipStatus);
        }
        _item.setRelationshipStatus(_tmpRelationshipStatus);
        final boolean _tmpEnableBt;
        final int _tmp;
        // Any nonzero integer in enable_bt means true.
        _tmp = _cursor.getInt(_cursorIndexOfEnableBtScan);
        _tmpEnableBt = _tmp != 0;
        _item.setEnableBtScan(_tmpEnableBt);
        final boolean _tmpAskedEnableBt;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfAskedEnableBt);
        _tmpAskedEnableBt = _tmp_1 != 0;
        _item.setAskedEnableBtScan(_tmpAskedEnableBt);
        final double _tmpLatitude;
        // Doubles are read directly, so a NULL coordinate would read as 0.0.
        _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
        _item.setLatitude(_tmpLatitude);
        final double _tmpLongitude;
        _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
        _item.setLongitude(_tmpLongitude);
        final double _tmpCarLatitude;
        _tmpCarLatitude = _cursor.getDouble(_cursorIndexOfCarLatitude);
        _item.setCarLatitude(_tmpCarLatitude);
        final double _tmpCarLongitude;
        _tmpCarLongitude = _cursor.getDouble(_cursorIndexOfCarLongitude);
        _item.setCarLongitude(_tmpCarLongitude);
        final long _tmpCarLocationFloorId;
        // The car floor id is read as a long, matching how it was bound.
        _tmpCarLocationFloorId = _cursor.getLong(_cursorIndexOfCarFloorId);
        _item.setCarFloorId(_tmpCarLocationFloorId);
        final long _tmpServerId;
        _tmpServerId = _cursor.getLong(_cursorIndexOfServerId);
        _item.setServerId(_tmpServerId);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the query is released, even when mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public CUser get(final long id) {
    // = on server_id, so exactly one key is looked up.
    final String _sql = "Select * from users where server_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // id is the first and only argument.
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "first_name");
      final int _cursorIndexOfLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "last_name");
      final int _cursorIndexOfUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "username");
      final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
      final int _cursorIndexOfAvatar = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar");
      final int _cursorIndexOfFacebookId = CursorUtil.getColumnIndexOrThrow(_cursor, "facebook_id");
      final int _cursorIndexOfDeviceToken = CursorUtil.getColumnIndexOrThrow(_cursor, "device_token");
      final int _cursorIndexOfAuthToken = CursorUtil.getColumnIndexOrThrow(_cursor, "auth_token");
      final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "gender");
      final int _cursorIndexOfBirthDay = CursorUtil.getColumnIndexOrThrow(_cursor, "birthday");
      final int _cursorIndexOfRelationshipStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "relationship_status");
      final int _cursorIndexOfEnableBtScan = CursorUtil.getColumnIndexOrThrow(_cursor, "enable_bt");
      final int _cursorIndexOfAskedEnableBt = CursorUtil.getColumnIndexOrThrow(_cursor, "asked_enable_bt");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfCarLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "car_latitude");
      final int _cursorIndexOfCarLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "car_longitude");
      final int _cursorIndexOfCarFloorId = CursorUtil.getColumnIndexOrThrow(_cursor, "car_location_floor_id");
      final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
      final CUser _result;
      // Only the first row is mapped. An id with no row yields null.
      if (_cursor.moveToFirst()) {
        _result = new CUser();
        final String _tmpFirstName;
        if (_cursor.isNull(_cursorIndexOfFirstName)) {
          _tmpFirstName = null;
        } else {
          _tmpFirstName = _cursor.getString(_cursorIndexOfFirstName);
        }
        _result.setFirstName(_tmpFirstName);
        final String _tmpLastName;
        if (_cursor.isNull(_cursorIndexOfLastName)) {
          _tmpLastName = null;
        } else {
          _tmpLastName = _cursor.getString(_cursorIndexOfLastName);
        }
        _result.setLastName(_tmpLastName);
        final String _tmpUsername;
        if (_cursor.isNull(_cursorIndexOfUsername)) {
          _tmpUsername = null;
        } else {
          _tmpUsername = _cursor.getString(_cursorIndexOfUsername);
        }
        _result.setUsername(_tmpUsername);
        final String _tmpEmail;
        if (_cursor.isNull(_cursorIndexOfEmail)) {
          _tmpEmail = null;
        } else {
          _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
        }
        _result.setEmail(_tmpEmail);
        final String _tmpAvatar;
        if (_cursor.isNull(_cursorIndexOfAvatar)) {
          _tmpAvatar = null;
        } else {
          _tmpAvatar = _cursor.getString(_cursorIndexOfAvatar);
        }
        _result.setAvatar(_tmpAvatar);
        final String _tmpFacebookId;
        if (_cursor.isNull(_cursorIndexOfFacebookId)) {
          _tmpFacebookId = null;
        } else {
          _tmpFacebookId = _cursor.getString(_cursorIndexOfFacebookId);
        }
        _result.setFacebookId(_tmpFacebookId);
        final String _tmpDeviceToken;
        if (_cursor.isNull(_cursorIndexOfDeviceToken)) {
          _tmpDeviceToken = null;
        } else {
          _tmpDeviceToken = _cursor.getString(_cursorIndexOfDeviceToken);
        }
        _result.setDeviceToken(_tmpDeviceToken);
        final String _tmpAuthToken;
        if (_cursor.isNull(_cursorIndexOfAuthToken)) {
          _tmpAuthToken = null;
        } else {
          // auth_token keeps its NULL as null, which is the value getCurrentUser filters out.
          _tmpAuthToken = _cursor.getString(_cursorIndexOfAuthToken);
        }
        _result.setAuthToken(_tmpAuthToken);
        final int _tmpGender;
        _tmpGender = _cursor.getInt(_cursorIndexOfGender);
        _result.setGender(_tmpGender);
        final String _tmpBirthday;
        if (_cursor.isNull(_cursorIndexOfBirthDay)) {
          _tmpBirthday = null;
        } else {
          _tmpBirthday = _cursor.getString(_cursorIndexOfBirthDay);
        }
        _result.setBirthDay(_tmpBirthday);
        final String _tmpRelationshipStatus;
        if (_cursor.isNull(_cursorIndexOfRelationshipStatus)) {
          _tmpRelationshipStatus = null;
        } else {
          _tmpRelationshipStatus = _cursor.getString(_cursorIndexOfRelationshipStatus);
        }
        _result.setRelationshipStatus(_tmpRelationshipStatus);
        final boolean _tmpEnableBt;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfEnableBtScan);
        // 0 reads as false; any other value reads as true.
        _tmpEnableBt = _tmp != 0;
        _result.setEnableBtScan(_tmpEnableBt);
        final boolean _tmpAskedEnableBt;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfAskedEnableBt);
        _tmpAskedEnableBt = _tmp_1 != 0;
        _result.setAskedEnableBtScan(_tmpAskedEnableBt);
        final double _tmpLatitude;
        _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
        _result.setLatitude(_tmpLatitude);
        final double _tmpLongitude;
        _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
        _result.setLongitude(_tmpLongitude);
        final double _tmpCarLatitude;
        _tmpCarLatitude = _cursor.getDouble(_cursorIndexOfCarLatitude);
        _result.setCarLatitude(_tmpCarLatitude);
        final double _tmpCarLongitude;
        _tmpCarLongitude = _cursor.getDouble(_cursorIndexOfCarLongitude);
        _result.setCarLongitude(_tmpCarLongitude);
        final long _tmpCarLocationFloorId;
        _tmpCarLocationFloorId = _cursor.getLong(_cursorIndexOfCarFloorId);
        _result.setCarFloorId(_tmpCarLocationFloorId);
        final long _tmpServerId;
        _tmpServerId = _cursor.getLong(_cursorIndexOfServerId);
        // The server_id read back equals the id bound above, since the WHERE matched on it.
        _result.setServerId(_tmpServerId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // Hands the pooled query back whether a user was found or not.
      _statement.release();
    }
  }

  @Override
  public Single<List<CUser>> getWithRx() {
    // The query is acquired once here and reused by every subscription to the returned Single.
    final String _sql = "Select * from users";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // createSingle runs call() when the Single is subscribed, not when getWithRx returns. The list
    // therefore reflects the table at subscription time, on whatever scheduler the subscriber
    // chose.
    return RxRoom.createSingle(new Callable<List<CUser>>() {
      @Override
      public List<CUser> call() throws Exception {
        // A fresh cursor is opened on every call and closed in finally. The statement is not
        // released here, so a later subscription can run it again.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Indexes are resolved per call, because each call has its own cursor.
          final int _cursorIndexOfFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "first_name");
          final int _cursorIndexOfLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "last_name");
          final int _cursorIndexOfUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "username");
          final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
          final int _cursorIndexOfAvatar = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar");
          final int _cursorIndexOfFacebookId = CursorUtil.getColumnIndexOrThrow(_cursor, "facebook_id");
          final int _cursorIndexOfDeviceToken = CursorUtil.getColumnIndexOrThrow(_cursor, "device_token");
          final int _cursorIndexOfAuthToken = CursorUtil.getColumnIndexOrThrow(_cursor, "auth_token");
          final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "gender");
          final int _cursorIndexOfBirthDay = CursorUtil.getColumnIndexOrThrow(_cursor, "birthday");
          final int _cursorIndexOfRelationshipStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "relationship_status");
          final int _cursorIndexOfEnableBtScan = CursorUtil.getColumnIndexOrThrow(_cursor, "enable_bt");
          final int _cursorIndexOfAskedEnableBt = CursorUtil.getColumnIndexOrThrow(_cursor, "asked_enable_bt");
          final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
          final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
          final int _cursorIndexOfCarLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "car_latitude");
          final int _cursorIndexOfCarLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "car_longitude");
          final int _cursorIndexOfCarFloorId = CursorUtil.getColumnIndexOrThrow(_cursor, "car_location_floor_id");
          final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
          // The list is sized to this call's row count.
          final List<CUser> _result = new ArrayList<CUser>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final CUser _item;
            _item = new CUser();
            final String _tmpFirstName;
            if (_cursor.isNull(_cursorIndexOfFirstName)) {
              _tmpFirstName = null;
            } else {
              _tmpFirstName = _cursor.getString(_cursorIndexOfFirstName);
            }
            _item.setFirstName(_tmpFirstName);
            final String _tmpLastName;
            if (_cursor.isNull(_cursorIndexOfLastName)) {
              _tmpLastName = null;
            } else {
              _tmpLastName = _cursor.getString(_cursorIndexOfLastName);
            }
            _item.setLastName(_tmpLastName);
            final String _tmpUsername;
            if (_cursor.isNull(_cursorIndexOfUsername)) {
              _tmpUsername = null;
            } else {
              _tmpUsername = _cursor.getString(_cursorIndexOfUsername);
            }
            _item.setUsername(_tmpUsername);
            final String _tmpEmail;
            if (_cursor.isNull(_cursorIndexOfEmail)) {
              _tmpEmail = null;
            } else {
              _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
            }
            _item.setEmail(_tmpEmail);
            final String _tmpAvatar;
            if (_cursor.isNull(_cursorIndexOfAvatar)) {
              _tmpAvatar = null;
            } else {
              _tmpAvatar = _cursor.getString(_cursorIndexOfAvatar);
            }
            _item.setAvatar(_tmpAvatar);
            final String _tmpFacebookId;
            if (_cursor.isNull(_cursorIndexOfFacebookId)) {
              _tmpFacebookId = null;
            } else {
              _tmpFacebookId = _cursor.getString(_cursorIndexOfFacebookId);
            }
            _item.setFacebookId(_tmpFacebookId);
            final String _tmpDeviceToken;
            if (_cursor.isNull(_cursorIndexOfDeviceToken)) {
              _tmpDeviceToken = null;
            } else {
              _tmpDeviceToken = _cursor.getString(_cursorIndexOfDeviceToken);
            }
            _item.setDeviceToken(_tmpDeviceToken);
            final String _tmpAuthToken;
            if (_cursor.isNull(_cursorIndexOfAuthToken)) {
              _tmpAuthToken = null;
            } else {
              _tmpAuthToken = _cursor.getString(_cursorIndexOfAuthToken);
            }
            _item.setAuthToken(_tmpAuthToken);
            final int _tmpGender;
            _tmpGender = _cursor.getInt(_cursorIndexOfGender);
            _item.setGender(_tmpGender);
            final String _tmpBirthday;
            if (_cursor.isNull(_cursorIndexOfBirthDay)) {
              _tmpBirthday = null;
            } else {
              _tmpBirthday = _cursor.getString(_cursorIndexOfBirthDay);
            }
            _item.setBirthDay(_tmpBirthday);
            final String _tmpRelationshipStatus;
            if (_cursor.isNull(_cursorIndexOfRelationshipStatus)) {
              _tmpRelationshipStatus = null;
            } else {
              _tmpRelationshipStatus = _cursor.getString(_cursorIndexOfRelationshipStatus);
            }
            _item.setRelationshipStatus(_tmpRelationshipStatus);
            final boolean _tmpEnableBt;
            final int _tmp;
            // Same 0/1-to-boolean rule as the blocking reads.
            _tmp = _cursor.getInt(_cursorIndexOfEnableBtScan);
            _tmpEnableBt = _tmp != 0;
            _item.setEnableBtScan(_tmpEnableBt);
            final boolean _tmpAskedEnableBt;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfAskedEnableBt);
            _tmpAskedEnableBt = _tmp_1 != 0;
            _item.setAskedEnableBtScan(_tmpAskedEnableBt);
            final double _tmpLatitude;
            _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
            _item.setLatitude(_tmpLatitude);
            final double _tmpLongitude;
            _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
            _item.setLongitude(_tmpLongitude);
            final double _tmpCarLatitude;
            _tmpCarLatitude = _cursor.getDouble(_cursorIndexOfCarLatitude);
            _item.setCarLatitude(_tmpCarLatitude);
            final double _tmpCarLongitude;
            _tmpCarLongitude = _cursor.getDouble(_cursorIndexOfCarLongitude);
            _item.setCarLongitude(_tmpCarLongitude);
            final long _tmpCarLocationFloorId;
            _tmpCarLocationFloorId = _cursor.getLong(_cursorIndexOfCarFloorId);
            _item.setCarFloorId(_tmpCarLocationFloorId);
            final long _tmpServerId;
            _tmpServerId = _cursor.getLong(_cursorIndexOfServerId);
            _item.setServerId(_tmpServerId);
            _result.add(_item);
          }
          // Each subscription emits the full list; an empty table gives an empty list.
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The pooled query is released only when this Callable is finalized, after the Single and
      // every subscription are done with it.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public void add(final CUser user) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The transaction commits only if the insert does not throw; otherwise endTransaction rolls
      // it back.
      __insertionAdapterOfCUser.insert(user);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clear() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is taken before the transaction and given back in finally after it
    // ends, so the next clear can reuse it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
    __db.beginTransaction();
    try {
      // The deleted row count it returns is discarded.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClear.release(_stmt);
    }
  }

  @Override
  public void delete(final CUser user) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Matches on server_id. If no row matches, nothing changes and no error is raised.
      __deletionAdapterOfCUser.handle(user);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public CUser getCurrentUser() {
    // Only rows whose auth_token is not NULL qualify. With no ORDER BY, limit 1 keeps whichever
    // such row SQLite reaches first.
    final String _sql = "Select * from users where auth_token is not null limit 1";
    // No arguments, because the filter is fixed in the SQL.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "first_name");
      final int _cursorIndexOfLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "last_name");
      final int _cursorIndexOfUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "username");
      final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
      final int _cursorIndexOfAvatar = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar");
      final int _cursorIndexOfFacebookId = CursorUtil.getColumnIndexOrThrow(_cursor, "facebook_id");
      final int _cursorIndexOfDeviceToken = CursorUtil.getColumnIndexOrThrow(_cursor, "device_token");
      final int _cursorIndexOfAuthToken = CursorUtil.getColumnIndexOrThrow(_cursor, "auth_token");
      final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "gender");
      final int _cursorIndexOfBirthDay = CursorUtil.getColumnIndexOrThrow(_cursor, "birthday");
      final int _cursorIndexOfRelationshipStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "relationship_status");
      final int _cursorIndexOfEnableBtScan = CursorUtil.getColumnIndexOrThrow(_cursor, "enable_bt");
      final int _cursorIndexOfAskedEnableBt = CursorUtil.getColumnIndexOrThrow(_cursor, "asked_enable_bt");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfCarLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "car_latitude");
      final int _cursorIndexOfCarLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "car_longitude");
      final int _cursorIndexOfCarFloorId = CursorUtil.getColumnIndexOrThrow(_cursor, "car_location_floor_id");
      final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
      final CUser _result;
      // When no row has a token, the result is null.
      if (_cursor.moveToFirst()) {
        _result = new CUser();
        final String _tmpFirstName;
        if (_cursor.isNull(_cursorIndexOfFirstName)) {
          _tmpFirstName = null;
        } else {
          _tmpFirstName = _cursor.getString(_cursorIndexOfFirstName);
        }
        _result.setFirstName(_tmpFirstName);
        final String _tmpLastName;
        if (_cursor.isNull(_cursorIndexOfLastName)) {
          _tmpLastName = null;
        } else {
          _tmpLastName = _cursor.getString(_cursorIndexOfLastName);
        }
        _result.setLastName(_tmpLastName);
        final String _tmpUsername;
        if (_cursor.isNull(_cursorIndexOfUsername)) {
          _tmpUsername = null;
        } else {
          _tmpUsername = _cursor.getString(_cursorIndexOfUsername);
        }
        _result.setUsername(_tmpUsername);
        final String _tmpEmail;
        if (_cursor.isNull(_cursorIndexOfEmail)) {
          _tmpEmail = null;
        } else {
          _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
        }
        _result.setEmail(_tmpEmail);
        final String _tmpAvatar;
        if (_cursor.isNull(_cursorIndexOfAvatar)) {
          _tmpAvatar = null;
        } else {
          _tmpAvatar = _cursor.getString(_cursorIndexOfAvatar);
        }
        _result.setAvatar(_tmpAvatar);
        final String _tmpFacebookId;
        if (_cursor.isNull(_cursorIndexOfFacebookId)) {
          _tmpFacebookId = null;
        } else {
          _tmpFacebookId = _cursor.getString(_cursorIndexOfFacebookId);
        }
        _result.setFacebookId(_tmpFacebookId);
        final String _tmpDeviceToken;
        if (_cursor.isNull(_cursorIndexOfDeviceToken)) {
          _tmpDeviceToken = null;
        } else {
          _tmpDeviceToken = _cursor.getString(_cursorIndexOfDeviceToken);
        }
        _result.setDeviceToken(_tmpDeviceToken);
        final String _tmpAuthToken;
        if (_cursor.isNull(_cursorIndexOfAuthToken)) {
          _tmpAuthToken = null;
        } else {
          // This is never null here, because the WHERE clause excludes NULL tokens.
          _tmpAuthToken = _cursor.getString(_cursorIndexOfAuthToken);
        }
        _result.setAuthToken(_tmpAuthToken);
        final int _tmpGender;
        _tmpGender = _cursor.getInt(_cursorIndexOfGender);
        _result.setGender(_tmpGender);
        final String _tmpBirthday;
        if (_cursor.isNull(_cursorIndexOfBirthDay)) {
          _tmpBirthday = null;
        } else {
          _tmpBirthday = _cursor.getString(_cursorIndexOfBirthDay);
        }
        _result.setBirthDay(_tmpBirthday);
        final String _tmpRelationshipStatus;
        if (_cursor.isNull(_cursorIndexOfRelationshipStatus)) {
          _tmpRelationshipStatus = null;
        } else {
          _tmpRelationshipStatus = _cursor.getString(_cursorIndexOfRelationshipStatus);
        }
        _result.setRelationshipStatus(_tmpRelationshipStatus);
        final boolean _tmpEnableBt;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfEnableBtScan);
        _tmpEnableBt = _tmp != 0;
        // Bluetooth flags are decoded the same way as in the other reads.
        _result.setEnableBtScan(_tmpEnableBt);
        final boolean _tmpAskedEnableBt;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfAskedEnableBt);
        _tmpAskedEnableBt = _tmp_1 != 0;
        _result.setAskedEnableBtScan(_tmpAskedEnableBt);
        final double _tmpLatitude;
        _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
        _result.setLatitude(_tmpLatitude);
        final double _tmpLongitude;
        _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
        _result.setLongitude(_tmpLongitude);
        final double _tmpCarLatitude;
        _tmpCarLatitude = _cursor.getDouble(_cursorIndexOfCarLatitude);
        _result.setCarLatitude(_tmpCarLatitude);
        final double _tmpCarLongitude;
        _tmpCarLongitude = _cursor.getDouble(_cursorIndexOfCarLongitude);
        _result.setCarLongitude(_tmpCarLongitude);
        final long _tmpCarLocationFloorId;
        _tmpCarLocationFloorId = _cursor.getLong(_cursorIndexOfCarFloorId);
        _result.setCarFloorId(_tmpCarLocationFloorId);
        final long _tmpServerId;
        _tmpServerId = _cursor.getLong(_cursorIndexOfServerId);
        // server_id is the key a caller would pass to get(long) or delete.
        _result.setServerId(_tmpServerId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // Releases the query after the cursor closes, even if mapping threw.
      _statement.release();
    }
  }

  // CUser needs no type converters, since booleans are mapped inline as 0/1.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
