/*
 * Maps each kind of screen route to its own ad unit ID; a null route or any other kind gets the
 * fallback ID.
 */
package nyc.underway.underway.ui.fragments.AdFragment

import nyc.underway.underway.core.AppRoute.AppRoute

fun adUnitId(appRoute: AppRoute?): String {
    return when (appRoute) {
        is AppRoute.Station -> "ca-app-pub-0000000000000000/0000000001"
        is AppRoute.ServiceAlert -> "ca-app-pub-0000000000000000/0000000002"
        is AppRoute.Train -> "ca-app-pub-0000000000000000/0000000003"
        is AppRoute.Map -> "ca-app-pub-0000000000000000/0000000004"
        else -> "ca-app-pub-0000000000000000/0000000005"
    }
}
