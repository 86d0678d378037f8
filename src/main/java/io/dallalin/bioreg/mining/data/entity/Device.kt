package io.dallalin.bioreg.mining.data.entity

import androidx.room.Entity

/**
 * Keyed by devSerial, so DeviceDao.getById and getBySerial search the same column.
 */
@Entity(tableName = DEVICE_ENTITY, primaryKeys = ["devSerial"])
class Device(
    var devSerial: String,
    var dev: String,
    var devModel: String,
    var devName: String,
    var devManufacturer: String,
    var devProduct: String,
    var devID: String,
    var devlicense: String,
    var licenseValid: Boolean,
    var serialValid: Boolean
)
