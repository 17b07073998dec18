package nyc.underway.underway.core.models.feed

import java.util.Date

import nyc.underway.underway.core.models.MtaMapLocationId
import nyc.underway.underway.core.models.UnderwayRoute

/**
 * Equality covers every field; route compares by value, as UnderwayRoute subclasses are data
 * classes.
 */
data class Arrival(
    val id: ArrivalId,
    val route: UnderwayRoute,
    val mtaMapLocationId: MtaMapLocationId,
    val gtfsStopId: GtfsStopId,
    val gtfsTripId: GtfsTripId,
    val timestamp: Date,
    val direction: UnderwayDirection,
    val scheduledTrack: String,
    val actualTrack: String?,
)
