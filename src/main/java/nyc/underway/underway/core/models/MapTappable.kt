/*
 * Tap targets on the map, either one circle or a pill spanning several points; intersects tests a
 * tap point and center gives a single position for the target.
 */
package nyc.underway.underway.core.models

import kotlin.math.pow

sealed class MapTappable  {

    fun intersects(point: MapPoint): Boolean {
        when (this) {
            is circle -> {
                val dx = point.x - circleCenter.x
                val dy = point.y - circleCenter.y
                // A hit is within 13 units of the center, compared squared to avoid a square root.
                return (dx.pow(2) + dy.pow(2) <= 13.0.pow(2))
            }

            is pill -> {
                // Bounding box of the points; these calls need a non-empty array.
                val maxX = this.points.map { it.x }.maxOrNull()!!
                val minX = this.points.map { it.x }.minOrNull()!!
                val maxY = this.points.map { it.y }.maxOrNull()!!
                val minY = this.points.map { it.y }.minOrNull()!!
                // The box is padded by 6.5 on each side, half the circle's radius.
                return point.x >= minX - 6.5 &&
                        point.x <= maxX + 6.5 &&
                        point.y >= minY - 6.5 &&
                        point.y <= maxY + 6.5
            }
        }
    }

    val center: MapPoint
        get() {
            when (this) {
                is circle -> {
                    return this.circleCenter
                }

                is pill -> {
                    // Averages the points, e.g. (0,0) and (10,4) give (5,2).
                    val x = this.points.map { it.x }.sum() / this.points.size
                    val y = this.points.map { it.y }.sum() / this.points.size
                    return MapPoint(x, y)
                }
            }
        }

    class circle(val circleCenter: MapPoint): MapTappable()
    class pill(val points: Array<MapPoint>): MapTappable()

    companion object
}
