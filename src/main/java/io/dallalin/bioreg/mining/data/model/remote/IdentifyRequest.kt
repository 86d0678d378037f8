/*
 * Mutable holder of the fpiso and fpwsq strings; generated equality compares both.
 */
package io.dallalin.bioreg.mining.data.model.remote

data class IdentifyRequest (
    var fpiso : String,
    var fpwsq : String
    )
