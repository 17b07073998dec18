/*
 * Enumerates subway routes and shuttles, each keyed by its raw route string, and maps each one to
 * per-direction terminus data and a line color. initFromString turns a feed string into a route
 * and folds several alternate codes onto the same constant. lastStopLocationId and lastStopBorough
 * take a GtfsDirection, so callers parse the direction first; the borough lookup covers every
 * route, while the location lookup covers only two.
 */
package nyc.underway.underway.core.models

/**
 * rawValue is the text that initFromString matches; express variants carry an X suffix, such as
 * "5X".
 */
enum class UnderwayNyctRoute(val rawValue: String) {
    A("A"),
    B("B"),
    C("C"),
    D("D"),
    E("E"),
    F("F"),
    FX("FX"),
    G("G"),
    J("J"),
    L("L"),
    M("M"),
    N("N"),
    Q("Q"),
    R("R"),
    W("W"),
    Z("Z"),
    One("1"),
    Two("2"),
    Three("3"),
    Four("4"),
    Five("5"),
    FiveX("5X"),
    Six("6"),
    SixX("6X"),
    Seven("7"),
    SevenX("7X"),
    StatenIslandRailway("SIR"),
    GrandCentralShuttle("GS"),
    FranklinAveShuttle("FS"),
    RockawayParkShuttle("RS");

    /**
     * Returns a fixed map location only for the Grand Central shuttle and the M, one per
     * direction; every other route gives null, so callers need a fallback.
     */
    fun lastStopLocationId(direction: GtfsDirection): MtaMapLocationId? = when(this) {
        GrandCentralShuttle -> when(direction) {
            GtfsDirection.north -> MtaMapLocationId(145)
            GtfsDirection.south -> MtaMapLocationId(25)
        }
        M -> when(direction) {
            GtfsDirection.north -> MtaMapLocationId(323)
            GtfsDirection.south -> MtaMapLocationId(403)
        }
        else -> null
    }

    /**
     * Covers every constant with no else branch, so adding a route fails to compile until a
     * borough is given here. Several routes return one borough for both directions; for example, M
     * gives queens either way and StatenIslandRailway ignores direction.
     */
    fun lastStopBorough(direction: GtfsDirection): Borough = when (this) {
        GrandCentralShuttle -> Borough.manhattan
        M -> when(direction) {
            GtfsDirection.north -> Borough.queens
            GtfsDirection.south -> Borough.queens
        }
        A -> when(direction) {
            GtfsDirection.north -> Borough.manhattan
            GtfsDirection.south -> Borough.queens
        }
        B -> when(direction) {
            GtfsDirection.north -> Borough.bronx
            GtfsDirection.south -> Borough.brooklyn
        }
        C -> when(direction) {
            GtfsDirection.north -> Borough.manhattan
            GtfsDirection.south -> Borough.brooklyn
        }
        D -> when(direction) {
            GtfsDirection.north -> Borough.bronx
            GtfsDirection.south -> Borough.brooklyn
        }
        E -> when(direction) {
            GtfsDirection.north -> Borough.queens
            GtfsDirection.south -> Borough.manhattan
        }
        F, FX -> when(direction) {
            GtfsDirection.north -> Borough.queens
            GtfsDirection.south -> Borough.brooklyn
        }
        G -> when(direction) {
            GtfsDirection.north -> Borough.queens
            GtfsDirection.south -> Borough.brooklyn
        }
        J, Z -> when(direction) {
            GtfsDirection.north -> Borough.queens
            GtfsDirection.south -> Borough.manhattan
        }
        L -> when(direction) {
            GtfsDirection.north -> Borough.manhattan
            GtfsDirection.south -> Borough.brooklyn
        }
        N -> when(direction) {
            GtfsDirection.north -> Borough.queens
            GtfsDirection.south -> Borough.brooklyn
        }
        Q -> when(direction) {
            GtfsDirection.north -> Borough.manhattan
            GtfsDirection.south -> Borough.brooklyn
        }
        R -> when(direction) {
            GtfsDirection.north -> Borough.queens
            GtfsDirection.south -> Borough.brooklyn
        }
        W -> when(direction) {
            GtfsDirection.north -> Borough.queens
            GtfsDirection.south -> Borough.manhattan
        }
        One -> when(direction) {
            GtfsDirection.north -> Borough.bronx
            GtfsDirection.south -> Borough.manhattan
        }
        Two -> when(direction) {
            GtfsDirection.north -> Borough.bronx
            GtfsDirection.south -> Borough.brooklyn
        }
        Three -> when(direction) {
            GtfsDirection.north -> Borough.manhattan
            GtfsDirection.south -> Borough.brooklyn
        }
        Four, Five, FiveX -> when(direction) {
            GtfsDirection.north -> Borough.bronx
            GtfsDirection.south -> Borough.brooklyn
        }
        Six, SixX -> when(direction) {
            GtfsDirection.north -> Borough.bronx
            GtfsDirection.south -> Borough.manhattan
        }
        Seven, SevenX -> when(direction) {
            GtfsDirection.north -> Borough.queens
            GtfsDirection.south -> Borough.manhattan
        }
        StatenIslandRailway -> Borough.statenIsland
        FranklinAveShuttle -> Borough.brooklyn
        RockawayParkShuttle -> Borough.queens
    }

    /**
     * Returns a "#RRGGBB" string with no else branch; routes may share a value, e.g. A, C and E
     * all give "#0039A6".
     */
    fun getLineColorHex(): String = when(this) {
        A -> "#0039A6"
        B -> "#FF6319"
        C -> "#0039A6"
        D -> "#FF6319"
        E -> "#0039A6"
        F -> "#FF6319"
        FX -> "#FF6319"
        G -> "#6CBE45"
        J -> "#996633"
        L -> "#A7A9AC"
        M -> "#FF6319"
        N -> "#FCCC0A"
        Q -> "#FCCC0A"
        R -> "#FCCC0A"
        W -> "#FCCC0A"
        Z -> "#996633"
        One -> "#EE352E"
        Two -> "#EE352E"
        Three -> "#EE352E"
        Four -> "#00933C"
        Five -> "#00933C"
        FiveX -> "#00933C"
        Six -> "#00933C"
        SixX -> "#00933C"
        Seven -> "#B933AD"
        SevenX -> "#B933AD"
        StatenIslandRailway -> "#0039A6"
        GrandCentralShuttle -> "#808183"
        FranklinAveShuttle -> "#808183"
        RockawayParkShuttle -> "#808183"
    }

    companion object {
        /**
         * Aliases are checked before raw values: "H" and "RS" both give RockawayParkShuttle, "5D"
         * gives FiveX, "6D" gives SixX and "SI" gives StatenIslandRailway. Anything else must
         * equal a rawValue exactly, so "5X" gives FiveX, while lowercase "a" or an unknown code
         * gives null.
         */
        fun initFromString(string: String): UnderwayNyctRoute? = when(string) {
            "H" -> RockawayParkShuttle
            "5D" -> FiveX
            "SI" -> StatenIslandRailway
            "6D" -> SixX
            "RS" -> RockawayParkShuttle
            else -> values().firstOrNull { it.rawValue == string }
        }
    }
}
