/*
 * Stores `Device` rows in a Room database and reads them back. The constructor builds one
 * statement object per kind of write, and the write methods reuse them, each inside its own
 * transaction. Read methods bind their arguments to a pooled `RoomSQLiteQuery` and return
 * `LiveData` whose `Callable` reruns the query whenever the `Device` table changes. The insert
 * binding and every read map the same ten columns in the same order, so a column added to one side
 * must be added to all of them.
 */
package io.dallalin.bioreg.mining.data.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.dallalin.bioreg.mining.data.entity.Device;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Unchecked warnings are suppressed for the whole class; its write adapters are built once per
 * instance and shared by every call on it.
 */
@SuppressWarnings("unchecked")
public final class DeviceDao_Impl implements DeviceDao {
  /**
   * Every statement, transaction and invalidation-tracked query in this class runs against this
   * database.
   */
  private final RoomDatabase db;

  /**
   * Used by both `insert` and `insertAll`; because its SQL is `INSERT OR IGNORE`, a row that
   * breaks a constraint is skipped rather than overwriting the stored one or throwing.
   */
  private final EntityInsertionAdapter<Device> insertionAdapter;

  /**
   * Deletes only by the `serial` column; the other fields of the passed `Device` play no part in
   * which row is removed.
   */
  private final EntityDeletionOrUpdateAdapter<Device> deletionAdapter;

  /**
   * Shared statement for `deleteAll`; it must be acquired and released around each use so that it
   * returns to the pool.
   */
  private final SharedSQLiteStatement deleteAllStatement;

