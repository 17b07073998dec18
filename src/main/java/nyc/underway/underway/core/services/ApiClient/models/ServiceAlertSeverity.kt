/*
 * Ranks service alerts as low, medium or high, plus nothingReported, and maps each level to a
 * color resource resolved through a Context.
 */
package nyc.underway.underway.core.services.ApiClient.models

import android.content.Context
import nyc.underway.underway.R

enum class ServiceAlertSeverity {
    low, medium, high, nothingReported;

    fun color(context: Context): Int {
        return when (this) {
            low -> context.getColor(R.color.service_alert_severity_low)
            medium -> context.getColor(R.color.service_alert_severity_medium)
            high -> context.getColor(R.color.service_alert_severity_high)
            nothingReported -> context.getColor(R.color.colorTextForeground2)
        }
    }

    companion object {
        /**
         * Accepts only these exact lowercase strings; "nothing" maps to nothingReported, and
         * anything else returns null.
         */
        fun initFromString(string: String): ServiceAlertSeverity? {
            return when (string) {
                "low" -> low
                "medium" -> medium
                "high" -> high
                "nothing" -> nothingReported
                else -> null
            }
        }

        /**
         * Priority 14 and up is high, 8 to 13 is medium, and anything lower, including zero or
         * negatives, is low.
         */
        fun fromPriority(priority: Int): ServiceAlertSeverity {
            return when {
                priority > 13 -> high
                priority > 7 -> medium
                else -> low
            }
        }
    }
}
