/*
 * Models four directions as subclasses of a sealed class, each carrying a one-letter raw value
 * that drives parsing, equality and hashing. Style maps the left and right display sides onto a
 * direction pair.
 */
package nyc.underway.underway.core.models.feed

import nyc.underway.underway.core.models.UnderwayDisplaySide

sealed class UnderwayDirection(val rawValue: String) {

  companion object {

    /**
     * Matching is exact and case-sensitive: "W" yields a new west instance, while "w" or an empty
     * string returns null.
     */
    fun initFromString(string: String): UnderwayDirection? {
      return when (string) {
        south().rawValue -> south()
        north().rawValue -> north()
        west().rawValue -> west()
        east().rawValue -> east()

        else -> null
      }
    }

    val all = listOf(south(), north(), west(), east())
  }

  class south : UnderwayDirection("S")
  class north : UnderwayDirection("N")
  class west : UnderwayDirection("W")
  class east : UnderwayDirection("E")

  enum class Style(val rawValue: String) {
    westEast("westEast"),
    southNorth("southNorth");

    fun left() = when (this) {
      westEast -> west()
      southNorth -> south()
    }

    fun right() = when (this) {
      westEast -> east()
      southNorth -> north()
    }

    /**
     * Under southNorth, the left side gives south and the right side gives north.
     */
    fun direction(displaySide: UnderwayDisplaySide) =
      when (displaySide) {
        UnderwayDisplaySide.left -> left()
        UnderwayDisplaySide.right -> right()
      }

    companion object {
      /**
       * Returns null unless the string exactly equals one style's raw value.
       */
      fun initFromString(string: String): Style? {
        return values().firstOrNull { it.rawValue == string }
      }
    }
  }

  // Directions are compared by their raw value, so separate instances of the same direction are equal
  override fun equals(other: Any?): Boolean {
    return if (other is UnderwayDirection) other.rawValue == rawValue else super.equals(other)
  }

  /**
   * Hashes the raw value so that directions which are equal under equals also share a hash code.
   */
  override fun hashCode(): Int = rawValue.hashCode()
}
