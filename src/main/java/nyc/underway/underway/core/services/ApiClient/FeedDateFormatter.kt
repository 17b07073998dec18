/*
 * Parses feed timestamps in year-month-day hour:minute:second.millisecond form as UTC; null input
 * yields null, and unparseable text throws ParseException.
 */
package nyc.underway.underway.core.services.ApiClient

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class FeedDateFormatter : SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US) {

    init { this.timeZone = TimeZone.getTimeZone("UTC") }

    fun date(string: String?): Date? {
        if (string == null) return null
        return parse(string)
    }
}
