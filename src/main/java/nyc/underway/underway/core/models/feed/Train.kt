/*
 * Immutable snapshot of one train from the feed; as a data class it compares and copies by every
 * field, and only the map location and stop id may be null.
 */
package nyc.underway.underway.core.models.feed

import java.util.Date

import nyc.underway.underway.core.models.GtfsDirection
import nyc.underway.underway.core.models.MtaMapLocationId
import nyc.underway.underway.core.models.UnderwayRoute

data class Train(
  val nyctTrainId: NyctTrainId,
  val gtfsTripId: GtfsTripId,
  val route: UnderwayRoute,
  val direction: UnderwayDirection,
  val gtfsDirection: GtfsDirection,
  val stopSequence: Int,
  val status: VehicleStatus,
  val timestamp: Date,
  val startTimestamp: Date,
  val mtaMapLocationId: MtaMapLocationId?,
  val gtfsStopId: GtfsStopId?,
  val isAssigned: Boolean,
  val isDelayed: Boolean
)
