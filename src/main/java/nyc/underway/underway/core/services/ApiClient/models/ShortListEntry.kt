/*
 * Holds one route's row for a station, with an optional arrival on each of two sides (either may
 * be null), its direction style and a warning flag.
 */
package nyc.underway.underway.core.services.ApiClient.models

import nyc.underway.underway.core.models.UnderwayRoute
import nyc.underway.underway.core.models.UnderwayStationId
import nyc.underway.underway.core.models.feed.UnderwayDirection

data class ShortListEntry(
    val underwayStationId: UnderwayStationId,
    val route: UnderwayRoute,
    val directionStyle: UnderwayDirection.Style,
    val left: DecoratedArrival?,
    val right: DecoratedArrival?,
    val isWarning: Boolean,
)
