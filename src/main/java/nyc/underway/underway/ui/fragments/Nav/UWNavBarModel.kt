/*
 * Closed set of nav bar contents: text, route badges, or both, the two mixed cases taking text and
 * routes in opposite order.
 */
package nyc.underway.underway.ui.fragments.Nav

import nyc.underway.underway.core.models.UnderwayRoute

sealed class UWNavBarModel {
    class Text(val text: String) : UWNavBarModel()
    class Badges(val routes: List<UnderwayRoute>) : UWNavBarModel()
    class TextAndBadges(val text: String, val routes: List<UnderwayRoute>) : UWNavBarModel()
    class BadgesAndText(val routes: List<UnderwayRoute>, val text: String) : UWNavBarModel()
}
