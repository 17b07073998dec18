// Stand-in for ovh.plrapps.mapview's TileStreamProvider: the app's source of tile images.
package ovh.plrapps.mapview.core

import java.io.InputStream

fun interface TileStreamProvider {
    fun getTileStream(row: Int, col: Int, zoomLvl: Int): InputStream?
}
