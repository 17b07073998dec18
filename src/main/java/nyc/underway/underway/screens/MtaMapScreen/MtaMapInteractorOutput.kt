/*
 * Callback that returns a nearest result, or null when location failed.
 */
package nyc.underway.underway.screens.MtaMapScreen

import nyc.underway.underway.core.services.MasterDataClient.models.MapTapResult

interface MtaMapInteractorOutput {
    fun deliverNearest(mapTapResult: MapTapResult?)
}
