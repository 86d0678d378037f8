/*
 * Stores and reads PersonFingers rows in a Room SQLite table. The constructor builds an insert
 * adapter, a delete-by-person_id adapter and a shared delete-all statement, and each write method
 * runs one of them inside a transaction that commits only if no exception escapes. The three read
 * methods return LiveData that Room's invalidation tracker reruns whenever the PersonFingers table
 * changes, and each rerun rebuilds objects column by column from a cursor. Dates are stored as
 * Long timestamps through the shared Converters instance and the pass flag as 1 or 0, so reads and
 * writes must use matching conversions for values to round-trip.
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

import io.dallalin.bioreg.mining.data.Converters;
import io.dallalin.bioreg.mining.data.entity.PersonFingers;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class PersonFingersDao_Impl implements PersonFingersDao {
  // Room database that owns the connection and the transactions; every adapter and statement below
  // is bound to it.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<PersonFingers> __insertionAdapterOfPersonFingers;

  // Only a delete query is configured on this adapter, and delete is the only method that uses it.
  private final EntityDeletionOrUpdateAdapter<PersonFingers> __deletionAdapterOfPersonFingers;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // A single Converters instance is shared by the insert binder and all three readers, so a Date
  // written through dateToTimestamp is read back through fromTimestamp on the same object.
  private final Converters __converters = new Converters();

  public PersonFingersDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPersonFingers = new EntityInsertionAdapter<PersonFingers>(__db) {
      @Override
      public String createQuery() {
        // OR IGNORE means a row that breaks a table constraint is skipped without an exception.
        // Inserting an existing key therefore leaves the stored row unchanged instead of replacing
        // it, and the caller gets no sign that nothing was written. The fourteen placeholders are
        // filled by bind in exactly this column order.
        return "INSERT OR IGNORE INTO `PersonFingers` (`person_id`,`date_added`,`pass`,`lt`,`li`,`lm`,`lr`,`lp`,`rt`,`ri`,`rm`,`rr`,`rp`,`added_by`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PersonFingers value) {
        // Each nullable string is bound as SQL NULL when absent, because bindString rejects null.
        // The index passed to each bind must match the column's position in createQuery.
        if (value.getPersonId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getPersonId());
        }
        final Long _tmp;
        // The date is turned into a Long timestamp by the converter. A null result is stored as
        // NULL, which the readers turn back into a null timestamp before calling fromTimestamp.
        _tmp = __converters.dateToTimestamp(value.getDateAdded());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, _tmp);
        }
        // The boolean is stored as an integer, 1 for true and 0 for false, and the readers treat
        // any nonzero value as true.
        stmt.bindLong(3, value.getPass() ? 1L : 0L);
        if (value.getLt() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getLt());
        }
        if (value.getLi() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getLi());
        }
        if (value.getLm() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getLm());
        }
        if (value.getLr() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getLr());
        }
        if (value.getLp() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getLp());
        }
        if (value.getRt() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getRt());
        }
        if (value.getRi() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getRi());
        }
        if (value.getRm() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getRm());
        }
        if (value.getRr() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getRr());
        }
        if (value.getRp() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getRp());
        }
        if (value.getAddedBy() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getAddedBy());
        }
      }
    };
    this.__deletionAdapterOfPersonFingers = new EntityDeletionOrUpdateAdapter<PersonFingers>(__db) {
      @Override
      public String createQuery() {
        // Only person_id is used to find rows, so delete removes every row with that person_id
        // whatever the other fields hold. A null id binds NULL, and because NULL = NULL is not
        // true in SQL, it deletes nothing.
        return "DELETE FROM `PersonFingers` WHERE `person_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PersonFingers value) {
        if (value.getPersonId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getPersonId());
        }
      }
    };
    // This statement is compiled once and reused across deleteAll calls through acquire and
    // release.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM PersonFingers";
        return _query;
      }
    };
  }

  @Override
  public void insert(PersonFingers personFingers) {
    // Room's guard against running this blocking call inside a suspending transaction. It runs
    // before beginTransaction, so no transaction is opened if it fails.
    __db.assertNotSuspendingTransaction();
    // The transaction commits only if setTransactionSuccessful is reached. If the adapter throws,
    // endTransaction in the finally block rolls the insert back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfPersonFingers.insert(personFingers);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAll(ArrayList<PersonFingers> personFingers) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All items are written inside one transaction, so an exception part way through rolls back
      // every row already written. Rows skipped by OR IGNORE do not count as failures and do not
      // stop the rest.
      __insertionAdapterOfPersonFingers.insert(personFingers);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(PersonFingers personFingers) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds the object's person_id and runs the delete. The transaction wrapper matches
      // insert, so a failure leaves the table as it was.
      __deletionAdapterOfPersonFingers.handle(personFingers);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released after endTransaction, so it
    // goes back to the shared statement even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // Removes every row in one statement; on an empty table it simply affects zero rows.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public LiveData<PersonFingers> getById(String pid) {
    // IN with a single placeholder behaves like equality, so this matches one exact person_id
    // value. A null pid binds NULL, which matches nothing, so observers receive null.
    final String _sql = "SELECT * FROM PersonFingers WHERE person_id IN (?)";
    // The query object is created once per getById call and reused on every rerun of the LiveData.
    // For that reason it is released only in the callable's finalize, not after each query.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (pid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, pid);
    }
    // The tracker watches the PersonFingers table and reruns call after writes to it, then posts
    // the new result to observers. The false argument means the query is not wrapped in a
    // transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"PersonFingers"}, false, new Callable<PersonFingers>() {
      @Override
      public PersonFingers call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are looked up by name, so the column order of SELECT * does not matter, but a
          // missing column throws before any row is read.
          final int _cursorIndexOfPersonId = CursorUtil.getColumnIndexOrThrow(_cursor, "person_id");
          final int _cursorIndexOfDateAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "date_added");
          final int _cursorIndexOfPass = CursorUtil.getColumnIndexOrThrow(_cursor, "pass");
          final int _cursorIndexOfLt = CursorUtil.getColumnIndexOrThrow(_cursor, "lt");
          final int _cursorIndexOfLi = CursorUtil.getColumnIndexOrThrow(_cursor, "li");
          final int _cursorIndexOfLm = CursorUtil.getColumnIndexOrThrow(_cursor, "lm");
          final int _cursorIndexOfLr = CursorUtil.getColumnIndexOrThrow(_cursor, "lr");
          final int _cursorIndexOfLp = CursorUtil.getColumnIndexOrThrow(_cursor, "lp");
          final int _cursorIndexOfRt = CursorUtil.getColumnIndexOrThrow(_cursor, "rt");
          final int _cursorIndexOfRi = CursorUtil.getColumnIndexOrThrow(_cursor, "ri");
          final int _cursorIndexOfRm = CursorUtil.getColumnIndexOrThrow(_cursor, "rm");
          final int _cursorIndexOfRr = CursorUtil.getColumnIndexOrThrow(_cursor, "rr");
          final int _cursorIndexOfRp = CursorUtil.getColumnIndexOrThrow(_cursor, "rp");
          final int _cursorIndexOfAddedBy = CursorUtil.getColumnIndexOrThrow(_cursor, "added_by");
          final PersonFingers _result;
          // Only the first row is read. Any further matches are ignored, and an empty cursor
          // yields null as the current value.
          if(_cursor.moveToFirst()) {
            final String _tmpPersonId;
            _tmpPersonId = _cursor.getString(_cursorIndexOfPersonId);
            final Date _tmpDateAdded;
            final Long _tmp;
            // A NULL date is checked before getLong so that a missing date reaches the converter
            // as null instead of being read as a number.
            if (_cursor.isNull(_cursorIndexOfDateAdded)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfDateAdded);
            }
            _tmpDateAdded = __converters.fromTimestamp(_tmp);
            final boolean _tmpPass;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfPass);
            // Any nonzero integer becomes true, which matches the 1 and 0 written by the insert
            // binder.
            _tmpPass = _tmp_1 != 0;
            final String _tmpLt;
            _tmpLt = _cursor.getString(_cursorIndexOfLt);
            final String _tmpLi;
            _tmpLi = _cursor.getString(_cursorIndexOfLi);
            final String _tmpLm;
            _tmpLm = _cursor.getString(_cursorIndexOfLm);
            final String _tmpLr;
            _tmpLr = _cursor.getString(_cursorIndexOfLr);
            final String _tmpLp;
            _tmpLp = _cursor.getString(_cursorIndexOfLp);
            final String _tmpRt;
            _tmpRt = _cursor.getString(_cursorIndexOfRt);
            final String _tmpRi;
            _tmpRi = _cursor.getString(_cursorIndexOfRi);
            final String _tmpRm;
            _tmpRm = _cursor.getString(_cursorIndexOfRm);
            final String _tmpRr;
            _tmpRr = _cursor.getString(_cursorIndexOfRr);
            final String _tmpRp;
            _tmpRp = _cursor.getString(_cursorIndexOfRp);
            final String _tmpAddedBy;
            _tmpAddedBy = _cursor.getString(_cursorIndexOfAddedBy);
            _result = new PersonFingers(_tmpPersonId,_tmpDateAdded,_tmpPass,_tmpLt,_tmpLi,_tmpLm,_tmpLr,_tmpLp,_tmpRt,_tmpRi,_tmpRm,_tmpRr,_tmpRp,_tmpAddedBy);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // The cursor is closed on every path, including when a column lookup throws.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Returns the query object to Room once the callable is garbage collected, because the
        // statement has to stay alive for every rerun.
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<PersonFingers> getByPersonId(String pid) {
    // LIKE treats % and _ in pid as wildcards and, under SQLite's default settings, compares ASCII
    // letters without regard to case. For example, pid "ab%" matches both "AB12" and "abc", while
    // a pid with no wildcards behaves like a case-insensitive equality test.
    final String _sql = "SELECT * FROM PersonFingers WHERE person_id LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (pid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, pid);
    }
    return __db.getInvalidationTracker().createLiveData(new String[]{"PersonFingers"}, false, new Callable<PersonFingers>() {
      @Override
      public PersonFingers call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfPersonId = CursorUtil.getColumnIndexOrThrow(_cursor, "person_id");
          final int _cursorIndexOfDateAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "date_added");
          final int _cursorIndexOfPass = CursorUtil.getColumnIndexOrThrow(_cursor, "pass");
          final int _cursorIndexOfLt = CursorUtil.getColumnIndexOrThrow(_cursor, "lt");
          final int _cursorIndexOfLi = CursorUtil.getColumnIndexOrThrow(_cursor, "li");
          final int _cursorIndexOfLm = CursorUtil.getColumnIndexOrThrow(_cursor, "lm");
          final int _cursorIndexOfLr = CursorUtil.getColumnIndexOrThrow(_cursor, "lr");
          final int _cursorIndexOfLp = CursorUtil.getColumnIndexOrThrow(_cursor, "lp");
          final int _cursorIndexOfRt = CursorUtil.getColumnIndexOrThrow(_cursor, "rt");
          final int _cursorIndexOfRi = CursorUtil.getColumnIndexOrThrow(_cursor, "ri");
          final int _cursorIndexOfRm = CursorUtil.getColumnIndexOrThrow(_cursor, "rm");
          final int _cursorIndexOfRr = CursorUtil.getColumnIndexOrThrow(_cursor, "rr");
          final int _cursorIndexOfRp = CursorUtil.getColumnIndexOrThrow(_cursor, "rp");
          final int _cursorIndexOfAddedBy = CursorUtil.getColumnIndexOrThrow(_cursor, "added_by");
          final PersonFingers _result;
          // Same single-row rule as getById. When LIKE matches several rows, the first row the
          // cursor returns wins, and because there is no ORDER BY the query does not fix which row
          // that is.
          if(_cursor.moveToFirst()) {
            final String _tmpPersonId;
            _tmpPersonId = _cursor.getString(_cursorIndexOfPersonId);
            final Date _tmpDateAdded;
            final Long _tmp;
            if (_cursor.isNull(_cursorIndexOfDateAdded)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfDateAdded);
            }
            _tmpDateAdded = __converters.fromTimestamp(_tmp);
            final boolean _tmpPass;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfPass);
            _tmpPass = _tmp_1 != 0;
            final String _tmpLt;
            _tmpLt = _cursor.getString(_cursorIndexOfLt);
            final String _tmpLi;
            _tmpLi = _cursor.getString(_cursorIndexOfLi);
            final String _tmpLm;
            _tmpLm = _cursor.getString(_cursorIndexOfLm);
            final String _tmpLr;
            _tmpLr = _cursor.getString(_cursorIndexOfLr);
            final String _tmpLp;
            _tmpLp = _cursor.getString(_cursorIndexOfLp);
            final String _tmpRt;
            _tmpRt = _cursor.getString(_cursorIndexOfRt);
            final String _tmpRi;
            _tmpRi = _cursor.getString(_cursorIndexOfRi);
            final String _tmpRm;
            _tmpRm = _cursor.getString(_cursorIndexOfRm);
            final String _tmpRr;
            _tmpRr = _cursor.getString(_cursorIndexOfRr);
            final String _tmpRp;
            _tmpRp = _cursor.getString(_cursorIndexOfRp);
            final String _tmpAddedBy;
            _tmpAddedBy = _cursor.getString(_cursorIndexOfAddedBy);
            _result = new PersonFingers(_tmpPersonId,_tmpDateAdded,_tmpPass,_tmpLt,_tmpLi,_tmpLm,_tmpLr,_tmpLp,_tmpRt,_tmpRi,_tmpRm,_tmpRr,_tmpRp,_tmpAddedBy);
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
  public LiveData<List<PersonFingers>> getAll() {
    final String _sql = "SELECT * FROM PersonFingers";
    // No arguments are bound, so the statement is acquired with zero parameters.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.getInvalidationTracker().createLiveData(new String[]{"PersonFingers"}, false, new Callable<List<PersonFingers>>() {
      @Override
      public List<PersonFingers> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfPersonId = CursorUtil.getColumnIndexOrThrow(_cursor, "person_id");
          final int _cursorIndexOfDateAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "date_added");
          final int _cursorIndexOfPass = CursorUtil.getColumnIndexOrThrow(_cursor, "pass");
          final int _cursorIndexOfLt = CursorUtil.getColumnIndexOrThrow(_cursor, "lt");
          final int _cursorIndexOfLi = CursorUtil.getColumnIndexOrThrow(_cursor, "li");
          final int _cursorIndexOfLm = CursorUtil.getColumnIndexOrThrow(_cursor, "lm");
          final int _cursorIndexOfLr = CursorUtil.getColumnIndexOrThrow(_cursor, "lr");
          final int _cursorIndexOfLp = CursorUtil.getColumnIndexOrThrow(_cursor, "lp");
          final int _cursorIndexOfRt = CursorUtil.getColumnIndexOrThrow(_cursor, "rt");
          final int _cursorIndexOfRi = CursorUtil.getColumnIndexOrThrow(_cursor, "ri");
          final int _cursorIndexOfRm = CursorUtil.getColumnIndexOrThrow(_cursor, "rm");
          final int _cursorIndexOfRr = CursorUtil.getColumnIndexOrThrow(_cursor, "rr");
          final int _cursorIndexOfRp = CursorUtil.getColumnIndexOrThrow(_cursor, "rp");
          final int _cursorIndexOfAddedBy = CursorUtil.getColumnIndexOrThrow(_cursor, "added_by");
          // The list is sized in advance to the row count. An empty table gives an empty list,
          // never null.
          final List<PersonFingers> _result = new ArrayList<PersonFingers>(_cursor.getCount());
          // moveToNext starts before the first row, so every row is visited once and each becomes
          // one PersonFingers in cursor order.
          while(_cursor.moveToNext()) {
            final PersonFingers _item;
            final String _tmpPersonId;
            _tmpPersonId = _cursor.getString(_cursorIndexOfPersonId);
            final Date _tmpDateAdded;
            final Long _tmp;
            if (_cursor.isNull(_cursorIndexOfDateAdded)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfDateAdded);
            }
            _tmpDateAdded = __converters.fromTimestamp(_tmp);
            final boolean _tmpPass;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfPass);
            _tmpPass = _tmp_1 != 0;
            final String _tmpLt;
            _tmpLt = _cursor.getString(_cursorIndexOfLt);
            final String _tmpLi;
            _tmpLi = _cursor.getString(_cursorIndexOfLi);
            final String _tmpLm;
            _tmpLm = _cursor.getString(_cursorIndexOfLm);
            final String _tmpLr;
            _tmpLr = _cursor.getString(_cursorIndexOfLr);
            final String _tmpLp;
            _tmpLp = _cursor.getString(_cursorIndexOfLp);
            final String _tmpRt;
            _tmpRt = _cursor.getString(_cursorIndexOfRt);
            final String _tmpRi;
            _tmpRi = _cursor.getString(_cursorIndexOfRi);
            final String _tmpRm;
            _tmpRm = _cursor.getString(_cursorIndexOfRm);
            final String _tmpRr;
            _tmpRr = _cursor.getString(_cursorIndexOfRr);
            final String _tmpRp;
            _tmpRp = _cursor.getString(_cursorIndexOfRp);
            final String _tmpAddedBy;
            _tmpAddedBy = _cursor.getString(_cursorIndexOfAddedBy);
            _item = new PersonFingers(_tmpPersonId,_tmpDateAdded,_tmpPass,_tmpLt,_tmpLi,_tmpLm,_tmpLr,_tmpLp,_tmpRt,_tmpRi,_tmpRm,_tmpRr,_tmpRp,_tmpAddedBy);
            _result.add(_item);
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
}
