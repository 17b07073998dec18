/*
 * Checks the small rules under the screens on hand-built inputs: alert active periods,
 * arrival-time rounding, feed cache pruning, settings parsing, tutorial counts, merging of arrival
 * sides and PATH arrivals read from a mock server. The feed cache and PATH tests remove their temp
 * directory, stop the server and restore the system property at the end.
 */
package nyc.underway.underway

import android.content.Context
import androidx.preference.PreferenceManager
import java.io.File
import java.lang.ref.WeakReference
import java.nio.file.Files
import java.util.Date
import nyc.underway.underway.core.models.TransitSystem
import nyc.underway.underway.core.models.UnderwayDisplaySide
import nyc.underway.underway.core.models.UnderwayNyctRoute
import nyc.underway.underway.core.models.UnderwayPathRoute
import nyc.underway.underway.core.models.UnderwayRoute
import nyc.underway.underway.core.models.UnderwayStationId
import nyc.underway.underway.core.models.feed.ServiceAlert
import nyc.underway.underway.core.models.feed.UnderwayDirection
import nyc.underway.underway.core.services.ApiClient.models.StationArrivals
import nyc.underway.underway.core.services.ApiClient.models.StationStatus
import nyc.underway.underway.core.services.DateProvider.DateProvider
import nyc.underway.underway.core.services.PATH.PathApiClient
import nyc.underway.underway.core.services.TutorialManager.SharedPreferencesTutorialManager
import nyc.underway.underway.core.services.TutorialManager.TutorialAction
import nyc.underway.underway.core.services.UnderwayFeedService.UnderwayFeedService
import nyc.underway.underway.screens.AllArrivalsScreen.ArrivalViewModel
import nyc.underway.underway.screens.MtaMapScreen.DockPosition
import nyc.underway.underway.screens.meta.SettingsScreen.AutorefreshFrequency
import nyc.underway.underway.ui.formatters.ArrivalTimeFormatter
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The smaller rules the screens rest on: alert periods, times, the feed cache, settings, tutorials and PATH. */
@RunWith(RobolectricTestRunner::class)
class ModelsTest {
    /**
     * Read on each use so it is always the current Robolectric application.
     */
    private val context: Context get() = RuntimeEnvironment.getApplication()

    @Test
    fun activePeriodBoundsAreInclusiveAndAMissingOneIsOpen() {
        // Five instants one second apart: before, start, inside, end and after.
        val (before, start, inside, end, after) = listOf(1L, 2L, 3L, 4L, 5L).map { Date(it * 1000) }
        val closed = ServiceAlert.ActivePeriod(start, end)
        // Both bounds count as inside the period.
        assertEquals(listOf(false, true, true, true, false), listOf(before, start, inside, end, after).map(closed::affects))
        // A missing end leaves the period open after its start.
        assertEquals(listOf(false, true, true), listOf(before, start, after).map(ServiceAlert.ActivePeriod(start, null)::affects))
        assertEquals(listOf(true, true, false), listOf(before, end, after).map(ServiceAlert.ActivePeriod(null, end)::affects))
        // With neither bound, every instant is affected.
        assertTrue(ServiceAlert.ActivePeriod(null, null).affects(before))
    }

    @Test
    fun arrivalTimesRoundPartMinutesUp() {
        val now = Date(1_000_000_000L)
        // A fixed clock makes the difference from now exact.
        val formatter = ArrivalTimeFormatter(object : DateProvider { override fun now() = now })
        fun inSeconds(seconds: Long) = formatter.format(Date(now.time + seconds * 1000))
        // Part minutes round up: 61 seconds is 2 min, and -30 seconds rounds up to 0 while -60
        // stays -1.
        assertEquals(listOf("1 min", "2 min", "0 min", "0 min", "-1 min"), listOf(60L, 61L, 0L, -30L, -60L).map(::inSeconds))
    }

