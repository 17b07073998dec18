/*
 * Wires one popover module. It creates the director and an AllArrivalsInteractor from shared
 * Single services, links them both ways, and gives the fragment its arrivals adapter. Links to the
 * interactor's output, the UI and the activity are weak, so the fragment and the activity own
 * their lifetimes.
 */
package nyc.underway.underway.screens.MtaMapScreen.popover

import androidx.fragment.app.FragmentActivity

import java.lang.ref.WeakReference

import nyc.underway.underway.core.services.Router
import nyc.underway.underway.core.services.Single
import nyc.underway.underway.screens.AllArrivalsScreen.AllArrivalsInteractor
import nyc.underway.underway.screens.AllArrivalsScreen.ArrivalsAdapter

class PopoverModuleBuilder {
    fun build(fragment: PopoverFragment, parentActivity: FragmentActivity): PopoverUIOutput {
        val director = PopoverDirector(fragment.location)
        val interactor = AllArrivalsInteractor(
            Single.dateProvider,
            Single.weakMasterDataClient(),
            Single.weakApiClient(),
            Single.weakPathApiClient(),
            WeakReference(Single.underwayFeedDownloader),
            Single.notificationCenter,
            Single.tutorialManager
        )
        director.interactor = interactor
        interactor.output = WeakReference(director)
        director.ui = WeakReference(fragment)
        director.router = Router(WeakReference(parentActivity))
        // The adapter starts with a null model, and the director receives its row taps.
        fragment.mRecyclerAdapter = ArrivalsAdapter(null, WeakReference(director), Single.dateProvider, Single.badgeLoader)

        return director
    }
}
