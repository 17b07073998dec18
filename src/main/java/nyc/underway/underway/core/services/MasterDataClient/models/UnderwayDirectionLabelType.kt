/*
 * Lists the kinds of direction label pairs by stored string; initFromString returns the exact,
 * case-sensitive match or null.
 */
package nyc.underway.underway.core.services.MasterDataClient.models

enum class UnderwayDirectionLabelType (val rawValue: String) {
    combined("combined"),
    southNorth("southNorth"),
    westEast("westEast"),
    path("path");

    companion object {
        fun initFromString(string: String): UnderwayDirectionLabelType? {
            return UnderwayDirectionLabelType.values().firstOrNull { it.rawValue == string }
        }
    }
}
