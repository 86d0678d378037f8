/*
 * Handles PersonPhoto records through the photoDao of MainDB. Inserts and deletes are wrapped in
 * Runnables and submitted to MainDB.dbWriteExecutor, so callers get no result from them. The
 * lookups by record id and by person id pass their String straight to the DAO and return its
 * LiveData.
 */
package io.dallalin.bioreg.mining.data.repo

import android.app.Application

import androidx.lifecycle.LiveData

import io.dallalin.bioreg.mining.data.MainDB
import io.dallalin.bioreg.mining.data.dao.PersonPhotoDao
import io.dallalin.bioreg.mining.data.entity.PersonPhoto

import java.util.ArrayList

class PersonPhotoRepo(app: Application) {

    var photoDao: PersonPhotoDao

    init {
        val localDb: MainDB = MainDB.getDatabase(app)
        photoDao = localDb.photoDao()
    }

    /**
     * The photo object is captured by the lambda, so changes made to it before the task runs end
     * up in what is stored.
     */
    fun add(photo: PersonPhoto) {
        MainDB.dbWriteExecutor.execute(Runnable {
            photoDao.insert(photo)
        })
    }

    fun addAll(photos: ArrayList<PersonPhoto>) {
        MainDB.dbWriteExecutor.execute(Runnable {
            photoDao.insertAll(photos)
        })
    }

    fun fetchAll(): LiveData<List<PersonPhoto>> {
        return photoDao.getAll()
    }

    fun delete(photo: PersonPhoto) {
        MainDB.dbWriteExecutor.execute(Runnable {
            photoDao.delete(photo)
        })
    }

    fun deleteAll() {
        MainDB.dbWriteExecutor.execute(Runnable {
            photoDao.deleteAll()
        })
    }

    fun fetchByID(value: String): LiveData<PersonPhoto> {
        return photoDao.getById(value)
    }

    /**
     * Returns a single PersonPhoto per person id rather than a list.
     */
    fun fetchByPersonID(value: String): LiveData<PersonPhoto> {
        return photoDao.getByPersonId(value)
    }

}
