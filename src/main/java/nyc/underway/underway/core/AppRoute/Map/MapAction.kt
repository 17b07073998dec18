/*
 * Names the map route actions, each tagged by a raw string.
 */
package nyc.underway.underway.core.AppRoute.Map

sealed class MapAction(val rawValue: String) {
    object Default : MapAction("default")
}
