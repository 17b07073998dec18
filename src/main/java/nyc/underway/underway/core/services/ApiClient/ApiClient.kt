/*
 * Answers the app's screens from the most recently delivered feed database: arrivals per station
 * and per trip, train delay and station-closure state, and service-alert summaries, lists and
 * details. deliver swaps in a new SQLite file and broadcasts a refresh, and every public query
 * reads from the db field, returning null or an empty result until the first delivery. Arrivals
 * are read as raw Arrival rows, optionally decorated with delay and closure status, and then
 * grouped or joined with map locations from MasterDataClient. Alert queries inline a
 * route-to-trunk table built from UnderwayTrunk.serviceAlertReporting.
 */
package nyc.underway.underway.core.services.ApiClient

import android.database.sqlite.SQLiteDatabase

import java.io.File
import java.util.Date
import java.util.EnumMap

import nyc.underway.underway.AppContext
import nyc.underway.underway.core.models.MtaMapLocationId
import nyc.underway.underway.core.models.UnderwayDisplaySide
import nyc.underway.underway.core.models.UnderwayRoute
import nyc.underway.underway.core.models.UnderwayStationId
import nyc.underway.underway.core.models.feed.Arrival
import nyc.underway.underway.core.models.feed.GtfsStopId
import nyc.underway.underway.core.models.feed.GtfsTripId
import nyc.underway.underway.core.models.feed.ServiceAlert
import nyc.underway.underway.core.models.feed.Train
import nyc.underway.underway.core.models.feed.UnderwayDirection
import nyc.underway.underway.core.services.ApiClient.models.Arrivals
import nyc.underway.underway.core.services.ApiClient.models.DecoratedArrival
import nyc.underway.underway.core.services.ApiClient.models.ServiceAlertFilter
import nyc.underway.underway.core.services.ApiClient.models.ServiceAlertOverview
import nyc.underway.underway.core.services.ApiClient.models.ServiceAlertSeverity
import nyc.underway.underway.core.services.ApiClient.models.StationArrivals
import nyc.underway.underway.core.services.ApiClient.models.StationStatus
import nyc.underway.underway.core.services.ApiClient.models.TrainsTable
import nyc.underway.underway.core.services.ApiClient.models.TripArrival
import nyc.underway.underway.core.services.ApiClient.models.TripPageInfo
import nyc.underway.underway.core.services.ApiClient.models.UnderwayTrunk
import nyc.underway.underway.core.services.MasterDataClient.MasterDataClient
import nyc.underway.underway.core.services.MasterDataClient.models.UnderwayStationDirectionReversal
import nyc.underway.underway.core.services.NotificationCenter.Notification
import nyc.underway.underway.core.services.NotificationCenter.NotificationCenter
import nyc.underway.underway.core.services.UnderwayFeedService.UnderwayFeedOpenHelper
import nyc.underway.underway.screens.AllArrivalsScreen.ArrivalViewModel
import nyc.underway.underway.screens.ServiceAlert.Detail.ServiceAlertDetailModel

class ApiClient(private val masterDataClient: MasterDataClient, private val notificationCenter: NotificationCenter) {

    companion object {
        /**
         * Built once from every route value and inlined into the arrival queries, so rows whose
         * route is not a known UnderwayRoute are filtered out in SQL.
         */
        val renderedAllRoutes = this.renderRoutesSql(UnderwayRoute.getValues())
        /**
         * Quotes each raw value and joins them into a SQL IN list, e.g. values x and y give ('x',
         * 'y'). The values are inlined rather than bound as parameters.
         */
        fun renderRoutesSql(routes: List<UnderwayRoute>): String {
            return routes.joinToString(prefix = "('", separator = "', '", postfix = "')") { route -> route.rawValue }
        }
    }

    /**
     * Current feed database; null until deliver is first called, which makes each public query
     * return its empty or null result.
     */
    private var db: SQLiteDatabase? = null
    /**
     * Kept open one delivery longer than it is current, then closed on the next deliver.
     */
    private var previousDb: SQLiteDatabase? = null

    /**
     * Feed retrieval time set together with db in deliver.
     */
    var retrievedAt: Date? = null

    /**
     * Both fields are set before the broadcast, so listeners reacting to RefreshUI already query
     * the new file and see its retrieval time. The database before the one replaced is closed, so
     * a query still running on the replaced one can finish.
     */
    fun deliver(path: File, retrievedAt: Date) {
        this.previousDb?.close()
        this.previousDb = this.db
        this.db = UnderwayFeedOpenHelper(AppContext.context, path.absolutePath).readableDatabase
        this.retrievedAt = retrievedAt
        this.notificationCenter.sendBroadcast(Notification.RefreshUI)
    }

