/*
 * Wraps an integer station id; equal ids give equal instances.
 */
package nyc.underway.underway.core.models

data class UnderwayStationId (val id: Int)
