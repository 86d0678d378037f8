/*
 * Gives UI screens access to stored Country records by passing each call straight to a CountryRepo
 * built from the Application. Because the repository is built from the Application and not an
 * Activity, it stays tied to this ViewModel's lifetime.
 */
package io.dallalin.bioreg.mining.data.model.db

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData

import io.dallalin.bioreg.mining.data.entity.Country
import io.dallalin.bioreg.mining.data.repo.CountryRepo

class CountryViewModel(application: Application): AndroidViewModel(application) {

    private val countryRepo = CountryRepo(application)

    fun add(country: Country) {
        countryRepo.add(country)
    }

    /**
     * Only an ArrayList is accepted, so a plain List must first be copied, for example with
     * ArrayList(list).
     */
    fun addAll(countries: ArrayList<Country>) {
        countryRepo.addAll(countries)
    }

    fun getAll(): LiveData<List<Country>> {
        return countryRepo.fetchAll()
    }

    fun delete(country: Country) {
        countryRepo.delete(country)
    }

    fun deleteAll() {
        countryRepo.deleteAll()
    }

    fun searchByID(value:String): LiveData<Country>{
        return countryRepo.fetchByID(value)
    }
}
