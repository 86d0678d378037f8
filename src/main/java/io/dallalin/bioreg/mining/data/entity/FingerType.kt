/*
 * A Room entity pairing an integer id with a finger label and its short name.
 */
package io.dallalin.bioreg.mining.data.entity

import androidx.room.Entity

@Entity(tableName = FINGERTYPE_ENTITY, primaryKeys = ["id"])
class FingerType(
    var id: Int,
    var finger: String,
    var shortname: String
)
