package io.dallalin.bioreg.mining.data.entity

import java.util.Date

/**
 * Plain class, so equality is by reference, and every finger field must be non-null.
 */
class PersonFingers (
        var personId: String,
        var dateAdded: Date,
        var pass: Boolean,
        // Per-finger data, left hand (l*) then right hand (r*)
        var lt: String, var li: String, var lm: String, var lr: String, var lp: String,
        var rt: String, var ri: String, var rm: String, var rr: String, var rp: String,
        var addedBy: String
)
