/*
 * Gives screens access to stored Locality records by passing each call straight to a LocalityRepo
 * built from the Application. The single-record lookup takes an Int ID, while the name, type and
 * region queries return lists of localities.
 */
package io.dallalin.bioreg.mining.data.model.db

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData

import io.dallalin.bioreg.mining.data.entity.Locality
import io.dallalin.bioreg.mining.data.repo.LocalityRepo

class LocalityViewModel(application: Application): AndroidViewModel(application) {

    private val localityRepo = LocalityRepo(application)

    fun add(locality: Locality) {
        localityRepo.add(locality)
    }

    fun addAll(localities: ArrayList<Locality>) {
        localityRepo.addAll(localities)
    }

    fun getAll(): LiveData<List<Locality>> {
        return localityRepo.fetchAll()
    }

    fun delete(locality: Locality) {
        localityRepo.delete(locality)
    }

    fun deleteAll() {
        localityRepo.deleteAll()
    }

    fun searchByID(value:Int): LiveData<Locality>{
        return localityRepo.fetchByID(value)
    }

    fun searchByName(value:String): LiveData<List<Locality>>{
        return localityRepo.fetchByName(value)
    }

    fun searchByType(value:String): LiveData<List<Locality>>{
        return localityRepo.fetchByType(value)
    }

    /**
     * Takes an Int region key, the same type that RegionViewModel.searchByID uses. It returns a
     * list, since one region key can match many localities.
     */
    fun searchByRegionId(value:Int): LiveData<List<Locality>>{
        return localityRepo.fetchByRegionID(value)
    }
}
