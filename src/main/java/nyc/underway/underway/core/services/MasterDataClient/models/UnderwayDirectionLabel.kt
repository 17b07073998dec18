/*
 * Enumerates direction labels, each tied to the exact raw string used to store it, and parses that
 * string back. Parsing is an exact, case-sensitive match, so near-identical strings stay distinct:
 * "uptown&Q" gives uptownAndQueens while "uptown/Q" gives uptownOrQueens.
 */
package nyc.underway.underway.core.services.MasterDataClient.models

/**
 * rawValue must stay unique across constants, since parsing returns only the first match.
 */
enum class UnderwayDirectionLabel (val rawValue: String) {
    uptown("uptown"),
    downtown("downtown"),

    bronxBound("BX"),
    manhattanBound("M"),
    queensBound("Q"),
    brooklynBound("BK"),

    northshoreBound("ns"),
    southshoreBound("ss"),

    eastside("eastside"),
    westside("westside"),

    eastsideAndBrooklyn("eastside&BK"),
    eastsideAndQueens("eastside&Q"),

    uptownAndBronx("uptown&BX"),
    uptownAndQueens("uptown&Q"),
    downtownAndBrooklyn("downtown&BK"),

    brooklynAndQueens("BK&Q"),
    brooklynAndManhattan("BK&M"),
    brooklynAndManhattan_Short("BK&M_short"),

    uptownAndEastside("uptown&eastside"),
    downtownAndWestside("downtown&westside"),

    uptownOrQueens("uptown/Q"),
    manhattanOrBrooklyn("M/BK"),
    manhattanOrQueens("M/Q"),
    brooklynOrManhattan("BK/M"),
    downtownOrWestside("downtown/westside"),
    downtownOrBrooklyn("downtown/BK"),
    uptownOrEastside("uptown/eastside"),
    queensOrBrooklyn("Q/BK"),
    downtownOrWestbound("downtown/westbound"),
    uptownOrEastbound("uptown/eastbound"),

    northbound("northbound"),
    southbound("southbound"),
    eastbound("eastbound"),
    westbound("westbound"),

    FranklinAvenueBound("FranklinAvenueBound"),
    ProspectParkBound("ProspectParkBound"),
    brooklynOrProspectPark("BK/ProspectPark"),
    manhattanOrFranklinAve("M/FranklinAve"),
    brooklynOrProspectPark_Short("BK/ProspectPark_short"),
    manhattanOrFranklinAve_Short("M/FranklinAve_short"),

    beachBound("beachBound"),
    broadchannel("broadchannel"),

    timesSquare("timesSquare"),
    grandCentral("grandCentral"),

    pathToNY("pathToNY"),
    pathToNJ("pathToNJ");

    companion object {
        /**
         * Scans every constant in declaration order and returns the first whose rawValue equals
         * the input, or null when none does. For example, "BK&M_short" yields
         * brooklynAndManhattan_Short, but "bk&m" yields null because case matters.
         */
        fun initFromString(string: String): UnderwayDirectionLabel? {
            return UnderwayDirectionLabel.values().firstOrNull { it.rawValue == string }
        }
    }
}
