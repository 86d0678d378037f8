/*
 * Value holding a region and a locality together, each as an id and a name.
 */
package io.dallalin.bioreg.mining.data.model

data class Area(
        var regid: Int,
        var region: String,
        var locid: Int,
        var locality: String
)
