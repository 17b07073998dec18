/*
 * Turns the device location into a map result by asking the master data client for the nearest
 * point, limited to the transit systems stored in preferences, and passes it to the director. It
 * also answers permission and tutorial questions by delegating to the shared services.
 */
package nyc.underway.underway.screens.MtaMapScreen

import android.content.SharedPreferences

import java.lang.ref.WeakReference

import nyc.underway.underway.core.models.TransitSystem
import nyc.underway.underway.core.services.MasterDataClient.MasterDataClient
import nyc.underway.underway.core.services.TutorialManager.TutorialAction
import nyc.underway.underway.core.services.TutorialManager.TutorialManager
import nyc.underway.underway.core.services.location.LocationService

class MtaMapInteractor(
    private val locationService: LocationService,
    private val masterDataClient: MasterDataClient,
    private val tutorialManager: TutorialManager,
    private val preferences: SharedPreferences
) : MtaMapInteractorInput {
    /**
     * Weak, so a result that arrives after the director is gone is dropped.
     */
    lateinit var output: WeakReference<MtaMapInteractorOutput>

    override fun locate() {
        // A missing location is reported as null rather than skipped, and a null result leaves the
        // map unchanged.
        locationService.locate { location ->
            if (location == null) {
                output.get()?.deliverNearest(null)
                return@locate
            }
            // Transit systems are read again on each locate, so a change in preferences applies to
            // the next lookup.
            val transitSystems = TransitSystem.load(preferences)
            val result = masterDataClient.mapTapResult(
                location.latitude,
                location.longitude,
                transitSystems
            )
            output.get()?.deliverNearest(result)
        }
    }

    override fun hasLocationPermission(): Boolean = locationService.hasLocationPermission

    override fun shouldShowTapStationOnMapToast(): Boolean = tutorialManager.needsTutorial(TutorialAction.tapStationOnMap)
    override fun markTapStationOnMap() = tutorialManager.markAction(TutorialAction.tapStationOnMap)
}
