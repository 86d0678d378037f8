/*
 * Mutable pair of a show flag and status text, both changeable after construction.
 */
package io.dallalin.bioreg.mining.data.model

data class StatusProgress(var show: Boolean, var status: String)
