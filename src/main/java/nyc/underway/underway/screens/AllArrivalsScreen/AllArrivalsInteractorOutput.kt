/*
 * Callbacks through which results reach the director. AllArrivalsInteractor posts load results to
 * the main thread, and any of them may be null. deliverRefreshUiNotification signals that arrivals
 * should be reloaded.
 */
package nyc.underway.underway.screens.AllArrivalsScreen

import nyc.underway.underway.core.models.MtaMapLocation
import nyc.underway.underway.core.services.ApiClient.models.StationArrivals
import nyc.underway.underway.core.services.MasterDataClient.models.UnderwayDirectionLabelPair

interface AllArrivalsInteractorOutput {
    fun deliverStation(mtaMapLocation: MtaMapLocation?)
    fun deliverArrivals(stationArrivals: StationArrivals?)
    fun deliverDirectionLabels(directionLabelPair: UnderwayDirectionLabelPair?)
    fun deliverRefreshUiNotification()
}
