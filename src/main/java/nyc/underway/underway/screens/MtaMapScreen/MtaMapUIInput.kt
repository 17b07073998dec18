/*
 * Commands the director sends to the screen: map focus, popover display and state, dock position,
 * the permission prompt and the tutorial toast.
 */
package nyc.underway.underway.screens.MtaMapScreen

import nyc.underway.underway.core.models.MapPoint
import nyc.underway.underway.core.services.MasterDataClient.models.MapTapResult

interface MtaMapUIInput {
    fun moveDockTo(newPosition: DockPosition)
    fun focus(point: MapPoint, completion: () -> Unit)
    fun showPopover(location: MapTapResult)
    fun hidePopover()
    fun isShowingPopover(): Boolean
    fun requestLocationPermission()
    fun showTapStationOnMapToast()
}
