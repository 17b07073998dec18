/*
 * Wraps an arrival id string in its own type.
 */
package nyc.underway.underway.core.models.feed

data class ArrivalId(val string: String)
