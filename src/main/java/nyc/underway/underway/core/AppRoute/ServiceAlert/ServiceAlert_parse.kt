/*
 * Converts service-alert links to and from route values: parse reads the action segment and query
 * map, and the two extension functions rebuild segments and query for an action. Parse and
 * builders share the action raw strings and the "trunk" key, so renaming one side breaks round
 * trips.
 */
package nyc.underway.underway.core.AppRoute.ServiceAlert

import java.net.URLDecoder
import nyc.underway.underway.core.AppRoute.AppRoute
import nyc.underway.underway.core.AppRoute.Id
import nyc.underway.underway.core.models.UnderwayRoute
import nyc.underway.underway.core.models.feed.ServiceAlert
import nyc.underway.underway.core.models.feed.UnderwayDirection
import nyc.underway.underway.core.services.ApiClient.models.ServiceAlertFilter
import nyc.underway.underway.core.services.ApiClient.models.UnderwayTrunk

fun AppRoute.ServiceAlert.Companion.parse(
    remaining: List<String>,
    query: Map<String, String>?,
): AppRoute.ServiceAlert {
    // An unknown or missing action falls back to Overview, so this never returns null.
    return when (remaining.getOrNull(0)) {
        ServiceAlertAction.Id.Overview.rawValue ->
            AppRoute.ServiceAlert(ServiceAlertAction.Overview)

        ServiceAlertAction.Id.List.rawValue -> {
            // A null query or a missing "trunk" key leaves trunk null, which sends the link to the
            // overview below.
            val trunk = query?.get("trunk")?.let { UnderwayTrunk.initFromString(it) }
            // Route and direction are parsed, but only the trunk takes part in the filter.
            val route = query?.get("route")?.let { UnderwayRoute.initFromString(it) }
            val direction = query?.get("direction")?.let { UnderwayDirection.initFromString(it) }
            if (trunk == null) {
                AppRoute.ServiceAlert(ServiceAlertAction.Overview)
            } else {
                AppRoute.ServiceAlert(
                    ServiceAlertAction.List(
                        ServiceAlertFilter.Trunk(trunk),
                    ),
                )
            }
        }

        ServiceAlertAction.Id.Detail.rawValue -> {
            // The id is the last segment after the action; with none, the link shows the overview.
            val rawId = remaining.drop(1).lastOrNull() ?: return AppRoute.ServiceAlert(ServiceAlertAction.Overview)
            // Percent escapes and '+' are decoded, so "a%2Fb" becomes "a/b"; a malformed escape
            // makes decode throw IllegalArgumentException.
            val decoded = URLDecoder.decode(rawId, "utf-8")
            AppRoute.ServiceAlert(
                ServiceAlertAction.Detail(ServiceAlert.Id(decoded)),
            )
        }

        else -> AppRoute.ServiceAlert(ServiceAlertAction.Overview)
    }
}

/**
 * Emits the service-alert segment, then the action's raw id, then for Detail the alert id's URL
 * value, which parse reads back as the last segment.
 */
fun ServiceAlertAction.urlComponents(): List<String> = when (this) {
    is ServiceAlertAction.Overview, is ServiceAlertAction.List -> arrayListOf(Id.ServiceAlert.rawValue, id.rawValue)
    is ServiceAlertAction.Detail -> arrayListOf(
        Id.ServiceAlert.rawValue,
        id.rawValue,
        serviceAlertId.urlParamValue,
    )
}

/**
 * Only List yields query parameters, writing its trunk under the key parse reads.
 */
fun ServiceAlertAction.urlQueryParams(): Map<String, String>? = when (this) {
    is ServiceAlertAction.Overview, is ServiceAlertAction.Detail -> null
    is ServiceAlertAction.List -> when (val f = filter) {
        is ServiceAlertFilter.Trunk -> mapOf("trunk" to f.trunk.urlParamValue)
    }
}
