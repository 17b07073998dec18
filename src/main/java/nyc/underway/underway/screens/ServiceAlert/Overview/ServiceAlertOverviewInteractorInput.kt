/*
 * Work the director asks of the interactor: loading, feed refresh, tutorial state, unregistering.
 */
package nyc.underway.underway.screens.ServiceAlert.Overview

interface ServiceAlertOverviewInteractorInput {
    fun loadOverview()
    fun refreshFeed()
    fun markPullToRefresh()
    fun shouldShowPullToRefreshToast(): Boolean
    fun unregisterUIRefreshNotification()
}
