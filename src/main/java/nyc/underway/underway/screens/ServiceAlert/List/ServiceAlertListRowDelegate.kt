/*
 * Receives the id of the alert whose row was tapped.
 */
package nyc.underway.underway.screens.ServiceAlert.List

import nyc.underway.underway.core.models.feed.ServiceAlert

interface ServiceAlertListRowDelegate {
    fun didTap(serviceAlertId: ServiceAlert.Id)
}
