/*
 * Checks how AppRoute parses links and builds them, how GtfsTripId reads feed trip ids, and how
 * route names are looked up. The first test builds one route of each kind, plus a trunk-filtered
 * list for every UnderwayTrunk value. Each route must come back equal after being written as a
 * deep link and parsed as a Uri, and after being written as a universal link and parsed as a URL.
 * The second test pins which malformed paths give null and which fall back to the alert overview.
 * The third pins trip-id fields, route aliases and value equality.
 */
package nyc.underway.underway

import android.net.Uri
import java.net.URL
import nyc.underway.underway.core.AppRoute.AppRoute
import nyc.underway.underway.core.AppRoute.Meta.MetaAction
import nyc.underway.underway.core.AppRoute.ServiceAlert.ServiceAlertAction
import nyc.underway.underway.core.AppRoute.Station.StationAction
import nyc.underway.underway.core.AppRoute.getDeeplinkURI
import nyc.underway.underway.core.AppRoute.getDeeplinkURLString
import nyc.underway.underway.core.AppRoute.getUniversalURLString
import nyc.underway.underway.core.models.GtfsDirection
import nyc.underway.underway.core.models.MtaMapLocationId
import nyc.underway.underway.core.models.UnderwayNyctRoute
import nyc.underway.underway.core.models.UnderwayPathRoute
import nyc.underway.underway.core.models.UnderwayRoute
import nyc.underway.underway.core.models.feed.GtfsTripId
import nyc.underway.underway.core.models.feed.ServiceAlert
import nyc.underway.underway.core.services.ApiClient.models.ServiceAlertFilter
import nyc.underway.underway.core.services.ApiClient.models.UnderwayTrunk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The deep-link rules every screen's intent rests on, and the trip-id and route names the feed gives. */
@RunWith(RobolectricTestRunner::class)
class RoutesTest {
    /**
     * Shorthand so each alert route below reads as a single call.
     */
    private fun alerts(action: ServiceAlertAction) = AppRoute.ServiceAlert(action)

    @Test
    fun everyRouteRoundTripsThroughItsDeepLinkAndItsUniversalLink() {
        // The fixed routes are joined with one List route per UnderwayTrunk value, so a new trunk
        // adds a round-trip case here without any edit to the test.
        val routes = listOf(
            AppRoute.Station(MtaMapLocationId(101), StationAction.AllArrivals),
            AppRoute.Station(MtaMapLocationId(101), StationAction.ServiceStatus),
            AppRoute.Train(GtfsTripId("098450_1..S03R")),
            alerts(ServiceAlertAction.Overview),
            alerts(ServiceAlertAction.Detail(ServiceAlert.Id("MTA NYCT_lmm:planned_work:15"))),
            AppRoute.Meta(MetaAction.SettingsAndMore),
            AppRoute.Meta(MetaAction.InAppPurchase),
        ) + UnderwayTrunk.values().map { alerts(ServiceAlertAction.List(ServiceAlertFilter.Trunk(it))) }
        for (route in routes) {
            assertEquals(route, AppRoute.parse(getDeeplinkURI(route)))
            assertEquals(route, AppRoute.parse(URL(getUniversalURLString(route))))
        }
        // The manifest's intent filters match these paths.
        assertEquals("underway://nyc/station/101/arrivals", getDeeplinkURLString(routes[0]))
        // The trip id's dots appear as "uu" in the link path, and the round trip above shows parse
        // turns them back into "098450_1..S03R".
        assertEquals("underway://nyc/train/098450_1uuS03R", getDeeplinkURLString(routes[2]))
        // The trunk goes into the query, written lower-case as "shuttle" for
        // UnderwayTrunk.Shuttle.
        assertEquals("underway://nyc/service-alert/list?trunk=shuttle",
            getDeeplinkURLString(alerts(ServiceAlertAction.List(ServiceAlertFilter.Trunk(UnderwayTrunk.Shuttle)))))
    }

