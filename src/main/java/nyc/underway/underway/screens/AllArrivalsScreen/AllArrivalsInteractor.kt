/*
 * Does the screen's data work away from the main thread. Each call runs on a fresh single-thread
 * executor that is shut down right after its task is queued, so the task still runs and the thread
 * then ends. Results are posted back to the main looper and handed to output. Services are held
 * through weak references, so a collected service yields a null result instead of a call. The
 * refresh receiver is registered at construction and stays registered until
 * unregisterUIRefreshNotification is called.
 */
package nyc.underway.underway.screens.AllArrivalsScreen

import android.content.BroadcastReceiver
import android.os.Handler
import android.os.Looper

import java.lang.ref.WeakReference
import java.util.concurrent.Executors

import nyc.underway.underway.core.models.MtaMapLocation
import nyc.underway.underway.core.models.MtaMapLocationId
import nyc.underway.underway.core.models.UnderwayStationId
import nyc.underway.underway.core.services.ApiClient.ApiClient
import nyc.underway.underway.core.services.ApiClient.models.StationArrivals
import nyc.underway.underway.core.services.DateProvider.DateProvider
import nyc.underway.underway.core.services.MasterDataClient.MasterDataClient
import nyc.underway.underway.core.services.MasterDataClient.models.UnderwayDirectionLabelPair
import nyc.underway.underway.core.services.NotificationCenter.NotificationCenter
import nyc.underway.underway.core.services.PATH.PathApiClient
import nyc.underway.underway.core.services.TutorialManager.TutorialAction
import nyc.underway.underway.core.services.TutorialManager.TutorialManager
import nyc.underway.underway.core.services.UnderwayFeedService.UnderwayFeedDownloader

class AllArrivalsInteractor(private val dateProvider: DateProvider,
                            private val masterDataClient: WeakReference<MasterDataClient>,
                            private val apiClient: WeakReference<ApiClient>,
                            private val pathApiClient: WeakReference<PathApiClient>,
                            private val underwayFeedDownloader: WeakReference<UnderwayFeedDownloader>,
                            private val notificationCenter: NotificationCenter,
                            private val tutorialManager: TutorialManager
) : AllArrivalsInteractorInput {

    // Lifecycle
    private val refreshReceiver: BroadcastReceiver
    /**
     * The receiver is registered as soon as the interactor exists, before output is wired. A
     * notification that arrives that early is dropped by the null-safe call.
     */
    init {
        refreshReceiver = notificationCenter.registerUIRefreshNotification {
            this.output?.get()?.deliverRefreshUiNotification()
        }
    }

    // Wiring
    var output: WeakReference<AllArrivalsInteractorOutput>? = null

    override fun refreshFeed() {
        val executor = Executors.newSingleThreadExecutor()
        executor.execute {
            this.underwayFeedDownloader.get()?.download()
        }
        executor.shutdown()
    }

    override fun loadArrivals(underwayStationId: UnderwayStationId, limit: Int?) {
        val executor = Executors.newSingleThreadExecutor()
        executor.execute {
            // Both sources are queried one after the other on the worker thread, each with its own
            // reading of the current time.
            val pathArrivals = this.pathApiClient.get()?.allArrivals(underwayStationId, dateProvider.now())
            val secondaryArrivals = this.apiClient.get()?.stationArrivals(underwayStationId, dateProvider.now(), limit)
            // Merges whatever came back. If both are present, the secondary arrivals are combined
            // with the PATH ones. If exactly one is present, it is used alone. If neither is, the
            // result is null.
            val stationArrivals = when {
                pathArrivals != null && secondaryArrivals != null -> {
                    secondaryArrivals.combinedWith(pathArrivals)
                }
                pathArrivals == null && secondaryArrivals != null -> {
                    secondaryArrivals
                }
                secondaryArrivals == null && pathArrivals != null -> {
                    pathArrivals
                }
                else -> {
                    null
                }
            }
            // Delivery is posted to the main thread because the output goes on to touch the
            // screen.
            val handler = Handler(Looper.getMainLooper())
            handler.post {
                this.output?.get()?.deliverArrivals(stationArrivals)
            }
        }
        executor.shutdown()
    }

    override fun loadStation(mtaMapLocationId: MtaMapLocationId) {
        val executor = Executors.newSingleThreadExecutor()
        executor.execute {
            // This is null at least when the master data client has been collected.
            val station = this.masterDataClient.get()?.mtaMapLocation(mtaMapLocationId)
            val handler = Handler(Looper.getMainLooper())
            handler.post {
                this.output?.get()?.deliverStation(station)
            }
        }
        executor.shutdown()
    }

    override fun loadDirectionLabels(underwayStationId: UnderwayStationId) {
        val executor = Executors.newSingleThreadExecutor()
        executor.execute {
            val labels = this.masterDataClient.get()?.directionLabelPair(underwayStationId)
            val handler = Handler(Looper.getMainLooper())
            handler.post {
                this.output?.get()?.deliverDirectionLabels(labels)
            }
        }
        executor.shutdown()
    }

    override fun markPullToRefresh() {
        val executor = Executors.newSingleThreadExecutor()
        executor.execute {
            // The tutorial write runs off the caller's thread, whereas
            // shouldShowPullToRefreshToast below reads on the caller's thread.
            tutorialManager.markAction(TutorialAction.pullToRefresh)
        }
        executor.shutdown()
    }

    override fun shouldShowPullToRefreshToast(): Boolean {
        return tutorialManager.needsTutorial(TutorialAction.pullToRefresh)
    }

    override fun unregisterUIRefreshNotification() {
        // This pairs with the registration in init, and the director calls it from onDestroy.
        notificationCenter.unregisterReceiver(refreshReceiver)
    }

}
