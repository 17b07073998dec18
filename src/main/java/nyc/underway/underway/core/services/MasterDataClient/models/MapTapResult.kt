/*
 * Immutable value pairing an MtaMapLocation with a MapPoint center, compared structurally.
 */
package nyc.underway.underway.core.services.MasterDataClient.models

import nyc.underway.underway.core.models.MapPoint
import nyc.underway.underway.core.models.MtaMapLocation

data class MapTapResult(
    val mtaMapLocation: MtaMapLocation,
    val center: MapPoint,
)
