/*
 * Models the two sides the dock can sit on. Each has a raw value for storage and a label for
 * display, and the companion reads the saved side from shared preferences, falling back to Right.
 */
package nyc.underway.underway.screens.MtaMapScreen

import android.content.SharedPreferences

/**
 * The cases are classes, not objects, so each call creates a new instance. Callers compare with
 * `is` rather than equality.
 */
sealed class DockPosition(val rawValue : String, val description : String) {
    class Left : DockPosition("left", "Left")
    class Right : DockPosition("right", "Right")

    companion object {
        const val preferenceKey = "dock_position_preference"
        val allCases = arrayOf<DockPosition>(Left(), Right())
        val defaultValue: DockPosition = Right()
        /**
         * Parse accepts either the raw value or the label. For example, "left" and "Left" both
         * give Left, while null, "LEFT" or any other string gives defaultValue (Right).
         */
        fun parse(from : String?) : DockPosition {
            return when (from) {
                Left().rawValue, Left().description -> Left()
                Right().rawValue, Right().description -> Right()
                else -> defaultValue
            }
        }

        fun load(sharedPreferences: SharedPreferences): DockPosition {
            // When the key is missing, "right" is used, which parses to Right.
            return parse(sharedPreferences.getString(preferenceKey, defaultValue.rawValue))
        }
    }
}
