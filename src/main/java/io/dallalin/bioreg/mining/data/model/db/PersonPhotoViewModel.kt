/*
 * Gives screens access to stored PersonPhoto records by passing each call straight to a
 * PersonPhotoRepo built from the Application. Both lookups take String keys and are typed to a
 * single photo.
 */
package io.dallalin.bioreg.mining.data.model.db

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData

import io.dallalin.bioreg.mining.data.entity.PersonPhoto
import io.dallalin.bioreg.mining.data.repo.PersonPhotoRepo

class PersonPhotoViewModel(application: Application): AndroidViewModel(application) {

    private val photosRepo = PersonPhotoRepo(application)

    fun add(photo: PersonPhoto) {
        photosRepo.add(photo)
    }

    fun addAll(photos: ArrayList<PersonPhoto>) {
        photosRepo.addAll(photos)
    }

    fun getAll(): LiveData<List<PersonPhoto>> {
        return photosRepo.fetchAll()
    }

    fun delete(photo: PersonPhoto) {
        photosRepo.delete(photo)
    }

    fun deleteAll() {
        photosRepo.deleteAll()
    }

    fun searchByID(value:String): LiveData<PersonPhoto>{
        return photosRepo.fetchByID(value)
    }

    /**
     * Searching by person ID yields one PersonPhoto and not a list, in the same way as
     * PersonFingersViewModel.searchByPersonID.
     */
    fun searchByPersonID(value:String): LiveData<PersonPhoto>{
        return photosRepo.fetchByPersonID(value)
    }
}