    /**
     * Counts matching rows in ClosedGtfsStopIds; any count above zero means closed, and a missing
     * row or zero count means ok. Issues one query per call.
     */
    private fun stationStatus(gtfsStopId: GtfsStopId, db: SQLiteDatabase): StationStatus {
        val gtfsStopIdIsClosed = """
                    SELECT count(*)
                    FROM ClosedGtfsStopIds
                    WHERE gtfsStopId = ?
                    """.trim()

        return db.rawQuery(gtfsStopIdIsClosed, arrayOf<String>(gtfsStopId.string)).run {
            val result = if (this.moveToFirst()) {
                if (this.getInt(0) > 0) {
                    StationStatus.closed
                } else {
                    StationStatus.ok
                }
            } else {
               StationStatus.ok
            }
            this.close()
            result
        }
    }

    private fun stationStatus(
        gtfsStopId: GtfsStopId,
        maybeClosedStations: Set<GtfsStopId>?,
        db: SQLiteDatabase
    ): StationStatus
    {
        // A non-null set answers from memory without touching the database; null falls back to a
        // per-stop SQL count.
        return if (maybeClosedStations != null) {
            if (maybeClosedStations.any { it == gtfsStopId }) {
                StationStatus.closed
            } else {
                StationStatus.ok
            }
        } else {
            this.stationStatus(gtfsStopId, db)
        }
    }

    /**
     * Reads the first Trains row for the trip; a missing row or isDelayed of zero or below gives
     * false.
     */
    private fun trainOrTripIsDelayed(gtfsTripId: GtfsTripId, db: SQLiteDatabase): Boolean {
        return db.rawQuery(
            """
                        SELECT isDelayed FROM Trains WHERE gtfsTripId = ?
                        """.trim(), arrayOf<String>(gtfsTripId.string)
        ).let { cursor ->
            val result = cursor.moveToFirst() && cursor.getInt(0) > 0
            cursor.close()
            result
        }
    }

    /**
     * Pairs an arrival with its train's delay flag and its stop's closure status, passing the
     * closed-stop set through so callers can avoid a query per arrival.
     */
    private fun decorate(
        arrival: Arrival,
        maybeClosedStations: Set<GtfsStopId>?,
        db: SQLiteDatabase
    ): DecoratedArrival {
        return DecoratedArrival(
            arrival,
            trainOrTripIsDelayed(arrival.gtfsTripId, db),
            stationStatus(arrival.gtfsStopId, maybeClosedStations, db)
        )
    }

    /**
     * Gathers every arrival after since at the station's map locations, tags each with closure
     * status, and splits them into left and right display sides. With limit 3 and a side holding 5
     * arrivals, that side keeps its first 3; a side holding 2 keeps both; a null limit keeps
     * everything.
     */
    fun stationArrivals(underwayStationId: UnderwayStationId, since: Date, limit: Int?): StationArrivals {
        // Without a delivered database the result has no sides at all rather than empty lists.
        val db = this.db ?: return StationArrivals(
            EnumMap(UnderwayDisplaySide::class.java) // only happens if called when db is not initialized
        )

        // Loaded once up front so decorate checks closures against this set instead of querying
        // per arrival.
        val closedGtfsStopIds = this.closedGtfsStopIds(db)
        val directionLabelOverrides = this.masterDataClient.directionLabelOverrides(underwayStationId)

        return this.fullArrivalList(
            this.masterDataClient.mtaMapLocationIds(underwayStationId).toSet(),
            since,
            db
        ).map { decorate(it, closedGtfsStopIds.toSet(), db) }
            .map { ArrivalViewModel(it.arrival.route, it.arrival.direction, it.arrival.timestamp, it.arrival.gtfsTripId, it.stationStatus) }
            .groupBy { this.displaySide(it.route, it.direction, directionLabelOverrides) }
            .let { grouped ->
                when (limit) {
                    null -> StationArrivals(grouped)
                    else ->  StationArrivals(grouped.mapValues { (_, v) -> v.subList(0, minOf(limit, v.size)) })
                }
            }
    }

