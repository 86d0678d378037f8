/*
 * Reads and writes Region rows through the RegionDao of the shared MainDB. Each write goes to
 * MainDB.dbWriteExecutor and returns without waiting for it, so a fetch made right afterwards may
 * not reflect it yet; each read hands back the DAO's LiveData unchanged.
 */
package io.dallalin.bioreg.mining.data.repo

import android.app.Application
import androidx.lifecycle.LiveData
import io.dallalin.bioreg.mining.data.MainDB
import io.dallalin.bioreg.mining.data.dao.RegionDao
import io.dallalin.bioreg.mining.data.entity.Region

class RegionRepo(app: Application) {
    var regionDao: RegionDao

    init {
        val db = MainDB.getDatabase(app)
        regionDao = db.regionDao()
    }

    fun add(region: Region) {
        MainDB.dbWriteExecutor.execute { regionDao.insert(region) }
    }

    fun addAll(regions: ArrayList<Region>) {
        MainDB.dbWriteExecutor.execute { regionDao.insertAll(regions) }
    }

    fun fetchAll(): LiveData<List<Region>> {
        return regionDao.getAll()
    }

    fun delete(region: Region) {
        MainDB.dbWriteExecutor.execute { regionDao.delete(region) }
    }

    fun deleteAll() {
        MainDB.dbWriteExecutor.execute { regionDao.deleteAll() }
    }

    fun fetchByID(value: Int): LiveData<Region> {
        return regionDao.getById(value)
    }

    /**
     * May yield several regions, unlike fetchByID, which gives a single LiveData<Region>.
     */
    fun fetchByName(value: String): LiveData<List<Region>> {
        return regionDao.getByName(value)
    }
}
