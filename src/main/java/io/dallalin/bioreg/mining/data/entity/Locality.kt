/*
 * A Room entity for a locality, tied to a region through regionId.
 */
package io.dallalin.bioreg.mining.data.entity

import androidx.room.Entity

@Entity(tableName = LOCALITY_ENTITY, primaryKeys = ["localityId"])
class Locality(
    var localityId: Int,
    var locality: String,
    var category: String,
    var regionId: Int
) {
    /**
     * Returns the locality name, so a list of localities renders as their names.
     */
    override fun toString() = locality
}
