/*
 * Drives the app's main user jobs end to end under Robolectric. Screens are opened through the
 * launcher or deep links and resolved from the manifest, and taps, refreshes, permission results
 * and location fixes are fed in as the framework would deliver them. Most tests deliver a built
 * feed first, then wait for the screen to reach a state before asserting, since loading is
 * asynchronous. Feed, default preferences and system properties outlive a test, so job13 turns the
 * PATH preference back off at its end.
 */
package nyc.underway.underway

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentContainerView
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import nyc.underway.underway.core.AppRoute.AppRoute
import nyc.underway.underway.core.AppRoute.Meta.MetaAction
import nyc.underway.underway.core.AppRoute.ServiceAlert.ServiceAlertAction
import nyc.underway.underway.core.AppRoute.Station.StationAction
import nyc.underway.underway.core.AppRoute.getDeeplinkURLString
import nyc.underway.underway.core.AppRoute.getUniversalURLString
import nyc.underway.underway.core.models.MtaMapLocationId
import nyc.underway.underway.core.models.feed.GtfsTripId
import nyc.underway.underway.core.services.ApiClient.models.ServiceAlertFilter
import nyc.underway.underway.core.services.ApiClient.models.UnderwayTrunk
import nyc.underway.underway.core.services.Router
import nyc.underway.underway.core.services.Single
import nyc.underway.underway.screens.AllArrivalsScreen.AllArrivalsActivity
import nyc.underway.underway.screens.MtaMapScreen.MtaMapActivity
import nyc.underway.underway.screens.MtaMapScreen.MtaMapDirector
import nyc.underway.underway.screens.MtaMapScreen.mtamapview.TappingMapView
import nyc.underway.underway.screens.MtaMapScreen.popover.PopoverFragment
import nyc.underway.underway.screens.ServiceAlert.Detail.ServiceAlertDetailActivity
import nyc.underway.underway.screens.ServiceAlert.List.ServiceAlertListActivity
import nyc.underway.underway.screens.ServiceAlert.Overview.ServiceAlertOverviewActivity
import nyc.underway.underway.screens.TrainScreen.TrainActivity
import nyc.underway.underway.screens.meta.InAppPurchaseScreen.InAppPurchaseActivity
import nyc.underway.underway.screens.meta.SettingsScreen.SettingsActivity
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

/** One test a job of SCOPE.md (jobs 1-4 and 10-15), each started as a user starts it. */
@RunWith(RobolectricTestRunner::class)
class JobsTest {
    /**
     * Read on each use so every helper sees the current Robolectric application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** The screen the manifest resolves for the launcher (null link) or for a deep link, started. */
    private fun open(link: String?): ActivityController<Activity> {
        // With no link, the launcher intent picks the start screen; a link becomes a VIEW intent
        // limited to this package so only the app's own manifest entries can match.
        val intent = if (link == null) app.packageManager.getLaunchIntentForPackage(app.packageName)!!
            else Intent(Intent.ACTION_VIEW, Uri.parse(link)).setPackage(app.packageName)
        // Class.forName yields Class<*>, and buildActivity needs an activity class.
        @Suppress("UNCHECKED_CAST")
        val screen = Class.forName(resolve(intent)) as Class<Activity>
        // setup takes the activity through create, start and resume until it is visible.
        return Robolectric.buildActivity(screen, intent).setup()
    }

    /**
     * The !! fails the test when no manifest entry matches the intent.
     */
    private fun resolve(intent: Intent): String = app.packageManager.resolveActivity(intent, 0)!!.activityInfo.name

    /** The screen the activity's next started intent opens, as the manifest resolves it. */
    private fun nextScreen(activity: Activity): String = resolve(shadowOf(activity).nextStartedActivity.setPackage(app.packageName))

