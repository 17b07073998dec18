/*
 * Lists the PATH routes by name, each with a display color.
 */
package nyc.underway.underway.core.models

enum class UnderwayPathRoute(val rawValue: String) {
    NWK_WTC("NWK_WTC"), JSQ_33("JSQ_33"), JSQ_33_HOB("JSQ_33_HOB"), HOB_33("HOB_33"), HOB_WTC("HOB_WTC");

    companion object {
        /**
         * Throws IllegalArgumentException for an unknown name.
         */
        fun initFromString(string: String) = valueOf(string)
    }

    val lineColorHex: String
        get() = when (this) {
            // Six hex digits with no leading #; both JSQ_33 routes share one color.
            NWK_WTC -> "d93a30"
            JSQ_33 -> "ff9900"
            JSQ_33_HOB -> "ff9900"
            HOB_33 -> "4d92fb"
            HOB_WTC -> "65c100"
        }
}
