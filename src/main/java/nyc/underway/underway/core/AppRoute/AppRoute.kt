/*
 * Turns a Uri, a URL or a raw path and query into a typed in-app route, and holds the route types
 * themselves. The Uri and URL overloads reduce their input to path and query strings and pass them
 * to the string overload. That overload splits the path on "/" and matches the segment after the
 * leading slash against the route ids. It then hands the remaining segments to that route's own
 * parser, and service alerts also get the query map.
 */
package nyc.underway.underway.core.AppRoute

import android.net.Uri
import java.net.URL
import nyc.underway.underway.core.AppRoute.Meta.MetaAction
import nyc.underway.underway.core.AppRoute.Map.MapAction
import nyc.underway.underway.core.AppRoute.ServiceAlert.ServiceAlertAction
import nyc.underway.underway.core.AppRoute.ServiceAlert.parse as parseServiceAlert
import nyc.underway.underway.core.AppRoute.Station.StationAction
import nyc.underway.underway.core.AppRoute.Station.parse as parseStation
import nyc.underway.underway.core.AppRoute.Train.parse as parseTrain
import nyc.underway.underway.core.models.MtaMapLocationId
import nyc.underway.underway.core.models.feed.GtfsTripId

sealed class AppRoute {
    companion object {
        fun parse(intentData: Uri?): AppRoute? {
            return parse(intentData?.path, intentData?.query)
        }
        fun parse(url: URL?): AppRoute? {
            return parse(url?.path, url?.query)
        }
        fun parse(path: String?, query: String?): AppRoute? {
            // Without a path there is no route id to match, so null returns before any splitting.
            if (path == null) {
                return null
            }

            // For "/station/123/info" this gives ["", "station", "123", "info"], where the empty
            // first entry comes from the leading slash.
            val components: List<String> = path.split("/")
            // Each pair is split on "=" and keyed by its first piece, with its last piece as the
            // value. So "a=b=c" maps a to c, a bare "flag" maps flag to itself, and a repeated key
            // keeps its later value. A null query gives a null map.
            val queryParamMap = query?.split("&")
                ?.map {
                    it.split("=")
                }
                ?.associate {
                    it.first() to it.last()
                }

            // Skip the leading empty segment and the route id
            val componentsSuffix: List<String> = components.drop(2)
            // Only these four ids are parsed; any other segment, including Id.Map, or no route id
            // at all, returns null.
            return when (components.getOrNull(1)) {
                Id.Station.rawValue -> Station.parseStation(componentsSuffix)
                Id.Train.rawValue -> Train.parseTrain(componentsSuffix)
                Id.ServiceAlert.rawValue -> ServiceAlert.parseServiceAlert(componentsSuffix, queryParamMap)
                Id.Meta.rawValue -> MetaAction.parse(componentsSuffix)
                else -> null
            }
        }
    }

    data class Station(val mtaMapLocationId: MtaMapLocationId, val action: StationAction) : AppRoute() {
        companion object {
            val id: Id
                get() = Id.Station
        }
    }
    data class ServiceAlert(val action: ServiceAlertAction) : AppRoute() {
        companion object {
            val id: Id
                get() = Id.ServiceAlert
        }
    }
    data class Map(val action: MapAction) : AppRoute() {
        companion object {
            val id: Id
                get() = Id.Map
        }
    }
    data class Train(val gtfsTripId: GtfsTripId) : AppRoute() {
        companion object {
            val id: Id
                get() = Id.Train
        }
    }
    data class Meta(val action: MetaAction) : AppRoute() {
        companion object {
            val id: Id
                get() = Id.Meta
        }
    }
}
