/*
 * Builds the nav bar model for a service alert list: a title followed by badges for the trunk's
 * display routes, each converted with UnderwayRoute.nyct.
 */
package nyc.underway.underway.ui.fragments.Nav

import nyc.underway.underway.core.models.UnderwayRoute
import nyc.underway.underway.core.services.ApiClient.models.ServiceAlertFilter

fun ServiceAlertFilter.navbarModel() : UWNavBarModel {
    return when (this) {
        is ServiceAlertFilter.Trunk -> {
            UWNavBarModel.TextAndBadges(
                    "Service Alerts for",
                    this.trunk.routesForDisplay.map { route -> UnderwayRoute.nyct(route) })
        }
    }
}
