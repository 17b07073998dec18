/*
 * Two-state station status, where isClosed is true only for closed.
 */
package nyc.underway.underway.core.services.ApiClient.models

enum class StationStatus {
    ok,
    closed;

    val isClosed: Boolean
        get() { return this == closed }
}
