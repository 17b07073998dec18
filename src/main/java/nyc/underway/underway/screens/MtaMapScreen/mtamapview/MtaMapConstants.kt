/*
 * Tiled map pixel sizes and the MapPoint to map-pixel factor.
 */
package nyc.underway.underway.screens.MtaMapScreen.mtamapview

object MtaMapConstants {
    const val factor = 9.0

    const val tileSize = 256
    const val fullWidth = 13_312
    const val fullHeight = 15_872
}
