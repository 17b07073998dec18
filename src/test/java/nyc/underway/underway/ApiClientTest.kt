/*
 * Checks the feed queries behind the arrival, train and alert screens: each test builds rows with
 * TestFeed, delivers them, then queries the shared API client. Delivery must come before any
 * query. Arrival results are compared as each side's trip digits in order, which shows side, time
 * order, limit and closed stops at once.
 */
package nyc.underway.underway

import java.util.Date
import nyc.underway.underway.core.models.UnderwayDisplaySide
import nyc.underway.underway.core.models.UnderwayStationId
import nyc.underway.underway.core.models.feed.GtfsTripId
import nyc.underway.underway.core.services.ApiClient.models.ServiceAlertFilter
import nyc.underway.underway.core.services.ApiClient.models.ServiceAlertSeverity
import nyc.underway.underway.core.services.ApiClient.models.StationArrivals
import nyc.underway.underway.core.services.ApiClient.models.StationStatus
import nyc.underway.underway.core.services.ApiClient.models.UnderwayTrunk
import nyc.underway.underway.core.services.Single
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The feed queries the arrival, train and alert screens rest on, against a delivered feed. */
@RunWith(RobolectricTestRunner::class)
class ApiClientTest {
    /**
     * A getter, so each query reads the client Single holds at that moment instead of one captured
     * at construction.
     */
    private val api get() = Single.apiClient

    /** Each side as its trips' digits, "x" marking a closed stop. */
    private fun sides(arrivals: StationArrivals) = arrivals.arrivals.mapValues { (_, side) ->
        side.map { it.gtfsTripId!!.digits + if (it.stationStatus == StationStatus.closed) "x" else "" }
    }

    /**
     * At station 264, northbound F and, by the reversal, southbound L fill the right side;
     * southbound F and northbound L fill the left. By time, right is 60, 120, 180, 300 seconds and
     * left is 90, 150; the A at location 102 is elsewhere and the F at -120 has left.
     */
    @Test
    fun stationArrivalsGroupBySideWithTheReversalLimitAndClosedStops() {
        // 14 St (station 264): F at location 109, L at 114, whose directions the station reverses. Rows are
        // out of time order, and one F has already left.
        TestFeed()
            .arrival("100300_F..N", "D19N", 109, 300)
            .arrival("100000_F..N03R", "D19N", 109, 60)
            .arrival("100500_L..N", "L02N", 114, 150)
            .arrival("100100_L..S", "L02S", 114, 120)
            .arrival("100400_F..S", "D19S", 109, 90)
            .arrival("100200_F..N", "D19N", 109, 180)
            .arrival("100600_A..S", "A27S", 102, 30)
            .arrival("100700_F..N", "D19N", 109, -120)
            .closed("D19S")
            .deliver()
        val station = UnderwayStationId(264)
        // A null limit keeps every upcoming arrival.
        val all = api.stationArrivals(station, Date(), null)
        assertEquals(mapOf(
            UnderwayDisplaySide.right to listOf("100000", "100100", "100200", "100300"),
            UnderwayDisplaySide.left to listOf("100400x", "100500"),
        ), sides(all))
        // The limit cuts each side on its own: right drops 100200 and 100300, left already has
        // two.
        assertEquals(mapOf(
            UnderwayDisplaySide.right to listOf("100000", "100100"),
            UnderwayDisplaySide.left to listOf("100400x", "100500"),
        ), sides(api.stationArrivals(station, Date(), 2)))
        // Station 2 has only the southbound A, and the side with nothing on it is absent from the
        // map rather than empty.
        assertEquals(mapOf(UnderwayDisplaySide.left to listOf("100600")), sides(api.stationArrivals(UnderwayStationId(2), Date(), 1)))
    }

    @Test
    fun tripPageEndsAtItsLastKnownStopAndAMissingTripHasNone() {
        TestFeed()
            .train("100000_F..N", "D19N", 109)
            .arrival("100000_F..N", "D19N", 109, 60)
            .arrival("100000_F..N", "D18N", 107, 200)
            .arrival("100000_F..N", "D17N", 105, 400)
            .arrival("100000_F..N", "X99N", 999, 500)
            .arrival("100300_F..N", "D19N", 109, 300)
            .train("100700_F..N", "D19N", 109).arrival("100700_F..N", "D19N", 109, -60)
            .deliver()
        val info = api.tripPageInfo(GtfsTripId("100000_F..N"), Date())!!
        // The stop at location 999 does not appear, so the page ends at 105, and 105 names the
        // destination.
        assertEquals(listOf(109, 107, 105), info.tripArrivals.map { it.arrival.mtaMapLocationId.int })
        assertEquals("34 St-Herald Sq", info.destinationLocation.name)
        // A trip with arrivals but no Trains row has no page.
        assertNull(api.tripPageInfo(GtfsTripId("100300_F..N"), Date()))
        // Nor does a train whose every stop is behind it.
        assertNull(api.tripPageInfo(GtfsTripId("100700_F..N"), Date()))
    }

    @Test
    fun alertOverviewSeveritiesMessagesAndListOrder() {
        // Red gets two alerts (route 1 at 14, route 2 at 9), three other trunks one each, Green
        // none; by the table below, 14 maps to high, 13 and 8 to medium, 7 to low.
        TestFeed()
            .alert("a2", "Planned Work", 9, "2")
            .alert("a1", "Delays", 14, "1")
            .alert("a3", "Station Notice", 8, "L")
            .alert("a4", "Planned Work", 7, "N")
            .alert("a5", "Reduced Service", 13, "A")
            .deliver()
        val rows = api.serviceAlertOverview()!!.rows.associateBy { it.trunk }
        assertEquals(UnderwayTrunk.serviceAlertReporting.toSet(), rows.keys)
        // Equal sizes together with the key-set check mean one row per reporting trunk, with no
        // duplicates.
        assertEquals(UnderwayTrunk.serviceAlertReporting.size, api.serviceAlertOverview()!!.rows.size)
        // Red shows the header of its most severe alert plus a count of the rest, and takes that
        // alert's severity.
        val expected = mapOf(
            UnderwayTrunk.Red to ("Delays + 1 more" to ServiceAlertSeverity.high),
            UnderwayTrunk.Blue to ("Reduced Service" to ServiceAlertSeverity.medium),
            UnderwayTrunk.L to ("Station Notice" to ServiceAlertSeverity.medium),
            UnderwayTrunk.Yellow to ("Planned Work" to ServiceAlertSeverity.low),
            UnderwayTrunk.Green to ("Nothing reported" to ServiceAlertSeverity.nothingReported),
        )
        expected.forEach { (trunk, row) -> assertEquals(trunk.name, row, rows.getValue(trunk).let { it.status to it.severity }) }

        // The severity 14 alert comes before the 9 one despite being added second; a trunk with no
        // alerts gives null, not an empty list.
        assertEquals(listOf("a1", "a2"), api.serviceAlerts(ServiceAlertFilter.Trunk(UnderwayTrunk.Red))!!.map { it.id.string })
        assertNull(api.serviceAlerts(ServiceAlertFilter.Trunk(UnderwayTrunk.Purple)))
    }
}