    /**
     * North and east map to right, south and west to left, unless an override exists for this
     * route. For example, a north arrival on a route with a reversal entry takes whatever side
     * that entry gives for north.
     */
    public fun displaySide(route: UnderwayRoute, direction: UnderwayDirection, overrides: List<UnderwayStationDirectionReversal>): UnderwayDisplaySide {
        val normalMapping = when(direction) {
            is UnderwayDirection.north -> UnderwayDisplaySide.right
            is UnderwayDirection.south -> UnderwayDisplaySide.left
            is UnderwayDirection.east -> UnderwayDisplaySide.right
            is UnderwayDirection.west -> UnderwayDisplaySide.left
        }
        // Only the first override whose route matches is used; later entries for the same route
        // are ignored.
        return overrides.firstOrNull { it.route == route }?.displaySide(direction) ?: normalMapping
    }

    /**
     * since is passed in the feed's timestamp format and compared strictly, so an arrival exactly at since
     * is excluded. Rows come back earliest first. The grouping and limit in stationArrivals rely
     * on this order to keep the soonest arrivals.
     */
    fun fullArrivalList(mtaMapLocationIds: Set<MtaMapLocationId>, since: Date, db: SQLiteDatabase): List<Arrival> {
        // The location ids come from the set and are inlined as quoted values; only since is bound
        // as a parameter.
        return db.rawQuery(
            """
            SELECT DISTINCT * FROM Arrivals
            WHERE timestamp > ?
            AND mtaMapLocationId in ${mtaMapLocationIds.joinToString(separator = "', '", prefix = "('", postfix = "')") { it.int.toString() } }
            AND route in ${renderedAllRoutes}
            ORDER BY timestamp ASC
        """.trimIndent(), arrayOf(FeedDateFormatter().format(since))
        ).let { cursor ->
            val feedDateFormatter = FeedDateFormatter()
            // A single FeedDateFormatter is reused for every row rather than created per arrival.
            val result = ArrayList<Arrival>(cursor.count)
            if (cursor.moveToFirst()) {
                do {
                    result.add(Arrivals.initFromCursor(cursor, feedDateFormatter))
                } while (cursor.moveToNext())
            }
            cursor.close()
            result
        }
    }

    /**
     * Reads column 0 of every ClosedGtfsStopIds row; an empty table yields an empty list, which
     * means every stop reads as ok.
     */
    private fun closedGtfsStopIds(db: SQLiteDatabase): List<GtfsStopId> {
        return db.rawQuery("SELECT * FROM ClosedGtfsStopIds", null).let { cursor ->
            val result = ArrayList<GtfsStopId>(cursor.count)
            if (cursor.moveToFirst()) {
                do {
                    result.add(GtfsStopId(cursor.getString(0)))
                } while (cursor.moveToNext())
            }
            cursor.close()
            result
        }
    }

    /**
     * Returns null when no database has been delivered yet, the trip has no Trains row, or none of
     * its remaining arrivals has a known location. The delay flag comes from the Trains row, not
     * from the arrivals.
     */
    fun tripPageInfo(gtfsTripId: GtfsTripId, since: Date): TripPageInfo? {
        val db = this.db ?: return null
        // A trip with no Trains row gives null before any arrivals are queried.
        val train = this.train(gtfsTripId, db) ?: return null
        val arrivals = this.tripArrivals(gtfsTripId, since, db)

        return TripPageInfo(
            train,
            arrivals,
            arrivals.lastOrNull()?.location ?: return null,
            train.isDelayed,
            false,
            null
        )
    }

    /**
     * Joins each remaining arrival with its map location and queries closure status per stop.
     * Arrivals with no known location are dropped, so the list can be shorter than the raw
     * arrivals and keeps their earliest-first order.
     */
    private fun tripArrivals(gtfsTripId: GtfsTripId, since: Date, db: SQLiteDatabase): List<TripArrival> {
        return ArrayList<TripArrival>().also { results ->
            for (arrival in this.arrivals(gtfsTripId, since, db)) {
                val location = this.masterDataClient.mtaMapLocation(arrival.mtaMapLocationId)
                val status = this.stationStatus(arrival.gtfsStopId, db)
                if (location != null) {
                    results.add(TripArrival(arrival, location, status, emptyArray<UnderwayRoute>()))
                }
            }
        }
    }

