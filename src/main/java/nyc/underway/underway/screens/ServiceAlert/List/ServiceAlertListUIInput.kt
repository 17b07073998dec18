/*
 * What the director asks the screen to do: show the toast or display alerts.
 */
package nyc.underway.underway.screens.ServiceAlert.List

import nyc.underway.underway.core.models.feed.ServiceAlert

interface ServiceAlertListUIInput {
    fun showPullToRefreshToast()
    fun deliver(serviceAlerts: List<ServiceAlert.ListItem>?)
}
