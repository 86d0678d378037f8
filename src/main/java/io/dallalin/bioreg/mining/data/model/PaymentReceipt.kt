/*
 * Receipt record where receiptNo, transactionId and operator can change, but account is fixed.
 */
package io.dallalin.bioreg.mining.data.model

data class PaymentReceipt(
    var receiptNo: String,
    val account: String,
    var transactionId: String,
    var operator: String
)
