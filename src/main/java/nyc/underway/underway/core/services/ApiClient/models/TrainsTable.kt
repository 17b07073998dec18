/*
 * Turns rows of the Trains table into Train objects. The constants name the table and its columns.
 * initFromCursor reads the cursor's current row, looking up each column's index by name. It
 * converts text columns into typed ids and enums, and parses timestamp strings through the given
 * FeedDateFormatter. The caller must place the cursor on a row before calling it.
 */
package nyc.underway.underway.core.services.ApiClient.models

import android.database.Cursor
import nyc.underway.underway.core.models.GtfsDirection
import nyc.underway.underway.core.models.MtaMapLocationId
import nyc.underway.underway.core.models.UnderwayRoute
import nyc.underway.underway.core.models.feed.GtfsStopId
import nyc.underway.underway.core.models.feed.GtfsTripId
import nyc.underway.underway.core.models.feed.NyctTrainId
import nyc.underway.underway.core.models.feed.Train
import nyc.underway.underway.core.models.feed.UnderwayDirection
import nyc.underway.underway.core.models.feed.VehicleStatus
import nyc.underway.underway.core.services.ApiClient.FeedDateFormatter

object TrainsTable {
    const val TABLE_NAME = "Trains"
    const val COLUMN_NYCT_TRAIN_ID = "nyctTrainId"
    const val COLUMN_GTFS_TRIP_ID = "gtfsTripId"
    const val COLUMN_ROUTE = "route"
    const val COLUMN_DIRECTION = "direction"
    const val COLUMN_GTFS_DIRECTION = "gtfsDirection"
    const val COLUMN_TIMESTAMP = "timestamp"
    const val COLUMN_START_TIMESTAMP = "startTimestamp"
    const val COLUMN_STATUS = "status"
    const val COLUMN_STOP_SEQUENCE = "stopSequence"
    const val COLUMN_MTA_MAP_LOCATION_ID = "mtaMapLocationId"
    const val COLUMN_GTFS_STOP_ID = "gtfsStopId"
    const val COLUMN_IS_DELAYED = "isDelayed"
    const val COLUMN_IS_ASSIGNED = "isAssigned"

    /**
     * Returns null when either timestamp fails to parse or the status integer has no matching
     * value. It throws instead when route, direction or gtfsDirection cannot be parsed.
     */
    fun initFromCursor(cursor: Cursor, feedDateFormatter: FeedDateFormatter): Train? {
        val nyctTrainId = cursor.getColumnIndex(COLUMN_NYCT_TRAIN_ID).let {
            NyctTrainId(cursor.getString(it))
        }
        val gtfsTripId = cursor.getColumnIndex(COLUMN_GTFS_TRIP_ID).let {
            GtfsTripId(cursor.getString(it))
        }
        // The !! turns an unknown route string into a NullPointerException rather than a null
        // result.
        val route = cursor.getColumnIndex(COLUMN_ROUTE).let {
            UnderwayRoute.initFromString(cursor.getString(it))
        }!!
        val direction = cursor.getColumnIndex(COLUMN_DIRECTION).let {
            UnderwayDirection.initFromString(cursor.getString(it))
        }!!
        val gtfsDirection = cursor.getColumnIndex(COLUMN_GTFS_DIRECTION).let {
            GtfsDirection.initFromString(cursor.getString(it))
        }!!
        // A null parse result ends the method with null, so the row is skipped instead of failing.
        val timestamp = cursor.getColumnIndex(COLUMN_TIMESTAMP).let {
            feedDateFormatter.parse(cursor.getString(it))
        } ?: return null
        val startTimestamp = cursor.getColumnIndex(COLUMN_START_TIMESTAMP).let {
            feedDateFormatter.parse(cursor.getString(it))
        } ?: return null
        val status = cursor.getColumnIndex(COLUMN_STATUS).let {
            VehicleStatus.initFromInt(cursor.getInt(it))
        } ?: return null
        val stopSequence = cursor.getColumnIndex(COLUMN_STOP_SEQUENCE).let {
            cursor.getInt(it)
        }
        val mtaMapLocationId = cursor.getColumnIndex(COLUMN_MTA_MAP_LOCATION_ID).let {
            // isNull is checked first because what getInt returns for a SQL NULL depends on the
            // cursor implementation.
            if (cursor.isNull(it))
                null
            else
                MtaMapLocationId(cursor.getInt(it))
        }
        val gtfsStopId = cursor.getColumnIndex(COLUMN_GTFS_STOP_ID).let {
            val value = if (cursor.isNull(it))
                null
            else
                cursor.getString(it)
            value?.let { GtfsStopId(value) }
        }
        // Stored as an integer: any positive value means true, and zero or a negative value means
        // false.
        val isDelayed = cursor.getColumnIndex(COLUMN_IS_DELAYED).let {
            cursor.getInt(it) > 0
        }
        val isAssigned = cursor.getColumnIndex(COLUMN_IS_ASSIGNED).let {
            cursor.getInt(it) > 0
        }

        // The arguments are positional, so their order must match Train's constructor. isAssigned
        // is passed before isDelayed here.
        return Train(
            nyctTrainId,
            gtfsTripId,
            route,
            direction,
            gtfsDirection,
            stopSequence,
            status,
            timestamp,
            startTimestamp,
            mtaMapLocationId,
            gtfsStopId,
            isAssigned,
            isDelayed,
        )
    }
}
