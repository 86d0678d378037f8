/*
 * Pairs a search type with the value to match, both mutable strings.
 */
package io.dallalin.bioreg.mining.data.model.remote

 data class SearchPersonRequest (
    var type : String,
    var value: String
)
