/*
 * Gives screens access to stored Region records by passing each call straight to a RegionRepo
 * built from the Application. Regions are keyed by an Int, and a name search returns a list of
 * regions.
 */
package io.dallalin.bioreg.mining.data.model.db

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData

import io.dallalin.bioreg.mining.data.entity.Region
import io.dallalin.bioreg.mining.data.repo.RegionRepo

class RegionViewModel(application: Application): AndroidViewModel(application) {

    private val regionRepo = RegionRepo(application)

    fun add(region: Region) {
        regionRepo.add(region)
    }

    fun addAll(regions: ArrayList<Region>) {
        regionRepo.addAll(regions)
    }

    fun getAll(): LiveData<List<Region>> {
        return regionRepo.fetchAll()
    }

    fun delete(region: Region) {
        regionRepo.delete(region)
    }

    fun deleteAll() {
        regionRepo.deleteAll()
    }

    fun searchByID(value:Int): LiveData<Region>{
        return regionRepo.fetchByID(value)
    }

    /**
     * Returns a list rather than one Region, so callers must handle several matches for one name.
     */
    fun searchByName(value:String): LiveData<List<Region>>{
        return regionRepo.fetchByName(value)
    }
}
