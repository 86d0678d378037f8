package io.dallalin.bioreg.mining.data.entity

import java.io.Serializable

/**
 * Serializable: every field, accesstoken included, is written when an instance is serialized.
 */
class User (
        var id: Int,
        var uname: String,
        var accesstoken: String,
        var apiuser: String,
        var fname: String,
        var location: String
):Serializable
