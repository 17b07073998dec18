/*
 * Requests the director makes for location, permission and tutorial state.
 */
package nyc.underway.underway.screens.MtaMapScreen

interface MtaMapInteractorInput {
    fun locate()
    fun hasLocationPermission(): Boolean
    fun shouldShowTapStationOnMapToast(): Boolean
    fun markTapStationOnMap()
}
