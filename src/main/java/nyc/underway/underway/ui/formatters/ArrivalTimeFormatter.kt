/*
 * Turns an arrival time into whole minutes from the injected clock's current time, shown as "N
 * min".
 */
package nyc.underway.underway.ui.formatters

import java.util.Date
import kotlin.math.ceil
import kotlin.math.roundToInt
import nyc.underway.underway.core.services.DateProvider.DateProvider

class ArrivalTimeFormatter(val dateProvider: DateProvider) {
    fun format(date: Date): String {
        val now = dateProvider.now()
        val diffMs = date.time - now.time
        // Rounds up: 61 seconds away gives ceil(1.02) = 2, and times already past give zero or
        // negative minutes.
        val diffMin = ceil(diffMs.toDouble() / 1000.0 / 60.0)
        return "${diffMin.roundToInt()} min"
    }
}
