/*
 * Runs the train screen's background work and hands results back to its output. Each request makes
 * its own single-thread executor, runs one blocking call on it and shuts it down. Only loadTrain
 * sends a result back, posted on the main looper. A UI refresh receiver is registered at
 * construction and stays registered until unregisterUIRefreshNotification is called. It forwards
 * each notification to the output while that output is set and still alive.
 */
package nyc.underway.underway.screens.TrainScreen

import android.content.BroadcastReceiver
import android.os.Handler
import android.os.Looper

import java.lang.ref.WeakReference
import java.util.concurrent.Executors

import nyc.underway.underway.core.models.feed.GtfsTripId
import nyc.underway.underway.core.services.ApiClient.ApiClient
import nyc.underway.underway.core.services.ApiClient.models.TripPageInfo
import nyc.underway.underway.core.services.DateProvider.DateProvider
import nyc.underway.underway.core.services.NotificationCenter.NotificationCenter
import nyc.underway.underway.core.services.TutorialManager.TutorialAction
import nyc.underway.underway.core.services.TutorialManager.TutorialManager
import nyc.underway.underway.core.services.UnderwayFeedService.UnderwayFeedDownloader

class TrainInteractor(
	val apiClient: ApiClient,
	val notificationCenter: NotificationCenter,
	val dateProvider: DateProvider,
	val tutorialManager: TutorialManager,
	private val underwayFeedDownloader: WeakReference<UnderwayFeedDownloader>
) : TrainInteractorInput {

	/**
	 * Held weakly, so the interactor keeps no strong hold on its receiver. It is null until
	 * assigned, and results that arrive before then are dropped.
	 */
	var output: WeakReference<TrainInteractorOutput>? = null

	private val refreshReceiver: BroadcastReceiver

	init {
		refreshReceiver = notificationCenter.registerUIRefreshNotification {
			output?.get()?.deliverRefreshUiNotification()
		}
	}

	override fun loadTrain(gtfsTripId: GtfsTripId) {
		val executor = Executors.newSingleThreadExecutor()
		executor.execute() {
			val tripPageInfo: TripPageInfo? = apiClient.tripPageInfo(gtfsTripId, dateProvider.now())
			// Posts back to the main thread so the output may update views. A null trip info is
			// delivered as is.
			Handler(Looper.getMainLooper()).post() {
				output?.get()?.deliverTripPageInfo(tripPageInfo)
			}
		}
		// Shutdown lets the already queued task finish, then lets the thread end.
		executor.shutdown()
	}

	override fun refreshFeed() {
		val executor = Executors.newSingleThreadExecutor()
		executor.execute() {
			underwayFeedDownloader.get()?.download()
		}
		executor.shutdown()
	}

	override fun markPullToRefresh() {
		val executor = Executors.newSingleThreadExecutor()
		executor.execute() {
			tutorialManager.markAction(TutorialAction.pullToRefresh)
		}
		executor.shutdown()
	}

	override fun unregisterUIRefreshNotification() {
		notificationCenter.unregisterReceiver(refreshReceiver)
	}
}
