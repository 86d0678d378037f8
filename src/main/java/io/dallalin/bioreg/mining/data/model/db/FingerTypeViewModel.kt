/*
 * Gives screens access to stored FingerType records by passing each call straight to a
 * FingerTypeRepo built from the Application. The class adds no logic of its own, so reads return
 * the repository's LiveData as it is.
 */
package io.dallalin.bioreg.mining.data.model.db

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData

import io.dallalin.bioreg.mining.data.entity.FingerType
import io.dallalin.bioreg.mining.data.repo.FingerTypeRepo

class FingerTypeViewModel(application: Application): AndroidViewModel(application) {

    private val fingerTypeRepo = FingerTypeRepo(application)

    fun add(fingerType: FingerType) {
        fingerTypeRepo.add(fingerType)
    }

    fun addAll(fingerTypes: ArrayList<FingerType>) {
        fingerTypeRepo.addAll(fingerTypes)
    }

    fun delete(fingerType: FingerType) {
        fingerTypeRepo.delete(fingerType)
    }

    fun getAll(): LiveData<List<FingerType>> {
        return fingerTypeRepo.fetchAll()
    }

    fun deleteAll() {
        fingerTypeRepo.deleteAll()
    }

    /**
     * FingerType records are keyed by an Int, unlike the String IDs of Country or Person.
     * searchByShortName is a second lookup that is also typed to a single record.
     */
    fun searchByID(value:Int): LiveData<FingerType>{
        return fingerTypeRepo.fetchByID(value)
    }

    fun searchByShortName(value:String): LiveData<FingerType>{
        return fingerTypeRepo.fetchByShortName(value)
    }
}
