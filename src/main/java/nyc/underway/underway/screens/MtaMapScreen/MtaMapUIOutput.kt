/*
 * Screen events handled by the director, on top of the tap, zoom and scroll callbacks it inherits
 * from the map view.
 */
package nyc.underway.underway.screens.MtaMapScreen

import nyc.underway.underway.screens.MtaMapScreen.mtamapview.TappingMapView

interface MtaMapUIOutput : TappingMapView.Output {
    fun tileViewReadyForDefaultLocation()
    fun didTapServiceAlert()
    fun didTapSettingsAndMore()
    fun didTapLocateMe()
    fun locationPermissionGranted()
    fun locationPermissionDenied()
    fun onPause()
}
