/*
 * Operations the director asks of the interactor: tutorial checks and marks, loading one alert,
 * refreshing the feed, and unregistering.
 */
package nyc.underway.underway.screens.ServiceAlert.Detail

import nyc.underway.underway.core.models.feed.ServiceAlert

interface ServiceAlertDetailInteractorInput {
    fun markPullToRefresh()
    fun shouldShowPullToRefreshToast(): Boolean
    fun loadServiceAlert(serviceAlertId: ServiceAlert.Id)
    fun refreshFeed()
    fun unregisterUIRefreshNotification()

}
