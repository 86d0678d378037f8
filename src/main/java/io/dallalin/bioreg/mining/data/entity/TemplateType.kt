/*
 * Room entity listing template types by integer id, each with a full name and a short name.
 */
package io.dallalin.bioreg.mining.data.entity

import androidx.room.Entity

@Entity(tableName = TEMPLATETYPE_ENTITY, primaryKeys = ["id"])
class TemplateType (
        var id: Int,
        var template: String,
        var shortname: String
)
