/*
 * Callbacks from the interactor to the director: loaded alerts and refresh notifications.
 */
package nyc.underway.underway.screens.ServiceAlert.List

import nyc.underway.underway.core.models.feed.ServiceAlert

interface ServiceAlertListInteractorOutput {
    fun deliver(serviceAlerts: List<ServiceAlert.ListItem>?)
    fun deliverRefreshUiNotification()
}
