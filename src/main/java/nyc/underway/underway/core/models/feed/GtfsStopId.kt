/*
 * Wraps a stop id string in its own type.
 */
package nyc.underway.underway.core.models.feed

data class GtfsStopId(val string: String)
