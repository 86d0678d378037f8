/*
 * Handles PersonFingers records through the DAO that MainDB exposes as fingersDao. Writes are
 * submitted to MainDB.dbWriteExecutor instead of running in the calling code, and no completion or
 * failure is reported back. Reads by record id or by person id return the DAO's LiveData.
 */
package io.dallalin.bioreg.mining.data.repo

import android.app.Application

import androidx.lifecycle.LiveData

import io.dallalin.bioreg.mining.data.MainDB
import io.dallalin.bioreg.mining.data.dao.PersonFingersDao
import io.dallalin.bioreg.mining.data.entity.PersonFingers

import java.util.ArrayList

class PersonFingersRepo(app: Application) {

    var fingersDao: PersonFingersDao

    init {
        val localDb: MainDB = MainDB.getDatabase(app)
        fingersDao = localDb.fingersDao()
    }

    fun add(fingers: PersonFingers) {
        MainDB.dbWriteExecutor.execute(Runnable {
            fingersDao.insert(fingers)
        })
    }

    /**
     * The queued task holds the caller's list itself, so changes made to it before the task runs
     * alter what is inserted.
     */
    fun addAll(fingers: ArrayList<PersonFingers>) {
        MainDB.dbWriteExecutor.execute(Runnable {
            fingersDao.insertAll(fingers)
        })
    }

    fun fetchAll(): LiveData<List<PersonFingers>> {
        return fingersDao.getAll()
    }

    fun delete(fingers: PersonFingers) {
        MainDB.dbWriteExecutor.execute(Runnable {
            fingersDao.delete(fingers)
        })
    }

    fun deleteAll() {
        MainDB.dbWriteExecutor.execute(Runnable {
            fingersDao.deleteAll()
        })
    }

    fun fetchByID(value: String): LiveData<PersonFingers> {
        return fingersDao.getById(value)
    }

    /**
     * Keyed by a person id yet returns one PersonFingers record, not a list.
     */
    fun fetchByPersonID(value: String): LiveData<PersonFingers> {
        return fingersDao.getByPersonId(value)
    }

}
