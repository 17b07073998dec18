/*
 * Names the station screen actions, each identified by its path segment.
 */
package nyc.underway.underway.core.AppRoute.Station

sealed class StationAction(val rawValue: String) {
    object AllArrivals : StationAction("arrivals")
    object ServiceStatus : StationAction("service-status")
}
