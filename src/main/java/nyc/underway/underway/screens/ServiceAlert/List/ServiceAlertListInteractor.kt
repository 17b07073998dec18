/*
 * Does the screen's work for the director. loadList queries the API client and posts the result to
 * the main thread through output. refreshFeed downloads the feed on a background thread, and the
 * refresh broadcast that follows leads the director to call loadList again. The UI refresh
 * receiver is registered at construction and lasts until unregisterUIRefreshNotification. Services
 * held weakly become no-ops or null results once they are collected.
 */
package nyc.underway.underway.screens.ServiceAlert.List

import android.content.BroadcastReceiver
import android.os.Handler
import android.os.Looper

import java.lang.ref.WeakReference
import java.util.concurrent.Executors

import nyc.underway.underway.core.services.ApiClient.ApiClient
import nyc.underway.underway.core.services.ApiClient.models.ServiceAlertFilter
import nyc.underway.underway.core.services.DateProvider.DateProvider
import nyc.underway.underway.core.services.MasterDataClient.MasterDataClient
import nyc.underway.underway.core.services.NotificationCenter.NotificationCenter
import nyc.underway.underway.core.services.TutorialManager.TutorialAction
import nyc.underway.underway.core.services.TutorialManager.TutorialManager
import nyc.underway.underway.core.services.UnderwayFeedService.UnderwayFeedDownloader

class ServiceAlertListInteractor(
    private val dateProvider: DateProvider,
    private val masterDataClient: WeakReference<MasterDataClient>,
    private val apiClient: WeakReference<ApiClient>,
    private val underwayFeedDownloader: WeakReference<UnderwayFeedDownloader>,
    private val notificationCenter: NotificationCenter,
    private val tutorialManager: TutorialManager
): ServiceAlertListInteractorInput {

    /**
     * The builder sets this after construction, so a notification that arrives before then is
     * ignored.
     */
    var output: WeakReference<ServiceAlertListInteractorOutput>? = null

    /**
     * The callback stays registered until unregisterUIRefreshNotification. It reaches the director
     * only while `output` is set and still alive.
     */
    private val refreshReceiver: BroadcastReceiver
    init {
        refreshReceiver = notificationCenter.registerUIRefreshNotification {
            output?.get()?.deliverRefreshUiNotification()
        }
    }

    override fun refreshFeed() {
        // Each call makes its own single-thread executor. shutdown lets the queued download finish
        // and then ends the thread, so repeated swipes start separate downloads.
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

    /**
     * This runs synchronously on the caller's thread.
     */
    override fun shouldShowPullToRefreshToast(): Boolean =
        tutorialManager.needsTutorial(TutorialAction.pullToRefresh)

    override fun loadList(serviceAlertFilter: ServiceAlertFilter) {
        // The query runs on the calling thread. If the API client has been collected, the result
        // is null and the screen shows child 2.
        val serviceAlerts = apiClient.get()?.serviceAlerts(serviceAlertFilter)

        // Posting to the main looper means deliver always reaches the UI on the main thread.
        Handler(Looper.getMainLooper()).post {
            output?.get()?.deliver(serviceAlerts)
        }
    }

    override fun unregisterUIRefreshNotification() {
        // After this call, refresh notifications no longer reload the list.
        notificationCenter.unregisterReceiver(refreshReceiver)
    }
}
