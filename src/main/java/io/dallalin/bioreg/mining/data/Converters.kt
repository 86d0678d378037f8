/*
 * Converts nullable Date values to epoch-millisecond Long columns and back for Room, passing null
 * through unchanged.
 */
package io.dallalin.bioreg.mining.data

import androidx.room.TypeConverter
import java.util.Date

class Converters {

    @TypeConverter
    fun fromTimestamp(value:Long?) : Date? {
        return value?.let { Date(it) }
    }

    @TypeConverter
    fun dateToTimestamp(date:Date?) : Long? {
        return date?.time
    }
}
