/*
 * Does the screen's data and tutorial work for the director. Construction registers a UI-refresh
 * receiver that forwards each notification to the output, and unregisterUIRefreshNotification must
 * be called to stop it. Feed downloads and tutorial marks run on a throwaway background thread,
 * while loadServiceAlert fetches on the caller's thread and posts the result to the main thread.
 */
package nyc.underway.underway.screens.ServiceAlert.Detail

import android.content.BroadcastReceiver
import android.os.Handler
import android.os.Looper
import java.lang.ref.WeakReference
import java.util.concurrent.Executors
import nyc.underway.underway.core.models.feed.ServiceAlert
import nyc.underway.underway.core.services.ApiClient.ApiClient
import nyc.underway.underway.core.services.DateProvider.DateProvider
import nyc.underway.underway.core.services.MasterDataClient.MasterDataClient
import nyc.underway.underway.core.services.NotificationCenter.NotificationCenter
import nyc.underway.underway.core.services.TutorialManager.TutorialAction
import nyc.underway.underway.core.services.TutorialManager.TutorialManager
import nyc.underway.underway.core.services.UnderwayFeedService.UnderwayFeedDownloader

class ServiceAlertDetailInteractor (
    private val dateProvider: DateProvider,
    private val masterDataClient: WeakReference<MasterDataClient>,
    private val apiClient: WeakReference<ApiClient>,
    private val underwayFeedDownloader: WeakReference<UnderwayFeedDownloader>,
    private val notificationCenter: NotificationCenter,
    private val tutorialManager: TutorialManager
) : ServiceAlertDetailInteractorInput {
    var output: WeakReference<ServiceAlertDetailInteractorOutput>? = null

    private val refreshReceiver: BroadcastReceiver
    init {
        refreshReceiver = notificationCenter.registerUIRefreshNotification {
            // Forward the refresh notification to the director
            output?.get()?.deliverRefreshUiNotification()
        }
    }

    // ### ServiceAlertDetailInteractorInput
    override fun refreshFeed() {
        // Each call makes a fresh single-thread executor, and calling shutdown after submitting
        // lets the queued download finish before the thread exits. If the downloader has been
        // collected, nothing happens.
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

    override fun shouldShowPullToRefreshToast(): Boolean {
        return tutorialManager.needsTutorial(TutorialAction.pullToRefresh)
    }

    override fun loadServiceAlert(serviceAlertId: ServiceAlert.Id) {
        // This runs on the calling thread; a collected ApiClient yields null, which the activity
        // ignores.
        val alert = apiClient.get()?.serviceAlert(serviceAlertId)

        // Posting to the main looper keeps delivery, and the view updates behind it, on the UI
        // thread.
        Handler(Looper.getMainLooper()).post {
            output?.get()?.deliver(alert)
        }
    }

    override fun unregisterUIRefreshNotification() {
        notificationCenter.unregisterReceiver(refreshReceiver)
    }
}
