/*
 * Black or white stop color, parsed from strings.
 */
package nyc.underway.underway.core.models

enum class StopColor {
    BLACK,
    WHITE;

    companion object {
        /**
         * Only exact lowercase names match; others give null.
         */
        fun initFromString(string: String): StopColor? = when(string) {
            "black" -> BLACK
            "white" -> WHITE
            else -> null
        }
    }
}
