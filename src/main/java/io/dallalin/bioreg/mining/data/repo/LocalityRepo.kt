/*
 * Exposes Locality records from the LocalityDao of MainDB, with list lookups by name, type and
 * region id besides the single lookup by id. Inserts and deletes are submitted to
 * MainDB.dbWriteExecutor instead of running in the calling code, with no result returned. Every
 * fetch returns the DAO's LiveData, whose data reaches the caller through observation rather than
 * as a return value.
 */
package io.dallalin.bioreg.mining.data.repo

import android.app.Application

import androidx.lifecycle.LiveData

import io.dallalin.bioreg.mining.data.MainDB
import io.dallalin.bioreg.mining.data.dao.LocalityDao
import io.dallalin.bioreg.mining.data.entity.Locality

import java.util.ArrayList

class LocalityRepo(app: Application) {

    var localityDao: LocalityDao

    init {
        val localDb: MainDB = MainDB.getDatabase(app)
        localityDao = localDb.localityDao()
    }

    fun add(locality: Locality) {
        MainDB.dbWriteExecutor.execute(Runnable {
            localityDao.insert(locality)
        })
    }

    /**
     * Takes an ArrayList, so a caller holding some other List has to copy it into one first.
     */
    fun addAll(localities: ArrayList<Locality>) {
        MainDB.dbWriteExecutor.execute(Runnable {
            localityDao.insertAll(localities)
        })
    }

    fun fetchAll(): LiveData<List<Locality>> {
        return localityDao.getAll()
    }

    fun delete(locality: Locality) {
        MainDB.dbWriteExecutor.execute(Runnable {
            localityDao.delete(locality)
        })
    }

    fun deleteAll() {
        MainDB.dbWriteExecutor.execute(Runnable {
            localityDao.deleteAll()
        })
    }

    fun fetchByID(value: Int): LiveData<Locality> {
        return localityDao.getById(value)
    }

    fun fetchByName(value: String): LiveData<List<Locality>> {
        return localityDao.getByName(value)
    }

    fun fetchByType(value: String): LiveData<List<Locality>> {
        return localityDao.getByType(value)
    }

    fun fetchByRegionID(value: Int): LiveData<List<Locality>> {
        return localityDao.getByRegionId(value)
    }

}
