/*
 * App user accounts are stored and queried through Room. The queries return LiveData, and writes
 * replace rows that have the same primary key.
 */
package io.dallalin.bioreg.mining.data.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import io.dallalin.bioreg.mining.data.entity.User
import io.dallalin.bioreg.mining.data.entity.USER_ENTITY
import java.util.ArrayList

@Dao
interface UserDao {
    @Query("SELECT * FROM $USER_ENTITY")
    fun getAll(): LiveData<List<User>>

    @Query("SELECT * FROM $USER_ENTITY WHERE uid = :id")
    fun getById(id: Int): LiveData<User>

    /**
     * Exact match on username. When no account has that name, the LiveData holds null.
     */
    @Query("SELECT * FROM $USER_ENTITY WHERE username = :username")
    fun getByUserName(username: String): LiveData<User>

    /**
     * One pattern is checked against both name columns. "%li%" returns users whose ofname or lname
     * contains li.
     */
    @Query("SELECT * FROM $USER_ENTITY WHERE ofname LIKE :name OR lname LIKE :name")
    fun getByName(name: String): LiveData<List<User>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(user: User)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(users: ArrayList<User>)

    @Delete
    fun delete(user: User)

    @Query("DELETE FROM $USER_ENTITY")
    fun deleteAll()
}
