/*
 * Stores and reads Location records through the LocationDao of MainDB. Insert and delete calls are
 * wrapped in Runnables and submitted to MainDB.dbWriteExecutor, so the method returns nothing
 * about the write's outcome. Lookups by id and by user return the DAO's LiveData without change.
 */
package io.dallalin.bioreg.mining.data.repo

import android.app.Application

import androidx.lifecycle.LiveData

import io.dallalin.bioreg.mining.data.MainDB
import io.dallalin.bioreg.mining.data.dao.LocationDao
import io.dallalin.bioreg.mining.data.entity.Location

import java.util.ArrayList

class LocationRepo(app: Application) {

    var locationDao: LocationDao

    init {
        val localDb: MainDB = MainDB.getDatabase(app)
        // The DAO is taken from MainDB once, here, and each method then calls it through this
        // field.
        locationDao = localDb.locationDao()
    }

    fun add(location: Location) {
        MainDB.dbWriteExecutor.execute(Runnable {
            locationDao.insert(location)
        })
    }

    fun addAll(locations: ArrayList<Location>) {
        MainDB.dbWriteExecutor.execute(Runnable {
            locationDao.insertAll(locations)
        })
    }

    fun fetchAll(): LiveData<List<Location>> {
        return locationDao.getAll()
    }

    fun delete(location: Location) {
        MainDB.dbWriteExecutor.execute(Runnable {
            locationDao.delete(location)
        })
    }

    fun deleteAll() {
        MainDB.dbWriteExecutor.execute(Runnable {
            locationDao.deleteAll()
        })
    }

    fun fetchByID(value: Int): LiveData<Location> {
        return locationDao.getById(value)
    }

    /**
     * Returns a list, so one user value may match several Location rows.
     */
    fun fetchByUser(value: String): LiveData<List<Location>> {
        return locationDao.getByUser(value)
    }

}
