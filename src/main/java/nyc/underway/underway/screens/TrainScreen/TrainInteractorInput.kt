/*
 * Requests the train screen can make of its interactor.
 */
package nyc.underway.underway.screens.TrainScreen

import nyc.underway.underway.core.models.feed.GtfsTripId

interface TrainInteractorInput {
	fun loadTrain(gtfsTripId: GtfsTripId)
	fun refreshFeed()
	fun markPullToRefresh()
	fun unregisterUIRefreshNotification()
}
