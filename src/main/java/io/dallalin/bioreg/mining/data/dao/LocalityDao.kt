/*
 * Locality rows are served through Room. Every list query is sorted alphabetically by the locality
 * column, so screens get names in a stable order. Writes replace rows that have the same
 * localityId.
 */
package io.dallalin.bioreg.mining.data.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import io.dallalin.bioreg.mining.data.entity.Locality
import io.dallalin.bioreg.mining.data.entity.LOCALITY_ENTITY
import java.util.ArrayList

@Dao
interface LocalityDao {
    @Query("SELECT * FROM $LOCALITY_ENTITY ORDER BY locality ASC")
    fun getAll(): LiveData<List<Locality>>

    @Query("SELECT * FROM $LOCALITY_ENTITY WHERE localityId = :id")
    fun getById(id: Int): LiveData<Locality>

    /**
     * The name is matched as a LIKE pattern without added wildcards. For SQLite's default LIKE,
     * "kit%" matches Kitwe and kitale alike, because ASCII case is ignored.
     */
    @Query("SELECT * FROM $LOCALITY_ENTITY WHERE locality LIKE :name ORDER BY locality ASC")
    fun getByName(name: String): LiveData<List<Locality>>

    @Query("SELECT * FROM $LOCALITY_ENTITY WHERE category LIKE :type ORDER BY locality ASC")
    fun getByType(type: String): LiveData<List<Locality>>

    /**
     * Links a locality to a region through regionId. A region with no localities yields an empty
     * list, not null.
     */
    @Query("SELECT * FROM $LOCALITY_ENTITY WHERE regionId = :rid ORDER BY locality ASC")
    fun getByRegionId(rid: Int): LiveData<List<Locality>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(locality: Locality)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(localities: ArrayList<Locality>)

    @Delete
    fun delete(locality: Locality)

    @Query("DELETE FROM $LOCALITY_ENTITY")
    fun deleteAll()
}
