/*
 * Wraps the UserDao from the shared MainDB so callers can store and look up users. Inserts and
 * deletes are queued on MainDB.dbWriteExecutor and return at once, while queries return the DAO's
 * LiveData, to be observed rather than read on the spot.
 */
package io.dallalin.bioreg.mining.data.repo

import android.app.Application
import androidx.lifecycle.LiveData
import io.dallalin.bioreg.mining.data.MainDB
import io.dallalin.bioreg.mining.data.dao.UserDao
import io.dallalin.bioreg.mining.data.entity.User

class UserRepo(app: Application) {
    var userDao: UserDao

    init {
        val db = MainDB.getDatabase(app)
        userDao = db.userDao()
    }

    fun add(user: User) {
        MainDB.dbWriteExecutor.execute { userDao.insert(user) }
    }

    fun addAll(users: ArrayList<User>) {
        MainDB.dbWriteExecutor.execute { userDao.insertAll(users) }
    }

    fun fetchAll(): LiveData<List<User>> {
        return userDao.getAll()
    }

    fun delete(user: User) {
        MainDB.dbWriteExecutor.execute { userDao.delete(user) }
    }

    fun deleteAll() {
        MainDB.dbWriteExecutor.execute { userDao.deleteAll() }
    }

    fun fetchByID(value: Int): LiveData<User> {
        return userDao.getById(value)
    }


    /**
     * Returns one LiveData<User>, whereas fetchByName below returns a list for the same kind of
     * String argument.
     */
    fun fetchByUserName(value: String): LiveData<User> {
        return userDao.getByUserName(value)
    }

    fun fetchByName(value: String): LiveData<List<User>> {
        return userDao.getByName(value)
    }

}
