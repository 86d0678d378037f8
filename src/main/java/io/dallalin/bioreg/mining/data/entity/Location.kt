package io.dallalin.bioreg.mining.data.entity

import androidx.room.Entity

/**
 * A location recorded for a user; LocationDao looks rows up by id and by user name.
 */
@Entity(tableName = LOCATION_ENTITY, primaryKeys = ["id"])
class Location(
    var id: Int,
    var user: String
)
