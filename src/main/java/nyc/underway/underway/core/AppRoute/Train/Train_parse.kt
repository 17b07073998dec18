package nyc.underway.underway.core.AppRoute.Train

import nyc.underway.underway.core.AppRoute.AppRoute
import nyc.underway.underway.core.models.feed.GtfsTripId

/**
 * Only the first segment is read, and an empty list yields null. Every "u" becomes "." before wrapping.
 */
fun AppRoute.Train.Companion.parse(remaining: List<String>): AppRoute.Train? {
    val trainId = GtfsTripId((remaining.firstOrNull() ?: return null).replace("u", "."))
    return AppRoute.Train(trainId)
}
