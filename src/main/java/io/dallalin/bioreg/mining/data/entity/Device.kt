/*
 * A Room entity describing a capture device and its license state, keyed by serial.
 */
package io.dallalin.bioreg.mining.data.entity

import androidx.room.ColumnInfo
import androidx.room.Entity

/**
 * Room stores each property under the column named in its ColumnInfo. Raw SQL and the primaryKeys
 * list must therefore use those names, such as serial rather than devSerial, or devicename rather
 * than devName.
 */
@Entity(tableName = DEVICE_ENTITY, primaryKeys = ["serial"])
class Device(
    @ColumnInfo(name = "serial") var devSerial: String,
    @ColumnInfo(name = "device") var dev: String,
    @ColumnInfo(name = "devicemodel") var devModel: String,
    @ColumnInfo(name = "devicename") var devName: String,
    @ColumnInfo(name = "manufacturer") var devManufacturer: String,
    @ColumnInfo(name = "product") var devProduct: String,
    @ColumnInfo(name = "devid") var devID: String,
    @ColumnInfo(name = "license") var devlicense: String,
    @ColumnInfo(name = "license_valid") var licenseValid: Boolean,
    @ColumnInfo(name = "serial_valid") var serialValid: Boolean
)
