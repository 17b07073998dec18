/*
 * Screen data for one alert. combinedHTML is rebuilt on each read as the title followed by the
 * body, with null parts treated as empty, so both null gives an empty string.
 */
package nyc.underway.underway.screens.ServiceAlert.Detail

import java.util.Date
import nyc.underway.underway.core.models.feed.ServiceAlert

data class ServiceAlertDetailModel(
        val id: ServiceAlert.Id,
        val reason: String,
        val title: String?,
        val body: String?,
        val dateMessage: String?,
        val postedAt: Date?,
        val updatedAt: Date?) {

    val combinedHTML: String
        get() {
            val stringBuilder = StringBuilder()
            stringBuilder.append(title ?: "")
            stringBuilder.append(body ?: "")
            return stringBuilder.toString()
        }

}
