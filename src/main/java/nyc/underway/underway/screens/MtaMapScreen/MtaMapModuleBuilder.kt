/*
 * Connects the map screen's director, interactor and router for one activity and returns the
 * director as its event receiver. The director, the interactor's output and the router hold the
 * activity or the director only weakly, so the caller must keep the returned director; all of its
 * lateinit fields are set here before return.
 */
package nyc.underway.underway.screens.MtaMapScreen

import androidx.preference.PreferenceManager

import java.lang.ref.WeakReference

import nyc.underway.underway.core.services.Router
import nyc.underway.underway.core.services.Single

class MtaMapModuleBuilder {
    fun build(activity: MtaMapActivity): MtaMapUIOutput {
        val director = MtaMapDirector()
        director.ui = WeakReference(activity)
        val interactor = MtaMapInteractor(
            locationService = Single.locationService,
            masterDataClient = Single.masterDataClient,
            tutorialManager = Single.tutorialManager,
            preferences = PreferenceManager.getDefaultSharedPreferences(activity)
        )
        interactor.output = WeakReference(director)
        director.interactor = interactor
        director.router = Router(WeakReference(activity))
        return director
    }
}
