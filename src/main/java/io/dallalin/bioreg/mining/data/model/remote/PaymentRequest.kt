/*
 * Mutable holder of four strings; generated equals and hashCode use all four.
 */
package io.dallalin.bioreg.mining.data.model.remote

data class PaymentRequest(
    var occupation : String,
    var provider : String,
    var account : String,
    var transactionId: String
)
