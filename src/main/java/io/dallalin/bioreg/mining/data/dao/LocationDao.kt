/*
 * Location rows are read and written through Room. The queries return LiveData, and the writes
 * replace rows whose key already exists.
 */
package io.dallalin.bioreg.mining.data.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import io.dallalin.bioreg.mining.data.entity.Location
import io.dallalin.bioreg.mining.data.entity.LOCATION_ENTITY
import java.util.ArrayList

@Dao
interface LocationDao {
    @Query("SELECT * FROM $LOCATION_ENTITY")
    fun getAll(): LiveData<List<Location>>

    @Query("SELECT * FROM $LOCATION_ENTITY WHERE id = :id")
    fun getById(id: Int): LiveData<Location>

    /**
     * Exact match on the user column. A username with no recorded locations gives an empty list,
     * and a username with several gives them all.
     */
    @Query("SELECT * FROM $LOCATION_ENTITY WHERE user = :username")
    fun getByUser(username: String): LiveData<List<Location>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(location: Location)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(locations: ArrayList<Location>)

    @Delete
    fun delete(location: Location)

    @Query("DELETE FROM $LOCATION_ENTITY")
    fun deleteAll()

}
