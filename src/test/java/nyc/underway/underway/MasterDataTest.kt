/*
 * Checks map hit-testing, nearest-station lookup and direction labels against the master data
 * shipped with the app, through one MasterDataClient. Results depend on which transit systems are
 * passed, so lookups are run with and without PATH where that changes the answer.
 */
package nyc.underway.underway

import nyc.underway.underway.core.models.MapPoint
import nyc.underway.underway.core.models.MapTappable
import nyc.underway.underway.core.models.TransitSystem
import nyc.underway.underway.core.models.UnderwayStationId
import nyc.underway.underway.core.services.MasterDataClient.MasterDataClient
import nyc.underway.underway.core.services.MasterDataClient.models.UnderwayDirectionLabel
import nyc.underway.underway.core.services.MasterDataClient.models.UnderwayDirectionLabelType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Map taps and station labels against the shipped master data. */
@RunWith(RobolectricTestRunner::class)
class MasterDataTest {
    private val client = MasterDataClient()
    /**
     * The default set, which leaves PATH out, as the 33rd Street checks show.
     */
    private val nyct = TransitSystem.defaultSet
    private val withPath = setOf(TransitSystem.NYCT, TransitSystem.PATH)

    @Test
    fun tapsByMapPointFindTheShapeUnderThePointInTheShownSystems() {
        // A tap inside the Times Sq shape need not hit its center.
        val timesSq = client.mapTapResult(MapPoint(253.9, 889.7), nyct)!!
        assertEquals("Times Sq-42 St", timesSq.mtaMapLocation.name)
        assertEquals(MapPoint(241.526, 877.252), timesSq.center)
        // A nearby point inside another shape gives location 102.
        assertEquals(102, client.mapTapResult(MapPoint(205.2, 880.6), nyct)!!.mtaMapLocation.id.int)
        // A point over no shape gives null, even with PATH shown.
        assertNull(client.mapTapResult(MapPoint(100.0, 100.0), withPath))
        // 33rd Street (106) is PATH's only.
        assertNull(client.mapTapResult(MapPoint(300.0, 958.0), nyct))
        // The PATH-only station is found only when PATH is among the shown systems.
        assertEquals("33rd Street", client.mapTapResult(MapPoint(300.0, 958.0), withPath)!!.mtaMapLocation.name)
    }

    @Test
    fun tapsByLatitudeAndLongitudePickTheNearestStationInTheShownSystems() {
        // The coordinates nearest Times Sq give location 101.
        assertEquals(101, client.mapTapResult(40.7553, -73.9875, nyct)!!.mtaMapLocation.id.int)
        // At PATH's 33rd Street: without PATH the nearest subway station is Herald Sq (R17).
        assertEquals(105, client.locationIdIntersecting(40.74891, -73.98837, nyct)!!.int)
        // With PATH shown, 33rd Street itself is nearest.
        assertEquals(106, client.locationIdIntersecting(40.74891, -73.98837, withPath)!!.int)
        // A point far from every station gives null, so the nearest station is not taken at any
        // distance.
        assertNull(client.mapTapResult(0.0, 0.0, withPath))
    }

    @Test
    fun directionLabelPairPrefersASingleCombinedPair() {
        // Station 3 has a south-north pair; an unknown station has none.
        assertEquals(UnderwayDirectionLabelType.southNorth, client.directionLabelPair(UnderwayStationId(3))!!.type)
        assertNull(client.directionLabelPair(UnderwayStationId(9999)))
        // Rows are written straight into the client's database to build cases the shipped data
        // lacks.
        val db = client.db
        val insert = "INSERT INTO UnderwayStationDirectionLabelPairs VALUES (9999, ?, ?, ?)"
        // The finally block removes the added rows so the shipped data stays as it was for other
        // tests.
        try {
            db.execSQL(insert, arrayOf("southNorth", "downtown", "uptown"))
            // With one combined pair among two, the combined one wins and supplies both labels.
            db.execSQL(insert, arrayOf("combined", "downtown&westside", "uptown&eastside"))
            val pair = client.directionLabelPair(UnderwayStationId(9999))!!
            assertEquals(UnderwayDirectionLabelType.combined, pair.type)
            assertEquals(UnderwayDirectionLabel.downtownAndWestside, pair.leftLabel)
            assertEquals(UnderwayDirectionLabel.uptownAndEastside, pair.rightLabel)
            // Two combined pairs are no single one: the first pair found is used.
            db.execSQL(insert, arrayOf("combined", "downtown", "uptown"))
            // With two combined pairs, the first pair found, the south-north one, is used.
            assertEquals(UnderwayDirectionLabelType.southNorth, client.directionLabelPair(UnderwayStationId(9999))!!.type)
        } finally {
            db.execSQL("DELETE FROM UnderwayStationDirectionLabelPairs WHERE underway_station_id = 9999")
        }
    }

    @Test
    fun tappableEdges() {
        // Radius 13: (105, 112) is exactly 13 away and counts, 112.01 does not, and (109.2, 109.2)
        // is about 13.01 away.
        val circle = MapTappable.circle(MapPoint(100.0, 100.0))
        assertTrue(circle.intersects(MapPoint(105.0, 112.0)))
        assertFalse(circle.intersects(MapPoint(105.0, 112.01)))
        assertFalse(circle.intersects(MapPoint(109.2, 109.2)))
        // The two points padded by 6.5 on every side, inclusive, corners included: (-6.5, -6.5)
        // and (26.5, 16.5) hit, anything 0.01 further misses.
        val pill = MapTappable.pill(arrayOf(MapPoint(0.0, 0.0), MapPoint(20.0, 10.0)))
        assertTrue(pill.intersects(MapPoint(-6.5, -6.5)))
        assertTrue(pill.intersects(MapPoint(26.5, 16.5)))
        assertFalse(pill.intersects(MapPoint(-6.51, 5.0)))
        assertFalse(pill.intersects(MapPoint(26.51, 5.0)))
        assertFalse(pill.intersects(MapPoint(10.0, -6.51)))
        assertFalse(pill.intersects(MapPoint(10.0, 16.51)))
        // The center is the midpoint of the two points.
        assertEquals(MapPoint(10.0, 5.0), pill.center)
    }
}
