/*
 * A Room entity holding one registered person's identity and contact fields, keyed by a string
 * personId.
 */
package io.dallalin.bioreg.mining.data.entity

import androidx.room.Entity
import java.util.Date

/**
 * dateOfBirth is a Date, which Room can store only through a registered TypeConverter. regionId
 * and localityId are plain integers with no declared foreign key, so nothing stops them naming
 * rows that do not exist.
 */
@Entity(tableName = PERSON_ENTITY, primaryKeys = ["personId"])
class Person(
    var personId: String,
    var transid: String,
    var receipt: String,
    var account: String,
    var operator: String,
    var firstName: String,
    var middleName: String,
    var surName: String,
    var sex: String,
    var dateOfBirth: Date,
    var placeOfBirth: String,
    var occupation: String,
    var kinName: String,
    var kinPhone: String,
    var licenseNo: String,
    var taxID: String,
    var phone: String,
    var email: String,
    var address: String,
    var postCode: String,
    var regionId: Int,
    var localityId: Int,
    var nationality: String,
    var idPassport: String
)
