/*
 * Parses a station path, a numeric location id then an action segment, into a station route.
 */
package nyc.underway.underway.core.AppRoute.Station

import nyc.underway.underway.core.AppRoute.AppRoute
import nyc.underway.underway.core.models.MtaMapLocationId

// A non-numeric or missing station id, or a missing action, yields null.
fun AppRoute.Station.Companion.parse(remaining: List<String>): AppRoute.Station? {
    // toIntOrNull accepts a sign, so "-5" gives id -5, and a number beyond Int range gives null.
    val id = remaining.getOrNull(0)?.toIntOrNull()?.let(::MtaMapLocationId) ?: return null
    // Later segments are ignored: ["123", "arrivals", "x"] gives id 123 with AllArrivals.
    return when (remaining.getOrNull(1)) {
        StationAction.AllArrivals.rawValue -> AppRoute.Station(id, StationAction.AllArrivals)
        StationAction.ServiceStatus.rawValue -> AppRoute.Station(id, StationAction.ServiceStatus)
        else -> null
    }
}
