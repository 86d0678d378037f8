package io.dallalin.bioreg.mining.data.entity

/**
 * Not a data class, so two Regions with equal ids compare unequal.
 */
class Region(
        var id: Int,
        var region: String
)
