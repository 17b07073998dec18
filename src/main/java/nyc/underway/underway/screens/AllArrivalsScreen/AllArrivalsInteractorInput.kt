/*
 * Requests the director makes of the interactor: load data, refresh the feed, record and query the
 * pull-to-refresh tutorial, and drop the refresh registration at teardown.
 */
package nyc.underway.underway.screens.AllArrivalsScreen

import nyc.underway.underway.core.models.MtaMapLocationId
import nyc.underway.underway.core.models.UnderwayStationId

interface AllArrivalsInteractorInput {
    fun loadStation(mtaMapLocationId: MtaMapLocationId)
    fun loadArrivals(underwayStationId: UnderwayStationId, limit: Int?)
    fun loadDirectionLabels(underwayStationId: UnderwayStationId)
    fun refreshFeed()
    fun markPullToRefresh()
    fun shouldShowPullToRefreshToast(): Boolean
    fun unregisterUIRefreshNotification()
}
