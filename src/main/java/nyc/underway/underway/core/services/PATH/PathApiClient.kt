/*
 * Fetches real-time PATH arrivals for one station and groups them by display side. allArrivals
 * first checks that PATH is among the transit systems saved in the default shared preferences and
 * that the station maps to a PATH station. It then makes a blocking HTTP GET and hands the body to
 * parseJson, which uses parseDirection, parsePathRoute and the UTC date formatter. When any of
 * these checks or parse steps comes back empty, the result is null rather than a partial list.
 */
package nyc.underway.underway.core.services.PATH

import android.content.Context

import androidx.preference.PreferenceManager

import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import nyc.underway.underway.core.models.TransitSystem
import nyc.underway.underway.core.models.UnderwayDisplaySide
import nyc.underway.underway.core.models.UnderwayPathRoute
import nyc.underway.underway.core.models.UnderwayRoute
import nyc.underway.underway.core.models.UnderwayStationId
import nyc.underway.underway.core.models.feed.UnderwayDirection
import nyc.underway.underway.core.services.ApiClient.models.StationArrivals
import nyc.underway.underway.core.services.ApiClient.models.StationStatus
import nyc.underway.underway.screens.AllArrivalsScreen.ArrivalViewModel

import okhttp3.OkHttpClient
import okhttp3.Request

import org.json.JSONObject

class PathApiClient(
    private val context: WeakReference<Context>
) {
    private val client = OkHttpClient()
    private val dateFormatter = PathFeedDateFormatter()

    fun allArrivals(
        underwayStationId: UnderwayStationId,
        @Suppress("UNUSED_PARAMETER") since: Date
    ): StationArrivals? {
        // Returns null once the context has been garbage collected.
        val context = this.context.get() ?: return null
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        val transitSystems = TransitSystem.load(prefs)

        if (!transitSystems.contains(TransitSystem.PATH)) {
            return null
        }

        // Only ids known to UnderwayPathStationId.pathStationId have a PATH feed.
        val pathStationId = UnderwayPathStationId.pathStationId(underwayStationId)
        if (pathStationId == null) {
            return null
        }

        // The base URL can be overridden through the underway.pathApiBase system property, and the
        // path carries the station's raw value, for example world_trade_center.
        val request = Request.Builder()
            .url(System.getProperty("underway.pathApiBase", "https://path.api.razza.dev") + "/v1/stations/${pathStationId.rawValue}/realtime")
            .build()
        // execute() blocks the calling thread, so this must run off Android's main thread; network
        // failures propagate as IOException.
        val response = client.newCall(request).execute()

        val jsonData = response.body?.string() ?: return null
        val feedArrivals = parseJson(jsonData) ?: return null

        val arrivalViewModels = mutableMapOf<UnderwayDisplaySide, MutableList<ArrivalViewModel>>()
        // parseDirection only yields north or south, so TO_NY trains land on the right side and
        // TO_NJ trains on the left.
        for (feedArrival in feedArrivals) {
            val side = when (feedArrival.direction) {
                is UnderwayDirection.north -> UnderwayDisplaySide.right
                is UnderwayDirection.south -> UnderwayDisplaySide.left
                is UnderwayDirection.west -> UnderwayDisplaySide.left
                is UnderwayDirection.east -> UnderwayDisplaySide.right
            }
            // getOrPut creates a side's list on first use, so a side with no trains has no key in
            // the map.
            val viewModels = arrivalViewModels.getOrPut(side) { mutableListOf() }
            viewModels.add(feedArrival)
        }

        return StationArrivals(arrivalViewModels)
    }

    /**
     * A missing upcomingTrains key throws JSONException. An entry with a null direction or route
     * gives null for the whole response, so one bad train discards every other train.
     */
    private fun parseJson(json: String): List<ArrivalViewModel>? {
        val jsonData = JSONObject(json)
        val upcomingTrains = jsonData.getJSONArray("upcomingTrains")

        val arrivals = mutableListOf<ArrivalViewModel>()
        for (i in 0 until upcomingTrains.length()) {
            val jsonObject = upcomingTrains.getJSONObject(i)
            val rawProjectedArrival = jsonObject.getString("projectedArrival")
            // SimpleDateFormat.parse throws ParseException for text that does not match the
            // pattern, for example a value without the trailing Z.
            val projectedArrival = dateFormatter.parse(rawProjectedArrival)
            val rawDirection = jsonObject.getString("direction")
            val direction = parseDirection(rawDirection)
            val rawRoute = jsonObject.getString("route")
            val route = parsePathRoute(rawRoute)

            if (direction == null || route == null || projectedArrival == null) {
                return null
            }

            // No scheduled arrival date; status is always ok
            val arrival = ArrivalViewModel(
                route,
                direction,
                projectedArrival,
                null,
                StationStatus.ok
            )
            arrivals.add(arrival)
        }

        return arrivals
    }

    /**
     * Any value other than these two gives null, which makes parseJson drop the whole response.
     */
    private fun parseDirection(rawDirection: String): UnderwayDirection? {
        return when (rawDirection) {
            "TO_NY" -> UnderwayDirection.north()
            "TO_NJ" -> UnderwayDirection.south()
            else -> null
        }
    }

    private fun parsePathRoute(rawRoute: String): UnderwayRoute? {
        return UnderwayPathRoute.initFromString(rawRoute).let { UnderwayRoute.path(it) }
    }

    /**
     * The Z is a quoted literal, not a zone field, so the UTC zone set in init is what makes the
     * parsed instant correct.
     */
    class PathFeedDateFormatter : SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US) {
        init {
            this.timeZone = TimeZone.getTimeZone("UTC")
        }

        /**
         * Returns null for null input and otherwise behaves like parse, including throwing
         * ParseException.
         */
        fun date(dateString: String?): Date? {
            if (dateString == null) {
                return null
            }

            return parse(dateString)
        }
    }
}
