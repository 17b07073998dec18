/*
 * Maps integer vehicle status codes to enum values; initFromInt returns null for any code other
 * than 0, 1, 2 or -33.
 */
package nyc.underway.underway.core.models.feed

enum class VehicleStatus(val rawValue: Int) {
  incomingAt(0),
  stoppedAt(1),
  inTransitTo(2),
  unassigned(-33);

  companion object {
    fun initFromInt(int: Int): VehicleStatus? {
      return when (int) {
        inTransitTo.rawValue -> inTransitTo
        stoppedAt.rawValue -> stoppedAt
        incomingAt.rawValue -> incomingAt
        unassigned.rawValue -> unassigned

        else -> null
      }
    }
  }
}
