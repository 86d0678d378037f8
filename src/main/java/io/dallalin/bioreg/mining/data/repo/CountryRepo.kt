/*
 * Gives callers Country records through the CountryDao of MainDB. Inserts and deletes are
 * submitted to MainDB.dbWriteExecutor instead of running in the calling code, and nothing reports
 * when or whether they finished. Lookups hand back the DAO's LiveData unchanged.
 */
package io.dallalin.bioreg.mining.data.repo

import android.app.Application

import androidx.lifecycle.LiveData

import io.dallalin.bioreg.mining.data.MainDB
import io.dallalin.bioreg.mining.data.dao.CountryDao
import io.dallalin.bioreg.mining.data.entity.Country

import java.util.ArrayList

class CountryRepo(app: Application) {

    var countryDao: CountryDao

    init {
        val localDb: MainDB = MainDB.getDatabase(app)
        countryDao = localDb.countryDao()
    }

    fun add(country: Country) {
        MainDB.dbWriteExecutor.execute(Runnable {
            countryDao.insert(country)
        })
    }

    /**
     * The lambda keeps a reference to the list, not a copy, so edits made to it before the queued
     * task runs change what gets inserted.
     */
    fun addAll(countries: ArrayList<Country>) {
        MainDB.dbWriteExecutor.execute(Runnable {
            countryDao.insertAll(countries)
        })
    }

    fun fetchAll(): LiveData<List<Country>> {
        return countryDao.getAll()
    }

    fun delete(country: Country) {
        MainDB.dbWriteExecutor.execute(Runnable {
            countryDao.delete(country)
        })
    }

    fun deleteAll() {
        MainDB.dbWriteExecutor.execute(Runnable {
            countryDao.deleteAll()
        })
    }

    fun fetchByID(value: String): LiveData<Country> {
        return countryDao.getById(value)
    }

}
