/*
 * Person records are stored and searched through Room. There is one list query sorted by first
 * name, and many lookups by single fields. Each lookup returns LiveData that refreshes when the
 * person table changes. Writes replace a stored record with the same personId, so saving an edited
 * record overwrites it in full.
 */
package io.dallalin.bioreg.mining.data.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import io.dallalin.bioreg.mining.data.entity.Person
import io.dallalin.bioreg.mining.data.entity.PERSON_ENTITY
import java.util.ArrayList

@Dao
interface PersonDao {
    @Query("SELECT * FROM $PERSON_ENTITY ORDER BY firstName ASC")
    fun getAll(): LiveData<List<Person>>

    @Query("SELECT * FROM $PERSON_ENTITY WHERE personId = :pid")
    fun getById(pid: String): LiveData<Person>

    /**
     * Single-row lookups on columns other than personId rely on the stored values being distinct.
     * When duplicates exist, the LiveData carries only the first row returned. When nothing
     * matches, it holds null.
     */
    @Query("SELECT * FROM $PERSON_ENTITY WHERE transid = :value")
    fun getbyTransaction(value: String): LiveData<Person>

    @Query("SELECT * FROM $PERSON_ENTITY WHERE receipt = :value")
    fun getByReceipt(value: String): LiveData<Person>

    /**
     * The same pattern is bound to all three name columns. "%ann%" therefore returns anyone whose
     * first, middle or surname contains ann, and each person appears at most once.
     */
    @Query("SELECT * FROM $PERSON_ENTITY WHERE firstName LIKE :name OR middleName LIKE :name OR surName LIKE :name")
    fun getByName(name: String): LiveData<List<Person>>

    @Query("SELECT * FROM $PERSON_ENTITY WHERE taxID = :value")
    fun getByTIN(value: String): LiveData<Person>

    @Query("SELECT * FROM $PERSON_ENTITY WHERE licenseNo = :value")
    fun getByLicense(value: String): LiveData<Person>

    @Query("SELECT * FROM $PERSON_ENTITY WHERE phone = :value")
    fun getByPhone(value: String): LiveData<Person>

    @Query("SELECT * FROM $PERSON_ENTITY WHERE idPassport = :value")
    fun getByIDPass(value: String): LiveData<Person>

    /**
     * Matches Person.regionId against a Region id. An unused region gives an empty list.
     */
    @Query("SELECT * FROM $PERSON_ENTITY WHERE regionId = :value")
    fun getByRegion(value: Int): LiveData<List<Person>>

    @Query("SELECT * FROM $PERSON_ENTITY WHERE localityId = :value")
    fun getByLocality(value: Int): LiveData<List<Person>>

    @Query("SELECT * FROM $PERSON_ENTITY WHERE sex = :value")
    fun getBySex(value: String): LiveData<List<Person>>

    @Query("SELECT * FROM $PERSON_ENTITY WHERE occupation = :value")
    fun getByOccupation(value: String): LiveData<List<Person>>

    /**
     * REPLACE deletes any row with the same personId before inserting. Other fields from the old
     * row are not merged in.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(person: Person)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(people: ArrayList<Person>)

    @Delete
    fun delete(person: Person)

    @Query("DELETE FROM $PERSON_ENTITY")
    fun deleteAll()
}
