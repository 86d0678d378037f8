/*
 * Gives screens access to stored Location records by passing each call straight to a LocationRepo
 * built from the Application. Records are keyed by an Int, and queries return the repository's
 * LiveData unchanged.
 */
package io.dallalin.bioreg.mining.data.model.db

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData

import io.dallalin.bioreg.mining.data.entity.Location
import io.dallalin.bioreg.mining.data.repo.LocationRepo

class LocationViewModel(application: Application): AndroidViewModel(application) {

    private val locationRepo = LocationRepo(application)

    fun add(location: Location) {
        locationRepo.add(location)
    }

    fun addAll(locations: ArrayList<Location>) {
        locationRepo.addAll(locations)
    }

    fun getAll(): LiveData<List<Location>> {
        return locationRepo.fetchAll()
    }

    fun delete(location: Location) {
        locationRepo.delete(location)
    }

    fun deleteAll() {
        locationRepo.deleteAll()
    }

    fun searchByID(value:Int): LiveData<Location>{
        return locationRepo.fetchByID(value)
    }

    /**
     * Takes a String user value and returns a list, so one user value can match many Location
     * records.
     */
    fun searchByUser(value:String): LiveData<List<Location>>{
        return locationRepo.fetchByUser(value)
    }
}
