/*
 * Looks up subway map data in a SQLite database reached through AppContext, by map location id,
 * station id or GTFS stop id. Every query follows the same shape: rawQuery, walk the cursor from
 * moveToFirst, build models with the tables' or models' initFromCursor, and close the cursor
 * before returning. A tap resolves in two steps. A locating method first picks a map location id,
 * either by hit-testing shapes in map coordinates or by finding the nearest GTFS stop by latitude
 * and longitude. mapTapResult then loads that location and its primary center. The class keeps no
 * state beyond the database getter.
 */
package nyc.underway.underway.core.services.MasterDataClient

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import kotlin.math.pow
import kotlin.math.sqrt

import nyc.underway.underway.AppContext
import nyc.underway.underway.core.models.MapPoint
import nyc.underway.underway.core.models.MtaMapLocation
import nyc.underway.underway.core.models.MtaMapLocationId
import nyc.underway.underway.core.models.TransitSystem
import nyc.underway.underway.core.models.UnderwayRoute
import nyc.underway.underway.core.models.UnderwayStationId
import nyc.underway.underway.core.models.feed.GtfsStopId
import nyc.underway.underway.core.services.MasterDataClient.models.MapTapResult
import nyc.underway.underway.core.services.MasterDataClient.models.UnderwayDirectionLabelPair
import nyc.underway.underway.core.services.MasterDataClient.models.UnderwayStationDirectionReversal
import nyc.underway.underway.core.services.MasterDataClient.tables.MapTappables
import nyc.underway.underway.core.services.MasterDataClient.tables.MtaMapLocations

class MasterDataClient {
    /**
     * Re-read from AppContext.masterDatafile on every access, so each query below goes through
     * this getter rather than a stored field.
     */
    val db: SQLiteDatabase
        get() {
            return AppContext.masterDatafile
        }

    /**
     * Yields null in three cases: no location is found near the coordinates, the location row is
     * missing, or the location has no primary tappable center.
     */
    fun mapTapResult(latitude: Double,
                     longitude: Double,
                     transitSystems: Set<TransitSystem>
    ): MapTapResult? {
        // The latitude and longitude form resolves by nearest GTFS stop, not by shape hit-testing.
        val id: MtaMapLocationId = locationIdIntersecting(latitude, longitude, transitSystems) ?: return null

        return MapTapResult(
            mtaMapLocation = mtaMapLocation(id) ?: return null,
            center = center(id) ?: return null
        )
    }

    /**
     * Same as the latitude and longitude form, except the location is chosen by testing which
     * tappable shape contains the map point.
     */
    fun mapTapResult(point: MapPoint,
                     transitSystems: Set<TransitSystem>
    ): MapTapResult? {
        val id: MtaMapLocationId = locationIdIntersecting(point, transitSystems) ?: return null

        return MapTapResult(
            mtaMapLocation = mtaMapLocation(id) ?: return null,
            center = center(id) ?: return null
        )
    }

    /**
     * The bound argument is the id's toString form, unlike the station queries, which bind the
     * inner numeric id.
     */
    fun mtaMapLocation(mtaMapLocationId: MtaMapLocationId): MtaMapLocation? {
        return this.db.rawQuery("select * from MtaMapLocations where id = ?",
                            arrayOf(mtaMapLocationId.toString())).let {
            // Only the first matching row is read; a missing id gives null.
            val result: MtaMapLocation? = if (it.moveToFirst()) {
                MtaMapLocations.initFromCursor(it)
            } else {
                null
            }

            it.close()
            result
        }
    }

    /**
     * Collects every map location tied to one station, in cursor order; an unknown station gives
     * an empty list.
     */
    fun mtaMapLocationIds(underwayStationId: UnderwayStationId): List<MtaMapLocationId> {
        return this.db.rawQuery(
            "SELECT id FROM MtaMapLocations WHERE underway_station_id = ?",
            arrayOf(underwayStationId.id.toString())).let {
            val result =
                ArrayList<MtaMapLocationId>(it.count)
            if (it.moveToFirst()) {
                do {
                    result.add(MtaMapLocationId(it.getInt(0)))
                } while (it.moveToNext())
            }

            it.close()
            result
        }
    }

