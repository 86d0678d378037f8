/*
 * Region rows are served through Room, and every list query is sorted by region name. Writes
 * replace rows that have the same id.
 */
package io.dallalin.bioreg.mining.data.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import io.dallalin.bioreg.mining.data.entity.Region
import io.dallalin.bioreg.mining.data.entity.REGION_ENTITY
import java.util.ArrayList

@Dao
interface RegionDao {
    @Query("SELECT * FROM $REGION_ENTITY ORDER BY region ASC")
    fun getAll(): LiveData<List<Region>>

    @Query("SELECT * FROM $REGION_ENTITY WHERE id = :id")
    fun getById(id: Int): LiveData<Region>

    /**
     * A LIKE pattern with no added wildcards. The caller passes "%north%" to find any region whose
     * name contains north.
     */
    @Query("SELECT * FROM $REGION_ENTITY WHERE region LIKE :name ORDER BY region ASC")
    fun getByName(name: String): LiveData<List<Region>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(region: Region)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(regions: ArrayList<Region>)

    @Delete
    fun delete(region: Region)

    @Query("DELETE FROM $REGION_ENTITY")
    fun deleteAll()
}
