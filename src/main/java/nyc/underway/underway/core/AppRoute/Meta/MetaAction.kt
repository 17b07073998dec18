/*
 * Names the meta route actions by raw string and turns a path's first segment into the matching
 * meta route, or null.
 */
package nyc.underway.underway.core.AppRoute.Meta

import nyc.underway.underway.core.AppRoute.AppRoute

sealed class MetaAction(val rawValue: String) {
    object SettingsAndMore : MetaAction("settings-and-more")
    object InAppPurchase : MetaAction("in-app-purchase")

    companion object {
        /**
         * Only the first segment is read, so ["in-app-purchase", "x"] still matches InAppPurchase;
         * an empty list returns null.
         */
        fun parse(remaining: List<String>): AppRoute? {
            if (remaining.isEmpty()) return null
            return when (remaining[0]) {
                SettingsAndMore.rawValue -> AppRoute.Meta(SettingsAndMore)
                InAppPurchase.rawValue -> AppRoute.Meta(InAppPurchase)
                else -> null
            }
        }
    }
}