    fun directionLabelPair(underwayStationId: UnderwayStationId): UnderwayDirectionLabelPair? {
        // A single "combined" pair wins; otherwise fall back to the first pair found.
        this.db.rawQuery(
            """SELECT "type", "left", "right"
FROM UnderwayStationDirectionLabelPairs
where underway_station_id = ?
AND type = 'combined'""",
            arrayOf(underwayStationId.id.toString())).let {
                // Only exactly one combined row counts. With zero or two or more, the cursor is
                // closed and the general query below runs instead.
                if (it.count == 1) {
                    val result = if (it.moveToFirst()) {
                        UnderwayDirectionLabelPair.initFromCursor(it)
                    } else {
                        null
                    }
                    it.close()
                    // A return inside the inline let leaves the whole function, which is why the
                    // cursor is closed on the line just before it.
                    return result
                }
                it.close()
        }
        // Without an ORDER BY, "first" here is whichever row SQLite yields first, and it may be of
        // any type, including combined.
        return this.db.rawQuery(
                """SELECT "type", "left", "right"
FROM UnderwayStationDirectionLabelPairs
where underway_station_id = ?
limit 1""",
                arrayOf(underwayStationId.id.toString())).let {
                val result = if (it.moveToFirst()) {
                    UnderwayDirectionLabelPair.initFromCursor(it)
                } else {
                    null
                }
                it.close()
                result
            }
    }

    /**
     * Returns every reversal row for the station; none gives an empty list.
     */
    fun directionLabelOverrides(underwayStationId: UnderwayStationId
    ): List<UnderwayStationDirectionReversal> {
        return this.db.rawQuery("""SELECT underway_station_id, style, route
FROM UnderwayStationDirectionReversals
WHERE underway_station_id = ?""",
                            arrayOf(underwayStationId.id.toString())).let {
            val result =
                ArrayList<UnderwayStationDirectionReversal>(it.count)
            if (it.moveToFirst()) {
                do {
                    result.add(UnderwayStationDirectionReversal.initFromCursor(it))
                } while (it.moveToNext())
            }

            it.close()
            result
        }
    }

    /**
     * Only tappables flagged is_primary count. If several are flagged, the first row returned
     * wins.
     */
    fun center(mtaMapLocationId: MtaMapLocationId): MapPoint? {
        return this.db.rawQuery("SELECT center_x, center_y\n" +
                "FROM MapTappables\n" +
                "WHERE is_primary = 1\n" +
                "AND mta_map_location_id = ?",
                            arrayOf(mtaMapLocationId.toString())).let {
            val result: MapPoint? = if (it.moveToFirst()) {
                MapPoint(it.getDouble(0), it.getDouble(1))
            } else {
                null
            }

            it.close()
            result
        }
    }

    fun locationIdIntersecting(point: MapPoint, transitSystems: Set<TransitSystem>): MtaMapLocationId? {
        // Gives a box of 50 map units on each side. For a point (1000, 2000), only shapes whose
        // center lies in x 950..1050 and y 1950..2050 are fetched, then tested exactly.
        val bounds = arrayOf(point.x - 50.0,
            point.x + 50.0,
            point.y - 50,
            point.y + 50)
        // Only the first intersecting shape is returned,
        //  so if two shapes overlap the wrong one may be selected.
        val transitSystemPlaceholders: String = run {
            // Writes one placeholder per transit system, so the count of bound values always
            // matches the IN list.
            transitSystems.map { "?" }.joinToString(",")
        }
        val transitSystemArgs: Array<String> = transitSystems.map { it.rawValue }.toTypedArray()

        val boundArgs = arrayOf(
            bounds[0].toString(), bounds[1].toString(),
            bounds[2].toString(), bounds[3].toString()
            )
        // The four bounds fill the two BETWEEN pairs first, then the transit system values fill
        // the IN list, matching the order of the ? marks in the query.
        val queryArgs = boundArgs + transitSystemArgs.toList()
        return this.db.rawQuery(
            """
            SELECT 
                MapTappables.mta_map_location_id, area_type, area_json
            FROM MapTappables
            JOIN MapLocationsToTransitSystem 
                ON MapTappables.mta_map_location_id = MapLocationsToTransitSystem.mta_map_location_id
            WHERE
            center_x BETWEEN ? and ? AND 
            center_y BETWEEN ? and ? 
            AND  MapLocationsToTransitSystem.transit_system in (${transitSystemPlaceholders})
            """.trimIndent(),
                queryArgs).let {
                    /**
                     * Find the first ${MapTappables} shape containing the point.
                     * Note the coordinates are map coordinates, not lat long.
                     */
                    val result = if (it.moveToFirst()) {
                        // The box only narrows the search. The real test is intersects on each
                        // decoded shape, in cursor order.
                        do {
                            val shape = MapTappables.initFromCursor(it)
                            if (shape.intersects(point)) {
                                val id = MtaMapLocationId(
                                    it.getInt(it.getColumnIndex("mta_map_location_id")))
                                // The cursor is closed here because the return at the next line
                                // skips the close after the loop.
                                it.close()
                                return id
                            }
                        } while (it.moveToNext())

                        null
                    } else {
                        null
                    }
                    it.close()
                    result
                }
    }

