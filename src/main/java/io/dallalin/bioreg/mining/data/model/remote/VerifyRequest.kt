/*
 * Carries a type and value plus fpiso and fpwsq strings, all mutable.
 */
package io.dallalin.bioreg.mining.data.model.remote

 data class VerifyRequest (
     var type : String,
     var value: String,
     var fpiso: String,
     var fpwsq: String
 )
