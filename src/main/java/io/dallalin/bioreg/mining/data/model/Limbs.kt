/*
 * Pair of left and right flags, compared by value as a data class.
 */
package io.dallalin.bioreg.mining.data.model

data class Limbs(
        var left: Boolean,
        var right: Boolean
)
