package nyc.underway.underway.core.services

import android.content.Context
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.preference.PreferenceManager
import java.io.File
import java.lang.ref.WeakReference
import java.util.Timer
import java.util.TimerTask
import nyc.underway.underway.AppContext
import nyc.underway.underway.core.services.ApiClient.ApiClient
import nyc.underway.underway.core.services.DateProvider.DateProvider
import nyc.underway.underway.core.services.DateProvider.LiveDateProvider
import nyc.underway.underway.core.services.MasterDataClient.MasterDataClient
import nyc.underway.underway.core.services.NotificationCenter.LocalBroadcastNotificationCenter
import nyc.underway.underway.core.services.NotificationCenter.Notification
import nyc.underway.underway.core.services.NotificationCenter.NotificationCenter
import nyc.underway.underway.core.services.PATH.PathApiClient
import nyc.underway.underway.core.services.TutorialManager.SharedPreferencesTutorialManager
import nyc.underway.underway.core.services.TutorialManager.TutorialManager
import nyc.underway.underway.core.services.UnderwayFeedService.UnderwayFeedDownloader
import nyc.underway.underway.core.services.UnderwayFeedService.UnderwayFeedService
import nyc.underway.underway.core.services.location.LocationService
import nyc.underway.underway.screens.meta.SettingsScreen.AutorefreshFrequency
import nyc.underway.underway.ui.BadgeLoader

/**
 * Always prefer to pass dependencies in via initializers or `of(context)`
 * patterns. But for very long-lived singletons like MasterDataClient and
 * ApiClient, it is easier to just keep everything in one place.
 */
object Single {
    /**
     * Each read builds a fresh WeakReference to the current AppContext.context, so every holder
     * below gets its own reference.
     */
    private val weakContext: WeakReference<Context>
        get() = WeakReference(AppContext.context)

    val dateProvider: DateProvider = LiveDateProvider()

    // Holds single references to common dependencies. PLEASE NOTE: This
    // means that this object initializes as soon as the object is referenced.
    val notificationCenter: NotificationCenter =
        LocalBroadcastNotificationCenter(WeakReference(LocalBroadcastManager.getInstance(AppContext.context)))

    // You should only ever have one MasterDataClient.
    val masterDataClient: MasterDataClient = MasterDataClient()
    /**
     * Wraps the one shared instance and never creates a second client.
     */
    fun weakMasterDataClient(): WeakReference<MasterDataClient> = WeakReference(masterDataClient)

    /**
     * Object properties initialize top to bottom. masterDataClient and notificationCenter must
     * stay declared above this line, or the client would receive null.
     */
    val apiClient: ApiClient = ApiClient(masterDataClient, notificationCenter)
    fun weakApiClient(): WeakReference<ApiClient> = WeakReference(apiClient)

    /**
     * The directory is created before the feed service and downloader are built, so both start
     * with a directory that exists. mkdirs returns false without failing when it already exists.
     */
    private val underwayFeedServiceCacheDir = File(AppContext.context.cacheDir, "feed").also { it.mkdirs() }
    /**
     * The downloader only gets a weak reference to this service, so this field is what keeps it
     * alive.
     */
    private val underwayFeedService = UnderwayFeedService(underwayFeedServiceCacheDir)

    val underwayFeedDownloader = UnderwayFeedDownloader(
        cacheDir = underwayFeedServiceCacheDir,
        dateProvider = dateProvider,
        apiClient = apiClient,
        weakUnderwayFeedService = WeakReference(underwayFeedService),
        notificationCenter = notificationCenter
    )

    fun weakUnderwayFeedDownloader(): WeakReference<UnderwayFeedDownloader> = WeakReference(underwayFeedDownloader)

    // Timer that just sends an event periodically, dumb but effective way to get
    // periodic UI updates.
    val refreshUITimerTask = Timer(true).schedule(object: TimerTask() {
        override fun run() {
            this@Single.notificationCenter.sendBroadcast(Notification.RefreshUI)
        }
    }, 2000, 7000) // Update once every 7 seconds

    val refreshFeedTimerTask = Timer(true).schedule(object: TimerTask() {
        override fun run() {
            // Skips this tick when the context is gone rather than failing.
            val context = this@Single.weakContext.get() ?: return
            // The setting is re-read on every tick, so a change takes effect within a minute
            // without rescheduling.
            when (AutorefreshFrequency.load(PreferenceManager.getDefaultSharedPreferences(context))) {
                is AutorefreshFrequency.Never -> {}
                is AutorefreshFrequency.EveryMinute -> underwayFeedDownloader.download()
            }
        }
    }, 2000, 60000) // Update once every minute

    val badgeLoader = BadgeLoader(weakContext)

    val locationService = LocationService(weakContext)

    val tutorialManager: TutorialManager = SharedPreferencesTutorialManager(weakContext)

    val pathApiClient = PathApiClient(weakContext)
    fun weakPathApiClient(): WeakReference<PathApiClient> = WeakReference(pathApiClient)
}
