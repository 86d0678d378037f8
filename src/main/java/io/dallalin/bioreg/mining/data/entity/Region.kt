/*
 * Room entity mapping a region id to its name.
 */
package io.dallalin.bioreg.mining.data.entity

import androidx.room.Entity

@Entity(tableName = REGION_ENTITY, primaryKeys = ["id"])
class Region(
        var id: Int,
        var region: String
) {
    /**
     * Printing the object shows only the region name.
     */
    override fun toString() = region
}
