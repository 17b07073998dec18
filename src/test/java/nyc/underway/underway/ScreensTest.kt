/*
 * Drives each screen from its deep link under Robolectric, with data from a TestFeed that the app
 * downloads over HTTP. Each test builds and delivers a feed, then opens the screen through the
 * same manifest resolution a real link would get. It then polls the main looper with waitUntil
 * until the adapter or flipper shows the data, and only then reads text, colours and drawables. A
 * tap is checked by taking the next started intent and resolving it back to the expected activity,
 * so the link a screen sends and the manifest must agree. The last test counts local broadcast
 * receivers to show that each of the five screens drops both of its listeners on destroy.
 */
package nyc.underway.underway

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.ShapeDrawable
import android.net.Uri
import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import nyc.underway.underway.core.services.Single
import nyc.underway.underway.screens.AllArrivalsScreen.AllArrivalsActivity
import nyc.underway.underway.screens.ServiceAlert.Detail.ServiceAlertDetailActivity
import nyc.underway.underway.screens.ServiceAlert.List.ServiceAlertListActivity
import nyc.underway.underway.screens.ServiceAlert.Overview.ServiceAlertOverviewActivity
import nyc.underway.underway.screens.TrainScreen.TrainActivity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Jobs 5 to 9 of SCOPE.md: each screen opened from its deep link, fed by the app's own downloader. */
@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    /**
     * A getter, so each access fetches the application of the test that is running.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Gives the fully qualified class name of the activity the manifest resolves for the intent,
     * or null when nothing matches.
     */
    private fun screenFor(intent: Intent) = app.packageManager.resolveActivity(intent, 0)?.activityInfo?.name

    /**
     * Fails early if the manifest would send the link to another screen. It then creates, starts
     * and resumes the activity with that exact intent, so the screen reads the link data as it
     * would at run time.
     */
    private fun <T : Activity> open(url: String, screen: Class<T>): T {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        assertEquals(screen.name, screenFor(intent))
        return Robolectric.buildActivity(screen, intent).setup().get()
    }

    /** The link the screen sent, after checking the manifest sends it to the given screen. */
    private fun sent(from: Activity, screen: Class<*>): String =
        shadowOf(from).nextStartedActivity.also { assertEquals(screen.name, screenFor(it)) }.dataString!!

    /**
     * RecyclerView creates child rows only when it is laid out, so the list is measured and laid
     * out at a fixed 1080 by 4000. Rows below that height would not be returned.
     */
    private fun rows(list: RecyclerView): List<View> {
        list.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(4000, MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /**
     * Gives the text as a String so assertions can compare it with plain literals.
     */
    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    /**
     * Keeps only the ImageView children and reports the resource each drawable was created from,
     * so badges compare as R.drawable ids.
     */
    private fun badges(group: ViewGroup) = (0 until group.childCount).map { group.getChildAt(it) }
        .filterIsInstance<ImageView>().map { shadowOf(it.drawable).createdFromResId }

    /** The nav bar fragment's row of views. */
    private fun navBar(screen: Activity) = screen.findViewById<ViewGroup>(R.id.uw_nav_bar).getChildAt(0) as ViewGroup

    /** Pulls the screen's list down and waits for the download it starts to be delivered. */
    private fun pull(screen: Activity) {
        val requests = TestFeed.requests
        val before = Single.apiClient.retrievedAt
        val swipe = screen.findViewById<SwipeRefreshLayout>(R.id.swipeContainer)
        // The refresh listener sits in a private field of SwipeRefreshLayout, so it is read by
        // reflection and called directly, as a pull gesture would call it.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // Waiting for both a new server request and a changed retrievedAt shows the pull fetched
        // and delivered a feed.
        waitUntil { TestFeed.requests > requests && Single.apiClient.retrievedAt != before }
    }

    @Test
    fun stationArrivals() {
        // Station 101 gets a southbound 1 in five minutes, a northbound 1 in ten, and a northbound
        // 7 in two minutes at a closed stop. The L arrival is at station 114 and must not show
        // here.
        TestFeed().arrival("098450_1..S03R", "127S", 101, 300).arrival("098460_1..N03R", "127N", 101, 600)
            .arrival("098470_7..N97R", "725N", 101, 120).closed("725N")
            .arrival("098480_L..N01R", "L02N", 114, 240).deliver()
        val screen = open("underway://nyc/station/101/arrivals", AllArrivalsActivity::class.java)
        // Opening the arrivals screen shows the pull-to-refresh tip as a toast.
        assertEquals(app.getString(R.string.tutorialAction_pullToRefresh), ShadowToast.getTextOfLatestToast())
        // Waits for both rows and for the direction headers, which fill in once data arrives.
        waitUntil { screen.mRecyclerAdapter.itemCount == 2 && text(screen.window.decorView, R.id.left_direction_header) != "" }
        assertEquals("Times Sq-42 St", text(screen.window.decorView, R.id.navbar_title))
        assertEquals("Downtown or Westbound", text(screen.window.decorView, R.id.left_direction_header))
        assertEquals("Uptown or Eastbound", text(screen.window.decorView, R.id.right_direction_header))
        // There are two rows because the north side has two arrivals (the 7, then the 1) and the
        // south side has one, so the second south cell shows "-".
        val (first, second) = rows(screen.recyclerView)
        // South on the left; north on the right, soonest first: the closed 7 stop, then the 1.
        assertEquals("5 min", text(first.findViewById(R.id.left_arrival), R.id.arrival_interval))
        assertEquals(View.VISIBLE, first.findViewById<View>(R.id.right_arrival).findViewById<View>(R.id.arrival_closed).visibility)
        assertEquals("-", text(second.findViewById(R.id.left_arrival), R.id.arrival_interval))
        assertEquals("10 min", text(second.findViewById(R.id.right_arrival), R.id.arrival_interval))
        // Tapping a left cell opens that arrival's train, with the "uu" form of the trip id in the
        // link.
        first.findViewById<View>(R.id.left_arrival).performClick()
        assertEquals("underway://nyc/train/098450_1uuS03R", sent(screen, TrainActivity::class.java))
        // Checks that a pull downloads the feed again while this screen is open.
        pull(screen)

        // Station 264 reverses the L: its northbound trains show on the left.
        val reversed = open("underway://nyc/station/114/arrivals", AllArrivalsActivity::class.java)
        // The single L arrival is northbound by its trip id, yet it fills the left column at this
        // station.
        waitUntil { reversed.mRecyclerAdapter.itemCount == 1 }
        val row = rows(reversed.recyclerView).single()
        assertEquals("4 min", text(row.findViewById(R.id.left_arrival), R.id.arrival_interval))
        assertEquals("-", text(row.findViewById(R.id.right_arrival), R.id.arrival_interval))
    }

    @Test
    fun trainPage() {
        val trip = "098450_1..S03R"
        TestFeed().arrival(trip, "126S", 103, 60).arrival(trip, "127S", 101, 180).arrival(trip, "128S", 104, 300)
            .closed("127S").train(trip, "126S", 103).deliver()
        val screen = open("underway://nyc/train/098450_1uuS03R", TrainActivity::class.java)
        // Three rows, one for each arrival inserted for this trip.
        waitUntil { screen.trainAdapter.itemCount == 3 }
        assertEquals("Train ID: 098450", text(screen.window.decorView, R.id.navbar_title))
        assertEquals(R.drawable.badge_1, shadowOf(screen.routeBadge.drawable).createdFromResId)
        assertEquals("To 34 St-Penn Station", screen.destination.text.toString())
        val rows = rows(screen.recyclerView)
        // The closed stop's time reads "n/a" and its name carries the closed suffix.
        assertEquals(listOf("1 min", "n/a", "5 min"), rows.map { text(it, R.id.arrival_time) })
        assertEquals("Times Sq-42 St \u2014 Station closed", text(rows[1], R.id.station_name))
        // 50 St is a local stop, Times Sq an express one, and 34 St the last stop.
        val lines = rows.map { it.findViewById<ImageView>(R.id.train_line).drawable as LayerDrawable }
        // Each train_line image is a LayerDrawable. The last stop has one layer fewer than the two
        // before it, and the fill colour of the third layer tells local from express.
        assertEquals(listOf(3, 3, 2), lines.map { it.numberOfLayers })
        assertEquals(listOf(R.color.train_line_local_fill, R.color.train_line_express_fill).map { app.getColor(it) },
            lines.take(2).map { (it.getDrawable(2) as ShapeDrawable).paint.color })

        // The locate button opens a share chooser whose text is the https universal link, and that
        // link resolves back to this screen.
        screen.findViewById<View>(R.id.locate_button).performClick()
        val chooser = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val link = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)
        assertEquals("https://www.transit-app.example/train/098450_1uuS03R", link)
        assertEquals(TrainActivity::class.java.name, screenFor(Intent(Intent.ACTION_VIEW, Uri.parse(link))))

        // A feed without the train turns the page into the missing-train message.
        TestFeed().deliver()
        // The open screen must react to a newly delivered feed, not only to its first load.
        waitUntil { screen.flipper.currentView is TextView }
        assertEquals(app.getString(R.string.train_missing), (screen.flipper.currentView as TextView).text.toString())
        // Pulling still downloads from the missing-train state.
        pull(screen)
    }

    @Test
    fun serviceAlertOverview() {
        // Three alerts: priority 15 on the 1, 5 on the 2, and 9 on the 7.
        TestFeed().alert("a1", "Delays", 15, "1").alert("a2", "Planned Work", 5, "2").alert("a3", "Slow Speeds", 9, "7").deliver()
        val screen = open("underway://nyc/service-alert/overview", ServiceAlertOverviewActivity::class.java)
        waitUntil { screen.mRecyclerAdapter.itemCount == 11 }
        // Trunks in order: red (1 2 3), green, purple (7).
        val rows = rows(screen.recyclerView).take(3)
        // The red trunk shows its priority-15 "Delays" alert and counts one more, the priority-5
        // alert on the 2. Green has no alert, and purple shows its single alert.
        assertEquals(listOf("Delays + 1 more", "Nothing reported", "Slow Speeds"), rows.map { text(it, R.id.status_text) })
        // With this feed, priority 15 gives the high-severity colour, 9 the medium one, and a
        // trunk with no alert the plain foreground colour.
        assertEquals(listOf(R.color.service_alert_severity_high, R.color.colorTextForeground2, R.color.service_alert_severity_medium)
            .map { app.getColor(it) }, rows.map { it.findViewById<TextView>(R.id.status_text).currentTextColor })
        // Tapping a trunk row opens its alert list, with the lower-case trunk name in the query.
        rows[0].performClick()
        assertEquals("underway://nyc/service-alert/list?trunk=red", sent(screen, ServiceAlertListActivity::class.java))
    }

    @Test
    fun serviceAlertList() {
        // The alerts are inserted in the reverse of the expected display order, so the
        // Delays-first order below cannot come from insertion order.
        TestFeed().alert("a1", "Planned Work", 5, "2").alert("a2", "Delays", 15, "1").deliver()
        val screen = open("underway://nyc/service-alert/list?trunk=red", ServiceAlertListActivity::class.java)
        // Child 1 of the flipper is the list, and child 2, used below, is the empty message.
        waitUntil { screen.flipper.displayedChild == 1 }
        val bar = navBar(screen)
        assertEquals("Service Alerts for", (bar.getChildAt(0) as TextView).text.toString())
        // The nav bar's third child holds one badge for each route of the red trunk.
        assertEquals(listOf(R.drawable.badge_1, R.drawable.badge_2, R.drawable.badge_3), badges(bar.getChildAt(2) as ViewGroup))
        val rows = rows(screen.recyclerView)
        assertEquals(listOf("Delays", "Planned Work"), rows.map { text(it, R.id.reason) })
        // Each row loads the alert's title HTML into its own WebView.
        assertEquals("<b>Delays</b> on the 1", shadowOf(rows[0].findViewById<WebView>(R.id.webView)).lastLoadDataWithBaseURL.data)
        rows[0].performClick()
        // The link carries the alert id, which is "a2" for Delays.
        assertEquals("underway://nyc/service-alert/detail/a2", sent(screen, ServiceAlertDetailActivity::class.java))

        // No alert is tied to an L route, so this list shows the empty message.
        val empty = open("underway://nyc/service-alert/list?trunk=L", ServiceAlertListActivity::class.java)
        waitUntil { empty.flipper.displayedChild == 2 }
        assertEquals(app.getString(R.string.service_alerts_empty), (empty.flipper.currentView as TextView).text.toString())
    }

    @Test
    fun serviceAlertDetail() {
        TestFeed().alert("a1", "Delays", 15, "1").deliver()
        val screen = open("underway://nyc/service-alert/detail/a1", ServiceAlertDetailActivity::class.java)
        // Waits for the date message as the sign that the alert has been bound to the page.
        waitUntil { screen.dateMessage.text.isNotEmpty() }
        assertEquals("Delays", (navBar(screen).getChildAt(0) as TextView).text.toString())
        // Matches a weekday, a month, a day, an optional year and a 12-hour time.
        val date = "\\w+day, \\w+ \\d+(, \\d{4})? at \\d+:\\d\\d [AP]M"
        assertTrue(screen.postedMessage.text.matches(Regex("Posted on $date")))
        assertTrue(screen.updatedMessage.text.matches(Regex("Updated on $date")))
        // Posted is an hour ago and updated a minute ago, so the text after "Posted on " (10
        // characters) must differ from the text after "Updated on " (11 characters).
        assertTrue(screen.postedMessage.text.substring(10) != screen.updatedMessage.text.substring(11))
        assertEquals("Until further notice", screen.dateMessage.text.toString())
        // The detail page shows the title and the body together in one WebView.
        assertEquals("<b>Delays</b> on the 1<p>Body of a1</p>", shadowOf(screen.webView).lastLoadDataWithBaseURL.data)
    }

    @Test
    fun screensStopListeningForFeedRefreshesWhenDestroyed() {
        TestFeed().alert("a1", "Delays", 15, "1").deliver()
        // The baseline is taken after delivery, so receivers registered outside the screens are
        // not counted.
        val before = localReceivers()
        for (link in listOf("station/101/arrivals", "train/098450_1uuS03R", "service-alert/overview",
                "service-alert/list?trunk=red", "service-alert/detail/a1")) {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("underway://nyc/$link"))
            // Builds whatever activity the manifest resolves, so one loop covers all five screens.
            @Suppress("UNCHECKED_CAST")
            val screen = Robolectric.buildActivity(Class.forName(screenFor(intent)!!) as Class<Activity>, intent).setup()
            // The screen's interactor and its "Last updated" label.
            assertEquals(link, before + 2, localReceivers())
            // The count is checked only after destroy, so unregistering during pause, stop or
            // destroy all pass.
            screen.pause().stop().destroy()
            // The link is the assertion message, so a failure names the screen that kept a
            // receiver.
            assertEquals(link, before, localReceivers())
        }
    }
}
