/*
 * Wraps either a subway or a PATH route in one type, parses route strings into it, and gets name
 * and color from the wrapped enum.
 */
package nyc.underway.underway.core.models

/**
 * nyct and path are data classes, so two wrappers of the same route are equal.
 */
sealed class UnderwayRoute  {
    data class nyct(val route: UnderwayNyctRoute): UnderwayRoute()
    data class path(val route: UnderwayPathRoute): UnderwayRoute()

    companion object {
        fun initFromString(string: String): UnderwayRoute? {
            // A PATH: prefix selects a PATH route, e.g. PATH:HOB_WTC gives path(HOB_WTC); an
            // unknown PATH name throws instead of returning null.
            if (string.startsWith("PATH:")) {
                val route = UnderwayPathRoute.initFromString(string.removePrefix("PATH:"))
                return path(route)
            } else {
                val route = UnderwayNyctRoute.initFromString(string) ?: return null
                return nyct(route)
            }
        }

        fun getValues(): List<UnderwayRoute> {
            // Subway routes come first in the returned list, then PATH routes.
            val nyctRoutes = UnderwayNyctRoute.values()
                .map { nyct(it) }
            val pathRoutes = UnderwayPathRoute.values()
                .map { path(it) }
            return nyctRoutes + pathRoutes
        }
    }

    val rawValue: String
        get() = when (this) {
            is nyct -> {
                this.route.rawValue
            }
            is path -> {
                // PATH routes give the bare name, without the PATH: prefix.
                this.route.rawValue
            }
        }

    val lineColorHex: String
        get() = when (this) {
            is nyct -> {
                this.route.getLineColorHex()
            }
            is path -> {
                this.route.lineColorHex
            }
        }
}
