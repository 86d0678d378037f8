/*
 * Gives screens access to stored PersonFingers records by passing each call straight to a
 * PersonFingersRepo built from the Application. Lookups use String keys, both the record's own ID
 * and a person ID, and return the repository's LiveData unchanged.
 */
package io.dallalin.bioreg.mining.data.model.db

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData

import io.dallalin.bioreg.mining.data.entity.PersonFingers
import io.dallalin.bioreg.mining.data.repo.PersonFingersRepo

class PersonFingersViewModel(application: Application): AndroidViewModel(application) {

    private val fingersRepo = PersonFingersRepo(application)

    fun add(fingers: PersonFingers) {
        fingersRepo.add(fingers)
    }

    fun addAll(fingers: ArrayList<PersonFingers>) {
        fingersRepo.addAll(fingers)
    }

    fun getAll(): LiveData<List<PersonFingers>> {
        return fingersRepo.fetchAll()
    }

    fun delete(fingers: PersonFingers) {
        fingersRepo.delete(fingers)
    }

    fun deleteAll() {
        fingersRepo.deleteAll()
    }

    fun searchByID(value:String): LiveData<PersonFingers>{
        return fingersRepo.fetchByID(value)
    }

    /**
     * Typed to a single PersonFingers and not a list, so callers get one record per person key
     * rather than a collection.
     */
    fun searchByPersonID(value:String): LiveData<PersonFingers>{
        return fingersRepo.fetchByPersonID(value)
    }
}
