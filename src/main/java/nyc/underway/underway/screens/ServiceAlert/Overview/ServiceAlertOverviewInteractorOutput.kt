/*
 * Callbacks from the interactor to the director: a loaded overview, or a request to reload.
 */
package nyc.underway.underway.screens.ServiceAlert.Overview

import nyc.underway.underway.core.services.ApiClient.models.ServiceAlertOverview

interface ServiceAlertOverviewInteractorOutput {
    fun deliver(overview: ServiceAlertOverview?)
    fun deliverRefreshUiNotification()
}