    fun locationIdIntersecting(latitude: Double,
                               longitude: Double,
                               transitSystems: Set<TransitSystem>
    ): MtaMapLocationId? {
        // Holds one GTFS stop with its coordinates. The cursor constructor reads columns 0 to 2 in
        // the SELECT order stop_id, numeric_latitude, numeric_longitude.
        class Candidate(val id: GtfsStopId, val latitude: Double, val longitude: Double) {
            constructor(cursor: Cursor) : this(
                GtfsStopId(cursor.getString(0)),
                cursor.getDouble(1),
                cursor.getDouble(2)
            )

            /**
             * Plain Euclidean distance in degrees. For (40.75, -73.99) against (40.76, -73.99) it
             * is 0.01.
             */
            fun distance(otherLatitude: Double, otherLongitude: Double): Double {
                return sqrt(
                    (this.latitude - otherLatitude).pow(2.0) + (this.longitude - otherLongitude).pow(2.0))
            }
        }

        // Fetches stations (location_type = 1) within 0.5 degrees of the point in each axis. The
        // bounds are written into the query text, so the bound arguments are only the transit
        // system values.
        fun candidatesIntersecting(latitude: Double,
                                   longitude: Double,
                                   transitSystems: Set<TransitSystem>
        ): MutableList<Candidate> {
            return this.db.rawQuery(
                """
                select stop_id, numeric_latitude, numeric_longitude 
                from GtfsStops
                  JOIN MapLocationsToTransitSystem 
                    ON JoinMtaMapLocationsWithGtfsStops.mta_map_location_id = MapLocationsToTransitSystem.mta_map_location_id
                  JOIN JoinMtaMapLocationsWithGtfsStops
                    ON JoinMtaMapLocationsWithGtfsStops.gtfs_stop_id = GtfsStops.stop_id
                where
                    numeric_latitude BETWEEN ${latitude - .5} and ${latitude + .5} 
                AND numeric_longitude BETWEEN ${longitude - .5} and ${longitude + .5} 
                AND location_type = 1
                AND MapLocationsToTransitSystem.transit_system in (${transitSystems.map{"?"}.joinToString(",")})
                """.trimIndent(),
                transitSystems.map {it.rawValue}.toTypedArray()).let {
                val surrounds = ArrayList<Candidate>(it.count)
                if (it.moveToFirst()) {
                    do {
                        surrounds.add(Candidate(it))
                    } while (it.moveToNext())
                }

                it.close()
                surrounds
            }
        }

        /** Note this is not meant to cover height/elevation at all.
         * Or even the roundness of the earth.
         * It is assuming small areas because this function explicitly uses lat long to compute distance.
         */
        fun closestIntersecting(latitude: Double, longitude: Double, transitSystems: Set<TransitSystem>): MtaMapLocationId? {
            // Linear scan for the smallest distance. Only candidates in the requested transit
            // systems and within the box are considered.
            val selected = candidatesIntersecting(latitude, longitude, transitSystems).iterator().let {
                if (it.hasNext()) {
                    // We know sequence is not empty
                    var closest = it.next()
                    // A single candidate is returned without computing any distance.
                    if (it.hasNext()) {
                        var distance: Double = closest.distance(latitude, longitude)
                        while (it.hasNext()) {
                            val candidate = it.next()
                            val candidateDistance = candidate.distance(latitude, longitude)
                            // A strict comparison keeps the earlier candidate on a tie. For a
                            // point (40.75, -73.99), stop A at (40.76, -73.99) with distance 0.01
                            // beats stop B at (40.75, -73.97) with distance 0.02.
                            if (distance.compareTo(candidateDistance) > 0) {
                                closest = candidate
                                distance = candidateDistance
                            }
                        }
                    }
                    closest
                } else {
                    null
                }
            }

              return if (selected != null) {
                  // Maps the chosen GTFS stop to its map location. This is null if the stop has no
                  // join row, even when other candidates do.
                  location(selected.id)?.id
              } else {
                  null
              }
        }

        return closestIntersecting(latitude, longitude, transitSystems)
    }

