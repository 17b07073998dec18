/*
 * Declares a source for the current time that callers can substitute.
 */
package nyc.underway.underway.core.services.DateProvider

import java.util.Date

interface DateProvider {
    fun now (): Date
}
