/*
 * Models the auto-refresh setting as a closed set of choices. Each choice carries the string
 * stored in shared preferences, plus the title and summary the settings screen shows. load reads
 * the stored string, and parse maps it back to a choice.
 */
package nyc.underway.underway.screens.meta.SettingsScreen

import android.content.SharedPreferences

sealed class AutorefreshFrequency(val preferencesValue: String, val settingsTitle: String, val settingsSummary: String) {
    companion object {
        const val preferenceKey = "autorefresh_frequency_preference"

        private val defaultValue = EveryMinute()


        fun load(sharedPreferences: SharedPreferences): AutorefreshFrequency {
            val from = sharedPreferences.getString(preferenceKey, defaultValue.preferencesValue)
            return parse(from)
        }

        /**
         * Matching is by stored string only. A null or unrecognised string falls back to
         * EveryMinute, so loading never fails on unexpected stored data.
         */
        fun parse(from: String?): AutorefreshFrequency {
            return when (from) {
                Never().preferencesValue -> Never()
                EveryMinute().preferencesValue -> EveryMinute()
                else -> defaultValue
            }
        }
    }

    class Never: AutorefreshFrequency("Never", "Auto-refresh: never", "Manually pull-to-refresh to fetch fresh data")
    class EveryMinute: AutorefreshFrequency("Every minute", "Auto-refresh: every minute", "The app fetches fresh data from the server every minute")
}
