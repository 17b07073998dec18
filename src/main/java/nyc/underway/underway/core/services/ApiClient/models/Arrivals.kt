/*
 * Maps one row of the Arrivals database table into an Arrival model. The companion holds the table
 * and column names, and initFromCursor reads the cursor's current row by those names, converting
 * each column into its typed id, enum or date.
 */
package nyc.underway.underway.core.services.ApiClient.models

import android.database.Cursor
import android.util.Log
import nyc.underway.underway.core.models.MtaMapLocationId
import nyc.underway.underway.core.models.UnderwayRoute
import nyc.underway.underway.core.models.feed.Arrival
import nyc.underway.underway.core.models.feed.ArrivalId
import nyc.underway.underway.core.models.feed.GtfsStopId
import nyc.underway.underway.core.models.feed.GtfsTripId
import nyc.underway.underway.core.models.feed.UnderwayDirection
import nyc.underway.underway.core.services.ApiClient.FeedDateFormatter

class Arrivals {
    companion object {
        const val TABLE_NAME = "Arrivals"

        /**
         * Column names are looked up by name in initFromCursor, so any rename here must match the
         * table schema.
         */
        const val COLUMN_ID = "id"
        const val COLUMN_ROUTE = "route"
        const val COLUMN_GTFS_STOP_ID = "gtfsStopId"
        const val COLUMN_GTFS_TRIP_ID = "gtfsTripId"
        const val COLUMN_TIMESTAMP = "timestamp"
        const val COLUMN_DIRECTION = "direction"
        const val COLUMN_SCHEDULED_TRACK = "scheduledTrack"
        const val COLUMN_ACTUAL_TRACK = "actualTrack"
        const val COLUMN_MTA_MAP_LOCATION_ID = "mtaMapLocationId"

        /**
         * Reads the cursor's current row, so the caller must position the cursor first. Route,
         * direction and timestamp are forced non-null with !!, so an unknown route or direction
         * string or an unparseable timestamp throws. Only actualTrack is checked with isNull and
         * may come back null.
         */
        fun initFromCursor(cursor: Cursor, feedDateFormatter: FeedDateFormatter): Arrival {
            return Arrival(
                id = ArrivalId(cursor.getString(cursor.getColumnIndex(COLUMN_ID))),
                route = UnderwayRoute.initFromString(cursor.getString(cursor.getColumnIndex(COLUMN_ROUTE)))!!,
                mtaMapLocationId = MtaMapLocationId(cursor.getInt(cursor.getColumnIndex(COLUMN_MTA_MAP_LOCATION_ID))),
                gtfsStopId = GtfsStopId(cursor.getString(cursor.getColumnIndex(COLUMN_GTFS_STOP_ID))),
                gtfsTripId = GtfsTripId(cursor.getString(cursor.getColumnIndex(COLUMN_GTFS_TRIP_ID))),
                timestamp = cursor.getString(cursor.getColumnIndex(COLUMN_TIMESTAMP)).let { dateString ->
                    feedDateFormatter.parse(dateString).also {
                        if (it == null) {
                            Log.d("Arrival date parser", "failed to parse timestamp from $dateString")
                        }
                    }
                }!!,
                direction = UnderwayDirection.initFromString(cursor.getString(cursor.getColumnIndex(COLUMN_DIRECTION)))!!,
                scheduledTrack = cursor.getString(cursor.getColumnIndex(COLUMN_SCHEDULED_TRACK)),
                actualTrack = cursor.getColumnIndex(COLUMN_ACTUAL_TRACK).let { index ->
                    if (cursor.isNull(index)) null else cursor.getString(index)
                }
            )
        }
    }
}
