/*
 * Groups two value types: a rectangle given by size and edges, and a centre point.
 */
package io.dallalin.bioreg.mining.data.model

class Cams {
    /**
     * Width and height are stored beside the four edges rather than derived from them, so callers
     * must keep them consistent.
     */
    data class PictureRectangle(
            var width: Int, var height: Int,
            var top: Int, var bottom: Int,
            var left: Int, var right: Int
    )

    data class CanvasCentre(var centerX: Int, var centerY: Int)
}
