/*
 * Holds one service alert from a transit feed as immutable data: its reason, optional timestamps
 * and text, active periods and the entities it names. ActivePeriod checks whether a date falls
 * inside a period.
 */
package nyc.underway.underway.core.models.feed

import java.net.URLEncoder
import java.util.Date

import nyc.underway.underway.core.models.MtaMapLocationId
import nyc.underway.underway.core.models.UnderwayRoute

data class ServiceAlert(
    val id: Id,
    val reason: Reason,
    val dateMessage: String?,
    val created: Date?,
    val updated: Date?,
    val activePeriods: List<ActivePeriod>,
    val informedEntities: List<InformedEntity>,
    val title: String?,
    val body: String?,
    val isIncludedInCount: Boolean,
) {
    data class ListItem(
        val id: Id,
        val reason: String,
        val title: String?,
    )

    data class Id(
        val string: String,
    ) {
        /**
         * Encodes on every read using form-style UTF-8 encoding, so a space becomes + rather than
         * %20.
         */
        val urlParamValue: String
            get() = URLEncoder.encode(string, "utf-8")
    }

    data class Reason(
        val title: String,
        val subtitle: String?,
        val priority: Int,
    ) {
        /**
         * Joins only the non-null parts, so "Delays" with subtitle "Signal problems" gives
         * "Delays: Signal problems", and a null subtitle leaves just the title.
         */
        val combinedTitle: String = listOfNotNull(title, subtitle).joinToString(separator = ": ")
    }

    data class ActivePeriod(
        val start: Date?,
        val end: Date?,
    ) {
        /**
         * Both bounds are inclusive and a null bound is open on that side, so a period with
         * neither bound affects every date.
         */
        fun affects(date: Date): Boolean =
            when {
                start != null && end == null -> start <= date
                start == null && end != null -> date <= end
                start != null && end != null -> start <= date && date <= end
                else -> true
            }
    }

    data class InformedEntity(
        val agency: String?,
        val route: UnderwayRoute?,
        val direction: UnderwayDirection?,
        val gtfsStopId: GtfsStopId?,
        val mtaMapLocationId: MtaMapLocationId?,
        val priority: Int?,
    )
}
