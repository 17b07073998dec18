/*
 * Wraps arrival view models keyed by display side, and merges two such sets into one.
 */
package nyc.underway.underway.core.services.ApiClient.models

import nyc.underway.underway.core.models.UnderwayDisplaySide
import nyc.underway.underway.screens.AllArrivalsScreen.ArrivalViewModel

data class StationArrivals(val arrivals: Map<UnderwayDisplaySide, List<ArrivalViewModel>>) {
    /**
     * Counts the sides present, not the arrivals, and both values are computed once at
     * construction.
     */
    val size: Int = arrivals.size
    val isEmpty: Boolean = arrivals.isEmpty()

    /**
     * Concatenates each side's lists from both sets and sorts them by ArrivalViewModel's natural
     * order. The result always holds both left and right keys, with empty lists where neither set
     * had any, so its isEmpty is false.
     */
    fun combinedWith(moreArrivals: StationArrivals): StationArrivals {
        val combinedArrivals = mapOf(
            UnderwayDisplaySide.left to
                (moreArrivals.arrivals[UnderwayDisplaySide.left].orEmpty() + arrivals[UnderwayDisplaySide.left].orEmpty()).sorted(),
            UnderwayDisplaySide.right to
                (moreArrivals.arrivals[UnderwayDisplaySide.right].orEmpty() + arrivals[UnderwayDisplaySide.right].orEmpty()).sorted(),
        )
        return StationArrivals(combinedArrivals)
    }
}