    /**
     * Same shape as fullArrivalList but restricted to one trip, with both since and the trip id
     * bound as parameters.
     */
    private fun arrivals(
        gtfsTripId: GtfsTripId,
        since: Date,
        db: SQLiteDatabase
    ): List<Arrival> {
        return db.rawQuery(
            """
            SELECT * FROM Arrivals
            WHERE timestamp > ?
            AND gtfsTripId = ?
            AND route in ${renderedAllRoutes}
            ORDER BY timestamp ASC
        """.trimIndent(), arrayOf(FeedDateFormatter().format(since), gtfsTripId.string)
        ).let { cursor ->
            val result = ArrayList<Arrival>(cursor.count)
            val feedDateFormatter = FeedDateFormatter()
            if (cursor.moveToFirst()) {
                do {
                    result.add(Arrivals.initFromCursor(cursor, feedDateFormatter))
                } while (cursor.moveToNext())
            }
            cursor.close()
            result
        }
    }

    /**
     * Returns the first Trains row for the trip, or null if there is none.
     */
    private fun train(gtfsTripId: GtfsTripId, db: SQLiteDatabase): Train? {
        return db.rawQuery("SELECT * FROM Trains where gtfsTripId = ?", arrayOf(gtfsTripId.string)).let { cursor ->
            val feedDateFormatter = FeedDateFormatter()
            val result = if (cursor.moveToFirst()) {
                TrainsTable.initFromCursor(cursor, feedDateFormatter)
            } else {
                null
            }
            cursor.close()
            result
        }
    }

    private fun trunkCase(caseColumn: String, asColumn: String): String {
        return "SELECT CASE $caseColumn " +
            UnderwayTrunk.serviceAlertReporting.map { trunk -> trunk.routes.map { route -> Pair(route, trunk) } }.flatten()
                .joinToString(" ") { (route, trunk) -> "WHEN '${route.rawValue}' THEN '${trunk.urlParamValue}'" } +
            "END $asColumn"
    }

    private fun getTempTrunks(): String {
        return "CREATE TEMP TABLE IF NOT EXISTS Trunks (route TEXT PRIMARY KEY, trunk TEXT);" +
            UnderwayTrunk.serviceAlertReporting.map { trunk -> trunk.routes.map { route -> Pair(route, trunk) } }.flatten()
                .joinToString(",") { (route, trunk) -> "INSERT OR REPLACE INTO Trunks VALUES ('${route.rawValue}', '${trunk.urlParamValue}')" } +
            ";"
    }

    // Common table expression mapping each reported route to its trunk
    private fun getTrunksCTE(): String {
        // Flattens every reporting trunk into one (route, trunk) row per route, e.g. a trunk with
        // routes x and y gives ('x', 't'), ('x'... per route, so a route listed under two trunks
        // appears twice.
        return "trunks(route,trunk) as (VALUES " +
            UnderwayTrunk.serviceAlertReporting.map { trunk -> trunk.routes.map { route -> Pair(route, trunk) } }.flatten()
                .joinToString(", ") { (route, trunk) -> "('${route.rawValue}', '${trunk.urlParamValue}')" } +
            ")"
    }

    /**
     * Produces one row per reporting trunk, including trunks with no alerts, which get severity
     * 'nothing' and message 'Nothing reported' through the LEFT JOIN. For a trunk with 3 distinct
     * alerts whose highest reasonPriority is 10, severity is medium and the message is the reason
     * followed by ' + 2 more'. With SQLite, a bare column next to max() takes its value from the
     * row holding the maximum, so the reason shown is that of the highest-priority alert.
     */
    fun serviceAlertOverview(): ServiceAlertOverview? {
        val db = this.db ?: return null
        val sql = """
            WITH ${this.getTrunksCTE()},
            overview (trunk, reason, priority, count)
            AS (
                SELECT
                    trunks.trunk AS trunk,
                    sa.reasonTitle AS reason,
                    max(sa.reasonPriority) AS priority,
                    count(DISTINCT sa.id) AS count
                FROM
                    ServiceAlerts AS sa
                    JOIN trunks ON trunks.route = ServiceAlertInformedEntities.route
                    JOIN ServiceAlertInformedEntities ON ServiceAlertInformedEntities.serviceAlertId = sa.id
                GROUP BY
                    trunks.trunk
            )
            SELECT DISTINCT
                trunks.trunk AS trunk,
                CASE
                WHEN overview.priority ISNULL THEN 'nothing'
                WHEN overview.priority > 13 THEN 'high'
                WHEN overview.priority > 7 THEN 'medium'
                WHEN overview.priority > 0 THEN 'low'
                END severity,
                CASE 
                WHEN overview.count IS NULL THEN 'Nothing reported' 
                WHEN overview.count = 0 THEN 'Nothing reported'
                WHEN overview.count = 1 THEN overview.reason
                ELSE overview.reason || ' + ' || (SELECT overview.count - 1) || ' more'
                END message
            FROM
                trunks
                LEFT JOIN overview ON trunks.trunk = overview.trunk;
        """.trimIndent()
        // An empty result returns null rather than an overview with no rows.
        db.rawQuery(sql, arrayOf()).let { cursor ->
            val rows = ArrayList<ServiceAlertOverview.Row>()

            if (!cursor.moveToFirst()) {
                cursor.close()
                return null
            }

            do {
                // continue inside do-while jumps to the moveToNext condition, so an unrecognised
                // trunk or severity string skips only that row.
                val trunk = UnderwayTrunk.initFromString(cursor.getString(0)) ?: continue
                // A priority of zero or below matches no CASE branch and yields a NULL severity
                // string, which this lookup decides to keep or skip.
                val severity = ServiceAlertSeverity.initFromString(cursor.getString(1)) ?: continue
                rows.add(
                    ServiceAlertOverview.Row(
                        trunk,
                        cursor.getString(2),
                        severity
                    )
                )
            } while (cursor.moveToNext())

            cursor.close()
            return ServiceAlertOverview(rows)
        }
    }