    @Test
    fun unknownAndIncompleteLinksGiveNullOrTheOverview() {
        // The two-argument form of parse takes a path and a raw query string, and the query is
        // null when there is none.
        assertNull(AppRoute.parse(null as Uri?))
        assertNull(AppRoute.parse(Uri.parse("underway://nyc/map/default")))
        assertNull(AppRoute.parse(Uri.parse("underway://nyc/nowhere/1")))
        // A station id must be numeric and the station action must be a known one, so "times-sq"
        // and "exits" both give null.
        assertNull(AppRoute.parse("/station/times-sq/arrivals", null))
        assertNull(AppRoute.parse("/station/101/exits", null))
        // A meta path needs a known action: bare "/meta" and "/meta/about" both give null.
        assertNull(AppRoute.parse("/meta", null))
        assertNull(AppRoute.parse("/meta/about", null))
        // A universal link with no path gives null rather than any route.
        assertNull(AppRoute.parse(URL("https://www.transit-app.example")))
        // A station or train path that lacks its last segment gives null.
        assertNull(AppRoute.parse("/station/101", null))
        assertNull(AppRoute.parse("/train", null))
        // Under /service-alert, anything that is not a complete list or detail link falls back to
        // the overview. That covers a list with no trunk, a list filtered only by route and
        // direction, an action it doesn't know, and no action at all. It also covers "Red", whose
        // capital letter is not matched even though "red" is accepted below.
        val overview = alerts(ServiceAlertAction.Overview)
        assertEquals(overview, AppRoute.parse("/service-alert/list", null))
        assertEquals(overview, AppRoute.parse("/service-alert/list", "route=A&direction=N"))
        assertEquals(overview, AppRoute.parse("/service-alert/list", "trunk=Red"))
        assertEquals(overview, AppRoute.parse("/service-alert/whatever", null))
        assertEquals(overview, AppRoute.parse("/service-alert", null))
        // The filter comes from the trunk alone, a repeated key keeps its last value, and "shuttles" is Shuttle.
        assertEquals(alerts(ServiceAlertAction.List(ServiceAlertFilter.Trunk(UnderwayTrunk.Blue))),
            AppRoute.parse("/service-alert/list", "route=1&trunk=red&trunk=blue"))
        // "shuttles" is accepted as well as "shuttle", the spelling that getDeeplinkURLString
        // writes.
        assertEquals(alerts(ServiceAlertAction.List(ServiceAlertFilter.Trunk(UnderwayTrunk.Shuttle))),
            AppRoute.parse("/service-alert/list", "trunk=shuttles"))
        // Detail ids are form-decoded: "+" and "%20" both become spaces.
        assertEquals(alerts(ServiceAlertAction.Detail(ServiceAlert.Id("MTA NYCT 1"))),
            AppRoute.parse(Uri.parse("underway://nyc/service-alert/detail/MTA+NYCT%201")))
    }

    @Test
    fun tripIdPartsAndRouteNames() {
        // In "098450_1..S03R", the digits come before the underscore and the route "1" after it.
        // The direction comes from the letter after the dots, where "S" means south.
        val trip = GtfsTripId("098450_1..S03R")
        assertEquals("098450", trip.digits)
        assertEquals("098450", trip.userPrintable)
        assertEquals(UnderwayRoute.nyct(UnderwayNyctRoute.One), trip.route)
        assertEquals(GtfsDirection.south, trip.gtfsDirection)
        // One dot is enough, a two-letter route is kept whole, and the match may start anywhere.
        val express = GtfsTripId("A20240101WKD_123456_6X.N")
        assertEquals(UnderwayRoute.nyct(UnderwayNyctRoute.SixX), express.route)
        assertEquals(GtfsDirection.north, express.gtfsDirection)
        assertEquals(UnderwayRoute.nyct(UnderwayNyctRoute.GrandCentralShuttle), GtfsTripId("123456_GS.N01R").route)
        // "5D" maps to FiveX, as in the alias table below.
        assertEquals(UnderwayRoute.nyct(UnderwayNyctRoute.FiveX), GtfsTripId("123456_5D..S").route)
        assertEquals(GtfsTripId("098450_1..S03R"), trip)
        // Two Trunk filters holding the same trunk collapse to one set element, so the filter
        // compares by value, as GtfsTripId does on the line above.
        assertEquals(1, setOf(ServiceAlertFilter.Trunk(UnderwayTrunk.Red), ServiceAlertFilter.Trunk(UnderwayTrunk.Red)).size)
        // PATH routes are parsed from a string with the "PATH:" prefix.
        assertEquals(UnderwayRoute.path(UnderwayPathRoute.NWK_WTC), UnderwayRoute.initFromString("PATH:NWK_WTC"))
        // A string with no trip-id pattern makes the constructor throw NoSuchElementException
        // instead of building a partial id.
        assertThrows(NoSuchElementException::class.java) { GtfsTripId("no trip here") }

        // Several names map to one route and matching is exact, so lower-case "a", the empty
        // string and "5" with a trailing space all give null.
        val aliases = mapOf(
            "H" to UnderwayNyctRoute.RockawayParkShuttle, "RS" to UnderwayNyctRoute.RockawayParkShuttle,
            "5D" to UnderwayNyctRoute.FiveX, "6D" to UnderwayNyctRoute.SixX, "SI" to UnderwayNyctRoute.StatenIslandRailway,
            "SIR" to UnderwayNyctRoute.StatenIslandRailway, "7X" to UnderwayNyctRoute.SevenX, "FS" to UnderwayNyctRoute.FranklinAveShuttle,
            "1" to UnderwayNyctRoute.One, "a" to null, "" to null, "5 " to null,
        )
        // The alias string is passed as the assertion message, so a failure names the entry that
        // broke.
        aliases.forEach { (string, route) -> assertEquals(string, route, UnderwayNyctRoute.initFromString(string)) }
    }
}
