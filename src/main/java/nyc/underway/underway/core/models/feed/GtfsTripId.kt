/*
 * Parses a GTFS trip id with one shared regex and derives direction, route, a printable number and
 * a URL form from its capture groups; equality and hashing use only the raw string.
 */
package nyc.underway.underway.core.models.feed

import nyc.underway.underway.core.models.GtfsDirection
import nyc.underway.underway.core.models.UnderwayRoute

class GtfsTripId(val string: String) {
    // Group values of the first match; indexed by PartsKey
    private val parts: List<String> = regex.findAll(string).first().groupValues

    val gtfsDirection: GtfsDirection
        get() = GtfsDirection.initFromString(parts.get(PartsKey.direction.rawValue))!!

    val digits: String?
        get() = parts.get(PartsKey.digits.rawValue)

    val userPrintable: String
        get() = digits ?: string

    val route: UnderwayRoute?
        get() =  UnderwayRoute.initFromString(parts.get(PartsKey.route.rawValue))

    val urlParamValue: String
        get() = string.replace(".", "u")

    companion object {
        val regex: Regex
        // E.g. 123450_6..N03R: digits 123450, printable 1234, route 6, direction N, tail 03R.
        private val pattern =
            "(" +
                    "((\\d+)\\d\\d)" +
                    "_" +
                    "([A-Z0-9][SIXD]?)" +
                    ")\\.\\.?" +
                    "([SN])" +
                    "([A-Z0-9]*)"

        // Must stay below pattern, since companion initializers run in textual order.
        init {
            regex = Regex(pattern)
        }
    }

    enum class PartsKey(val rawValue: Int) {
        uniqIdStem(1),
            digits(2),
        printable(3),
        route(4),
        direction(5),
        tail(6),
    }

    override fun equals(other: Any?): Boolean {
        return if (other is GtfsTripId) {
            other.string == string
        } else {
            super.equals(other)
        }
    }

    override fun hashCode(): Int = string.hashCode()
}
