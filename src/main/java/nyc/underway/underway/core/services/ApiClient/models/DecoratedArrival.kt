package nyc.underway.underway.core.services.ApiClient.models

import nyc.underway.underway.core.models.feed.Arrival

/**
 * An Arrival with some extra derived data in it - Like whether a train is
 * delayed or its station status.
 */
data class DecoratedArrival(
    val arrival: Arrival,
    val isDelayed: Boolean,
    val stationStatus: StationStatus
)
