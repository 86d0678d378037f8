/*
 * Room entity for a user row keyed by uid, holding access details and location; Serializable so it
 * can be serialised whole.
 */
package io.dallalin.bioreg.mining.data.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import java.io.Serializable

/**
 * Some properties map to differently named columns, such as id to uid, uname to username and fname
 * to ofname, so queries must use the column names.
 */
@Entity(tableName = USER_ENTITY, primaryKeys = ["uid"])
class User (
        @ColumnInfo(name = "uid") var id: Int,
        @ColumnInfo(name = "username") var uname: String,
        var accesstoken: String,
        var apiuser: String,
        @ColumnInfo(name = "ofname") var fname: String,
        var location: String
):Serializable {
    /**
     * lname is outside the constructor, so it starts empty and is set afterwards.
     */
    var lname: String = ""
}