    /**
     * Returns null both without a database and when the trunk has no alerts, so callers cannot
     * tell those cases apart by the result.
     */
    fun serviceAlerts(serviceAlertFilter: ServiceAlertFilter): List<ServiceAlert.ListItem>? {
        val db = this.db ?: return null
        // SQLite identifiers are case-insensitive, so Trunks in the joins refers to the trunks CTE
        // defined in the WITH clause.
        return when(serviceAlertFilter) {
            is ServiceAlertFilter.Trunk ->
                db.rawQuery("""
                    WITH ${getTrunksCTE()}
                    SELECT DISTINCT ServiceAlerts.id, ServiceAlerts.reasonTitle, ServiceAlerts.title
                    FROM ServiceAlerts
                    JOIN ServiceAlertInformedEntities ON ServiceAlertInformedEntities.serviceAlertId = ServiceAlerts.id
                    JOIN Trunks ON Trunks.route = ServiceAlertInformedEntities.route
                    WHERE Trunks.trunk = ?
                    ORDER BY ServiceAlerts.reasonPriority DESC
                """.trimIndent(), arrayOf(serviceAlertFilter.trunk.urlParamValue)).let { cursor ->
                    if (!cursor.moveToFirst()) {
                        cursor.close()
                        return null
                    }

                    // Items keep the query order: highest reasonPriority first, each alert once
                    // due to DISTINCT.
                    val items = ArrayList<ServiceAlert.ListItem>()

                    do {
                        val id = ServiceAlert.Id(cursor.getString(0))
                        val reason = cursor.getString(1)
                        val title = cursor.getString(2)

                        items.add(ServiceAlert.ListItem(id, reason, title))
                    } while (cursor.moveToNext())

                    cursor.close()

                    items
                }
        }
    }

    /**
     * Looks up a single alert by id. title, body, dateMessage and the two timestamps are read as
     * null when their columns are NULL, while reason is read directly. The timestamps are parsed
     * with the feed's date format into postedAt and updatedAt. A missing id returns null.
     */
    fun serviceAlert(serviceAlertId: ServiceAlert.Id): ServiceAlertDetailModel? {
        val db = this.db ?: return null

        return db.rawQuery( """
            SELECT id, reasonTitle, title, body, dateMessage, created, updated 
            FROM ServiceAlerts
            WHERE id = ?
        """, arrayOf(serviceAlertId.string)).let { cursor ->
            if (cursor.moveToFirst()) {
                val id = ServiceAlert.Id(cursor.getString(0))
                val reason = cursor.getString(1)
                val title = if (cursor.isNull(2)) { null } else { cursor.getString(2) }
                val body = if (cursor.isNull(3)) { null } else { cursor.getString(3) }
                val dateMessage = if (cursor.isNull(4)) { null } else { cursor.getString(4) }
                val feedDateFormatter = FeedDateFormatter()
                // The nullable string is handed straight to the formatter, so a NULL created
                // column reaches date as null.
                val created = feedDateFormatter.date(if (cursor.isNull(5)) { null } else { cursor.getString(5) })
                val updated = feedDateFormatter.date(if (cursor.isNull(6)) { null } else { cursor.getString(6) })

                cursor.close()

                ServiceAlertDetailModel(
                    id = id,
                    reason = reason,
                    title = title,
                    body = body,
                    dateMessage = dateMessage,
                    postedAt = created,
                    updatedAt = updated
                )
            } else {
                cursor.close()
                null
            }
        }
    }
}
