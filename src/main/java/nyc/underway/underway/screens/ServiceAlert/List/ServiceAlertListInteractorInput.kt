/*
 * Operations the director asks of the interactor: loading, feed refresh, tutorial tracking and
 * releasing the refresh receiver.
 */
package nyc.underway.underway.screens.ServiceAlert.List

import nyc.underway.underway.core.services.ApiClient.models.ServiceAlertFilter

interface ServiceAlertListInteractorInput {
    fun refreshFeed()
    fun markPullToRefresh()
    fun shouldShowPullToRefreshToast(): Boolean
    fun unregisterUIRefreshNotification()
    fun loadList(serviceAlertFilter: ServiceAlertFilter)
}
