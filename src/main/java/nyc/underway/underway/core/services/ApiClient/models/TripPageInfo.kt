/*
 * Bundles one train with its list of trip arrivals, destination location, delay and
 * service-warning flags, and an optional current location identifier.
 */
package nyc.underway.underway.core.services.ApiClient.models

import nyc.underway.underway.core.models.MtaMapLocation
import nyc.underway.underway.core.models.MtaMapLocationId
import nyc.underway.underway.core.models.feed.Train

data class TripPageInfo(
    val train: Train,
    val tripArrivals: List<TripArrival>,
    val destinationLocation: MtaMapLocation,
    val isDelayed: Boolean,
    val hasServiceStatusWarning: Boolean,
    val currentLocation: MtaMapLocationId?
)
