package nyc.underway.underway.core.AppRoute.Station

import nyc.underway.underway.core.AppRoute.AppRoute
import nyc.underway.underway.core.models.MtaMapLocationId

// A non-numeric station id yields null.
fun AppRoute.Station.Companion.parse(remaining: List<String>): AppRoute.Station? {
    // remaining needs at least two segments. Fewer throws IndexOutOfBoundsException instead of
    // returning null.
    val id = remaining[0].toIntOrNull()?.let(::MtaMapLocationId) ?: return null
    return when (remaining[1]) {
        StationAction.AllArrivals.rawValue -> AppRoute.Station(id, StationAction.AllArrivals)
        StationAction.ServiceStatus.rawValue -> AppRoute.Station(id, StationAction.ServiceStatus)
        else -> null
    }
}
