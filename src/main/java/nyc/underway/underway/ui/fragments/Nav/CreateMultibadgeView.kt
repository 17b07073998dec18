/*
 * Builds a horizontal row of route badge images, plus a dp-to-pixel helper. Each badge is sized to
 * the given dp height, and spacers go only between badges, not after the last one; an empty list
 * gives an empty row.
 */
package nyc.underway.underway.ui.fragments.Nav

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Space
import nyc.underway.underway.core.models.UnderwayRoute
import nyc.underway.underway.core.services.Single

fun createMultibadgeView(context: Context, badges: List<UnderwayRoute>, badgeHeight: Int) : View {
    val linearLayout = LinearLayout(context)
    linearLayout.orientation = LinearLayout.HORIZONTAL
    linearLayout.gravity = Gravity.CENTER_VERTICAL
    linearLayout.layoutParams = LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        context.dpAsPixels(badgeHeight)
    )

    // Drawables come from the shared badge loader, one ImageView per route in list order.
    val views = badges.map { route ->
        val imageView = ImageView(context)
        imageView.setImageDrawable(Single.badgeLoader.badge(route))
        imageView.minimumHeight = context.dpAsPixels(badgeHeight)
        imageView.maxHeight = context.dpAsPixels(badgeHeight)
        imageView.foregroundGravity = Gravity.CENTER_VERTICAL
        imageView
    }

    views.forEachIndexed { index: Int, view: View ->
        linearLayout.addView(view)

        if (index != views.lastIndex) {
            val spaceView = Space(context)
            // The gap is a quarter of the badge height, rounded: 40 dp gives 10.5, which truncates
            // to 10 dp.
            val space = (badgeHeight * 0.25 + 0.5).toInt()
            spaceView.layoutParams = LinearLayout.LayoutParams(context.dpAsPixels(space), context.dpAsPixels(space))
            linearLayout.addView(spaceView)
        }

    }

    return linearLayout
}

fun Context.dpAsPixels(dp: Int) : Int {
    val density = this.resources.displayMetrics.density
    // Adding 0.5 before truncating rounds positive values to the nearest pixel: 40 dp at density
    // 2.625 is 105.5, which becomes 105 px.
    return (dp.toFloat() * density + 0.5f).toInt()
}
