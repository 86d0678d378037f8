/*
 * Room entity storing one row of finger data per person: a pass flag, ten per-finger strings, plus
 * who added it and when.
 */
package io.dallalin.bioreg.mining.data.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import java.util.Date

/**
 * person_id is the sole primary key, so two rows for the same person cannot coexist.
 */
@Entity(tableName = PERSONFINGERS_ENTITY, primaryKeys = ["person_id"])
class PersonFingers (
        @ColumnInfo(name = "person_id") var personId: String,
        @ColumnInfo(name = "date_added") var dateAdded: Date,
        var pass: Boolean,
        // Per-finger data, left hand (l*) then right hand (r*)
        var lt: String, var li: String, var lm: String, var lr: String, var lp: String,
        var rt: String, var ri: String, var rm: String, var rr: String, var rp: String,
        @ColumnInfo(name = "added_by") var addedBy: String
)