    @Test
    fun feedCacheKeepsTheNineNewestFilesAndServesTheNewestFeed() {
        val dir = Files.createTempDirectory("feed").toFile()
        // Odd numbers are .sqlite files, even numbers .sqlite.xz.
        val names = (1..10).map { if (it % 2 == 0) "$it.sqlite.xz" else "$it.sqlite" }
        // Modification times grow with the index, so 10 is newest and 1 oldest.
        names.forEachIndexed { i, name -> File(dir, name).apply { writeText(name) }.setLastModified(1_000_000L * (i + 1)) }
        val service = UnderwayFeedService(dir)
        // Pruning keeps the nine newest files, dropping 1.sqlite.
        service.notifyNewDataFetched()
        assertEquals(names.drop(1).toSet(), dir.list()!!.toSet())
        // The newest file is an .xz; the newest .sqlite is the feed.
        assertEquals("9.sqlite", service.latestFile()!!.name)
        // Making 9.sqlite oldest turns the choice to 7.sqlite, so the newest feed is picked by
        // modification time, not by name.
        File(dir, "9.sqlite").setLastModified(1L)
        assertEquals("7.sqlite", service.latestFile()!!.name)
        dir.deleteRecursively()
    }

    @Test
    fun tutorialsShowUntilTheirActionIsMarkedThreeTimes() {
        val manager = SharedPreferencesTutorialManager(WeakReference(context))
        // Two marks are not enough to end the tutorial.
        repeat(2) { manager.markAction(TutorialAction.tapStationOnMap) }
        assertTrue(manager.needsTutorial(TutorialAction.tapStationOnMap))
        // After five marks in all the stored count is 3, so counting stops at three.
        repeat(3) { manager.markAction(TutorialAction.tapStationOnMap) }
        assertFalse(manager.needsTutorial(TutorialAction.tapStationOnMap))
        // Each action keeps its own count.
        assertTrue(manager.needsTutorial(TutorialAction.pullToRefresh))
        assertEquals(3, context.getSharedPreferences("nyc.underway.Underway", Context.MODE_PRIVATE).getInt("tapStationOnMap", 0))
        // With no context the manager still reports that the tutorial is needed.
        assertTrue(SharedPreferencesTutorialManager(WeakReference(null)).needsTutorial(TutorialAction.tapStationOnMap))
    }

    @Test
    fun settingsParseTheirValuesAndLabelsAndFallBackToTheDefault() {
        // Only lower-case or capitalised values parse; all caps and null fall back to the right.
        val dock = mapOf("left" to "left", "Left" to "left", "right" to "right", "Right" to "right", "LEFT" to "right", null to "right")
        // The input is the assertion message, so a failure names it.
        dock.forEach { (from, side) -> assertEquals("$from", side, DockPosition.parse(from).rawValue) }
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        // Empty preferences give the defaults: right dock, every-minute refresh.
        assertTrue(DockPosition.load(prefs) is DockPosition.Right)
        assertTrue(AutorefreshFrequency.load(prefs) is AutorefreshFrequency.EveryMinute)
        // Lower-case "never" is not a known frequency and falls back to the default.
        assertTrue(AutorefreshFrequency.parse("never") is AutorefreshFrequency.EveryMinute)
        // Stored values replace the defaults on the next load.
        prefs.edit().putString(DockPosition.preferenceKey, "left").putString(AutorefreshFrequency.preferenceKey, "Never").commit()
        assertTrue(DockPosition.load(prefs) is DockPosition.Left)
        assertTrue(AutorefreshFrequency.load(prefs) is AutorefreshFrequency.Never)
    }

    /**
     * An F train arrival in a given direction at the given minute since the epoch.
     */
    private fun arrival(minutes: Long, direction: UnderwayDirection = UnderwayDirection.north()) = ArrivalViewModel(
        UnderwayRoute.nyct(UnderwayNyctRoute.F), direction, Date(minutes * 60000), null, StationStatus.ok)

