/*
 * Pairs one arrival with its station's map location, open or closed status, and connecting routes.
 */
package nyc.underway.underway.core.services.ApiClient.models

import nyc.underway.underway.core.models.MtaMapLocation
import nyc.underway.underway.core.models.UnderwayRoute
import nyc.underway.underway.core.models.feed.Arrival

/**
 * The generated equals and hashCode compare the Array field by reference.
 */
data class TripArrival(
    val arrival: Arrival,
    val location: MtaMapLocation,
    val stationStatus: StationStatus,
    val connectingRoutes: Array<UnderwayRoute>,
)
