/*
 * Draws one stop marker on the train line as a layered drawable: a vertical bar in the line color,
 * a stroke circle, and a smaller fill circle on top. The style picks the circle colors. With the
 * bar's 14 by 50 pixel size plus its side insets, the drawable is 20 by 50.
 */
package nyc.underway.underway.screens.TrainScreen.presenters

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.graphics.drawable.shapes.RectShape

import nyc.underway.underway.R

class TrainLineImageBuilder(val context: Context) {
	fun build(lineColor: Int, style: Style): Drawable {
		val line = ShapeDrawable(RectShape())
		line.paint.color = lineColor
		line.intrinsicWidth = 14 // px (not density-dependent units)
		line.intrinsicHeight = 50 // px

		val trainStop = ShapeDrawable(OvalShape())
		trainStop.paint.color = context.getColor(style.strokeColorRes)

		val trainStopFill = ShapeDrawable(OvalShape())
		trainStopFill.paint.color = context.getColor(style.fillColorRes)

		val trainLine = LayerDrawable(arrayOf<Drawable>(line, trainStop, trainStopFill))
		// In a 20 by 50 box, the bar spans x 3 to 17 over the full height. The stroke circle fills
		// y 2 to 22 (50 - 2 - 28 = 20 tall).
		trainLine.setLayerInset(0, 3, 0, 3, 0)
		trainLine.setLayerInset(1, 0, 2, 0, 28)
		// The fill circle is inset 2 more on every side, 16 by 16, leaving a 2 pixel ring of
		// stroke color.
		trainLine.setLayerInset(2, 2, 4, 2, 30)

		return trainLine
	}

	/**
	 * Maps each style to the color resources for the stop circle's ring and fill.
	 */
	enum class Style {
		Local,
		Express;

		val strokeColorRes: Int
			get() = when (this) {
				Local -> R.color.train_line_local_stroke
				Express -> R.color.train_line_express_stroke
			}

		val fillColorRes: Int
			get() = when (this) {
				Local -> R.color.train_line_local_fill
				Express -> R.color.train_line_express_fill
			}
	}
}
