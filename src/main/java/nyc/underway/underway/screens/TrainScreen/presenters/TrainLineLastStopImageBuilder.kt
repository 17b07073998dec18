/*
 * Draws the end-of-line marker: a short bar in the line color above a 20 pixel square of the same
 * color. Sizes and insets match the 20 by 50 box of TrainLineImageBuilder, so the last stop lines
 * up with the other stop markers.
 */
package nyc.underway.underway.screens.TrainScreen.presenters

import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RectShape
import android.view.Gravity

class TrainLineLastStopImageBuilder {
	fun build(lineColor: Int): Drawable {
		val line = ShapeDrawable(RectShape())
		line.paint.color = lineColor
		line.intrinsicWidth = 14 // px (not density-dependent units)
		line.intrinsicHeight = 2 // px
		line.shape.resize(14.0f, 2.0f)

		val endSquare = ShapeDrawable(RectShape())
		endSquare.paint.color = lineColor
		endSquare.intrinsicWidth = 20 // px
		endSquare.intrinsicHeight = 20 // px
		endSquare.shape.resize(20.0f, 20.0f)

		val trainLine = LayerDrawable(arrayOf<Drawable>(line, endSquare))
		trainLine.setLayerInsetTop(0, 0)
		trainLine.setLayerInsetLeft(0, 3)
		trainLine.setLayerInsetRight(0, 3)
		// A 2 high bar plus a 48 bottom inset gives the 50 pixel height. The side insets of 3 make
		// it 20 wide.
		trainLine.setLayerInsetBottom(0, 48)
		trainLine.setLayerSize(0, 14, 2)
		trainLine.setLayerGravity(0, Gravity.TOP)

		trainLine.setLayerSize(1, 20, 20)
		// A top inset of 2 puts the square at y 2 to 22, where the circle sits in the other stop
		// markers.
		trainLine.setLayerInsetTop(1, 2)
		trainLine.setLayerInsetLeft(1, 0)
		trainLine.setLayerInsetRight(1, 0)
		trainLine.setLayerGravity(1, Gravity.TOP)

		return trainLine
	}
}
