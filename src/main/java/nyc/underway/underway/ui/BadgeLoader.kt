/*
 * Maps a transit route to its badge drawable. The route is split into its path and nyct cases, and
 * each case's enum value is switched to a drawable resource id. That id is then resolved through
 * the weakly held Context. When that Context has already been garbage-collected, the method
 * returns null instead of failing, so callers must handle a missing badge.
 */
package nyc.underway.underway.ui

import android.content.Context
import android.graphics.drawable.Drawable
import java.lang.ref.WeakReference
import nyc.underway.underway.R
import nyc.underway.underway.core.models.UnderwayNyctRoute
import nyc.underway.underway.core.models.UnderwayPathRoute
import nyc.underway.underway.core.models.UnderwayRoute

/**
 * Holds the Context through a WeakReference, so this loader does not keep that Context alive;
 * every lookup re-reads the reference.
 */
class BadgeLoader(private val context: WeakReference<Context>) {
    public fun badge(underwayRoute: UnderwayRoute): Drawable? {
        // This when and the two nested ones are expressions with no else branch, so they must be
        // exhaustive; a new route case or enum value without a badge fails to compile.
        return when (underwayRoute) {
            is UnderwayRoute.path -> {
                val badge = when (underwayRoute.route) {
                    UnderwayPathRoute.NWK_WTC -> R.drawable.badge_path_red
                    UnderwayPathRoute.HOB_WTC -> R.drawable.badge_path_green
                    UnderwayPathRoute.JSQ_33 -> R.drawable.badge_path_yellow
                    UnderwayPathRoute.HOB_33 -> R.drawable.badge_path_blue
                    UnderwayPathRoute.JSQ_33_HOB -> R.drawable.badge_path_blue_and_yellow
                }
                // get() is null once the Context has been collected, and the safe call then makes
                // badge return null.
                context.get()?.getDrawable(badge)
            }
            is UnderwayRoute.nyct -> {
                val badge = when (underwayRoute.route) {
                    UnderwayNyctRoute.A -> R.drawable.badge_a
                    UnderwayNyctRoute.C -> R.drawable.badge_c
                    UnderwayNyctRoute.E -> R.drawable.badge_e
                    UnderwayNyctRoute.B -> R.drawable.badge_b
                    UnderwayNyctRoute.D -> R.drawable.badge_d
                    UnderwayNyctRoute.F -> R.drawable.badge_f
                    UnderwayNyctRoute.M -> R.drawable.badge_m
                    UnderwayNyctRoute.G -> R.drawable.badge_g
                    UnderwayNyctRoute.J -> R.drawable.badge_j
                    UnderwayNyctRoute.Z -> R.drawable.badge_z
                    UnderwayNyctRoute.L -> R.drawable.badge_l
                    UnderwayNyctRoute.N -> R.drawable.badge_n
                    UnderwayNyctRoute.Q -> R.drawable.badge_q
                    UnderwayNyctRoute.R -> R.drawable.badge_r
                    UnderwayNyctRoute.W -> R.drawable.badge_w
                    UnderwayNyctRoute.One -> R.drawable.badge_1
                    UnderwayNyctRoute.Two -> R.drawable.badge_2
                    UnderwayNyctRoute.Three -> R.drawable.badge_3
                    UnderwayNyctRoute.Four -> R.drawable.badge_4
                    UnderwayNyctRoute.Five -> R.drawable.badge_5
                    UnderwayNyctRoute.FiveX -> R.drawable.badge_5x
                    UnderwayNyctRoute.Six -> R.drawable.badge_6
                    UnderwayNyctRoute.SixX -> R.drawable.badge_6x
                    UnderwayNyctRoute.Seven -> R.drawable.badge_7
                    UnderwayNyctRoute.SevenX -> R.drawable.badge_7x
                    UnderwayNyctRoute.FX -> R.drawable.badge_fx
                    // The three shuttle routes share one badge: FranklinAveShuttle,
                    // RockawayParkShuttle and GrandCentralShuttle all resolve to badge_s, while a
                    // variant such as FiveX gets its own badge_5x.
                    UnderwayNyctRoute.FranklinAveShuttle,
                    UnderwayNyctRoute.RockawayParkShuttle,
                    UnderwayNyctRoute.GrandCentralShuttle -> R.drawable.badge_s
                    UnderwayNyctRoute.StatenIslandRailway -> R.drawable.badge_sir
                }
                context.get()?.getDrawable(badge)
            }
        }
    }
}
