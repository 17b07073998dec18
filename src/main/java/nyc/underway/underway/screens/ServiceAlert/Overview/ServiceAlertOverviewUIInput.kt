/*
 * Calls the director makes on the screen: show an overview, or show the pull-to-refresh tutorial
 * toast.
 */
package nyc.underway.underway.screens.ServiceAlert.Overview

import nyc.underway.underway.core.services.ApiClient.models.ServiceAlertOverview

interface ServiceAlertOverviewUIInput {
    fun display(overview: ServiceAlertOverview?)
    fun showPullToRefreshToast()
}
