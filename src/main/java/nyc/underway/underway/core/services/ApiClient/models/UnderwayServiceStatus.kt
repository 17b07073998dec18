/*
 * Turns service-status strings into enum cases and ranks and colors them. initFromString parses a
 * raw string. priority orders the cases from Suspended at 12 down to GoodService at -1. colorHex
 * groups the cases into five display colors whose bands follow that ranking.
 */
package nyc.underway.underway.core.services.ApiClient.models

enum class UnderwayServiceStatus {
    Suspended,
    MultipleImpacts,
    PartSuspended,
    TrainsRerouted,
    Delays,
    ServiceChange,
    LocalToExpress,
    ExpressToLocal,
    StationsSkipped,
    SomeDelays,
    SlowSpeeds,
    PlannedWork,
    Unknown,
    GoodService;

    companion object {
        /**
         * Matching is exact and case-sensitive. Any unlisted string, such as "Delays" with a
         * capital D or an empty string, falls through to Unknown instead of failing, so callers
         * always get a case.
         */
        fun initFromString(string: String): UnderwayServiceStatus {
            when (string) {
                "goodService" -> return GoodService
                "someDelays" -> return SomeDelays
                "suspended" -> return Suspended
                "delays" -> return Delays
                "stationsSkipped" -> return StationsSkipped
                "multipleImpacts" -> return MultipleImpacts
                "localToExpress" -> return LocalToExpress
                "unknown" -> return Unknown
                "trainsRerouted" -> return TrainsRerouted
                "partSuspended" -> return PartSuspended
                "expressToLocal" -> return ExpressToLocal
                "serviceChange" -> return ServiceChange
                "plannedWork" -> return PlannedWork
                "slowSpeeds" -> return SlowSpeeds
                else -> return Unknown
            }
        }
    }

    /**
     * Higher means more severe, so taking the largest value picks the worst status. For example,
     * Delays (8) and PlannedWork (1) together yield Delays. Unknown (0) still outranks GoodService
     * (-1), so an unparsed status never reads as good service.
     */
    val priority: Int
        get() {
            return when (this) {
                Suspended -> 12
                MultipleImpacts -> 11
                PartSuspended -> 10
                TrainsRerouted -> 9
                Delays -> 8
                ServiceChange -> 7
                LocalToExpress -> 6
                ExpressToLocal -> 5
                StationsSkipped -> 4
                SomeDelays -> 3
                SlowSpeeds -> 2
                PlannedWork -> 1
                Unknown -> 0
                GoodService -> -1
            }
        }

    /**
     * The color bands line up with priority. Priorities 8 to 12 share one hex, 4 to 7 share a
     * second, and 1 to 3 share a third. Unknown and GoodService each get their own.
     */
    val colorHex: String
        get() = when (this) {
            Suspended, MultipleImpacts, PartSuspended, TrainsRerouted, Delays -> "#AE0318"
            ServiceChange, LocalToExpress, ExpressToLocal, StationsSkipped -> "#DB8B00"
            SomeDelays, SlowSpeeds, PlannedWork -> "#C6A90B"
            Unknown -> "#332233"
            GoodService -> "#417505"
        }
}
