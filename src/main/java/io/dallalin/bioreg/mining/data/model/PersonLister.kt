/*
 * Immutable summary of one person: id, names, sex, occupation and an enrolled flag, where only
 * middlename may be null.
 */
package io.dallalin.bioreg.mining.data.model

data class PersonLister(val id : String,
                         val firstname : String,
                         val middlename : String?,
                         val surname : String,
                         val sex : String,
                         val occupation: String,
                         val enrolled : Boolean
)
