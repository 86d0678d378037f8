/*
 * Exposes user storage operations to UI code by passing each call unchanged to one UserRepo built
 * from the application. Reads come back as LiveData for observers to watch, not as values returned
 * directly.
 */
package io.dallalin.bioreg.mining.data.model.db

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import io.dallalin.bioreg.mining.data.entity.User
import io.dallalin.bioreg.mining.data.repo.UserRepo

class UserViewModel(application : Application) : AndroidViewModel(application) {

    /**
     * Created once per view model instance, so every call here goes to the same repository.
     */
    private val usersRepo = UserRepo(application)

    fun add(user: User) {
        usersRepo.add(user)
    }

    fun addAll(users: ArrayList<User>) {
        usersRepo.addAll(users)
    }


    fun delete(user: User) {
        usersRepo.delete(user)
    }

    fun getAll(): LiveData<List<User>> {
        return usersRepo.fetchAll()
    }

    fun deleteAll() {
        usersRepo.deleteAll()
    }

    fun searchByID(value: Int): LiveData<User> {
        return usersRepo.fetchByID(value)
    }

    fun searchByName(value: String): LiveData<List<User>> {
        return usersRepo.fetchByName(value)
    }

    fun searchByUserName(value: String): LiveData<User> {
        return usersRepo.fetchByUserName(value)
    }

}
