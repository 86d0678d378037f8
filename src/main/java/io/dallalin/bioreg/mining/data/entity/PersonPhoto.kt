/*
 * Room entity holding one photo per row, linked to a person by personId, with a nullable passed
 * flag.
 */
package io.dallalin.bioreg.mining.data.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Date

@Entity(tableName = PERSONPHOTO_ENTITY)
class PersonPhoto (
        var personId: String,
        var photo: String,
        var passed: Boolean?,
        var dateAdded: Date,
        var addedBy: String
) {
    /**
     * autoGenerate lets Room assign photoId on insert while it is 0, so one person can have many
     * photos.
     */
    @PrimaryKey(autoGenerate = true)
    var photoId: Int = 0
}
