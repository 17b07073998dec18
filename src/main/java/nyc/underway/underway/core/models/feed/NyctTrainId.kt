/*
 * Wraps a train id string in its own type.
 */
package nyc.underway.underway.core.models.feed

data class NyctTrainId(val string: String)
