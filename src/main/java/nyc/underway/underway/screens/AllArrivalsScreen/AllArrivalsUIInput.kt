/*
 * Lists what the screen's view accepts: arrivals (possibly null), left and right direction labels,
 * the station name, and a refresh prompt.
 */
package nyc.underway.underway.screens.AllArrivalsScreen

import nyc.underway.underway.core.services.ApiClient.models.StationArrivals
import nyc.underway.underway.core.services.MasterDataClient.models.UnderwayDirectionLabel

interface AllArrivalsUIInput {
    fun acceptStationArrivals(stationArrivals: StationArrivals?)
    fun acceptDirectionLabels(leftLabel: UnderwayDirectionLabel, rightLabel: UnderwayDirectionLabel)
    fun displayStationName(name: String)
    fun showPullToRefreshToast()
}