    /**
     * Joins through JoinMtaMapLocationsWithGtfsStops and returns the first map location linked to
     * the stop, or null if none is linked.
     */
    fun location(gtfsStopId: GtfsStopId): MtaMapLocation? {
        return this.db.rawQuery(
            """SELECT
    MtaMapLocations.*
FROM
    MtaMapLocations,
    JoinMtaMapLocationsWithGtfsStops
WHERE
    JoinMtaMapLocationsWithGtfsStops.mta_map_location_id == MtaMapLocations.id AND
    JoinMtaMapLocationsWithGtfsStops.gtfs_stop_id == ?""",
            arrayOf(gtfsStopId.string)).let {
                val result: MtaMapLocation? = if (it.moveToFirst()) {
                    MtaMapLocations.initFromCursor(it)
                } else {
                    null
                }

                it.close()
                result
            }
    }

    fun distinctRoutesFor(mtaMapLocationIds: List<MtaMapLocationId>): List<UnderwayRoute> {
        // Rendered from integer ids only, so safe to place in the query text.
        val ids: String = run {
            // Quotes each id as text. For ids 3 and 7 the result is ('3', '7'); an empty list
            // renders as ('').
            mtaMapLocationIds.map { it.int.toString() }.joinToString(
                separator = "', '",
                prefix = "('",
                postfix = "')"
            )
        }

        val results: MutableList<UnderwayRoute> = mutableListOf()

        // The list goes into the query text directly, so no bound arguments are passed.
        this.db.rawQuery(
            """SELECT DISTINCT underway_route 
FROM MtaMapLocationsToUnderwayRoute
WHERE mta_map_location_id in """ + ids,
            null).apply {
                if (moveToFirst()) {
                    do {
                        // Route strings that UnderwayRoute.initFromString cannot parse are dropped
                        // silently, so the result can be shorter than the number of distinct rows.
                        UnderwayRoute.initFromString(this.getString(0))?.let { results.add(it) }
                    } while (moveToNext())
                }
                close()
            }
        return results
    }

    /**
     * Loads every MtaMapLocations row into memory, in cursor order.
     */
    fun allMtaMapLocations(): List<MtaMapLocation> {
        val results: MutableList<MtaMapLocation> = mutableListOf()

        this.db.rawQuery(
            """SELECT
    MtaMapLocations.*
FROM
    MtaMapLocations""",
            null).apply {
                if (moveToFirst()) {
                    do {
                        results.add(
                            MtaMapLocations.initFromCursor(this)
                        )
                    } while (moveToNext())
                }
                close()
            }
        return results
    }

    companion object {
        /**
         * Produces the same quoted IN-list text as distinctRoutesFor builds inline, for example
         * ('3', '7') for ids 3 and 7.
         */
        fun renderMtaMapLocationIds(ids: List<MtaMapLocationId>): String {
            return ids.joinToString(
                separator = "', '",
                prefix = "('",
                postfix = "')",
                transform = { it.int.toString() }
            )
        }
    }
}
