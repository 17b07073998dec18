/*
 * Describes one train arrival shown in a cell. Instances sort by timestamp alone, so two arrivals
 * at the same moment compare as 0 even when data-class equality says they differ.
 */
package nyc.underway.underway.screens.AllArrivalsScreen

import java.util.Date

import nyc.underway.underway.core.models.UnderwayRoute
import nyc.underway.underway.core.models.feed.GtfsTripId
import nyc.underway.underway.core.models.feed.UnderwayDirection
import nyc.underway.underway.core.services.ApiClient.models.StationStatus

data class ArrivalViewModel(
    val route: UnderwayRoute,
    val direction: UnderwayDirection,
    val timestamp: Date,
    val gtfsTripId: GtfsTripId?,
    val stationStatus: StationStatus
) : Comparable<ArrivalViewModel> {
    val hasChevron: Boolean get() = gtfsTripId != null
    override fun compareTo(other: ArrivalViewModel): Int = timestamp.compareTo(other.timestamp)
}
