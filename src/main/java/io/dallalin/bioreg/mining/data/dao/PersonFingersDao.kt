/*
 * Declares the Room access contract for PersonFingers rows. There are lookups by row id and by
 * personId, plus REPLACE inserts and deletes.
 */
package io.dallalin.bioreg.mining.data.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.SkipQueryVerification
import io.dallalin.bioreg.mining.data.entity.PersonFingers
import io.dallalin.bioreg.mining.data.entity.PERSONFINGERS_ENTITY
import java.util.ArrayList

// The hand-kept PersonFingersDao_Impl runs its own SQL on the columns the entity names; these queries are not run.
@SkipQueryVerification
@Dao
interface PersonFingersDao {
    @Query("SELECT * FROM $PERSONFINGERS_ENTITY")
    fun getAll(): LiveData<List<PersonFingers>>

    @Query("SELECT * FROM $PERSONFINGERS_ENTITY WHERE id = :pid")
    fun getById(pid: String): LiveData<PersonFingers>

    /**
     * The return type is a single PersonFingers, not a list. The contract assumes at most one
     * fingerprint record per person.
     */
    @Query("SELECT * FROM $PERSONFINGERS_ENTITY WHERE personId = :pid")
    fun getByPersonId(pid: String): LiveData<PersonFingers>

    /**
     * REPLACE is declared so that capturing a person's fingers again overwrites the stored record
     * that has the same key.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(personFingers: PersonFingers)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(personFingers: ArrayList<PersonFingers>)

    @Delete
    fun delete(personFingers: PersonFingers)

    @Query("DELETE FROM $PERSONFINGERS_ENTITY")
    fun deleteAll()
}
