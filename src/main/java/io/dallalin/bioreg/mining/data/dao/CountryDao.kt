/*
 * Country rows are read and written through Room. The list and single-row queries return LiveData,
 * which updates observers whenever the country table changes. Insert, delete and the bulk calls
 * run on the calling thread.
 */
package io.dallalin.bioreg.mining.data.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import io.dallalin.bioreg.mining.data.entity.Country
import io.dallalin.bioreg.mining.data.entity.COUNTRY_ENTITY
import java.util.ArrayList

@Dao
interface CountryDao {
    @Query("SELECT * FROM $COUNTRY_ENTITY ORDER BY name ASC")
    fun getAll(): LiveData<List<Country>>

    /**
     * The id column has integer affinity, so SQLite converts the bound text first: "7" matches the
     * row with id 7. When no row matches, the LiveData holds null.
     */
    @Query("SELECT * FROM $COUNTRY_ENTITY WHERE id = :pid")
    fun getById(pid: String): LiveData<Country>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(country: Country)

    @Delete
    fun delete(country: Country)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(countries: ArrayList<Country>)

    @Query("DELETE FROM $COUNTRY_ENTITY")
    fun deleteAll()

}
