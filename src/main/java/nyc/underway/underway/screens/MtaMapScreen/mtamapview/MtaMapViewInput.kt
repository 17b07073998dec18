/*
 * Lets callers ask a map view to focus on a MapPoint.
 */
package nyc.underway.underway.screens.MtaMapScreen.mtamapview

import nyc.underway.underway.core.models.MapPoint

interface MtaMapViewInput {
    fun focus(point: MapPoint)
}
