/*
 * Supplies the real current time as a new Date on each call.
 */
package nyc.underway.underway.core.services.DateProvider

import java.util.Date

class LiveDateProvider : DateProvider {
    override fun now(): Date { return Date() }
}
