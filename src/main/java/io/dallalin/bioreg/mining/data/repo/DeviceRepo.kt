/*
 * Serves Device records from the DeviceDao of MainDB, adding lookups by serial and by name to the
 * usual insert, delete and fetch calls. Writes are submitted to MainDB.dbWriteExecutor, so the
 * caller gets no result or completion signal from them. Reads return the DAO's LiveData directly.
 */
package io.dallalin.bioreg.mining.data.repo

import android.app.Application

import androidx.lifecycle.LiveData

import io.dallalin.bioreg.mining.data.MainDB
import io.dallalin.bioreg.mining.data.dao.DeviceDao
import io.dallalin.bioreg.mining.data.entity.Device

import java.util.ArrayList

class DeviceRepo(app: Application) {

    var deviceDao: DeviceDao

    /**
     * The database and DAO are looked up once, on construction, and every method then goes through
     * this one deviceDao field.
     */
    init {
        val localDb: MainDB = MainDB.getDatabase(app)
        deviceDao = localDb.deviceDao()
    }

    fun add(device: Device) {
        MainDB.dbWriteExecutor.execute(Runnable {
            deviceDao.insert(device)
        })
    }

    fun addAll(devices: ArrayList<Device>) {
        MainDB.dbWriteExecutor.execute(Runnable {
            deviceDao.insertAll(devices)
        })
    }

    fun fetchAll(): LiveData<List<Device>> {
        return deviceDao.getAll()
    }

    fun delete(device: Device) {
        MainDB.dbWriteExecutor.execute(Runnable {
            deviceDao.delete(device)
        })
    }

    fun deleteAll() {
        MainDB.dbWriteExecutor.execute(Runnable {
            deviceDao.deleteAll()
        })
    }

    fun fetchByID(value: String): LiveData<Device> {
        return deviceDao.getById(value)
    }

    fun fetchBySerial(value: String): LiveData<Device> {
        return deviceDao.getBySerial(value)
    }

    /**
     * Returns a list, unlike fetchBySerial, so several devices may match one name.
     */
    fun fetchByName(value: String): LiveData<List<Device>> {
        return deviceDao.getByName(value)
    }

}
