/*
 * Finger-type lookup rows are exposed through Room, both as observable LiveData and as a plain
 * synchronous list. Writes use REPLACE, so reloading the reference data overwrites rows that have
 * the same id.
 */
package io.dallalin.bioreg.mining.data.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import io.dallalin.bioreg.mining.data.entity.FingerType
import io.dallalin.bioreg.mining.data.entity.FINGERTYPE_ENTITY
import java.util.ArrayList

@Dao
interface FingerTypeDao {
   @Query("SELECT * FROM $FINGERTYPE_ENTITY")
    fun getAll(): LiveData<List<FingerType>>

   /**
    * Returns the rows directly instead of through LiveData, so it blocks the calling thread. By
    * default Room rejects this call on the main thread.
    */
   @Query("SELECT * FROM $FINGERTYPE_ENTITY")
   fun getAllSync(): List<FingerType>

    @Query("SELECT * FROM $FINGERTYPE_ENTITY WHERE id = :id")
    fun getById(id: Int): LiveData<FingerType>

    /**
     * The entity gives shortname no unique constraint. If several rows share a short name, the
     * LiveData carries only the first row returned.
     */
    @Query("SELECT * FROM $FINGERTYPE_ENTITY WHERE shortname = :name")
    fun getByShortName(name: String): LiveData<FingerType>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(fingerType: FingerType)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(fingerTypes: ArrayList<FingerType>)

    @Delete
    fun delete(fingerType: FingerType)

    @Query("DELETE FROM $FINGERTYPE_ENTITY")
    fun deleteAll()
}
