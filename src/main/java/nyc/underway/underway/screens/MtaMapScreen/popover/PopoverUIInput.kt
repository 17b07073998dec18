/*
 * Calls the director makes into the popover view to show direction headers, arrivals (which may be
 * null) and the station name.
 */
package nyc.underway.underway.screens.MtaMapScreen.popover

import nyc.underway.underway.core.services.ApiClient.models.StationArrivals
import nyc.underway.underway.core.services.MasterDataClient.models.UnderwayDirectionLabel

interface PopoverUIInput {
    fun acceptDirectionLabels(leftLabel: UnderwayDirectionLabel, rightLabel: UnderwayDirectionLabel)
    fun acceptStationArrivals(stationArrivals: StationArrivals?)
    fun displayStationName(name: String)
}
