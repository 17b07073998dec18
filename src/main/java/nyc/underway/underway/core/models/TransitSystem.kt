/*
 * Transit systems the app can show, each with a raw key and display labels, plus preference keys
 * and a loader that builds the enabled set.
 */
package nyc.underway.underway.core.models

import android.content.SharedPreferences

enum class TransitSystem(val rawValue: String, val description: String, val longDescription: String) {
    NYCT("nyct", description = "NYCT", longDescription = "NYCT: The subway"),
    PATH("path", description = "PATH", longDescription = "PATH: Port Authority Trans Hudson");

    companion object {
        const val preferenceKey = "transit_system_preference"
        const val isPathEnabledPreferenceKey = "is_path_enabled_preference"
        val defaultSet = setOf(NYCT)
        val defaultStringSet = mutableSetOf(NYCT.rawValue)
        fun load(sharedPreferences: SharedPreferences) : Set<TransitSystem> {
           // A missing flag counts as false, so the result is {NYCT} unless the PATH flag is true,
           // then {NYCT, PATH}.
           return if (sharedPreferences.getBoolean(isPathEnabledPreferenceKey, false)) {
               defaultSet.union(setOf(PATH))
            } else {
                defaultSet
            }

        }
    }
}
