/*
 * Reads and writes FingerType records through the FingerTypeDao of MainDB. Each add or delete
 * method wraps its DAO call in a Runnable and submits it to MainDB.dbWriteExecutor rather than
 * calling the DAO itself, so nothing comes back to say whether the write succeeded. Lookups by id
 * or short name return LiveData straight from the DAO.
 */
package io.dallalin.bioreg.mining.data.repo

import android.app.Application

import androidx.lifecycle.LiveData

import io.dallalin.bioreg.mining.data.MainDB
import io.dallalin.bioreg.mining.data.dao.FingerTypeDao
import io.dallalin.bioreg.mining.data.entity.FingerType

import java.util.ArrayList

class FingerTypeRepo(app: Application) {

    var fingerTypeDao: FingerTypeDao

    init {
        val localDb: MainDB = MainDB.getDatabase(app)
        fingerTypeDao = localDb.fingerTypeDao()
    }

    fun add(fingerType: FingerType) {
        MainDB.dbWriteExecutor.execute(Runnable {
            fingerTypeDao.insert(fingerType)
        })
    }

    fun addAll(fingerTypes: ArrayList<FingerType>) {
        MainDB.dbWriteExecutor.execute(Runnable {
            fingerTypeDao.insertAll(fingerTypes)
        })
    }

    fun fetchAll(): LiveData<List<FingerType>> {
        return fingerTypeDao.getAll()
    }

    fun delete(fingerType: FingerType) {
        MainDB.dbWriteExecutor.execute(Runnable {
            fingerTypeDao.delete(fingerType)
        })
    }

    fun deleteAll() {
        MainDB.dbWriteExecutor.execute(Runnable {
            fingerTypeDao.deleteAll()
        })
    }

    /**
     * Ids here are Int, while CountryRepo and DeviceRepo look up their records by String id.
     */
    fun fetchByID(value: Int): LiveData<FingerType> {
        return fingerTypeDao.getById(value)
    }

    fun fetchByShortName(value: String): LiveData<FingerType> {
        return fingerTypeDao.getByShortName(value)
    }

}
