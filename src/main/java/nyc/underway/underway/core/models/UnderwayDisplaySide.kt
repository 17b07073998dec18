/*
 * Left or right display side, stored as raw value 1 or 2.
 */
package nyc.underway.underway.core.models

enum class UnderwayDisplaySide(val rawValue: Int) {
    left(1),
    right(2)
}