  public DeviceDao_Impl(RoomDatabase db) {
    this.db = db;
    this.insertionAdapter = new EntityInsertionAdapter<Device>(db) {
      @Override
      public String createQuery() {
        // Placeholders 1 to 10 follow this column order, and `bind` below must fill them in the
        // same order: serial, device, model, name, manufacturer, product, devid, license, then the
        // two flags.
        return "INSERT OR IGNORE INTO `Device` (`serial`,`device`,`devicemodel`,`devicename`,`manufacturer`,`product`,`devid`,`license`,`license_valid`,`serial_valid`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Device value) {
        // A null string is bound as SQL NULL because `bindString` does not accept null; each
        // nullable text column repeats this check.
        if (value.getDevSerial() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getDevSerial());
        }
        if (value.getDev() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDev());
        }
        if (value.getDevModel() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDevModel());
        }
        if (value.getDevName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDevName());
        }
        if (value.getDevManufacturer() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getDevManufacturer());
        }
        if (value.getDevProduct() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getDevProduct());
        }
        if (value.getDevID() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getDevID());
        }
        if (value.getDevlicense() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getDevlicense());
        }
        final int _tmp;
        // SQLite has no boolean type, so each flag is stored as 1 or 0; the readers turn any
        // non-zero value back into true.
        _tmp = value.getLicenseValid() ? 1 : 0;
        stmt.bindLong(9, _tmp);
        final int _tmp_1;
        _tmp_1 = value.getSerialValid() ? 1 : 0;
        stmt.bindLong(10, _tmp_1);
      }
    };
    this.deletionAdapter = new EntityDeletionOrUpdateAdapter<Device>(db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `Device` WHERE `serial` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Device value) {
        // With a null serial, the WHERE clause becomes `serial = NULL`, which is never true in
        // SQL, so no row is deleted.
        if (value.getDevSerial() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getDevSerial());
        }
      }
    };
    this.deleteAllStatement = new SharedSQLiteStatement(db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM Device";
        return _query;
      }
    };
  }

  @Override
  public void insert(Device device) {
    // This blocks the calling thread, so Room checks that it is not called inside a suspending
    // transaction before it starts its own.
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    // The transaction is marked successful only after the insert returns; if the insert throws,
    // `endTransaction` in the finally block rolls it back.
    try {
      insertionAdapter.insert(device);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void insertAll(ArrayList<Device> devices) {
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      // The whole list is written in one transaction, so an exception on any element rolls back
      // the earlier ones. Ignored conflicts do not count as failures. An empty list runs no
      // statements and commits an empty transaction.
      insertionAdapter.insert(devices);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void delete(Device device) {
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      // `handle` returns the number of rows deleted, which is discarded here, so deleting a
      // missing device passes silently.
      deletionAdapter.handle(device);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    db.assertNotSuspendingTransaction();
    // The statement is taken from the pool before the transaction begins. It is released in the
    // finally block, after `endTransaction`, so it goes back even when the delete throws.
    final SupportSQLiteStatement _stmt = deleteAllStatement.acquire();
    db.beginTransaction();
    try {
      // This removes every row in `Device`; the count of removed rows is not used.
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      deleteAllStatement.release(_stmt);
    }
  }

  @Override
  public LiveData<Device> getById(String id) {
    // `LIKE` treats `id` as a pattern, not an exact key: `%` and `_` act as wildcards, and SQLite
    // compares ASCII letters without regard to case. For example, "ab%" matches a devid of "AB12".
    // A null id makes the comparison NULL, so no row matches.
    final String _sql = "SELECT * FROM Device WHERE devid LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    // The `Callable` runs each time the `LiveData` becomes active and again after any write to
    // `Device`. The `false` argument means it runs outside a transaction, and the bound
    // `_statement` is reused on every run.
    return db.getInvalidationTracker().createLiveData(new String[]{"Device"}, false, new Callable<Device>() {
      @Override
      public Device call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final int _cursorIndexOfDevSerial = CursorUtil.getColumnIndexOrThrow(_cursor, "serial");
          final int _cursorIndexOfDev = CursorUtil.getColumnIndexOrThrow(_cursor, "device");
          final int _cursorIndexOfDevModel = CursorUtil.getColumnIndexOrThrow(_cursor, "devicemodel");
          final int _cursorIndexOfDevName = CursorUtil.getColumnIndexOrThrow(_cursor, "devicename");
          final int _cursorIndexOfDevManufacturer = CursorUtil.getColumnIndexOrThrow(_cursor, "manufacturer");
          final int _cursorIndexOfDevProduct = CursorUtil.getColumnIndexOrThrow(_cursor, "product");
          final int _cursorIndexOfDevID = CursorUtil.getColumnIndexOrThrow(_cursor, "devid");
          final int _cursorIndexOfDevlicense = CursorUtil.getColumnIndexOrThrow(_cursor, "license");
          final int _cursorIndexOfLicenseValid = CursorUtil.getColumnIndexOrThrow(_cursor, "license_valid");
          final int _cursorIndexOfSerialValid = CursorUtil.getColumnIndexOrThrow(_cursor, "serial_valid");
          final Device _result;
          // Only the first matching row is read, even if the pattern matches several. When nothing
          // matches, the `LiveData` emits null.
          if (_cursor.moveToFirst()) {
            final String _tmpDevSerial;
            _tmpDevSerial = _cursor.getString(_cursorIndexOfDevSerial);
            final String _tmpDev;
            _tmpDev = _cursor.getString(_cursorIndexOfDev);
            final String _tmpDevModel;
            _tmpDevModel = _cursor.getString(_cursorIndexOfDevModel);
            final String _tmpDevName;
            _tmpDevName = _cursor.getString(_cursorIndexOfDevName);
            final String _tmpDevManufacturer;
            _tmpDevManufacturer = _cursor.getString(_cursorIndexOfDevManufacturer);
            final String _tmpDevProduct;
            _tmpDevProduct = _cursor.getString(_cursorIndexOfDevProduct);
            final String _tmpDevID;
            _tmpDevID = _cursor.getString(_cursorIndexOfDevID);
            final String _tmpDevlicense;
            _tmpDevlicense = _cursor.getString(_cursorIndexOfDevlicense);
            final boolean _tmpLicenseValid;
            final int _tmp;
            // `getInt` returns 0 for a NULL column, so a missing flag reads as false.
            _tmp = _cursor.getInt(_cursorIndexOfLicenseValid);
            _tmpLicenseValid = _tmp != 0;
            final boolean _tmpSerialValid;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfSerialValid);
            _tmpSerialValid = _tmp_1 != 0;
            _result = new Device(_tmpDevSerial,_tmpDev,_tmpDevModel,_tmpDevName,_tmpDevManufacturer,_tmpDevProduct,_tmpDevID,_tmpDevlicense,_tmpLicenseValid,_tmpSerialValid);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<Device> getBySerial(String serial) {
    // This follows the same pattern rules as `getById`, applied to `serial`: wildcards in the
    // argument widen the match, and a null argument matches nothing.
    final String _sql = "SELECT * FROM Device WHERE serial LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (serial == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, serial);
    }
    return db.getInvalidationTracker().createLiveData(new String[]{"Device"}, false, new Callable<Device>() {
      @Override
      public Device call() throws Exception {
        // The cursor is closed in the finally block on every run, including when a column lookup
        // throws.
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final int _cursorIndexOfDevSerial = CursorUtil.getColumnIndexOrThrow(_cursor, "serial");
          final int _cursorIndexOfDev = CursorUtil.getColumnIndexOrThrow(_cursor, "device");
          final int _cursorIndexOfDevModel = CursorUtil.getColumnIndexOrThrow(_cursor, "devicemodel");
          final int _cursorIndexOfDevName = CursorUtil.getColumnIndexOrThrow(_cursor, "devicename");
          final int _cursorIndexOfDevManufacturer = CursorUtil.getColumnIndexOrThrow(_cursor, "manufacturer");
          final int _cursorIndexOfDevProduct = CursorUtil.getColumnIndexOrThrow(_cursor, "product");
          final int _cursorIndexOfDevID = CursorUtil.getColumnIndexOrThrow(_cursor, "devid");
          final int _cursorIndexOfDevlicense = CursorUtil.getColumnIndexOrThrow(_cursor, "license");
          final int _cursorIndexOfLicenseValid = CursorUtil.getColumnIndexOrThrow(_cursor, "license_valid");
          final int _cursorIndexOfSerialValid = CursorUtil.getColumnIndexOrThrow(_cursor, "serial_valid");
          final Device _result;
          // When several serials match the pattern, whichever row the cursor returns first becomes
          // the result, since the query has no ORDER BY.
          if (_cursor.moveToFirst()) {
            final String _tmpDevSerial;
            _tmpDevSerial = _cursor.getString(_cursorIndexOfDevSerial);
            final String _tmpDev;
            _tmpDev = _cursor.getString(_cursorIndexOfDev);
            final String _tmpDevModel;
            _tmpDevModel = _cursor.getString(_cursorIndexOfDevModel);
            final String _tmpDevName;
            _tmpDevName = _cursor.getString(_cursorIndexOfDevName);
            final String _tmpDevManufacturer;
            _tmpDevManufacturer = _cursor.getString(_cursorIndexOfDevManufacturer);
            final String _tmpDevProduct;
            _tmpDevProduct = _cursor.getString(_cursorIndexOfDevProduct);
            final String _tmpDevID;
            _tmpDevID = _cursor.getString(_cursorIndexOfDevID);
            final String _tmpDevlicense;
            _tmpDevlicense = _cursor.getString(_cursorIndexOfDevlicense);
            final boolean _tmpLicenseValid;
            final int _tmp;
            // Any stored non-zero value, not only 1, reads as true.
            _tmp = _cursor.getInt(_cursorIndexOfLicenseValid);
            _tmpLicenseValid = _tmp != 0;
            final boolean _tmpSerialValid;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfSerialValid);
            _tmpSerialValid = _tmp_1 != 0;
            _result = new Device(_tmpDevSerial,_tmpDev,_tmpDevModel,_tmpDevName,_tmpDevManufacturer,_tmpDevProduct,_tmpDevID,_tmpDevlicense,_tmpLicenseValid,_tmpSerialValid);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // This releases the query only when the `Callable` is finalized, so the binding made above
        // stays valid for every rerun.
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<List<Device>> getByName(String name) {
    // One argument fills three placeholders. A row is returned if its product, model or name
    // matches the pattern. For example, "%Pixel%" matches a row whose devicename contains "pixel"
    // even if the product does not.
    final String _sql = "SELECT * FROM Device WHERE product LIKE ? OR devicemodel LIKE ? OR devicename LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    // The same string is bound at indexes 1, 2 and 3. A count passed to `acquire` that is lower
    // than the number of bound indexes would break this binding.
    int _argIndex = 1;
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    _argIndex = 2;
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    _argIndex = 3;
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    return db.getInvalidationTracker().createLiveData(new String[]{"Device"}, false, new Callable<List<Device>>() {
      @Override
      public List<Device> call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final int _cursorIndexOfDevSerial = CursorUtil.getColumnIndexOrThrow(_cursor, "serial");
          final int _cursorIndexOfDev = CursorUtil.getColumnIndexOrThrow(_cursor, "device");
          final int _cursorIndexOfDevModel = CursorUtil.getColumnIndexOrThrow(_cursor, "devicemodel");
          final int _cursorIndexOfDevName = CursorUtil.getColumnIndexOrThrow(_cursor, "devicename");
          final int _cursorIndexOfDevManufacturer = CursorUtil.getColumnIndexOrThrow(_cursor, "manufacturer");
          final int _cursorIndexOfDevProduct = CursorUtil.getColumnIndexOrThrow(_cursor, "product");
          final int _cursorIndexOfDevID = CursorUtil.getColumnIndexOrThrow(_cursor, "devid");
          final int _cursorIndexOfDevlicense = CursorUtil.getColumnIndexOrThrow(_cursor, "license");
          final int _cursorIndexOfLicenseValid = CursorUtil.getColumnIndexOrThrow(_cursor, "license_valid");
          final int _cursorIndexOfSerialValid = CursorUtil.getColumnIndexOrThrow(_cursor, "serial_valid");
          // The list is sized from the cursor's row count up front. An empty result gives an empty
          // list, never null.
          final List<Device> _result = new ArrayList<Device>(_cursor.getCount());
          // The cursor starts before the first row, so `moveToNext` visits every row exactly once,
          // in the order SQLite returns them.
          while(_cursor.moveToNext()) {
            final Device _item;
            final String _tmpDevSerial;
            _tmpDevSerial = _cursor.getString(_cursorIndexOfDevSerial);
            final String _tmpDev;
            _tmpDev = _cursor.getString(_cursorIndexOfDev);
            final String _tmpDevModel;
            _tmpDevModel = _cursor.getString(_cursorIndexOfDevModel);
            final String _tmpDevName;
            _tmpDevName = _cursor.getString(_cursorIndexOfDevName);
            final String _tmpDevManufacturer;
            _tmpDevManufacturer = _cursor.getString(_cursorIndexOfDevManufacturer);
            final String _tmpDevProduct;
            _tmpDevProduct = _cursor.getString(_cursorIndexOfDevProduct);
            final String _tmpDevID;
            _tmpDevID = _cursor.getString(_cursorIndexOfDevID);
            final String _tmpDevlicense;
            _tmpDevlicense = _cursor.getString(_cursorIndexOfDevlicense);
            final boolean _tmpLicenseValid;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfLicenseValid);
            _tmpLicenseValid = _tmp != 0;
            final boolean _tmpSerialValid;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfSerialValid);
            _tmpSerialValid = _tmp_1 != 0;
            // Each row becomes a new `Device`, with constructor arguments in the same order as the
            // insert column list.
            _item = new Device(_tmpDevSerial,_tmpDev,_tmpDevModel,_tmpDevName,_tmpDevManufacturer,_tmpDevProduct,_tmpDevID,_tmpDevlicense,_tmpLicenseValid,_tmpSerialValid);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // This releases the three-argument query back to the pool when the observer's `Callable`
        // is collected.
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<List<Device>> getAll() {
    final String _sql = "SELECT * FROM Device";
    // No placeholders are needed, so the pooled query is acquired with zero arguments and nothing
    // is bound.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The `LiveData` tracks only the `Device` table, so the full list is reloaded after every
    // insert or delete through this class.
    return db.getInvalidationTracker().createLiveData(new String[]{"Device"}, false, new Callable<List<Device>>() {
      @Override
      public List<Device> call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final int _cursorIndexOfDevSerial = CursorUtil.getColumnIndexOrThrow(_cursor, "serial");
          final int _cursorIndexOfDev = CursorUtil.getColumnIndexOrThrow(_cursor, "device");
          final int _cursorIndexOfDevModel = CursorUtil.getColumnIndexOrThrow(_cursor, "devicemodel");
          final int _cursorIndexOfDevName = CursorUtil.getColumnIndexOrThrow(_cursor, "devicename");
          final int _cursorIndexOfDevManufacturer = CursorUtil.getColumnIndexOrThrow(_cursor, "manufacturer");
          final int _cursorIndexOfDevProduct = CursorUtil.getColumnIndexOrThrow(_cursor, "product");
          final int _cursorIndexOfDevID = CursorUtil.getColumnIndexOrThrow(_cursor, "devid");
          final int _cursorIndexOfDevlicense = CursorUtil.getColumnIndexOrThrow(_cursor, "license");
          final int _cursorIndexOfLicenseValid = CursorUtil.getColumnIndexOrThrow(_cursor, "license_valid");
          final int _cursorIndexOfSerialValid = CursorUtil.getColumnIndexOrThrow(_cursor, "serial_valid");
          // This query returns every stored device unfiltered, so the list grows with the table
          // and is rebuilt in full on each invalidation.
          final List<Device> _result = new ArrayList<Device>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Device _item;
            final String _tmpDevSerial;
            _tmpDevSerial = _cursor.getString(_cursorIndexOfDevSerial);
            final String _tmpDev;
            _tmpDev = _cursor.getString(_cursorIndexOfDev);
            final String _tmpDevModel;
            _tmpDevModel = _cursor.getString(_cursorIndexOfDevModel);
            final String _tmpDevName;
            _tmpDevName = _cursor.getString(_cursorIndexOfDevName);
            final String _tmpDevManufacturer;
            _tmpDevManufacturer = _cursor.getString(_cursorIndexOfDevManufacturer);
            final String _tmpDevProduct;
            _tmpDevProduct = _cursor.getString(_cursorIndexOfDevProduct);
            final String _tmpDevID;
            _tmpDevID = _cursor.getString(_cursorIndexOfDevID);
            final String _tmpDevlicense;
            _tmpDevlicense = _cursor.getString(_cursorIndexOfDevlicense);
            final boolean _tmpLicenseValid;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfLicenseValid);
            _tmpLicenseValid = _tmp != 0;
            final boolean _tmpSerialValid;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfSerialValid);
            _tmpSerialValid = _tmp_1 != 0;
            // Rows are read in cursor order with no sorting, so callers that need a stable order
            // must sort the list themselves.
            _item = new Device(_tmpDevSerial,_tmpDev,_tmpDevModel,_tmpDevName,_tmpDevManufacturer,_tmpDevProduct,_tmpDevID,_tmpDevlicense,_tmpLicenseValid,_tmpSerialValid);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing the cursor on every run matters here, because each table change reruns this
          // query and opens a new cursor.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // This returns the argument-free query to the pool once the `LiveData`'s `Callable` is no
        // longer reachable.
        _statement.release();
      }
    });
  }
}
