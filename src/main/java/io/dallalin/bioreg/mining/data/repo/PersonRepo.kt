/*
 * Central access point for Person records in MainDB through PersonDao. The write methods submit
 * their DAO call to MainDB.dbWriteExecutor instead of running it in the calling code, and report
 * neither completion nor failure. Each fetch method forwards one value to a matching DAO query and
 * returns its LiveData; name, occupation, sex, region and locality give lists, while the other
 * lookups give one Person.
 */
package io.dallalin.bioreg.mining.data.repo

import android.app.Application

import androidx.lifecycle.LiveData

import io.dallalin.bioreg.mining.data.MainDB
import io.dallalin.bioreg.mining.data.dao.PersonDao
import io.dallalin.bioreg.mining.data.entity.Person

import java.util.ArrayList

class PersonRepo(app: Application) {

    var personDao: PersonDao

    init {
        val localDb: MainDB = MainDB.getDatabase(app)
        personDao = localDb.personDao()
    }

    /**
     * The Person object is captured by the queued lambda, so fields changed before the task runs
     * end up in the stored row.
     */
    fun add(person: Person) {
        MainDB.dbWriteExecutor.execute(Runnable {
            personDao.insert(person)
        })
    }

    fun addAll(people: ArrayList<Person>) {
        MainDB.dbWriteExecutor.execute(Runnable {
            personDao.insertAll(people)
        })
    }

    fun fetchAll(): LiveData<List<Person>> {
        return personDao.getAll()
    }

    fun delete(person: Person) {
        MainDB.dbWriteExecutor.execute(Runnable {
            personDao.delete(person)
        })
    }

    fun deleteAll() {
        MainDB.dbWriteExecutor.execute(Runnable { personDao.deleteAll() })
    }

    fun fetchByID(value: String): LiveData<Person> {
        return personDao.getById(value)
    }

    fun fetchByIDPass(value: String): LiveData<Person> {
        return personDao.getByIDPass(value)
    }

    fun fetchByName(value: String): LiveData<List<Person>> {
        return personDao.getByName(value)
    }

    fun fetchByPhone(value: String): LiveData<Person> {
        return personDao.getByPhone(value)
    }

    fun fetchByOccupation(value: String): LiveData<List<Person>> {
        return personDao.getByOccupation(value)
    }

    fun fetchBySex(value: String): LiveData<List<Person>> {
        return personDao.getBySex(value)
    }

    /**
     * Region and locality filters take Int ids; every other lookup in this class takes a String.
     */
    fun fetchByRegion(value: Int): LiveData<List<Person>> {
        return personDao.getByRegion(value)
    }

    fun fetchByLocality(value: Int): LiveData<List<Person>> {
        return personDao.getByLocality(value)
    }

    fun fetchByLicenseNo(value: String): LiveData<Person> {
        return personDao.getByLicense(value)
    }

    fun fetchByTIN(value: String): LiveData<Person> {
        return personDao.getByTIN(value)
    }

    fun fetchByReceiptNo(value: String): LiveData<Person> {
        return personDao.getByReceipt(value)
    }

    fun fetchByTransactionID(value: String): LiveData<Person> {
        return personDao.getbyTransaction(value)
    }

}
