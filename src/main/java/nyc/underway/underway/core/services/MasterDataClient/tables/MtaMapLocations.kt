/*
 * Names the MtaMapLocations table and its columns, and maps one cursor row into an MtaMapLocation.
 * Each column is read by name, and the ids are wrapped in their typed id classes.
 */
package nyc.underway.underway.core.services.MasterDataClient.tables

import android.database.Cursor
import android.provider.BaseColumns

import nyc.underway.underway.core.models.Borough
import nyc.underway.underway.core.models.MtaMapLocation
import nyc.underway.underway.core.models.MtaMapLocationId
import nyc.underway.underway.core.models.StopColor
import nyc.underway.underway.core.models.UnderwayStationId

class MtaMapLocations : BaseColumns {
    companion object {
        const val TABLE_NAME = "MtaMapLocations"
        const val COLUMN_ID = "id"
        const val COLUMN_UNDERWAY_STATION_ID = "underway_station_id"
        const val COLUMN_NAME = "name"
        const val COLUMN_STOP_COLOR = "stop_color"
        const val COLUMN_BOROUGH = "borough"

        /**
         * Reads the row the cursor currently points at, so the caller must move the cursor onto a
         * row first. Android's getColumnIndex returns -1 for a missing column, which makes the
         * read that follows fail.
         */
        fun initFromCursor(cursor: Cursor): MtaMapLocation {
            val id = MtaMapLocationId(cursor.getInt(cursor.getColumnIndex(COLUMN_ID)))
            val underwayStationId =
                UnderwayStationId(cursor.getInt(cursor.getColumnIndex(COLUMN_UNDERWAY_STATION_ID)))
            val name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME))
            val stopColor =
                StopColor.initFromString(cursor.getString(cursor.getColumnIndex(COLUMN_STOP_COLOR)))!!
            val borough =
                Borough.valueOf(cursor.getString(cursor.getColumnIndex(COLUMN_BOROUGH)))

            return MtaMapLocation(
                id = id,
                underwayStationId = underwayStationId,
                name = name,
                stopColor = stopColor,
                borough = borough
            )
        }
    }
}
