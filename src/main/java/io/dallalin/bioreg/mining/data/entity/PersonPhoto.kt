package io.dallalin.bioreg.mining.data.entity

import java.util.Date

/**
 * passed may be null, unlike PersonFingers.pass, so readers must handle three states.
 */
class PersonPhoto (
        var personId: String,
        var photo: String,
        var passed: Boolean?,
        var dateAdded: Date,
        var addedBy: String
)
