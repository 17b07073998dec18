// Stand-in for ovh.plrapps.mapview's MapViewConfiguration: the map's levels, full size, tile
// size, tile source and start scale, read by the stand-in MapView.
package ovh.plrapps.mapview

import ovh.plrapps.mapview.core.TileStreamProvider

class MapViewConfiguration(
    val levelCount: Int,
    val fullWidth: Int,
    val fullHeight: Int,
    val tileSize: Int,
    val tileStreamProvider: TileStreamProvider
) {
    internal var initialScale = 1f

    fun setStartScale(scale: Float) = apply { initialScale = scale }
}