    /**
     * Collects visible texts depth-first; a hidden view drops its whole subtree.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        // Buttons and other TextView subclasses count here too.
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Forces an exact 600 by 2000 measure and layout so the recycler binds its rows and childCount
     * counts the rows that fit.
     */
    private fun laidOut(recycler: RecyclerView): RecyclerView = recycler.apply {
        measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 600, 2000)
    }

    /**
     * The cast fails if the launcher resolves to anything but the map screen.
     */
    private fun map(): MtaMapActivity = open(null).get() as MtaMapActivity

    /**
     * Null while no popover fragment is attached under that tag.
     */
    private fun popover(activity: FragmentActivity) = activity.supportFragmentManager.findFragmentByTag("popover tag") as PopoverFragment?

    /** A single tap on the map view at the default point (Times Sq), as its gesture detector reports it. */
    private fun tap(mapView: TappingMapView) {
        // Converts the default map point to content pixels at the map's current zoom.
        val point = mapView.scaledPointAtCurrentZoom(MtaMapDirector.defaultMapPoint)
        // Down and event time are both now, as for a tap just made.
        val now = SystemClock.uptimeMillis()
        // Content pixels become view coordinates by taking off the scroll and adding the view's
        // offset; the detector callback is called directly instead of dispatching a gesture.
        mapView.onSingleTapConfirmed(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP,
            (point.x - mapView.scrollX + mapView.offsetX).toFloat(), (point.y - mapView.scrollY + mapView.offsetY).toFloat(), 0))
    }

    /** The map, once it has come to rest, with Times Sq tapped and its popover shown. */
    private fun mapWithPopover(): Pair<MtaMapActivity, TappingMapView> {
        // The feed goes in before the map opens so the popover has arrivals to show.
        timesSquareFeed().deliver()
        val activity = map()
        val mapView = activity.findViewById<TappingMapView>(R.id.map_view)
        // A tap before the map has slid to rest would compute its point from a moving scroll and
        // miss the station.
        waitUntil { mapView.scrollX != 0 && !mapView.isSliding }
        tap(mapView)
        waitUntil { popover(activity)?.view?.visibility == View.VISIBLE }
        return activity to mapView
    }

    /**
     * One 1 train southbound at Times Sq (location 101) and on to 104, and one 2 northbound at
     * 101, so the Times Sq popover has one arrival on each side.
     */
    private fun timesSquareFeed() = TestFeed()
        .arrival("098450_1..S03R", "127S", 101, 180).arrival("098450_1..S03R", "128S", 104, 330)
        .arrival("097900_2..N01R", "127N", 101, 240)

    @Test
    fun job01_openTheAppShowsTheMapDockFocusAndTutorial() {
        val activity = map()
        val mapView = activity.findViewById<TappingMapView>(R.id.map_view)
        // The map view must sit directly in the map container.
        assertEquals(activity.findViewById<View>(R.id.map_container), mapView.parent)
        assertTrue(listOf(R.id.locate_button, R.id.service_alert_button, R.id.settings_button).all { activity.findViewById<View>(it).isShown })
        // The map slides so that the default point sits in the middle of the view.
        val center = { (mapView.scrollX + mapView.width / 2.0 - mapView.offsetX) / mapView.scale / 9 }
        // The slide is done when the center is within one map unit of the default point and the
        // map has stopped.
        waitUntil { Math.abs(center() - MtaMapDirector.defaultMapPoint.x) < 1 && !mapView.isSliding }
        // The first-run tutorial hint for tapping a station appears as a toast.
        waitUntil { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.tutorialAction_tapStationOnMap) }
        // The tiles of the start level are in the assets where the map's tile provider reads them.
        activity.assets.open("tiles/5/15/4.webp").close()
    }

    @Test
    fun job02_tapAStationOpensItsPopoverAndASecondTapOrAScrollClosesIt() {
        // Only Times Sq has arrivals, so the popover must show one row that pairs the downtown and
        // uptown trains.
        val (activity, mapView) = mapWithPopover()
        val popover = popover(activity)!!
        // The popover header shows the station name and both direction labels.
        waitUntil { laidOut(popover.view!!.findViewById(R.id.arrivals_recycler_view)).childCount == 1 }
        val shown = texts(popover.view!!)
        assertTrue(shown.toString(), shown.containsAll(listOf("Times Sq-42 St",
            activity.getString(R.string.underwayDirectionLabelDowntownOrWestbound), activity.getString(R.string.underwayDirectionLabelUptownOrEastbound))))
        // Receiver count while the popover is open, compared after it closes.
        val listening = localReceivers()
        // A second tap on the open station's point closes the popover.
        tap(mapView)
        waitUntil { popover(activity) == null }
        // The closed popover no longer listens for feed refreshes: neither its arrivals nor its label.
        assertEquals(listening - 2, localReceivers())
        // Tapping again reopens it, and scrolling the map by 40 pixels must close it too.
        tap(mapView)
        waitUntil { popover(activity)?.view?.visibility == View.VISIBLE }
        mapView.scrollBy(0, 40)
        waitUntil { popover(activity) == null }
    }

    @Test
    fun job03_popoverRefreshesAndOpensAllArrivalsAndTrains() {
        // The popover from the shared setup, already showing Times Sq.
        val activity = mapWithPopover().first
        val view = popover(activity)!!.view!!
        // The request count before the pull, so the refresh must make it grow.
        val requests = TestFeed.requests
        val swipe = view.findViewById<SwipeRefreshLayout>(R.id.swipeContainer)
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // The refresh listener is called directly, since the pull gesture is not simulated.
        waitUntil { TestFeed.requests > requests }
        view.findViewById<View>(R.id.see_more_arrivals).performClick()
        val seeMore = shadowOf(activity).nextStartedActivity
        // See more arrivals opens the all-arrivals link for location 101.
        assertEquals("underway://nyc/station/101/arrivals", seeMore.dataString)
        assertEquals(AllArrivalsActivity::class.java.name, resolve(seeMore.setPackage(app.packageName)))
        val recycler = view.findViewById<RecyclerView>(R.id.arrivals_recycler_view)
        // The row must be laid out before its arrival views can be clicked.
        waitUntil { laidOut(recycler).childCount == 1 }
        // The left arrival of the first row is the southbound 1 train.
        recycler.getChildAt(0).findViewById<View>(R.id.left_arrival).performClick()
        val train = shadowOf(activity).nextStartedActivity
        // The train link carries the trip id with each dot written as u.
        assertEquals("underway://nyc/train/098450_1uuS03R", train.dataString)
        assertEquals(TrainActivity::class.java.name, resolve(train.setPackage(app.packageName)))
    }

    @Test
    fun job04_locateMeOpensTheNearestStationsPopover() {
        val activity = map()
        // Without location permission, pressing locate asks for it.
        activity.findViewById<View>(R.id.locate_button).performClick()
        // Without permission the app asks for it.
        assertNotNull(shadowOf(activity).lastRequestedPermission)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // Answers the request as if the dialog had granted it; 0 is PERMISSION_GRANTED.
        activity.onRequestPermissionsResult(1, arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION), intArrayOf(0))
        // Fixes must go to the manager of the context the location service holds, or its listener
        // would not see them.
        val locationManager = Single.locationService.context.get()!!.getSystemService(LocationManager::class.java)
        shadowOf(locationManager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 40.7504; longitude = -73.9910; time = System.currentTimeMillis() })
        // A fix near Penn Station opens that station's popover.
        waitUntil { popover(activity)?.view?.visibility == View.VISIBLE }
        waitUntil { texts(popover(activity)!!.view!!).contains("34 St-Penn Station") }
        // One tap, one fix: walking on to Times Sq leaves the popover as it is.
        shadowOf(locationManager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            // A second fix near Times Sq must not move the popover, since one press takes one fix.
            latitude = 40.75529; longitude = -73.987495; time = System.currentTimeMillis() })
        // Runs the queued main-thread work so the second fix has been handled before the check.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("34 St-Penn Station", popover(activity)!!.location.mtaMapLocation.name)
    }

    @Test
    fun job10_settingsMoveTheDockSwitchPathAndAutorefreshAndSendFeedback() {
        // Built directly, not from the launcher, so the dock starts from the default setting.
        val map = Robolectric.buildActivity(MtaMapActivity::class.java).setup()
        // A lambda so each call reads the dock's current layout rules.
        val dock = { (map.get().findViewById<FragmentContainerView>(R.id.dock_container).layoutParams as RelativeLayout.LayoutParams).rules }
        // By default the dock sits on the right.
        assertEquals(RelativeLayout.TRUE, dock()[RelativeLayout.ALIGN_PARENT_RIGHT])
        map.get().findViewById<View>(R.id.settings_button).performClick()
        val settingsIntent = shadowOf(map.get()).nextStartedActivity
        assertEquals(SettingsActivity::class.java.name, resolve(settingsIntent.setPackage(app.packageName)))
        // The map leaves the foreground as settings takes over, so resuming it later must apply
        // what changed.
        map.pause().stop()
        val settings = Robolectric.buildActivity(SettingsActivity::class.java, settingsIntent).setup().get()
        assertTrue(texts(settings.window.decorView).contains("Settings"))
        // The settings screen holds exactly one preference fragment.
        val fragment = settings.supportFragmentManager.fragments.filterIsInstance<PreferenceFragmentCompat>().single()
        // Setting the value stores it as if chosen from the list.
        fragment.findPreference<ListPreference>("dock_position_preference")!!.value = "left"
        // The PATH switch starts off, so one click turns it on, as checked below.
        fragment.findPreference<Preference>("is_path_enabled_preference")!!.performClick()
        val autorefresh = fragment.findPreference<ListPreference>("autorefresh_frequency_preference")!!
        autorefresh.value = "Never"
        // The title follows the chosen frequency at once.
        assertEquals("Auto-refresh: never", autorefresh.title)
        val prefs = PreferenceManager.getDefaultSharedPreferences(app)
        assertTrue(prefs.getBoolean("is_path_enabled_preference", false))
        fragment.findPreference<Preference>("feedback_preference")!!.performClick()
        val email = shadowOf(settings).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, email.action)
        // The feedback mail goes to a single fixed recipient.
        assertEquals("support@app.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.single())
        // With no e-mail app on the device, the tap says so instead of failing.
        shadowOf(app).checkActivities(true)
        // With activity checking on, the same click finds no mail app and shows a toast instead of
        // failing.
        fragment.findPreference<Preference>("feedback_preference")!!.performClick()
        assertEquals("No e-mail app to send feedback with", ShadowToast.getTextOfLatestToast())
        // On resume the dock aligns left and the right rule is cleared to 0.
        map.start().resume()
        assertEquals(RelativeLayout.TRUE, dock()[RelativeLayout.ALIGN_PARENT_LEFT])
        assertEquals(0, dock()[RelativeLayout.ALIGN_PARENT_RIGHT])
    }

    @Test
    fun job11_inAppPurchaseScreenOpens() {
        // The in-app purchase link resolves to its own screen.
        val activity = open("underway://nyc/meta/in-app-purchase").get()
        assertTrue(activity is InAppPurchaseActivity)
        // The screen's texts must include its subscription title.
        assertTrue(texts(activity.window.decorView).contains("Subscription"))
    }

    @Test
    fun job12_feedRefreshDeliversTheFeedAndUpdatesLastUpdated() {
        // The overview is open before the feed arrives, so the label must update in place.
        val activity = open("underway://nyc/service-alert/overview").get()
        val label = { activity.findViewById<TextView>(R.id.last_updated_text).text.toString() }
        // The feed is delivered after the screen opens.
        TestFeed().alert("a1", "Delays", 14, "2").deliver()
        waitUntil { label().startsWith("Last updated: ") }
        // The time of the first delivery, the point the label must move from.
        val first = Single.apiClient.retrievedAt!!
        // The label shows whole seconds, so a second delivery within the same second would look
        // unchanged.
        Thread.sleep(1000)
        // An empty feed still counts as a new delivery.
        TestFeed().deliver()
        assertTrue(Single.apiClient.retrievedAt!!.after(first))
        // The label must no longer show the first time in the h:mm:ss aa form.
        waitUntil { label() != "Last updated: " + java.text.SimpleDateFormat("h:mm:ss aa", java.util.Locale.US).format(first) }
    }

    @Test
    fun job13_pathArrivalsJoinTheSubwayArrivalsWhenPathIsOn() {
        // Stands in for the PATH API with canned answers.
        val path = MockWebServer()
        // An ISO time five minutes ahead in UTC, so the trains are still upcoming.
        val time = java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", java.util.Locale.US).apply { timeZone = java.util.TimeZone.getTimeZone("UTC") }
            .format(java.util.Date(System.currentTimeMillis() + 300000))
        // Two identical answers with two trains to New Jersey each, so a second request in the
        // test also gets trains.
        repeat(2) { path.enqueue(MockResponse().setBody("""{"upcomingTrains":[{"projectedArrival":"$time","direction":"TO_NJ","route":"JSQ_33"},
            {"projectedArrival":"$time","direction":"TO_NJ","route":"HOB_33"}]}""")) }
        path.start()
        // Points the PATH client at the mock server, without a trailing slash.
        System.setProperty("underway.pathApiBase", path.url("/").toString().trimEnd('/'))
        // One Q arrival at Herald Sq (location 105), where PATH's 33rd Street joins.
        TestFeed().arrival("098000_Q..S01R", "R17S", 105, 200).deliver()
        // Rows of the all-arrivals list once laid out.
        val rows = { activity: Activity -> laidOut(activity.findViewById(R.id.all_arrivals_recycler_view)).childCount }
        // The app's long-lived clients read the settings through the context they were built with.
        val settings = PreferenceManager.getDefaultSharedPreferences(Single.locationService.context.get()!!)
        // PATH off: the screen must show only the subway row and never call the PATH API.
        settings.edit().putBoolean("is_path_enabled_preference", false).commit()
        val subwayOnly = open("underway://nyc/station/105/arrivals").get()
        waitUntil { rows(subwayOnly) == 1 }
        assertEquals(0, path.requestCount)
        // PATH on: a new screen must ask the PATH API and add its trains.
        settings.edit().putBoolean("is_path_enabled_preference", true).commit()
        val withPath = open("underway://nyc/station/105/arrivals").get()
        // The one subway arrival and the two PATH trains make three rows.
        waitUntil { rows(withPath) == 3 }
        // The station is asked for by its PATH name.
        assertEquals("/v1/stations/thirty_third_street/realtime", path.takeRequest().path)
        // Turned back off so later tests start with PATH disabled.
        settings.edit().putBoolean("is_path_enabled_preference", false).commit()
        path.shutdown()
    }

    @Test
    fun job14_withNoAdTheDonateButtonOpensTheDonationPage() {
        // A train screen opened by deep link.
        val activity = open("underway://nyc/train/098450_1uuS03R").get()
        waitUntil { true }
        val donate = activity.findViewById<View>(R.id.donate_button)
        // With no ad shown, the donate button must be visible.
        assertTrue(donate.isShown)
        donate.performClick()
        // The click opens the donation page as a VIEW intent.
        assertEquals("https://ko-fi.com/exampleCreator", shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun job15_everyRouteBecomesADeepLinkThatOpensItsScreen() {
        // The map screen serves as the activity the router starts screens from.
        val activity = map()
        // The router holds the activity only weakly.
        val router = Router(java.lang.ref.WeakReference(activity))
        val trip = GtfsTripId("098450_1..S03R")
        // Each app route paired with the screen its link must open.
        val routes = mapOf(
            AppRoute.Station(MtaMapLocationId(101), StationAction.AllArrivals) to AllArrivalsActivity::class,
            AppRoute.Train(trip) to TrainActivity::class,
            AppRoute.ServiceAlert(ServiceAlertAction.Overview) to ServiceAlertOverviewActivity::class,
            AppRoute.ServiceAlert(ServiceAlertAction.List(ServiceAlertFilter.Trunk(UnderwayTrunk.initFromString("red")!!))) to ServiceAlertListActivity::class,
            AppRoute.ServiceAlert(ServiceAlertAction.Detail(nyc.underway.underway.core.models.feed.ServiceAlert.Id("lmm:alert:1"))) to ServiceAlertDetailActivity::class,
            AppRoute.Meta(MetaAction.SettingsAndMore) to SettingsActivity::class,
            AppRoute.Meta(MetaAction.InAppPurchase) to InAppPurchaseActivity::class)
        for ((route, screen) in routes) {
            // Each route must start exactly one intent, read back next.
            router.routeTo(route)
            val intent = shadowOf(activity).nextStartedActivity
            // The started link equals the route's deep link string.
            assertEquals(getDeeplinkURLString(route), intent.dataString)
            // Parsing the link and formatting again gives the same string.
            assertEquals(intent.dataString, getDeeplinkURLString(AppRoute.parse(intent.data)!!))
            // The manifest sends the link to the route's screen.
            assertEquals(screen.java.name, resolve(intent.setPackage(app.packageName)))
        }
        // Sharing a train starts a chooser that wraps the share intent.
        router.shareTrain(trip)
        // The wrapped share intent carries the train's universal link as its text.
        val shared = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)
        assertEquals(getUniversalURLString(AppRoute.Train(trip)), shared)
        // The universal link also opens the train screen.
        assertEquals(TrainActivity::class.java.name, resolve(Intent(Intent.ACTION_VIEW, Uri.parse(shared)).setPackage(app.packageName)))
        // An unknown path parses to null instead of a route.
        assertNull(AppRoute.parse(Uri.parse("underway://nyc/nowhere/1")))
    }
}
