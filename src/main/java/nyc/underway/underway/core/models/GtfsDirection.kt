/*
 * Two travel directions, each carrying an integer raw value.
 */
package nyc.underway.underway.core.models

enum class GtfsDirection(val rawValue: Int) {
    north(1),
    south(0);

    companion object {
        /**
         * Only exact uppercase "N" or "S" match; anything else gives null.
         */
        fun initFromString(string: String): GtfsDirection? = when(string) {
            "N" -> north
            "S" -> south
            else -> null
        }
    }
}
