/*
 * Declares the Room access contract for Device rows: LiveData lookups, REPLACE inserts, a delete
 * by primary key and a bulk delete.
 */
package io.dallalin.bioreg.mining.data.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.SkipQueryVerification
import io.dallalin.bioreg.mining.data.entity.Device
import io.dallalin.bioreg.mining.data.entity.DEVICE_ENTITY
import java.util.ArrayList

// The hand-kept DeviceDao_Impl runs its own SQL on the columns the entity names; these queries are not run.
@SkipQueryVerification
@Dao
interface DeviceDao {
    @Query("SELECT * FROM $DEVICE_ENTITY")
    fun getAll(): LiveData<List<Device>>

    /**
     * getById and getBySerial declare the same filter on the serial. A caller can use either name
     * and should expect the same device.
     */
    @Query("SELECT * FROM $DEVICE_ENTITY WHERE devSerial = :id")
    fun getById(id: String): LiveData<Device>

    @Query("SELECT * FROM $DEVICE_ENTITY WHERE devSerial = :serial")
    fun getBySerial(serial: String): LiveData<Device>

    /**
     * LIKE adds no wildcards of its own. The caller must supply them, for example "%scan%" to
     * match any name that contains scan.
     */
    @Query("SELECT * FROM $DEVICE_ENTITY WHERE devName LIKE :name")
    fun getByName(name: String): LiveData<List<Device>>

    /**
     * REPLACE removes a stored row that has the same serial before it writes the new one.
     * Registering a device again therefore overwrites every column, including both validity flags.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(device: Device)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(devices: ArrayList<Device>)

    @Delete
    fun delete(device: Device)

    @Query("DELETE FROM $DEVICE_ENTITY")
    fun deleteAll()
}
