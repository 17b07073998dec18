/*
 * Turns the area_type and area_json columns of the cursor's current row into a MapTappable.
 */
package nyc.underway.underway.core.services.MasterDataClient.tables

import android.database.Cursor

import nyc.underway.underway.core.models.MapTappable

class MapTappables {
    companion object {
        fun initFromCursor(cursor: Cursor): MapTappable {
            val areaType = cursor.getString(cursor.getColumnIndex("area_type"))
            val areaJson = cursor.getString(cursor.getColumnIndex("area_json"))

            // The !! throws NullPointerException when the stored type is neither circle nor pill.
            return MapTappable.createFromJson(areaType, areaJson)!!
        }
    }
}
