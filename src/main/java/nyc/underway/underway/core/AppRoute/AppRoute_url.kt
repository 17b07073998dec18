/*
 * Builds the reverse of AppRoute.parse. Each route becomes a list of path segments, starting with
 * its Id raw value, plus an optional query string, and these are joined under either the deep-link
 * scheme or the web base. Only service alerts carry query parameters, so every other route leaves
 * the query empty.
 */
package nyc.underway.underway.core.AppRoute

import android.net.Uri
import nyc.underway.underway.core.AppRoute.ServiceAlert.urlComponents as serviceAlertUrlComponents
import nyc.underway.underway.core.AppRoute.ServiceAlert.urlQueryParams as serviceAlertUrlQueryParams

//MARK: URL build
fun getUrlComponents(appRoute: AppRoute): List<String> {
    return when (appRoute) {
        is AppRoute.Station -> arrayListOf(Id.Station.rawValue, appRoute.mtaMapLocationId.toUrlParam, appRoute.action.rawValue)
        is AppRoute.Map -> arrayListOf(Id.Map.rawValue, appRoute.action.rawValue)
        is AppRoute.ServiceAlert -> appRoute.action.serviceAlertUrlComponents()
        is AppRoute.Train -> arrayListOf(Id.Train.rawValue, appRoute.gtfsTripId.urlParamValue)
        is AppRoute.Meta -> arrayListOf(Id.Meta.rawValue, appRoute.action.rawValue)
    }
}
fun getUrlQueryParams(appRoute: AppRoute): Map<String, String>? {
    return when (appRoute) {
        is AppRoute.Station -> null
        is AppRoute.Train -> null
        is AppRoute.Map -> null
        is AppRoute.Meta -> null
        is AppRoute.ServiceAlert -> appRoute.action.serviceAlertUrlQueryParams()
    }
}

fun getUrlQueryString(appRoute: AppRoute): String {
    val queryParamDict = getUrlQueryParams(appRoute)
    // A null map adds no "?" at all, while an empty map would add a lone "?".
    return if (queryParamDict == null) {
        ""
    } else {
        "?".plus(queryParamDict.map { "${it.key}=${it.value}"}.joinToString("&"))
    }
}

//MARK: URL Model
fun getDeeplinkURLString(appRoute: AppRoute): String {
    val urlComponents: List<String> = getUrlComponents(appRoute)
    val queryString = getUrlQueryString(appRoute)
    return "underway://nyc/".plus(urlComponents.joinToString("/").plus(queryString))
}
fun getDeeplinkURI(appRoute: AppRoute): Uri {
    val url = getDeeplinkURLString(appRoute)
    return Uri.parse(url)
}
fun getUniversalURLString(appRoute: AppRoute): String {
    val urlComponents: List<String> = getUrlComponents(appRoute)
    val queryString = getUrlQueryString(appRoute)
    return "https://www.transit-app.example/".plus(urlComponents.joinToString("/").plus(queryString))
}
