/*
 * Holds one person's record: identity, birth, kin, contact, transaction, receipt, operator,
 * account and location fields, with numeric region and locality ids alongside their names, a
 * category and an enrolled flag.
 */
package io.dallalin.bioreg.mining.data.model.remote

/**
 * Every property is non-null, so each value must be present when an instance is built, and
 * dateofbirth stays a plain String.
 */
data class PersonResponse (
    val id: String,
    val idpassport: String,
    val nationality: String,
    val firstname: String,
    val middlename: String,
    val surname: String,
    val sex: String,
    val photo: String,
    val dateofbirth:String,
    val placeofbirth: String,
    val occupation: String,
    val kinname: String,
    val kinphone: String,
    val license: String,
    val taxidno: String,
    val phone: String,
    val email: String,
    val address: String,
    val transactionid: String,
    val receipt: String,
    val operator: String,
    val account: String,
    val postcode: String,
    val region: String,
    val locality: String,
    val regionId: Int,
    val localityId: Int,
    val category: String,
    val enrolled: Boolean
)
