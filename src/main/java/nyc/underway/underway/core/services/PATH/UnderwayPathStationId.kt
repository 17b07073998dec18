/*
 * Lists PATH stations with the rawValue text used in the realtime request path, and maps Underway
 * station ids onto them. Only six stations have a mapping, so newark, harrison, journalSquare,
 * groveStreet, exchangePlace, newport and hoboken are never returned by pathStationId.
 */
package nyc.underway.underway.core.services.PATH

import nyc.underway.underway.core.models.UnderwayStationId

enum class UnderwayPathStationId(val rawValue: String) {
    newark("newark"),
    harrison("harrison"),
    journalSquare("journal_square"),
    groveStreet("grove_street"),
    exchangePlace("exchange_place"),
    worldTradeCenter("world_trade_center"),
    newport("newport"),
    hoboken("hoboken"),
    christopherStreet("christopher_street"),
    ninthStreet("ninth_street"),
    fourteenthStreet("fourteenth_street"),
    twentyThirdStreet("twenty_third_street"),
    thirtyThirdStreet("thirty_third_street");

    companion object {
        /**
         * Any unlisted id, for example 100, gives null, and allArrivals then returns null.
         */
        fun pathStationId(underwayStationId: UnderwayStationId): UnderwayPathStationId? {
            return when (underwayStationId.id) {
                501 -> worldTradeCenter
                499 -> christopherStreet
                500 -> ninthStreet
                264 -> fourteenthStreet
                263 -> twentyThirdStreet
                262 -> thirtyThirdStreet
                else -> null
            }
        }
    }
}
