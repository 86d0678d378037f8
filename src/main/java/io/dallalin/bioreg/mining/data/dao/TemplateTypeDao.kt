/*
 * Template-type lookup rows are available as LiveData or as a plain synchronous list, and writes
 * use REPLACE on the id.
 */
package io.dallalin.bioreg.mining.data.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import io.dallalin.bioreg.mining.data.entity.TemplateType
import io.dallalin.bioreg.mining.data.entity.TEMPLATETYPE_ENTITY
import java.util.ArrayList

@Dao
interface TemplateTypeDao {
    @Query("SELECT * FROM $TEMPLATETYPE_ENTITY")
    fun getAll(): LiveData<List<TemplateType>>

    /**
     * Blocks the calling thread and returns a snapshot that does not update. It suits code that
     * needs the list at once rather than an observer.
     */
    @Query("SELECT * FROM $TEMPLATETYPE_ENTITY")
    fun getAllSync(): List<TemplateType>

    @Query("SELECT * FROM $TEMPLATETYPE_ENTITY WHERE id = :id")
    fun getById(id: Int): LiveData<TemplateType>

    /**
     * shortname is not declared unique. When several rows share it, only the first row returned is
     * delivered, and null is delivered when none match.
     */
    @Query("SELECT * FROM $TEMPLATETYPE_ENTITY WHERE shortname = :name")
    fun getByShortName(name: String): LiveData<TemplateType>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(template: TemplateType)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(templates: ArrayList<TemplateType>)

    @Delete
    fun delete(template: TemplateType)

    @Query("DELETE FROM $TEMPLATETYPE_ENTITY")
    fun deleteAll()
}
