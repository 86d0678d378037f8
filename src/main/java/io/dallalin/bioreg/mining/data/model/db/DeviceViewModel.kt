/*
 * Gives screens access to stored Device records by passing each call straight to a DeviceRepo
 * built from the Application. Nothing is cached or changed here, so each query returns the
 * repository's LiveData unchanged.
 */
package io.dallalin.bioreg.mining.data.model.db

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData

import io.dallalin.bioreg.mining.data.entity.Device
import io.dallalin.bioreg.mining.data.repo.DeviceRepo

class DeviceViewModel(application: Application): AndroidViewModel(application) {

    private val deviceRepo = DeviceRepo(application)

    fun add(device: Device) {
        deviceRepo.add(device)
    }

    fun addAll(devices: ArrayList<Device>) {
        deviceRepo.addAll(devices)
    }

    fun getAll(): LiveData<List<Device>> {
        return deviceRepo.fetchAll()
    }

    fun delete(device: Device) {
        deviceRepo.delete(device)
    }

    fun deleteAll() {
        deviceRepo.deleteAll()
    }

    fun searchByID(value:String): LiveData<Device>{
        return deviceRepo.fetchByID(value)
    }

    /**
     * The serial lookup is typed to a single Device, like searchByID, while searchByName returns a
     * list because a name can match several devices.
     */
    fun searchBySerial(value:String): LiveData<Device>{
        return deviceRepo.fetchBySerial(value)
    }

    fun searchByName(value:String): LiveData<List<Device>>{
        return deviceRepo.fetchByName(value)
    }
}
