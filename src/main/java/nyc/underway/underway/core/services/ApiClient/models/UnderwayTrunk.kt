/*
 * Converts trunk names to enum cases and back, and lists the routes each trunk carries.
 * initFromString and urlParamValue are paired: every urlParamValue parses back to its own case.
 * initFromString also accepts the plural "shuttles" for Shuttle. ordered and serviceAlertReporting
 * both hold all eleven cases in declaration order. routes and routesForDisplay give each trunk's
 * route list and differ only for Shuttle.
 */
package nyc.underway.underway.core.services.ApiClient.models

import nyc.underway.underway.core.models.UnderwayNyctRoute

enum class UnderwayTrunk {
    Red,
    Green,
    Purple,
    Blue,
    Orange,
    LightGreen,
    Brown,
    L,
    Yellow,
    Shuttle,
    StatenIslandRailway;

    companion object {

        /**
         * Matching is exact and case-sensitive. Both "shuttle" and "shuttles" map to Shuttle. Any
         * other string, including "Shuttle" or an empty string, returns null rather than a
         * default, so callers must handle the missing case.
         */
        fun initFromString(string: String): UnderwayTrunk? {
            when (string) {
                "orange" -> return Orange
                "purple" -> return Purple
                "yellow" -> return Yellow
                "lightGreen" -> return LightGreen
                "shuttles" -> return Shuttle
                "L" -> return L
                "SIR" -> return StatenIslandRailway
                "red" -> return Red
                "blue" -> return Blue
                "brown" -> return Brown
                "green" -> return Green
                "shuttle" -> return Shuttle
            }
            return null
        }

        /**
         * The getter builds a new list on every read, in the same order the cases are declared.
         */
        val ordered: List<UnderwayTrunk>
            get() = arrayListOf(
                Red,
                Green,
                Purple,
                Blue,
                Orange,
                LightGreen,
                Brown,
                L,
                Yellow,
                Shuttle,
                StatenIslandRailway
            )

        /**
         * Holds the same eleven cases as ordered, but it is built once when the companion is
         * initialized instead of on each access.
         */
        val serviceAlertReporting: List<UnderwayTrunk> = listOf(Red, Green, Purple, Blue, Orange, LightGreen, Brown, L, Yellow, Shuttle, StatenIslandRailway)
    }

    /**
     * Only Shuttle differs from routes here. It shows just GrandCentralShuttle, while routes lists
     * all three shuttles. Every other trunk returns its routes list unchanged.
     */
    val routesForDisplay: List<UnderwayNyctRoute>
        get() {
            when (this) {
                Shuttle -> return arrayListOf(UnderwayNyctRoute.GrandCentralShuttle)
                else -> return this.routes
            }
        }

    /**
     * The when has no else branch, so adding a trunk case will not compile until it gets a route
     * list here and in urlParamValue. Each read returns a new list. L and StatenIslandRailway each
     * map to a single route of the same name.
     */
    val routes: List<UnderwayNyctRoute>
        get() {
            when (this) {
                Shuttle -> return arrayListOf(
                    UnderwayNyctRoute.GrandCentralShuttle,
                    UnderwayNyctRoute.RockawayParkShuttle,
                    UnderwayNyctRoute.FranklinAveShuttle
                )
                Blue -> return arrayListOf(
                    UnderwayNyctRoute.A,
                    UnderwayNyctRoute.C,
                    UnderwayNyctRoute.E
                )
                Orange -> return arrayListOf(
                    UnderwayNyctRoute.B,
                    UnderwayNyctRoute.D,
                    UnderwayNyctRoute.F,
                    UnderwayNyctRoute.M
                )
                LightGreen -> return arrayListOf(
                    UnderwayNyctRoute.G
                )
                Brown -> return arrayListOf(
                    UnderwayNyctRoute.J,
                    UnderwayNyctRoute.Z
                )
                L -> return arrayListOf(
                    UnderwayNyctRoute.L
                )
                Yellow -> return arrayListOf(
                    UnderwayNyctRoute.N,
                    UnderwayNyctRoute.Q,
                    UnderwayNyctRoute.R,
                    UnderwayNyctRoute.W
                )
                Red -> return arrayListOf(
                    UnderwayNyctRoute.One,
                    UnderwayNyctRoute.Two,
                    UnderwayNyctRoute.Three
                )
                Green -> return arrayListOf(
                    UnderwayNyctRoute.Four,
                    UnderwayNyctRoute.Five,
                    UnderwayNyctRoute.Six
                )
                Purple -> return arrayListOf(
                    UnderwayNyctRoute.Seven
                )
                StatenIslandRailway -> return arrayListOf(
                    UnderwayNyctRoute.StatenIslandRailway
                )
            }
        }

    /**
     * These strings must stay in step with initFromString so a value round-trips. For example,
     * LightGreen gives "lightGreen", which parses back to LightGreen. Shuttle always emits the
     * singular "shuttle", even though "shuttles" also parses.
     */
    val urlParamValue: String
        get() {
            when (this) {
                Shuttle -> return "shuttle"
                Blue -> return "blue"
                Orange -> return "orange"
                LightGreen -> return "lightGreen"
                Brown -> return "brown"
                L -> return "L"
                Yellow -> return "yellow"
                Red -> return "red"
                Green -> return "green"
                Purple -> return "purple"
                StatenIslandRailway -> return "SIR"
            }
        }
}
