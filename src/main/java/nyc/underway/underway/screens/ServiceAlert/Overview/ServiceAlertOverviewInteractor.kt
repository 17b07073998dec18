/*
 * Does the work behind the overview screen: it reads the overview from the API client, starts feed
 * downloads and tracks the pull-to-refresh tutorial. Results and refresh broadcasts go back
 * through output, which the builder sets to the director after construction. The receiver is
 * registered in init, so each instance listens from creation until unregisterUIRefreshNotification
 * is called. The API client and feed downloader are weak references; if one has been cleared, its
 * call is skipped, and a load then delivers null.
 */
package nyc.underway.underway.screens.ServiceAlert.Overview

import android.content.BroadcastReceiver
import android.os.Handler
import android.os.Looper
import java.lang.ref.WeakReference
import java.util.concurrent.Executors
import nyc.underway.underway.core.services.ApiClient.ApiClient
import nyc.underway.underway.core.services.DateProvider.DateProvider
import nyc.underway.underway.core.services.MasterDataClient.MasterDataClient
import nyc.underway.underway.core.services.NotificationCenter.NotificationCenter
import nyc.underway.underway.core.services.TutorialManager.TutorialAction
import nyc.underway.underway.core.services.TutorialManager.TutorialManager
import nyc.underway.underway.core.services.UnderwayFeedService.UnderwayFeedDownloader

class ServiceAlertOverviewInteractor(
        private val dateProvider: DateProvider,
        private val masterDataClient: WeakReference<MasterDataClient>,
        private val apiClient: WeakReference<ApiClient>,
        private val underwayFeedDownloader: WeakReference<UnderwayFeedDownloader>,
        private val notificationCenter: NotificationCenter,
        private val tutorialManager: TutorialManager
) : ServiceAlertOverviewInteractorInput {
    var output: WeakReference<ServiceAlertOverviewInteractorOutput>? = null

    /**
     * Registered once per instance, until unregisterUIRefreshNotification; the callback reaches the
     * director only while it is still alive.
     */
    private val refreshReceiver: BroadcastReceiver
    init {
        refreshReceiver = notificationCenter.registerUIRefreshNotification {
            output?.get()?.deliverRefreshUiNotification()
        }
    }

    override fun loadOverview() {
        val model = apiClient.get()?.serviceAlertOverview()
        // Posting to the main looper makes deliver reach the UI on the main thread, whatever
        // thread loadOverview ran on.
        Handler(Looper.getMainLooper()).post {
            output?.get()?.deliver(model)
        }
    }

    override fun refreshFeed() {
        // A fresh single-thread executor for each call; shutdown lets the queued download finish
        // and then lets the thread end.
        val executor = Executors.newSingleThreadExecutor()
        executor.execute {
            underwayFeedDownloader.get()?.download()
        }
        executor.shutdown()
    }

    override fun markPullToRefresh() {
        val executor = Executors.newSingleThreadExecutor()
        executor.execute {
            tutorialManager.markAction(TutorialAction.pullToRefresh)
        }
        executor.shutdown()
    }

    override fun shouldShowPullToRefreshToast(): Boolean =
        tutorialManager.needsTutorial(TutorialAction.pullToRefresh)

    override fun unregisterUIRefreshNotification() {
        notificationCenter.unregisterReceiver(refreshReceiver)
    }
}
