/*
 * Builds a MapTappable from a stored shape type and its JSON coordinates: "circle" reads one [x,
 * y] pair and "pill" reads an array of such pairs, in order. Any other type gives null, while
 * malformed JSON or missing numbers throw JSONException.
 */
package nyc.underway.underway.core.services.MasterDataClient.tables

import nyc.underway.underway.core.models.MapPoint
import nyc.underway.underway.core.models.MapTappable

import org.json.JSONArray

fun MapTappable.Companion.createFromJson(type: String, json: String): MapTappable? {
    if (type == "circle") {
        val pointJsonArray = JSONArray(json)
        val point = MapPoint(
            pointJsonArray.getDouble(0),
            pointJsonArray.getDouble(1)
        )

        return MapTappable.circle(point)
    } else if (type == "pill") {
        var points: Array<MapPoint> = arrayOf()
        val pointJsonArray = JSONArray(json)
        for (i in 0 until pointJsonArray.length()) {
            val line = pointJsonArray.getJSONArray(i)
            val point = MapPoint(
                line.getDouble(0),
                line.getDouble(1)
            )

            points += point
        }

        return MapTappable.pill(points)
    }

    return null
}
