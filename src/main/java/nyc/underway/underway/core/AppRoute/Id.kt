/*
 * Maps each route kind to the path segment that names it in URLs.
 */
package nyc.underway.underway.core.AppRoute

enum class Id(val rawValue: String) {
    Station ("station"),
    ServiceAlert ("service-alert"),
    Map ("map"),
    Train ("train"),
    Meta ("meta")
}
