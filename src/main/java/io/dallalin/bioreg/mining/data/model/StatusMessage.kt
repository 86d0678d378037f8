/*
 * Immutable pair of message text and an Int color, compared by value.
 */
package io.dallalin.bioreg.mining.data.model

data class StatusMessage (val message: String, val color: Int)
