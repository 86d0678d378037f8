/*
 * Person photos are read and written through Room. Observers are fed through LiveData. Writes
 * replace rows that have the same photoId.
 */
package io.dallalin.bioreg.mining.data.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import io.dallalin.bioreg.mining.data.entity.PersonPhoto
import io.dallalin.bioreg.mining.data.entity.PERSONPHOTO_ENTITY
import java.util.ArrayList

@Dao
interface PersonPhotoDao {
    @Query("SELECT * FROM $PERSONPHOTO_ENTITY")
    fun getAll(): LiveData<List<PersonPhoto>>

    @Query("SELECT * FROM $PERSONPHOTO_ENTITY WHERE photoId = :pid")
    fun getById(pid: String): LiveData<PersonPhoto>

    /**
     * Returns one photo per person. If several rows share a personId, only the first row returned
     * is delivered, and null is delivered when there are none.
     */
    @Query("SELECT * FROM $PERSONPHOTO_ENTITY WHERE personId = :pid")
    fun getByPersonId(pid: String): LiveData<PersonPhoto>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(personPhoto: PersonPhoto)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(personPhotos: ArrayList<PersonPhoto>)

    @Delete
    fun delete(personPhoto: PersonPhoto)

    @Query("DELETE FROM $PERSONPHOTO_ENTITY")
    fun deleteAll()
}
