/*
 * Immutable 2D map coordinate with scaling and offset helpers; the Int and Float constructors
 * widen to Double.
 */
package nyc.underway.underway.core.models

data class MapPoint (val x: Double, val y: Double)
{

    constructor(x: Int, y: Int) : this(x.toDouble(), y.toDouble())

    constructor(x: Float, y: Float) : this(x.toDouble(), y.toDouble())

    fun scaledBy(scalar: Double): MapPoint {
        return MapPoint(x = this.x * scalar, y = this.y * scalar)
    }

    fun focusedIn(width: Int, height: Int): MapPoint {
        return focusedIn(width.toDouble(), height.toDouble())
    }

    /**
     * Shifts left by half the width and up by a quarter of the height, e.g. (200, 100) in 100x80
     * gives (150, 80).
     */
    fun focusedIn(width: Double, height: Double): MapPoint {
        return MapPoint(this.x - width / 2, this.y - height / 4)
    }

    val debugString: String
        get() = "(x: $x, y: $y)"

}