    @Test
    fun combinedArrivalsMergeEachSideInTimeOrder() {
        val subway = StationArrivals(mapOf(UnderwayDisplaySide.left to listOf(arrival(3)), UnderwayDisplaySide.right to listOf(arrival(1))))
        val path = StationArrivals(mapOf(UnderwayDisplaySide.left to listOf(arrival(2), arrival(4))))
        val combined = subway.combinedWith(path).arrivals
        // The left sides merge in time order: 2 from PATH, 3 from subway, 4 from PATH.
        assertEquals(listOf(2L, 3L, 4L), combined.getValue(UnderwayDisplaySide.left).map { it.timestamp.time / 60000 })
        // A side present on one side only passes through unchanged.
        assertEquals(listOf(arrival(1)), combined.getValue(UnderwayDisplaySide.right))
        val none = StationArrivals(emptyMap()).combinedWith(StationArrivals(emptyMap()))
        // Merging two empty results still gives both sides, each an empty list.
        assertEquals(mapOf(UnderwayDisplaySide.left to emptyList<ArrivalViewModel>(), UnderwayDisplaySide.right to emptyList()), none.arrivals)
    }

    @Test
    fun pathArrivalsComeFromThePathApiOnlyWhenPathIsOn() {
        val server = MockWebServer().apply { start() }
        val before = System.getProperty("underway.pathApiBase")
        // Points the PATH client at the mock server, the old value kept for the finally block.
        System.setProperty("underway.pathApiBase", server.url("").toString().trimEnd('/'))
        try {
            val client = PathApiClient(WeakReference(context))
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            // With PATH off, station 262 gives null.
            assertNull(client.allArrivals(UnderwayStationId(262), Date()))
            prefs.edit().putBoolean(TransitSystem.isPathEnabledPreferenceKey, true).commit()
            // With PATH on, station 1 gives null as well.
            assertNull(client.allArrivals(UnderwayStationId(1), Date()))
            // Neither case reached the server.
            assertEquals(0, server.requestCount)

            fun train(route: String, direction: String, time: String) =
                """{"route": "$route", "direction": "$direction", "projectedArrival": "2030-01-01T10:${time}Z"}"""
            // Two trains to New Jersey and one to New York.
            server.enqueue(MockResponse().setBody("""{"upcomingTrains": [${train("HOB_33", "TO_NJ", "09:00")},
                ${train("JSQ_33", "TO_NY", "05:00")}, ${train("JSQ_33", "TO_NJ", "02:30")}]}"""))
            val arrivals = client.allArrivals(UnderwayStationId(262), Date())!!.arrivals
            // Station 262 is asked for by its PATH name.
            assertEquals("/v1/stations/thirty_third_street/realtime", server.takeRequest().path)
            val left = arrivals.getValue(UnderwayDisplaySide.left)
            // Trains to New Jersey go left and keep the answer's order, not time order: HOB at
            // 10:09 comes before JSQ at 10:02:30.
            assertEquals(listOf(UnderwayPathRoute.HOB_33, UnderwayPathRoute.JSQ_33), left.map { (it.route as UnderwayRoute.path).route })
            // The projected arrival string is parsed as UTC.
            assertEquals(Date(1893492150000L), left[1].timestamp)
            // The train to New York goes right.
            assertEquals(listOf(UnderwayRoute.path(UnderwayPathRoute.JSQ_33)), arrivals.getValue(UnderwayDisplaySide.right).map { it.route })

            // One train in a direction it can't place voids the whole answer.
            server.enqueue(MockResponse().setBody("""{"upcomingTrains": [${train("HOB_33", "TO_NJ", "09:00")},
                ${train("JSQ_33", "SIDEWAYS", "05:00")}]}"""))
            // A direction the client can't place makes the whole answer null.
            assertNull(client.allArrivals(UnderwayStationId(262), Date()))
        } finally {
            // Restores the property as it was, clearing it if it was unset.
            if (before == null) System.clearProperty("underway.pathApiBase") else System.setProperty("underway.pathApiBase", before)
            server.shutdown()
        }
    }
}
