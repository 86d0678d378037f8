/*
 * A Room entity for a country, keyed by integer id.
 */
package io.dallalin.bioreg.mining.data.entity

import androidx.room.Entity

@Entity(tableName = COUNTRY_ENTITY, primaryKeys = ["id"])
class Country(
    var id: Int,
    var name: String,
    var shortCode: String,
    var code: String,
    var demonym: String
) {
    /**
     * Returns the demonym instead of the name, so any text built from a Country shows the demonym.
     */
    override fun toString() = demonym
}
