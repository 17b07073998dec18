/*
 * Names the service-alert route actions, each bound to an Id whose raw string is its path segment;
 * List carries a filter and Detail the alert id to open.
 */
package nyc.underway.underway.core.AppRoute.ServiceAlert

import nyc.underway.underway.core.models.feed.ServiceAlert
import nyc.underway.underway.core.services.ApiClient.models.ServiceAlertFilter

sealed class ServiceAlertAction(val id: Id) {
    object Overview : ServiceAlertAction(Id.Overview)

    data class List(val filter: ServiceAlertFilter) : ServiceAlertAction(Id.List)

    data class Detail(val serviceAlertId: ServiceAlert.Id) : ServiceAlertAction(Id.Detail)

    enum class Id(val rawValue: String) {
        Overview("overview"),
        List("list"),
        Detail("detail"),
    }
}
