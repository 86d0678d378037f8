/*
 * Gives screens access to stored Person records by passing each call straight to a PersonRepo
 * built from the Application. Besides add, delete and fetch-all, it offers many search methods,
 * each a one-line pass-through to the matching repository fetch. Callers observe the returned
 * LiveData to get their results.
 */
package io.dallalin.bioreg.mining.data.model.db

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData

import io.dallalin.bioreg.mining.data.entity.Person
import io.dallalin.bioreg.mining.data.repo.PersonRepo

class PersonViewModel(application: Application): AndroidViewModel(application) {

    private val personRepo = PersonRepo(application)

    fun add(person: Person) {
        personRepo.add(person)
    }

    fun addAll(people: ArrayList<Person>) {
        personRepo.addAll(people)
    }

    fun getAll(): LiveData<List<Person>> {
        return personRepo.fetchAll()
    }

    fun delete(person: Person) {
        personRepo.delete(person)
    }

    fun deleteAll() {
        personRepo.deleteAll()
    }

    fun searchByID(value:String): LiveData<Person>{
        return personRepo.fetchByID(value)
    }

    /**
     * Takes a String and is typed to a single Person, like searchByID.
     */
    fun searchByIDPass(value:String): LiveData<Person>{
        return personRepo.fetchByIDPass(value)
    }

    /**
     * Searches by name, occupation, sex, region and locality return lists. Searches by phone,
     * license number, TIN, receipt number and transaction ID each return one Person.
     */
    fun searchByName(value:String): LiveData<List<Person>>{
        return personRepo.fetchByName(value)
    }

    fun searchByPhone(value:String): LiveData<Person>{
        return personRepo.fetchByPhone(value)
    }

    fun searchByOccupation(value:String): LiveData<List<Person>>{
        return personRepo.fetchByOccupation(value)
    }

    fun searchBySex(value:String): LiveData<List<Person>>{
        return personRepo.fetchBySex(value)
    }

    /**
     * Region and locality keys are Int, the same key types RegionViewModel and LocalityViewModel
     * use, while every other search key in this class is a String.
     */
    fun searchByRegion(value:Int): LiveData<List<Person>>{
        return personRepo.fetchByRegion(value)
    }

    fun searchByLocality(value:Int): LiveData<List<Person>>{
        return personRepo.fetchByLocality(value)
    }

    fun searchByLicenseNo(value:String): LiveData<Person>{
        return personRepo.fetchByLicenseNo(value)
    }

    fun searchByTIN(value:String): LiveData<Person>{
        return personRepo.fetchByTIN(value)
    }

    fun searchByReceiptNo(value:String): LiveData<Person>{
        return personRepo.fetchByReceiptNo(value)
    }

    fun searchByTransactionID(value:String): LiveData<Person>{
        return personRepo.fetchByTransactionID(value)
    }
}
