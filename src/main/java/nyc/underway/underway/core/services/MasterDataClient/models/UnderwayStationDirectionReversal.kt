/*
 * Describes a station with swapped direction sides, read from a cursor row, and maps a direction
 * to the side it shows on.
 */
package nyc.underway.underway.core.services.MasterDataClient.models

import android.database.Cursor
import nyc.underway.underway.core.models.UnderwayDisplaySide
import nyc.underway.underway.core.models.UnderwayRoute
import nyc.underway.underway.core.models.UnderwayStationId
import nyc.underway.underway.core.models.feed.UnderwayDirection

class UnderwayStationDirectionReversal(
    val underwayStationId: UnderwayStationId,
    val style: UnderwayDirection.Style,
    val route: UnderwayRoute
) {
    companion object {
        /**
         * Column order is fixed: column 0 is an int id, and columns 1 and 2 are strings. An
         * unknown style or route throws NullPointerException.
         */
        fun initFromCursor(cursor: Cursor): UnderwayStationDirectionReversal {
            return UnderwayStationDirectionReversal(
                UnderwayStationId(cursor.getInt(0)),
                UnderwayDirection.Style.initFromString(cursor.getString(1))!!,
                UnderwayRoute.initFromString(cursor.getString(2))!!
            )
        }
    }

    // Reversed stations show each direction on the opposite side
    fun displaySide(direction: UnderwayDirection): UnderwayDisplaySide? {
        // The left check runs first, so it wins if both sides match; a direction outside the style
        // gives null.
        return if (direction == this.style.left()) {
            UnderwayDisplaySide.right
        } else if (direction == this.style.right()) {
            UnderwayDisplaySide.left
        } else {
            null
        }
    }
}
