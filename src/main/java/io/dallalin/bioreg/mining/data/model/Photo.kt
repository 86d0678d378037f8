/*
 * Mutable holder whose data and file stay null until set, plus biono.
 */
package io.dallalin.bioreg.mining.data.model

class Photo {
    var data : String? = null
    var file : String? = null
    var biono : String = ""
}
