package nyc.underway.underway.ui.formatters

import java.util.Date
import kotlin.math.ceil
import kotlin.math.roundToInt
import nyc.underway.underway.core.services.DateProvider.DateProvider

class ArrivalTimeFormatter(val dateProvider: DateProvider) {
    fun format(date: Date): String {
        val now = dateProvider.now()
        val diff_ms = date.time - now.time
        // Rounds partial minutes up: 61 seconds ahead shows "2 min", 30 seconds past shows "0
        // min".
        val diff_min = ceil(diff_ms.toDouble() / 1000.toDouble() / 60.toDouble())
        return "${diff_min.roundToInt()} min"
    }
}
